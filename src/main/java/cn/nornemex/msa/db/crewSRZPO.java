/*
 * Plain data holder for twenty-six string fields, each paired with a getter and setter that store
 * and return the value unchanged. No field is typed other than String, and no accessor parses,
 * trims or checks its value, so any format or range rule is left to the code that fills or reads
 * the object. There is no constructor, so a new instance has every field null until its setter is
 * called.
 */
package cn.nornemex.msa.db;

public class crewSRZPO {
	/**
	 * The fields are package-private, so other classes in cn.nornemex.msa.db can read or write
	 * them directly, bypassing the accessors.
	 */
	String xm;
	String sfz;
	String zshm;
	String zsysh;
	/**
	 * cyzch, qfjg and qfsj also appear as fields of crewFWBPO, but the two classes keep their
	 * copies separately.
	 */
	String cyzch;
	String fwb;
	String zslb;
	String zsdj;
	String zszw;
	String qfjg;
	String qfsj;
	String gyxm;
	String gxbz;
	String mrut;
	String xxly;
	String zwxy;
	String zwxyyw;
	String cfwz;
	String jzrq;
	String ifsyga;
	String jszsbz;
	String jszsysh;
	String needzxyy;
	/**
	 * zwxyyw_a is a separate field from zwxyyw, with its own accessors, so setting one leaves the
	 * other unchanged.
	 */
	String zwxyyw_a;
	String zdshbz;
	String zdshjg;

	public String getXm() {
		return xm;
	}

	public void setXm(String xm) {
		this.xm = xm;
	}

	public String getSfz() {
		return sfz;
	}

	public void setSfz(String sfz) {
		this.sfz = sfz;
	}

	public String getZshm() {
		return zshm;
	}

	public void setZshm(String zshm) {
		this.zshm = zshm;
	}

	public String getZsysh() {
		return zsysh;
	}

	public void setZsysh(String zsysh) {
		this.zsysh = zsysh;
	}

	public String getCyzch() {
		return cyzch;
	}

	public void setCyzch(String cyzch) {
		this.cyzch = cyzch;
	}

	public String getFwb() {
		return fwb;
	}

	public void setFwb(String fwb) {
		this.fwb = fwb;
	}

	public String getZslb() {
		return zslb;
	}

	public void setZslb(String zslb) {
		this.zslb = zslb;
	}

	public String getZsdj() {
		return zsdj;
	}

	public void setZsdj(String zsdj) {
		this.zsdj = zsdj;
	}

	public String getZszw() {
		return zszw;
	}

	public void setZszw(String zszw) {
		this.zszw = zszw;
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

	public String getGyxm() {
		return gyxm;
	}

	public void setGyxm(String gyxm) {
		this.gyxm = gyxm;
	}

	public String getGxbz() {
		return gxbz;
	}

	public void setGxbz(String gxbz) {
		this.gxbz = gxbz;
	}

	public String getMrut() {
		return mrut;
	}

	public void setMrut(String mrut) {
		this.mrut = mrut;
	}

	public String getXxly() {
		return xxly;
	}

	public void setXxly(String xxly) {
		this.xxly = xxly;
	}

	public String getZwxy() {
		return zwxy;
	}

	public void setZwxy(String zwxy) {
		this.zwxy = zwxy;
	}

	public String getZwxyyw() {
		return zwxyyw;
	}

	public void setZwxyyw(String zwxyyw) {
		this.zwxyyw = zwxyyw;
	}

	public String getCfwz() {
		return cfwz;
	}

	public void setCfwz(String cfwz) {
		this.cfwz = cfwz;
	}

	public String getJzrq() {
		return jzrq;
	}

	public void setJzrq(String jzrq) {
		this.jzrq = jzrq;
	}

	public String getIfsyga() {
		return ifsyga;
	}

	public void setIfsyga(String ifsyga) {
		this.ifsyga = ifsyga;
	}

	public String getJszsbz() {
		return jszsbz;
	}

	public void setJszsbz(String jszsbz) {
		this.jszsbz = jszsbz;
	}

	public String getJszsysh() {
		return jszsysh;
	}

	public void setJszsysh(String jszsysh) {
		this.jszsysh = jszsysh;
	}

	public String getNeedzxyy() {
		return needzxyy;
	}

	public void setNeedzxyy(String needzxyy) {
		this.needzxyy = needzxyy;
	}

	public String getZwxyyw_a() {
		return zwxyyw_a;
	}

	public void setZwxyyw_a(String zwxyyw_a) {
		this.zwxyyw_a = zwxyyw_a;
	}

	public String getZdshbz() {
		return zdshbz;
	}

	public void setZdshbz(String zdshbz) {
		this.zdshbz = zdshbz;
	}

	public String getZdshjg() {
		return zdshjg;
	}

	public void setZdshjg(String zdshjg) {
		this.zdshjg = zdshjg;
	}

}
