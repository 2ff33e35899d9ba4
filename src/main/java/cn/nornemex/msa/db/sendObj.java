/*
 * Holds one item to be sent. It carries a list index, a UUID string, a payload of any type and two
 * child counters, all set by the constructor, plus a finish flag that is set separately; no field
 * is validated.
 */
package cn.nornemex.msa.db;

public class sendObj {

	int   listIndex;
	String uuid;
	Object obj;
	int childPGNum; 
	int childPGCount;
	
	/**
	 * The constructor does not set this, so every new instance starts at 0 until setIsfinish is
	 * called.
	 */
	int  isfinish=0;
	
	
	public int getIsfinish() {
		return isfinish;
	}
	public void setIsfinish(int isfinish) {
		this.isfinish = isfinish;
	}
	public int getListIndex() {
		return listIndex;
	}
	public void setListIndex(int listIndex) {
		this.listIndex = listIndex;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public Object getObj() {
		return obj;
	}
	public void setObj(Object obj) {
		this.obj = obj;
	}
	
	public int getChildPGNum() {
		return childPGNum;
	}
	public void setChildPGNum(int childPGNum) {
		this.childPGNum = childPGNum;
	}
	public int getChildPGCount() {
		return childPGCount;
	}
	public void setChildPGCount(int childPGCount) {
		this.childPGCount = childPGCount;
	}

	public sendObj(int _listIndex,String _uuid,Object _obj,int _childPGNum,int _childPGCount)
	{
		this.listIndex = _listIndex;
		this.uuid=_uuid;
		this.obj=_obj;
		this.childPGNum=_childPGNum;
		this.childPGCount=_childPGCount;
		
	}
	
	

	
	
}
