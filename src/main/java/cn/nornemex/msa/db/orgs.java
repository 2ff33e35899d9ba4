/*
 * Serializable pair of an organisation id and name. Its setters are named setcameraID and
 * setcameraName but write orgID and orgName.
 */
package cn.nornemex.msa.db;

import java.io.Serializable;

public class orgs implements Serializable {

	private static final long serialVersionUID = 1L;

	String orgID;
	String orgName;
	
	public orgs(String orgID, String orgName) {
		super();
		this.orgID = orgID;
		this.orgName = orgName;
		
	}
	public String getorgID() {
		return orgID;
	}
	public void setcameraID(String orgID) {
		this.orgID = orgID;
	}
	public String getorgName() {
		return orgName;
	}
	public void setcameraName(String orgName) {
		this.orgName = orgName;
	}
	
}
