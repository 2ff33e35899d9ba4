package cn.nornemex.cameraTool;

import java.io.Serializable;

/**
 * A camera of the Hikvision bureau list, handed to the player in the "videoMonitor" extra. The
 * fields are the columns of a line of {org}_{type}.txt, in the order ShipVideoActivityCCTV passes
 * them.
 */
public class VideoMonitor implements Serializable {
	private static final long serialVersionUID = 1L;
	String name;
	String id;
	int rtsp;
	int c;
	String cp;
	String status;

	public VideoMonitor(String name, String id, int rtsp, int c, String cp, String status) {
		this.name = name;
		this.id = id;
		this.rtsp = rtsp;
		this.c = c;
		this.cp = cp;
		this.status = status;
	}

	public String getName() {
		return name;
	}

	/** The device's address (column 2). */
	public String getAddress() {
		return id;
	}

	/** The device's port (column 3). */
	public int getPort() {
		return rtsp;
	}

	/** The camera's channel on the device (column 4). */
	public int getChannel() {
		return c;
	}

	/** The user that logs in to the device (column 5). */
	public String getUser() {
		return cp;
	}
}
