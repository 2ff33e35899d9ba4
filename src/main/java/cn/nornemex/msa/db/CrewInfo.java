/*
 * Holds one crew member's identity, service-book and certificate details as a plain value holder.
 * Each field has a getter and setter that store and return the value unchanged, with no validation
 * or conversion. Every field is a String, including dates, the score and id, so the format is
 * whatever the caller supplies. Comparisons stay textual unless the caller parses the value first.
 */
package cn.nornemex.msa.db;

/**
 * 船员证书信息
 */
public class CrewInfo {

	private String crewname;//船员姓名
	private String duty;//职务
	private String mobile;//手机号码
	private String idcard;//身份证号码
	private String fwbhm;//服务簿号码
	private String company;//所属船代
	private String srzh;//适任证号
	private String srzysh;//适任证签证页号
	private String zshm;//证书号码
	private String qfgyxm;//签发国缩写
	/**
	 * Held as text, so comparing with jzrq compares characters: "2020-01-05" sorts before
	 * "2020-10-01" correctly only because both use the same zero-padded layout.
	 */
	private String qfsj;//签发时间
	private String jzrq;//有效期截止日期
	private String birth;//出生年月
	private String bidorg;//发证机关

	private String major;//专业
	private String degree;//学历
	/**
	 * Kept as a String, so any arithmetic on the score needs parsing first, and the caller must
	 * handle an empty or null value.
	 */
	private String wfjfz;//违法计分值
	private String limit;//限制条件
	private String org;//唯一标识
	private String signorg;//用户
	/**
	 * A textual identifier, unlike the int id of ContractsPO, so ordering by it is lexical: "10"
	 * sorts before "9".
	 */
	private String id;
	private String signtime;//服务簿签发时间
	/**
	 * The accessor pair keeps this spelling as getValidtiem and setValidtiem, so anything that
	 * maps properties by name must use validtiem as well.
	 */
	private String validtiem;//服务簿有效期截止日期
	private String zsysh;//证书签证页号
	
	
	public String getZsysh() {
		return zsysh;
	}
	public void setZsysh(String zsysh) {
		this.zsysh = zsysh;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSignorg() {
		return signorg;
	}
	public void setSignorg(String signorg) {
		this.signorg = signorg;
	}
	public String getCrewname() {
		return crewname;
	}
	public void setCrewname(String crewname) {
		this.crewname = crewname;
	}
	public String getDuty() {
		return duty;
	}
	public void setDuty(String duty) {
		this.duty = duty;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getIdcard() {
		return idcard;
	}
	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}
	public String getFwbhm() {
		return fwbhm;
	}
	public void setFwbhm(String fwbhm) {
		this.fwbhm = fwbhm;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getSrzh() {
		return srzh;
	}
	public void setSrzh(String srzh) {
		this.srzh = srzh;
	}
	public String getSrzysh() {
		return srzysh;
	}
	public void setSrzysh(String srzysh) {
		this.srzysh = srzysh;
	}
	public String getZshm() {
		return zshm;
	}
	public void setZshm(String zshm) {
		this.zshm = zshm;
	}
	public String getQfgyxm() {
		return qfgyxm;
	}
	public void setQfgyxm(String qfgyxm) {
		this.qfgyxm = qfgyxm;
	}
	public String getQfsj() {
		return qfsj;
	}
	public void setQfsj(String qfsj) {
		this.qfsj = qfsj;
	}
	public String getJzrq() {
		return jzrq;
	}
	public void setJzrq(String jzrq) {
		this.jzrq = jzrq;
	}
	public String getBirth() {
		return birth;
	}
	public void setBirth(String birth) {
		this.birth = birth;
	}
	public String getBidorg() {
		return bidorg;
	}
	public void setBidorg(String bidorg) {
		this.bidorg = bidorg;
	}
	public String getMajor() {
		return major;
	}
	public void setMajor(String major) {
		this.major = major;
	}
	public String getDegree() {
		return degree;
	}
	public void setDegree(String degree) {
		this.degree = degree;
	}
	public String getWfjfz() {
		return wfjfz;
	}
	public void setWfjfz(String wfjfz) {
		this.wfjfz = wfjfz;
	}
	public String getLimit() {
		return limit;
	}
	public void setLimit(String limit) {
		this.limit = limit;
	}
	public String getOrg() {
		return org;
	}
	public void setOrg(String org) {
		this.org = org;
	}
	public String getSigntime() {
		return signtime;
	}
	public void setSigntime(String signtime) {
		this.signtime = signtime;
	}
	public String getValidtiem() {
		return validtiem;
	}
	public void setValidtiem(String validtiem) {
		this.validtiem = validtiem;
	}
	
}
