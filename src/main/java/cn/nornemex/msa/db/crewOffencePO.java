package cn.nornemex.msa.db;

/**
 * Plain holder for six strings of an offence record, namely ship name, punishment type and time,
 * deducted points, Issuer and Mariorg. The accessors neither convert nor check any of them.
 */
public class crewOffencePO {
	String ship_name;
	String punish_type;
	String punish_time;
	/**
	 * The deducted points are kept as a String, so callers must parse the value before doing
	 * arithmetic on it.
	 */
	String deduct_point;
	String Issuer;
	String Mariorg;

	public String getShip_name() {
		return ship_name;
	}

	public void setShip_name(String ship_name) {
		this.ship_name = ship_name;
	}

	public String getPunish_type() {
		return punish_type;
	}

	public void setPunish_type(String punish_type) {
		this.punish_type = punish_type;
	}

	public String getPunish_time() {
		return punish_time;
	}

	public void setPunish_time(String punish_time) {
		this.punish_time = punish_time;
	}

	public String getDeduct_point() {
		return deduct_point;
	}

	public void setDeduct_point(String deduct_point) {
		this.deduct_point = deduct_point;
	}

	public String getIssuer() {
		return Issuer;
	}

	public void setIssuer(String issuer) {
		// The field's capital letter differs from the parameter's, so a bare assignment reaches
		// the field without this.
		Issuer = issuer;
	}

	public String getMariorg() {
		return Mariorg;
	}

	public void setMariorg(String mariorg) {
		Mariorg = mariorg;
	}

}
