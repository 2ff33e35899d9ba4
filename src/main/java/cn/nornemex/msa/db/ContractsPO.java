/*
 * Holds one contact entry in memory, with plain getters and setters and no checks. Its six fields
 * match same-named columns of the contracts and myaddress tables that DBHelper creates, where oid
 * and parentid place the entry in the navigation tree.
 */
package cn.nornemex.msa.db;

public class ContractsPO {
	private int id;
	private int oid;
	private int parentid;
	private String oname;
	private String mobile;
	private String othermobile;
	
	public int getOid() {
		return oid;
	}
	public void setOid(int oid) {
		this.oid = oid;
	}
	public int getParentid() {
		return parentid;
	}
	public void setParentid(int parentid) {
		this.parentid = parentid;
	}
	public String getOname() {
		return oname;
	}
	public void setOname(String oname) {
		this.oname = oname;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getOthermobile() {
		return othermobile;
	}
	public void setOthermobile(String othermobile) {
		this.othermobile = othermobile;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
}
