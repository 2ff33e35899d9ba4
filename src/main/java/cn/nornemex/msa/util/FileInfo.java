/*
 * Holds the state of one file sent in packages: its name, path, suffix and size, the package
 * count, the number transported so far, the package bytes, a list of valid package numbers and a
 * finished flag. Every field is package-private and has a plain getter and setter. Nothing here
 * splits the file, counts progress or checks that the fields agree, so callers must keep them
 * consistent with each other.
 */
package cn.nornemex.msa.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传文件信息：文件、分包及传送进度
 */
public class FileInfo
{
	String filename;
	String filepath;
	String filesuffix;
	long filesize;
	int packagetotal;
	int transportnum;
	/**
	 * One byte array per package. The setter stores the caller's list itself, so later changes to
	 * that list show here.
	 */
	List<byte[]> packagelist;
	/**
	 * Declared as ArrayList rather than List, so its setter accepts only an ArrayList.
	 */
	ArrayList<Integer> packagevalid;
	boolean filefinish;

	public String getFilename()
	{
		return filename;
	}
	public void setFilename(String filename)
	{
		this.filename = filename;
	}
	public String getFilepath()
	{
		return filepath;
	}
	public void setFilepath(String filepath)
	{
		this.filepath = filepath;
	}
	public String getFilesuffix()
	{
		return filesuffix;
	}
	public void setFilesuffix(String filesuffix)
	{
		this.filesuffix = filesuffix;
	}
	public long getFilesize()
	{
		return filesize;
	}
	public void setFilesize(long filesize)
	{
		this.filesize = filesize;
	}
	public int getPackagetotal()
	{
		return packagetotal;
	}
	public void setPackagetotal(int packagetotal)
	{
		this.packagetotal = packagetotal;
	}
	public int getTransportnum()
	{
		return transportnum;
	}
	public void setTransportnum(int transportnum)
	{
		this.transportnum = transportnum;
	}
	public List<byte[]> getPackagelist()
	{
		return packagelist;
	}
	public void setPackagelist(List<byte[]> packagelist)
	{
		this.packagelist = packagelist;
	}
	public ArrayList<Integer> getPackagevalid()
	{
		return packagevalid;
	}
	public void setPackagevalid(ArrayList<Integer> packagevalid)
	{
		this.packagevalid = packagevalid;
	}
	public boolean isFilefinish()
	{
		return filefinish;
	}
	public void setFilefinish(boolean filefinish)
	{
		this.filefinish = filefinish;
	}
}
