/*
 * Describes one file record. It holds an integer id that starts at -1, a random UUID created per
 * instance, a form uuid string and zid, path, prefix path, name and extension strings, a creation
 * Date and an upload state int. Every field is read and written only through plain accessors.
 */
package cn.nornemex.msa.db;

import java.util.Date;
import java.util.UUID;

public class strZFQZFilePO
{
	/**
	 * Starts at -1 rather than Java's default 0 and keeps that value until setFid is called.
	 */
	int fid=-1;
	/**
	 * Each new instance gets its own UUID from UUID.randomUUID, so two objects practically never
	 * share a value unless setUuid copies one over.
	 */
	String uuid = UUID.randomUUID().toString();
	String formuuid;
	int zid;
	String fpath;
	String fprepath;
	String fname;
	String fext;
	Date createdt;
	/**
	 * Left at 0 until set; the class gives no meaning to particular values.
	 */
	int fileupstate;
	
	public String getFormuuid()
	{
		return formuuid;
	}
	public void setFormuuid(String formuuid)
	{
		this.formuuid = formuuid;
	}
	public String getUuid()
	{
		return uuid;
	}
	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}
	public int getFid()
	{
		return fid;
	}
	public void setFid(int fid)
	{
		this.fid = fid;
	}
	public int getZid()
	{
		return zid;
	}
	public void setZid(int zid)
	{
		this.zid = zid;
	}
	public String getFpath()
	{
		return fpath;
	}
	public void setFpath(String fpath)
	{
		this.fpath = fpath;
	}
	public String getFprepath()
	{
		return fprepath;
	}
	public void setFprepath(String fprepath)
	{
		this.fprepath = fprepath;
	}
	public String getFname()
	{
		return fname;
	}
	public void setFname(String fname)
	{
		this.fname = fname;
	}
	public String getFext()
	{
		return fext;
	}
	public void setFext(String fext)
	{
		this.fext = fext;
	}
	public Date getCreatedt()
	{
		return createdt;
	}
	public void setCreatedt(Date createdt)
	{
		this.createdt = createdt;
	}
	public int getFileupstate()
	{
		return fileupstate;
	}
	public void setFileupstate(int fileupstate)
	{
		this.fileupstate = fileupstate;
	}

	
	
	
}
