/*
 * Callbacks handed to a SocketClient: two socketError and two socketReceiveData overloads, told
 * apart by their parameters.
 */
package cn.nornemex.msa.util;

public interface CallBack_Event 
{
	void socketError(int state);
	void socketReceiveData(String command, String rtn, int rtncode,String param);
	void socketReceiveData(int sendSequence,int rtncode,String errMsg);
	void socketError(int state ,int sendSequence, SocketClient sc);
}
