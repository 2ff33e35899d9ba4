package cn.nornemex.msa.db;

import java.io.Serializable;

/**
 * 船舶档案模型。
 */
public class ShipInfo implements Serializable {

	/**
	 * Serialized instances stay readable as long as this value is unchanged. If it is changed,
	 * older serialized forms fail with InvalidClassException. Every field is a String, so the
	 * whole object serializes without extra handling.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 船舶档案编号
	 */
	private String id; // 船舶档案编号
	/**
	 * 船舶种类
	 */
	private String shipclass; // 船舶种类
	/**
	 * Maritime Mobile Service Identity
	 * <br>
	 * 海上移动业务标识码
	 */
	private String mmsi; // Maritime Mobile Service Identity (海上移动业务标识码)
	/**
	 * 中文名称
	 */
	private String cn; // 中文名称
	/**
	 * 英文名称
	 */
	private String en; // 英文名称
	/**
	 * 英文名称拼音
	 */
	private String pyname;  
	/**
	 * 初次登记日期
	 */
	private String firstregister; // 初次登记日期
	/**
	 * 登记号码
	 */
	private String registernum; // 登记号码
	/**
	 * 签证号码
	 */
	private String checknum; // 签证号码
	/**
	 * International Maritime Organization
	 * <br>
	 * 国际海事组织编号
	 */
	private String imo;
	/**
	 * 呼号
	 */
	private String callnum; // 呼号
	/**
	 * 船籍港
	 */
	private String shipmark; // 船籍港
	/**
	 * 航线
	 */
	private String navline; // 航线
	/**
	 * 国籍 
	 */
	private String national; // 国籍 
	/**
	 * 航区
	 */
	private String navarea; // 航区
	/**
	 * 登记机关
	 */
	private String checkorg; // 登记机关
	/**
	 * 入级船舶所属港口
	 */
	private String port; // 入级船舶所属港口
	/**
	 * 所属公司
	 */
	private String org; // 所属公司
	/**
	 * 船舶类型 
	 */
	private String shiptype; // 船舶类型 
	/**
	 * 建造日期
	 */
	private String buildtime; // 建造日期
	/**
	 * 船厂
	 */
	private String builder; // 船厂
	/**
	 * 总吨
	 */
	private String totalton; // 总吨
	/**
	 * 净吨
	 */
	private String netton; // 净吨
	/**
	 * 载重吨
	 */
	private String loadton; // 载重吨
	/**
	 * Stored as given. Nothing here links it to other fields.
	 */
	private String accountid;

	/**
	 * kind is independent of shiptype and shipclass. Setting one does not change the others.
	 */
	private String kind; // 船舶类别

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getAccountid() {
		return accountid;
	}

	public void setAccountid(String accountid) {
		this.accountid = accountid;
	}

	public String getPyname() {
		return pyname;
	}

	public void setPyname(String pyname) {
		this.pyname = pyname;
	}


	// 船舶档案编号-get & set 方法
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	// 船舶种类-get & set 方法
	public String getShipclass() {
		return shipclass;
	}

	public void setShipclass(String shipclass) {
		this.shipclass = shipclass;
	}

	// MMSI-get & set 方法
	public String getMmsi() {
		// Kept as text, so the value stays exactly as given. No length or digit check is done
		// here.
		return mmsi;
	}

	public void setMmsi(String mmsi) {
		this.mmsi = mmsi;
	}

	// 中文名称-get & set 方法
	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	// 英文名称-get & set 方法
	public String getEn() {
		return en;
	}

	public void setEn(String en) {
		this.en = en;
	}

	// 初次登记日期-get & set 方法
	public String getFirstregister() {
		// Dates are stored as text. No format is enforced, so callers must handle null, empty or
		// unexpected formats when they parse them.
		return firstregister;
	}

	public void setFirstregister(String firstregister) {
		this.firstregister = firstregister;
	}

	// 登记号码-get & set 方法
	public String getRegisternum() {
		return registernum;
	}

	public void setRegisternum(String registernum) {
		this.registernum = registernum;
	}

	// 签证号码-get & set 方法
	public String getChecknum() {
		return checknum;
	}

	public void setChecknum(String checknum) {
		this.checknum = checknum;
	}

	// 国际海事组织编号-get & set 方法
	public String getImo() {
		return imo;
	}

	public void setImo(String imo) {
		this.imo = imo;
	}

	// 呼号-get & set 方法
	public String getCallnum() {
		return callnum;
	}

	public void setCallnum(String callnum) {
		this.callnum = callnum;
	}

	// 船籍港-get & set 方法
	public String getShipmark() {
		return shipmark;
	}

	public void setShipmark(String shipmark) {
		this.shipmark = shipmark;
	}

	// 航线-get & set 方法
	public String getNavline() {
		return navline;
	}

	public void setNavline(String navline) {
		this.navline = navline;
	}

	// 国籍
	public String getNational() {
		return national;
	}

	public void setNational(String national) {
		this.national = national;
	}

	// 航区-get & set 方法
	public String getNavarea() {
		return navarea;
	}

	public void setNavarea(String navarea) {
		this.navarea = navarea;
	}

	// 登记机关-get & set 方法
	public String getCheckorg() {
		return checkorg;
	}

	public void setCheckorg(String checkorg) {
		this.checkorg = checkorg;
	}

	// 入级船舶所属港口-get & set 方法
	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	// 所属公司-get & set 方法
	public String getOrg() {
		return org;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	// 船舶类型
	public String getShiptype() {
		return shiptype;
	}

	public void setShiptype(String shiptype) {
		this.shiptype = shiptype;
	}

	// 建造日期-get & set 方法
	public String getBuildtime() {
		return buildtime;
	}

	public void setBuildtime(String buildtime) {
		this.buildtime = buildtime;
	}

	// 船厂-get & set 方法
	public String getBuilder() {
		return builder;
	}

	public void setBuilder(String builder) {
		this.builder = builder;
	}

	// 总吨-get & set 方法
	public String getTotalton() {
		// Tonnage is stored as text. Any arithmetic needs parsing first, and the caller must
		// handle null, empty or non-numeric values.
		return totalton;
	}

	public void setTotalton(String totalton) {
		this.totalton = totalton;
	}

	// 净吨-get & set 方法
	public String getNetton() {
		return netton;
	}

	public void setNetton(String netton) {
		this.netton = netton;
	}

	// 载重吨-get & set 方法
	public String getLoadton() {
		return loadton;
	}

	public void setLoadton(String loadton) {
		this.loadton = loadton;
	}

}
