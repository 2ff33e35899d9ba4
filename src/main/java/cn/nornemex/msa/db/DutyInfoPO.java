/*
 * Carries one record of String values through paired getters and setters with no conversion or
 * checks, so null and any text pass through unchanged. Most fields are named with an initial
 * capital, and their setters assign by field name without this., relying on the parameter
 * differing in case (ChongQing = chongQing).
 */
package cn.nornemex.msa.db;

public class DutyInfoPO {
	
	private	String	id;	
	/**
	 * Held as a String, so no date parsing or checking happens here; any format is the caller's
	 * choice.
	 */
	private	String	today;	
	/**
	 * The eleven capitalised fields from ChongQing to ChangSha each hold one independent String.
	 */
	private	String	ChongQing;	
	private	String	WanZhou;	
	private	String	YiChang;	
	private	String	ShaShi;	
	private	String	JianLi;	
	private	String	ChengLinJi;	
	private	String	WuHan;	
	private	String	JiuJiang;	
	private	String	AnQing;	
	private	String	WuHu;	
	private	String	ChangSha;	
	private	String	Enter;	
	private	String	Out;	
	private	String	Weather;	
	private	String	PTH;	
	private	String	ZB;	
	private	String	CBXQ;	
	private	String	ZHXX;	
	private	String	SSXQ;	
	private	String	CategoryID;	
	/**
	 * UpIP and LowIP are plain Strings; nothing here checks their content or any ordering between
	 * them.
	 */
	private	String	UpIP;	
	private	String	LowIP;	
	private	String	Checker;
	private	String	SX;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getToday() {
		return today;
	}
	public void setToday(String today) {
		this.today = today;
	}
	public String getChongQing() {
		return ChongQing;
	}
	/**
	 * Renaming the parameter to ChongQing would shadow the field and turn this into a
	 * self-assignment that leaves the field null; the same holds for every capitalised setter
	 * below.
	 */
	public void setChongQing(String chongQing) {
		ChongQing = chongQing;
	}
	public String getWanZhou() {
		return WanZhou;
	}
	public void setWanZhou(String wanZhou) {
		WanZhou = wanZhou;
	}
	public String getYiChang() {
		return YiChang;
	}
	public void setYiChang(String yiChang) {
		YiChang = yiChang;
	}
	public String getShaShi() {
		return ShaShi;
	}
	public void setShaShi(String shaShi) {
		ShaShi = shaShi;
	}
	public String getJianLi() {
		return JianLi;
	}
	public void setJianLi(String jianLi) {
		JianLi = jianLi;
	}
	public String getChengLinJi() {
		return ChengLinJi;
	}
	public void setChengLinJi(String chengLinJi) {
		ChengLinJi = chengLinJi;
	}
	public String getWuHan() {
		return WuHan;
	}
	public void setWuHan(String wuHan) {
		WuHan = wuHan;
	}
	public String getJiuJiang() {
		return JiuJiang;
	}
	public void setJiuJiang(String jiuJiang) {
		JiuJiang = jiuJiang;
	}
	public String getAnQing() {
		return AnQing;
	}
	public void setAnQing(String anQing) {
		AnQing = anQing;
	}
	public String getWuHu() {
		return WuHu;
	}
	public void setWuHu(String wuHu) {
		WuHu = wuHu;
	}
	public String getChangSha() {
		return ChangSha;
	}
	public void setChangSha(String changSha) {
		ChangSha = changSha;
	}
	public String getEnter() {
		return Enter;
	}
	public void setEnter(String enter) {
		Enter = enter;
	}
	public String getOut() {
		return Out;
	}
	public void setOut(String out) {
		Out = out;
	}
	public String getWeather() {
		return Weather;
	}
	public void setWeather(String weather) {
		Weather = weather;
	}
	/**
	 * Under the JavaBeans decapitalising rule, a name whose first two letters are capitals keeps
	 * its case, so getPTH maps to property PTH, while getChongQing maps to chongQing and getUpIP
	 * to upIP; a name-based mapper must use those spellings.
	 */
	public String getPTH() {
		return PTH;
	}
	public void setPTH(String pTH) {
		PTH = pTH;
	}
	public String getZB() {
		return ZB;
	}
	public void setZB(String zB) {
		ZB = zB;
	}
	public String getCBXQ() {
		return CBXQ;
	}
	public void setCBXQ(String cBXQ) {
		CBXQ = cBXQ;
	}
	public String getZHXX() {
		return ZHXX;
	}
	public void setZHXX(String zHXX) {
		ZHXX = zHXX;
	}
	public String getSSXQ() {
		return SSXQ;
	}
	public void setSSXQ(String sSXQ) {
		SSXQ = sSXQ;
	}
	public String getCategoryID() {
		return CategoryID;
	}
	public void setCategoryID(String categoryID) {
		CategoryID = categoryID;
	}
	public String getUpIP() {
		return UpIP;
	}
	public void setUpIP(String upIP) {
		UpIP = upIP;
	}
	public String getLowIP() {
		return LowIP;
	}
	public void setLowIP(String lowIP) {
		LowIP = lowIP;
	}
	public String getChecker() {
		return Checker;
	}
	public void setChecker(String checker) {
		Checker = checker;
	}
	public String getSX() {
		return SX;
	}
	public void setSX(String sX) {
		SX = sX;
	}

}
