/*
 * Shows the installed version beside the remote version passed in the intent and offers to update.
 * On confirm, a background thread downloads the APK through GlobalUtil.downApk using the strName
 * and strUrl extras. If a path comes back, it opens that file with the package-installer intent.
 * Both buttons finish the activity at once.
 */
package cn.nornemex.msa;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.nornemex.msa.util.GlobalUtil;

/**
 * 检测新版本
 * 
 */
public class CheckVerActivity extends Activity {
	private Button btnOk, btnCancel;
	private TextView curr_ver, remote_ver;
	/**
	 * getStringExtra returns null for a missing extra and so replaces these empty defaults.
	 */
	String strName = "";
	String strUrl = "";
	String strVer = "";
	String apkPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkver);

		strName = this.getIntent().getStringExtra("strName");
		strUrl = this.getIntent().getStringExtra("strUrl");
		strVer = this.getIntent().getStringExtra("strVer");

		btnOk = (Button) this.findViewById(R.id.btnverok);
		btnCancel = (Button) this.findViewById(R.id.btnvercancel);

		curr_ver = (TextView) this.findViewById(R.id.curr_ver);
		remote_ver = (TextView) this.findViewById(R.id.remote_ver);

		// If the lookup fails, the stack trace is printed and the field keeps its layout text.
		try {
			curr_ver.setText(this.getVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		remote_ver.setText(strVer);

		btnOk.setOnClickListener(btnClickListener);
		btnCancel.setOnClickListener(btnClickListener);
	}

	View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnverok: {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// The download runs only when both name and URL are non-empty;
							// otherwise apkPath stays empty and nothing is launched.
							if (!"".equals(strName) && !"".equals(strUrl)) {
								apkPath = GlobalUtil.downApk(strName,
										strUrl);
							}
							if (!"".equals(apkPath)) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(
										Uri.parse("file://" + apkPath),
										"application/vnd.android.package-archive");
								CheckVerActivity.this.startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				// Runs right after the thread starts, so the download goes on after the activity
				// closes.
				CheckVerActivity.this.finish();
				break;
			}
			case R.id.btnvercancel: {
				CheckVerActivity.this.finish();
				break;
			}

			}
		}
	};

	/**
	 * Reads versionName for this app's own package, with flags 0.
	 */
	private String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}

}
