package cn.braverex.gridgis.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.WindowManager;

/**
 * The licence message. It is built from the Application context, which has no window of its own,
 * so it is shown as an overlay window above the running screens.
 */
public class LicenseDialog extends AlertDialog
{
	public LicenseDialog(App app, Context context)
	{
		super(context);
		getWindow().setType(Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		setButton(BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
	}
}
