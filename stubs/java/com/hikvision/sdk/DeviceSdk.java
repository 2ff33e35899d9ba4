/*
 * Stand-in for the Hikvision device SDK, through which cn.nornemex.cameraTool.VideoMonitorPlayActivity
 * plays a camera of bureau 9's CCTV list; the vendor's SDK is not available. Written for this project
 * with only the calls the screen makes, it keeps state only, like the RTSP player's natives' stand-in:
 * a login to a device at an address and port with a user gives a login id, real play of a channel
 * gives a play id, stop and logout end them. No device is reached and no stream is fetched, decoded or
 * drawn.
 */
package com.hikvision.sdk;

import android.view.Surface;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Logins to devices and the channels played through them; every call returns -1 or false on a refusal. */
public class DeviceSdk {
	private static final Set<Integer> logins = new HashSet<Integer>();
	private static final Map<Integer, Integer> plays = new HashMap<Integer, Integer>();
	private static int nextId = 0;

	/** Logs in to the device at address:port as user; returns the login id, or -1. */
	public static synchronized int login(String address, int port, String user) {
		if (address == null || address.isEmpty() || port < 1 || port > 65535 || user == null || user.isEmpty()) {
			return -1;
		}
		logins.add(nextId);
		return nextId++;
	}

	/** Plays channel (from 1) of a logged-in device into the surface (not drawn on); returns the play id, or -1. */
	public static synchronized int realPlay(int loginId, int channel, Surface surface) {
		if (!logins.contains(loginId) || channel < 1) {
			return -1;
		}
		plays.put(nextId, loginId);
		return nextId++;
	}

	/** Stops a play; false if it was not playing. */
	public static synchronized boolean stopPlay(int playId) {
		return plays.remove(playId) != null;
	}

	/** Logs out, which stops the login's plays too; false if it was not logged in. */
	public static synchronized boolean logout(int loginId) {
		plays.values().removeIf(login -> login == loginId);
		return logins.remove(loginId);
	}
}
