/*
 * Holds one address-book person as string fields plus flag, with a getter and setter for each. It
 * is Serializable, so it can be put into an Intent or Bundle as an extra.
 */
package cn.nornemex.msa.db;

import java.io.Serializable;

/**
 * 通讯录人员：服务器 THS_security_user 的一行，或本地 myaddress 的一行。
 * flag 为 true 表示尚未收藏（可加入我的通讯录），false 表示已收藏。
 */
public class UserInfoPO implements Serializable {
	/**
	 * A fixed value, so serialized data stays readable as long as the fields keep compatible
	 * types.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String oid;
	private String name;
	private String tel;
	private String orgname;
	private String orgid;
	private String utype;
	/**
	 * flag defaults to false, which means already saved, so a person whose flag is never set
	 * counts as saved.
	 */
	private boolean flag;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOid() {
		return oid;
	}
	public void setOid(String oid) {
		this.oid = oid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getOrgname() {
		return orgname;
	}
	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}
	public String getOrgid() {
		return orgid;
	}
	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}
	public String getUtype() {
		return utype;
	}
	public void setUtype(String utype) {
		this.utype = utype;
	}
	public boolean isFlag() {
		return flag;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
