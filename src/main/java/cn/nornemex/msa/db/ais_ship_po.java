/*
 * Holds one AIS ship record, and in gjList its track points, each of which is itself an
 * ais_ship_po with its own coordinates.
 */
package cn.nornemex.msa.db;

import java.util.ArrayList;
import java.util.List;

/**
 * AIS 船舶：服务器回复的船舶记录（m,x,y,c,s,cn,en,com），x、y 为经纬度乘 1e6；
 * gjList 为该船的轨迹点。服务器回复的船舶即在线船舶。
 */
public class ais_ship_po
{
	String mmsi = "";
	String cn = "";
	String en = "";
	String company;
	String course;
	String speed;
	/**
	 * Coordinates are stored as integers; a longitude of 114.258913 degrees is held as 114258913.
	 */
	int x;
	int y;
	List<ais_ship_po> gjList;

	public String getMmsi()
	{
		return mmsi;
	}
	public void setMmsi(String mmsi)
	{
		this.mmsi = mmsi;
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
	public String getCompany()
	{
		return company;
	}
	public void setCompany(String company)
	{
		this.company = company;
	}
	public String getCourse()
	{
		return course;
	}
	public void setCourse(String course)
	{
		this.course = course;
	}
	public String getSpeed()
	{
		return speed;
	}
	public void setSpeed(String speed)
	{
		this.speed = speed;
	}
	public int getX()
	{
		return x;
	}
	public void setX(int x)
	{
		this.x = x;
	}
	public int getY()
	{
		return y;
	}
	public void setY(int y)
	{
		this.y = y;
	}
	/**
	 * Returns true for every instance without consulting any field.
	 */
	public boolean isOnline()
	{
		return true;
	}
	public List<ais_ship_po> getGjList()
	{
		return gjList;
	}
	public void setGjList(List<ais_ship_po> gjList)
	{
		this.gjList = gjList;
	}
	/** 添加一个轨迹点 */
	public void addGJ(ais_ship_po po)
	{
		// The list is created when the first point is added, so getGjList returns null for a ship
		// that has no points.
		if (gjList == null)
		{
			gjList = new ArrayList<ais_ship_po>();
		}
		gjList.add(po);
	}
}
