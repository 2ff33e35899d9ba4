/*
 * Holds one form record. Its table name is fixed at "zfqz", and each instance gets a random UUID
 * and a zid that starts at -1. It also keeps the cn, en, zxh and djh strings, a phone number,
 * organisation and type each as an int plus a display name, a creation Date, two separate upload
 * state ints and a remark. Every field except the table name has a getter and a setter.
 */
package cn.nornemex.msa.db;

import java.util.Date;
import java.util.UUID;

public class strZFQZFormPO
{
	/**
	 * There is a getter but no setter, so code outside this package always reads "zfqz".
	 */
	String tablename="zfqz";
	/**
	 * Generated once per instance; setUuid replaces it with a given value.
	 */
	String uuid=UUID.randomUUID().toString();
	/**
	 * Starts at -1 rather than 0 until setZid is called.
	 */
	int zid=-1;
	String cn;
	String en;
	String zxh;
	String djh;

	String phone;		//电话号码
	/**
	 * The orgid and orgname pair, like zftype and zftypename, is stored independently; nothing
	 * here keeps an id and its name in step.
	 */
	int orgid;
	String orgname;
	int zftype;
	String zftypename;
	Date createdt;
	/**
	 * fileupstate and formupstate are separate ints, both starting at 0; setting one never changes
	 * the other.
	 */
	int fileupstate;
	int formupstate;
	String remark;
	
	public String getUuid()
	{
		return uuid;
	}
	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}
	
	public String getDjh()
	{
		return djh;
	}
	public void setDjh(String djh)
	{
		this.djh = djh;
	}
	public String getPhone()
	{
		return phone;
	}
	public void setPhone(String phone)
	{
		this.phone = phone;
	}
	public String getTablename()
	{
		return tablename;
	}
	public String getOrgname()
	{
		return orgname;
	}
	public void setOrgname(String orgname)
	{
		this.orgname = orgname;
	}
	public String getZftypename()
	{
		return zftypename;
	}
	public void setZftypename(String zftypename)
	{
		this.zftypename = zftypename;
	}
	public int getZid()
	{
		return zid;
	}
	public void setZid(int zid)
	{
		this.zid = zid;
	}
	public String getCn()
	{
		return cn;
	}
	public void setCn(String cn)
	{
		this.cn = cn;
	}
	public String getEn()
	{
		return en;
	}
	public void setEn(String en)
	{
		this.en = en;
	}
	public String getZxh()
	{
		return zxh;
	}
	public void setZxh(String zxh)
	{
		this.zxh = zxh;
	}
	public Date getCreatedt()
	{
		return createdt;
	}
	public void setCreatedt(Date createdt)
	{
		this.createdt = createdt;
	}
	public int getOrgid()
	{
		return orgid;
	}
	public void setOrgid(int orgid)
	{
		this.orgid = orgid;
	}
	public int getZftype()
	{
		return zftype;
	}
	public void setZftype(int zftype)
	{
		this.zftype = zftype;
	}
	public int getFileupstate()
	{
		return fileupstate;
	}
	public void setFileupstate(int fileupstate)
	{
		this.fileupstate = fileupstate;
	}
	public int getFormupstate()
	{
		return formupstate;
	}
	public void setFormupstate(int formupstate)
	{
		this.formupstate = formupstate;
	}
	public String getRemark()
	{
		return remark;
	}
	public void setRemark(String remark)
	{
		this.remark = remark;
	}

	
	
	
	
}
