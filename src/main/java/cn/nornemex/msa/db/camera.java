/*
 * Serializable holder for six strings describing a camera, all set by the constructor and each
 * readable and replaceable through its own getter and setter.
 */
package cn.nornemex.msa.db;

import java.io.Serializable;

public class camera implements Serializable {

	/**
	 * A fixed serialVersionUID keeps the serialized form compatible as long as the fields stay the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The fields are package-private, so other classes in this package can read or change them
	 * without the accessors.
	 */
	String cameraID;
	String cameraName;
	String cameraRtsp;
	String cameraC;
	String cameraCP;
	String cameraStatus;
	/**
	 * Stores all six values exactly as given, with no null or format checks.
	 */
	public camera(String cameraID, String cameraName, String cameraRtsp,
			String cameraC, String cameraCP, String cameraStatus) {
		super();
		this.cameraID = cameraID;
		this.cameraName = cameraName;
		this.cameraRtsp = cameraRtsp;
		this.cameraC = cameraC;
		this.cameraCP = cameraCP;
		this.cameraStatus = cameraStatus;
	}
	public String getcameraID() {
		return cameraID;
	}
	public void setcameraID(String cameraID) {
		this.cameraID = cameraID;
	}
	public String getcameraName() {
		return cameraName;
	}
	public void setcameraName(String cameraName) {
		this.cameraName = cameraName;
	}
	public String getcameraRtsp() {
		return cameraRtsp;
	}
	public void setcameraRtsp(String cameraRtsp) {
		this.cameraRtsp = cameraRtsp;
	}
	public String getcameraC() {
		return cameraC;
	}
	public void setcameraC(String cameraC) {
		this.cameraC=cameraC;
	}
	public String getcameraCP() {
		return cameraCP;
	}
	public void setcameraCP(String cameraCP) {
		this.cameraCP=cameraCP;
	}
	public String getcameraStatus() {
		return cameraStatus;
	}
	public void setcameraStatus(String cameraStatus) {
		this.cameraStatus=cameraStatus;
	}
}
