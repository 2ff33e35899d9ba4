/*
 * Turns messages posted to this Handler into license dialogs on the thread whose looper it was
 * built on. Code 257 shows a one-off error dialog, 258 opens a dialog kept in the app's
 * licenseDialog field, and 259 closes that kept dialog, so 258 must come before 259 for there to
 * be anything to close.
 */
package cn.braverex.gridgis.controls;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

final class LicenseHandler extends Handler {
	private App app;

	LicenseHandler(App app) {
		super();
		this.app = app;
	}

	@Override 
	public void handleMessage(Message msg) {  
		String info = null;
		switch(msg.what) {
		case 257: // license error
			info = msg.getData().getString("key");
			Context c;
			if( info != null ) {
				c = App.getInstance().getApplicationContext() ;
				LicenseDialog dlg = new LicenseDialog(app,c);
				String s=null;
				// arg1 picks the wording; only 1 has text here, with the bundle's "key" value
				// appended.
				switch(msg.arg1) {
				case 1: // machine code does not match
					s = String.format("License Error,your machine code is\n%s", info);
					break;
				default:
					
				}
				dlg.setMessage(s);
				dlg.show();
			}
			break;
		case 258: // show a message dialog
			c = App.getInstance().getApplicationContext() ;
			app.licenseDialog = new LicenseDialog(app, c);
			app.licenseDialog.setMessage(msg.getData().getString("string"));
			app.licenseDialog.show();
			break;
		case 259: // close the message dialog
			if( app.licenseDialog != null)
				app.licenseDialog.dismiss();
			// Cleared even when no dialog was open, so a repeated close does nothing.
			app.licenseDialog = null;
			break;
		}
		
		super.handleMessage(msg);
	}
}
