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
}
