/*
 * Holds one record as String values plus one float, each with a bare getter and setter and no
 * checks or conversion, so values pass through as given.
 */
package cn.nornemex.msa.db;

public class LawPO {
	private	String	ID;
	private	String	Name;
	/**
	 * The only primitive field: it cannot be null and reads 0.0f until set, and float holds
	 * integers exactly only up to 2^24, so 16777217 stored here reads back as 16777216.
	 */
	private	float	conlen;
	private	String	Type;
	private	String	Pub;
	private	String	PubNO;
	private	String	PubTime;
	private	String	Effective;
	private	String	Abolish;
	private	String	PubFile;
	private	String	Content;
	private	String	TypeID;
	private	String	Path;
	/**
	 * PubTime and PubDate are separate Strings; setting one never updates the other.
	 */
	private String  PubDate;
	
public String getID() {
	return ID;
}
public void setID(String iD) {
	ID = iD;
}
public String getName() {
	return Name;
}
public void setName(String name) {
	Name = name;
}
public float getConlen() {
	return conlen;
}
/**
 * Passing a null Float here throws NullPointerException when the argument is unboxed to float.
 */
public void setConlen(float conlen) {
	this.conlen = conlen;
}
public String getType() {
	return Type;
}
public void setType(String type) {
	Type = type;
}
public String getPub() {
	return Pub;
}
public void setPub(String pub) {
	Pub = pub;
}
public String getPubNO() {
	return PubNO;
}
public void setPubNO(String pubNO) {
	PubNO = pubNO;
}
public String getPubTime() {
	return PubTime;
}
public void setPubTime(String pubTime) {
	PubTime = pubTime;
}
public String getEffective() {
	return Effective;
}
public void setEffective(String effective) {
	Effective = effective;
}
public String getAbolish() {
	return Abolish;
}
public void setAbolish(String abolish) {
	Abolish = abolish;
}
public String getPubFile() {
	return PubFile;
}
public void setPubFile(String pubFile) {
	PubFile = pubFile;
}
public String getContent() {
	return Content;
}
public void setContent(String content) {
	Content = content;
}
public String getTypeID() {
	return TypeID;
}
public void setTypeID(String typeID) {
	TypeID = typeID;
}
public String getPath() {
	return Path;
}
public void setPath(String path) {
	Path = path;
}
public String getPubDate() {
	return PubDate;
}
public void setPubDate(String pubDate) {
	PubDate = pubDate;
}


}
