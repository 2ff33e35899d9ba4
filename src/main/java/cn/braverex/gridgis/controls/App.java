/*
 * Holds process-wide state for the app: a static reference to itself, set when Android calls
 * onCreate, a license file path, a message Handler built around this instance and an untyped user
 * object that callers can share.
 */
package cn.braverex.gridgis.controls;

import android.app.Application;
import android.os.Handler;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class App extends Application {
	public static final int Message_String = 0x101;
	public static final int Message_Show_Start = 0x102;
	public static final int Message_Show_End = 0x103;
	private static App instance;
	/**
	 * Returns null until onCreate has run.
	 */
	public static App getInstance() {
		return instance;
	}

	public App() {
	}

	private String licensePath = "/sdcard/product.sn";

	public void setLicensePath(String value) {
		licensePath = value;
	}

	public String getLicensePath() {
		return licensePath;
	}

	LicenseDialog licenseDialog;
	private Handler messageHandler = new LicenseHandler(this);

	public Handler getMessageHandler() {
		return messageHandler;
	}

	private Object userdata;
	public Object getUserdata() {
		return userdata;
	}
	public void setUserdata(Object userdata) {
		this.userdata = userdata;
	}

	@Override
	public void onCreate() {
		instance = this;
		super.onCreate();
	}
	
	/**
	 * Gives null rather than throwing when the file cannot be opened, so each caller must check
	 * the result.
	 */
	@Override
	public FileOutputStream openFileOutput(String name, int mode){
		FileOutputStream fos = null;
		try {
			fos = super.openFileOutput(name, mode);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return fos;
	}
}
