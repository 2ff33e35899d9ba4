/*
 * Serializable camera record holding a name, an id, an integer status and a video address, set by
 * the constructor and exposed through getters and setters.
 */
package cn.nornemex.msa.db;

import java.io.Serializable;

public class camerapo implements Serializable {

	private static final long serialVersionUID = 1L;
	String cameraname;
	String cameraid;
	/**
	 * The status is an int here, whereas camera keeps its status as a String.
	 */
	int camerastatus;
	String videoaddress;
	
	/**
	 * The constructor takes the name before the id, so the argument order matters.
	 */
	public camerapo(String cameraname, String cameraid, int camerastatus,
			String videoaddress) {
		super();
		this.cameraid = cameraid;
		this.cameraname = cameraname;
		this.camerastatus = camerastatus;
		this.videoaddress = videoaddress;
	}

	public String getCameraname() {
		return cameraname;
	}

	public void setCameraname(String cameraname) {
		this.cameraname = cameraname;
	}

	public String getCameraid() {
		return cameraid;
	}

	public void setCameraid(String cameraid) {
		this.cameraid = cameraid;
	}

	public int getCamerastatus() {
		return camerastatus;
	}

	public void setCamerastatus(int camerastatus) {
		this.camerastatus = camerastatus;
	}

	public String getVideoaddress() {
		return videoaddress;
	}

	public void setVideoaddress(String videoaddress) {
		this.videoaddress = videoaddress;
	}

}
