/*
 * Visa record holder with six String fields, each with a getter and a setter. teamid is declared
 * first but its accessors come last. No setter validates, trims or converts its input.
 */
package cn.nornemex.msa.db;

//签证表实体类
public class shipQZPO {
	
	String teamid;
	String SFMDG;
	String TBDD;
	String JCGBZ;		//检查官备注
	String TXSJ;
	String JBR;
	
	public String getSFMDG() {
		return SFMDG;
	}
	public void setSFMDG(String sFMDG) {
		SFMDG = sFMDG;
	}
	public String getTBDD() {
		return TBDD;
	}
	public void setTBDD(String tBDD) {
		TBDD = tBDD;
	}
	public String getJCGBZ() {
		return JCGBZ;
	}
	public void setJCGBZ(String jCGBZ) {
		JCGBZ = jCGBZ;
	}
	public String getTXSJ() {
		return TXSJ;
	}
	public void setTXSJ(String tXSJ) {
		TXSJ = tXSJ;
	}
	public String getJBR() {
		return JBR;
	}
	public void setJBR(String jBR) {
		JBR = jBR;
	}
	public String getTeamid() {
		return teamid;
	}
	public void setTeamid(String teamid) {
		this.teamid = teamid;
	}
	
	
	
	
}
