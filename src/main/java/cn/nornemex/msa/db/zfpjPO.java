/*
 * Holds one enforcement-evaluation form. Each new instance gets a random UUID, which has a getter
 * but no setter and so stays fixed for the object's lifetime.
 */
package cn.nornemex.msa.db;

import java.util.UUID;

/**
 * 执法评价表单（12H）
 */
public class zfpjPO
{
	/**
	 * The value is the standard 36-character hyphenated text form of a random UUID.
	 */
	String uuid = UUID.randomUUID().toString();
	String phone;
	String shipname;
	String zxh1;
	String zxh2;
	String zflb;

	public String getUuid()
	{
		return uuid;
	}
	public String getPhone()
	{
		return phone;
	}
	public void setPhone(String phone)
	{
		this.phone = phone;
	}
	public String getShipname()
	{
		return shipname;
	}
	public void setShipname(String shipname)
	{
		this.shipname = shipname;
	}
	public String getZxh1()
	{
		return zxh1;
	}
	public void setZxh1(String zxh1)
	{
		this.zxh1 = zxh1;
	}
	public String getZxh2()
	{
		return zxh2;
	}
	public void setZxh2(String zxh2)
	{
		this.zxh2 = zxh2;
	}
	public String getZflb()
	{
		return zflb;
	}
	public void setZflb(String zflb)
	{
		this.zflb = zflb;
	}
}
