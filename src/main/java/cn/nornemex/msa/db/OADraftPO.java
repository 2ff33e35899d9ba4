/*
 * Holds one draft document's fields as plain strings, each read and written through its own getter
 * and setter. No field has a default, so every field reads null until it is set. No accessor
 * trims, checks or converts its value, and no accessor touches any field but its own. There is no
 * constructor beyond the implicit no-argument one, so an instance is filled one setter at a time.
 */
package cn.nornemex.msa.db;

public class OADraftPO {
	// 主键
	private String id;
	// 密级
	private String mj;
	// 行文名义
	private String xwmy;
	// 紧急程度
	private String jjcd;
	private String sg;
	// 签发
	private String qf;
	private String fwwzx;
	// 拟稿部门
	private String ngbm;
	// 拟稿
	private String ng;
	// 核稿
	private String hg;
	// 会签
	private String hq;
	// 标题
	private String bt;
	// 签发单位
	private String qfdw;
	// 年份
	private String nf;
	private String h;
	// 签发
	private String qf2;
	// 主题词
	private String ztc;
	// 主送
	private String zs;
	// 抄送
	private String cs;
	// 附件
	private String fj;
	/**
	 * xd, fs and sy follow the same pattern as the labelled fields: untyped strings with no
	 * default and no rule on their content.
	 */
	private String xd;
	private String fs;

	private String sy;

	/**
	 * Each accessor pair below maps to exactly one field, so renaming a field means renaming its
	 * pair too.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMj() {
		return mj;
	}

	public void setMj(String mj) {
		this.mj = mj;
	}

	public String getXwmy() {
		return xwmy;
	}

	public void setXwmy(String xwmy) {
		this.xwmy = xwmy;
	}

	public String getJjcd() {
		return jjcd;
	}

	public void setJjcd(String jjcd) {
		this.jjcd = jjcd;
	}

	public String getSg() {
		return sg;
	}

	public void setSg(String sg) {
		this.sg = sg;
	}

	public String getQf() {
		return qf;
	}

	public void setQf(String qf) {
		this.qf = qf;
	}

	public String getFwwzx() {
		return fwwzx;
	}

	public void setFwwzx(String fwwzx) {
		this.fwwzx = fwwzx;
	}

	public String getNgbm() {
		return ngbm;
	}

	public void setNgbm(String ngbm) {
		this.ngbm = ngbm;
	}

	public String getNg() {
		return ng;
	}

	public void setNg(String ng) {
		this.ng = ng;
	}

	public String getHg() {
		return hg;
	}

	public void setHg(String hg) {
		this.hg = hg;
	}

	public String getHq() {
		return hq;
	}

	public void setHq(String hq) {
		this.hq = hq;
	}

	public String getBt() {
		return bt;
	}

	public void setBt(String bt) {
		this.bt = bt;
	}

	public String getQfdw() {
		return qfdw;
	}

	public void setQfdw(String qfdw) {
		this.qfdw = qfdw;
	}

	public String getNf() {
		return nf;
	}

	public void setNf(String nf) {
		this.nf = nf;
	}

	public String getH() {
		return h;
	}

	public void setH(String h) {
		this.h = h;
	}

	/**
	 * qf and qf2 carry the same 签发 label but are separate fields, so setting one leaves the other
	 * unchanged.
	 */
	public String getQf2() {
		return qf2;
	}

	public void setQf2(String qf2) {
		this.qf2 = qf2;
	}

	public String getZtc() {
		return ztc;
	}

	public void setZtc(String ztc) {
		this.ztc = ztc;
	}

	public String getZs() {
		return zs;
	}

	public void setZs(String zs) {
		this.zs = zs;
	}

	public String getCs() {
		return cs;
	}

	public void setCs(String cs) {
		this.cs = cs;
	}

	public String getFj() {
		return fj;
	}

	public void setFj(String fj) {
		this.fj = fj;
	}

	public String getXd() {
		return xd;
	}

	public void setXd(String xd) {
		this.xd = xd;
	}

	public String getFs() {
		return fs;
	}

	public void setFs(String fs) {
		this.fs = fs;
	}

	public String getSy() {
		return sy;
	}

	public void setSy(String sy) {
		this.sy = sy;
	}
}
