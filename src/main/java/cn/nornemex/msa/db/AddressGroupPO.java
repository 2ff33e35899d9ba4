/*
 * Plain holder with a getter and setter for each of its two string fields, both null until set.
 */
package cn.nornemex.msa.db;

/**
 * 通讯录群组：本地 usergroup 表的 id 与 groupname。
 */
public class AddressGroupPO {
	private String id;
	private String gname;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getGname() {
		return gname;
	}
	public void setGname(String gname) {
		this.gname = gname;
	}
}
