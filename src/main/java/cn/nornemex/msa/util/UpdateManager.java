/*
 * Shows a dialog naming the new version code. Only the confirm button calls back, through
 * ConfirmHandler.confirm; cancel just closes the dialog.
 */
package cn.nornemex.msa.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示有新版本，确认后交给调用者处理。
 */
public class UpdateManager {
	/**
	 * The dialog is built from this Context, so it must be one that can show dialogs, such as an
	 * Activity.
	 */
	private Context mContext;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdateInfo(Version version, final ConfirmHandler handler) {
		new AlertDialog.Builder(mContext).setTitle("软件版本更新")
				.setMessage("发现新版本 " + version.getCode() + "，是否更新？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.confirm();
					}
				}).setNegativeButton("取消", null).show();
	}
}
