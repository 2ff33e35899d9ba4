package com.apn.util;

import android.content.Context;

/**
 * Stand-in for the APN helper library: writing an access point is a system setting that an app
 * cannot make here, so the configuration is kept and setMSAApn reports that nothing was written.
 */
public class ApnUtility {
	private Context context;
	private String[] emApn = new String[0];

	public ApnUtility(Context context) {
		this.context = context;
	}

	/** APN configuration: name, apn, MCC, MNC, type. */
	public void setEM_APN(String[] apn) {
		this.emApn = apn;
	}

	/** @return whether the APN was added and selected; always false in this stand-in. */
	public boolean setMSAApn() {
		return false;
	}
}
