/*
 * Plain holder for seven string fields, each with a getter and setter that store and return the
 * value unchanged.
 */
package cn.nornemex.msa.db;

public class crewFWBPO {
	String fwbhm;
	/**
	 * Fwbysh and Qzrq start with a capital letter, unlike their accessors, so the setters assign
	 * them through this.
	 */
	String Fwbysh;
	String cyzch;
	String qfjg;
	String qfsj;
	String qfgy;
	String Qzrq;

	public String getFwbhm() {
		return fwbhm;
	}

	public void setFwbhm(String fwbhm) {
		this.fwbhm = fwbhm;
	}

	public String getFwbysh() {
		return Fwbysh;
	}

	public void setFwbysh(String fwbysh) {
		this.Fwbysh = fwbysh;
	}

	public String getCyzch() {
		return cyzch;
	}

	public void setCyzch(String cyzch) {
		this.cyzch = cyzch;
	}

	public String getQfjg() {
		return qfjg;
	}

	public void setQfjg(String qfjg) {
		this.qfjg = qfjg;
	}

	public String getQfsj() {
		return qfsj;
	}

	public void setQfsj(String qfsj) {
		this.qfsj = qfsj;
	}

	public String getQfgy() {
		return qfgy;
	}

	public void setQfgy(String qfgy) {
		this.qfgy = qfgy;
	}

	public String getQzrq() {
		return Qzrq;
	}

	public void setQzrq(String qzrq) {
		this.Qzrq = qzrq;
	}

}
