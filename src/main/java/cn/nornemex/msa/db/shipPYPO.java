/*
 * Plain holder for a certificate holder's name, post and certificate number as three Strings, each
 * null until its setter runs.
 */
package cn.nornemex.msa.db;

public class shipPYPO {
	
	
  String xm;	//持证人姓名
  String zw;    //持证人职务
  String zshm;	//证书号码
  
public String getXm() {
	return xm;
}
public void setXm(String xm) {
	this.xm = xm;
}
public String getZshm() {
	return zshm;
}
public void setZshm(String zshm) {
	this.zshm = zshm;
}
public String getZw() {
	return zw;
}
public void setZw(String zw) {
	this.zw = zw;
}



	
  
  
  
  
  
  
  
}
