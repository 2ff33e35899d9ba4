/*
 * Shows the flow chart of one process instance as HTML in a WebView. onCreate reads the
 * PROC_INS_ID and EMP_MOBILE extras, opens a progress dialog and starts a thread that fetches the
 * chart text with NewsUtil.getOAFlowChartText. The thread hands the result to myHandler as message
 * 1, which loads non-empty text into the WebView and closes the dialog on the main thread. The
 * destroyed flag and the queue clearing in onDestroy keep a late result from touching views after
 * the screen is gone.
 */
package cn.nornemex.msa;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.NewsUtil;

public class OAFlowChartActivity extends BaseActivity {
	private WebView act_def_name;
	private LinearLayout layoutBack;
	private LinearLayout layoutHome;
	private ImageView imgBack;
	private ImageView imgHome;
	private TextView tvTitle;
	private ProgressDialog mpDialog;
	private boolean destroyed;
	private RelativeLayout layout_bottommenu;
	private String proc_ins_id;
	private String mobile;
	String body;
	String newstype;
	private String positions;

	/**
	 * Created on the main thread during construction, so handleMessage runs there and may touch
	 * views; the destroyed check drops any message that arrives after onDestroy.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			switch (msg.what) {
			case 1:
				// msg.obj is the chart text fetched by the thread started in onCreate.
				String str = (String) msg.obj;
				// Empty text leaves the WebView as it was, and the dialog below still closes
				// either way.
				if ((!"".equals(str))) {
					// JavaScript and UTF-8 decoding are set before loading, so they apply to this
					// page.
					act_def_name.getSettings().setJavaScriptEnabled(true);
					act_def_name.getSettings().setDefaultTextEncodingName(
							"UTF-8");

					act_def_name.loadDataWithBaseURL("", str, "text/html",
							"UTF-8", "");
				}
				setProgressDialogVisibility(false, "加载完成");
				break;

			case 1005:
				// msg.obj must be non-null here, because its text is appended to the loading
				// label.
				setProgressDialogVisibility(true,
						"正在加载..." + msg.obj.toString());
				break;

			case 1004:
				setProgressDialogVisibility(false, "加载完成");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the tag is already in place while BaseActivity.onCreate
		// runs.
		activityTag = "D";
		BaseActivity.actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oaflowdetail);

		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		if (layout_bottommenu != null) {
			// Substring test against "D,L": with the tag D set above it passes, so the bottom menu
			// is hidden whenever the layout has one.
			if ("D,L".contains(activityTag)) {
				layout_bottommenu.setVisibility(View.GONE);
			}
		}

		Intent intent = getIntent();

		proc_ins_id = intent.getStringExtra("PROC_INS_ID");
		newstype = getIntent().getStringExtra("newstype");
		body = getIntent().getStringExtra("body");
		positions = getIntent().getStringExtra("positions");
		mobile = getIntent().getStringExtra("EMP_MOBILE");
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		tvTitle.setText(getActivityTitle(this.getClass().getName()));

		imgHome = (ImageView) findViewById(R.id.imgHome);
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome.setVisibility(View.VISIBLE);

		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(homeOnClickListener);

		act_def_name = (WebView) findViewById(R.id.act_def_name);

		imgBack = (ImageView) findViewById(R.id.imgBack);
		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(backOnClickListener);

		setProgressDialogVisibility(true, "正在加载...");
		// The chart is fetched off the main thread and handed to message 1 for display.
		new Thread(new Runnable() {
			public void run() {
				Message msg;
				msg = myHandler.obtainMessage();
				msg.what = 1;
				msg.obj = NewsUtil.getOAFlowChartText(mobile, proc_ins_id);
				myHandler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * 提示条
	 */
	private void setProgressDialogVisibility(boolean isVisible, String msg) {
		// Any exception from building, showing or cancelling the dialog is caught and ignored, so
		// callers never see it.
		try {
			if (isVisible) {
				// The dialog is built once and reused; later calls only change its message and
				// show it again.
				if (mpDialog == null) {
					mpDialog = new ProgressDialog(OAFlowChartActivity.this);
					mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mpDialog.setTitle("提示");
					mpDialog.setIndeterminate(false);
					mpDialog.setCancelable(true);
				}
				// A null msg falls back to a default label.
				mpDialog.setMessage(msg == null ? "正在保存数据。。。" : msg);
				if (!mpDialog.isShowing()) {
					mpDialog.show();
				}
			} else if (mpDialog != null && mpDialog.isShowing()) {
				mpDialog.cancel();
			}
		} catch (Exception err) {
		}
	}

	@Override
	protected void onDestroy() {
		// The flag is set first because the fetch thread may still post message 1 after the queue
		// is cleared; handleMessage then returns at once.
		destroyed = true;
		myHandler.removeCallbacksAndMessages(null);
		if (mpDialog != null && mpDialog.isShowing()) {
			mpDialog.dismiss();
		}
		super.onDestroy();
		finish();
	}
}
