/*
 * Plain data holder for one ship inspection record: ten String fields, each with a getter and a
 * setter, with no validation or derived values, so every field stays null until it is set.
 */
package cn.nornemex.msa.db;

public class shipFSCPO {
  
	String bh;				//船舶编码
	String CAPTAIN;
	String CHECKPORT;
	String CHECKMAN;		//检查官姓名
	String JCLX;			//检查类型
	String JYJG;			//检查结果
	String NOTICE;			//通知
	String INIT;
	String DETAIN;			//是否滞留
	/**
	 * The date is kept as text; no format is parsed or checked, so any string passes through
	 * unchanged.
	 */
	String CHECKDATE;       //检查日期
	public String getBh() {
		return bh;
	}
	public void setBh(String bh) {
		this.bh = bh;
	}
	public String getCAPTAIN() {
		return CAPTAIN;
	}
	/**
	 * The parameter differs from the field only in its first letter, so the bare assignment below
	 * writes the field without needing this.
	 */
	public void setCAPTAIN(String cAPTAIN) {
		CAPTAIN = cAPTAIN;
	}
	public String getCHECKPORT() {
		return CHECKPORT;
	}
	public void setCHECKPORT(String cHECKPORT) {
		CHECKPORT = cHECKPORT;
	}
	public String getCHECKMAN() {
		return CHECKMAN;
	}
	public void setCHECKMAN(String cHECKMAN) {
		CHECKMAN = cHECKMAN;
	}
	public String getJCLX() {
		return JCLX;
	}
	public void setJCLX(String jCLX) {
		JCLX = jCLX;
	}
	public String getJYJG() {
		return JYJG;
	}
	public void setJYJG(String jYJG) {
		JYJG = jYJG;
	}
	public String getNOTICE() {
		return NOTICE;
	}
	public void setNOTICE(String nOTICE) {
		NOTICE = nOTICE;
	}
	public String getINIT() {
		return INIT;
	}
	public void setINIT(String iNIT) {
		INIT = iNIT;
	}
	public String getDETAIN() {
		return DETAIN;
	}
	public void setDETAIN(String dETAIN) {
		DETAIN = dETAIN;
	}
	public String getCHECKDATE() {
		return CHECKDATE;
	}
	public void setCHECKDATE(String cHECKDATE) {
		CHECKDATE = cHECKDATE;
	}
	
	
	
	
}
