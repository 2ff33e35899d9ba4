/*
 * Keeps one TCP connection to the configured host and port and sends files over it as numbered
 * packets, plus a few single request/reply frames. start() launches two background threads: one
 * retries the connection every three seconds until it succeeds, and the other loops forever,
 * writing every prepared packet of the oldest queued file and then dropping that file. SendFile
 * does not send anything itself: it splits a file into packets in a worker thread and appends them
 * to fileList for that sender thread. receiveData and saveinfo handle the reverse path, parsing
 * one incoming packet and building the file in a temporary copy until the last packet arrives.
 * socketClient is static, so all instances share one connection.
 */
package cn.nornemex.msa.util;

import cn.nornemex.msa.db.UploadFileDB;
import cn.nornemex.msa.db.strZFQZFormPO;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UploadController implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Static, so every instance and both background threads use the same connection; startConnect
	 * replaces it and stop closes it.
	 */
	private static Socket socketClient;// 客户端连接
	private DataOutputStream dos;
	private DataInputStream dis;
	private int port;
	private String ipAddr;
	private CallBack_Event callback;
	private UploadFileDB db;
	/**
	 * Bytes of file content per packet; a 13000-byte file becomes packets of 6000, 6000 and 1000
	 * bytes.
	 */
	int bufferSize = 6000;
	/**
	 * Synchronized because SendFile worker threads add entries while the transFile thread reads
	 * and removes them.
	 */
	private List<FileInfo> fileList= Collections.synchronizedList(new ArrayList<FileInfo>());
	private boolean isStart = false;
	/**
	 * Set by the connect thread, cleared by stop and by transFile when the socket is missing or
	 * not connected; the connect loop runs only while it is false.
	 */
	private boolean isConnected;
	/**
	 * 构造函数
	 */
	public UploadController(int port, String ipAddr) {
		this.port = port;
		this.ipAddr = ipAddr;
	}
	
	/**
	 * 构造函数
	 * 
	 * @param _context
	 */
	public UploadController(CallBack_Event _context,int port, String ipAddr) {
		this.callback = _context;
		this.port = port;
		this.ipAddr = ipAddr;
	}
	
    /**
     * Both threads start at once; the send thread keeps looping without sleeping until the connect
     * thread has created the socket.
     */
    public void start(){
    	startConnect();
    	transFile();
    }
    
    /**
	 * 建立连接，失败后每3秒重试
	 */
	private void startConnect() {
		// Closes any previous socket before each attempt. After a successful connect the thread
		// still sleeps one interval and then ends, so clearing isConnected later does not start a
		// new attempt.
		new Thread() {
			@Override
			public void run() {
				while(!isConnected){
					try {  
		                 if (socketClient!=null) {
		                	 socketClient.close();
		                 }
		                 socketClient = new Socket(ipAddr, port);
		                 isConnected = true;
		                 isStart = true;
		                 GlobalUtil.Log("---------", "Socket连接成功！！");
	                 } catch (UnknownHostException e) {
	                	 GlobalUtil.Log("---------", "Socket连接失败：UnknownHostException");
	                	 e.printStackTrace();  
	                 } catch (IOException e) {
	                	GlobalUtil.Log("---------", "Socket连接失败：IOException");
		                e.printStackTrace();  
	                 }
	                 try {  
		                 sleep(3000);  
	                 } catch(InterruptedException e) {  
		                 e.printStackTrace();  
	                 } 
				}
			}
		}.start();
	}
	
	/**
	 * 释放TCP/IP连接
	 */
	public void stop(){
		// Clearing the flag first makes the send thread's checks and any connect loop see the
		// disconnect.
		isConnected = false;
		if (socketClient != null) {
        	try {
				socketClient.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
	}
	
	/*
	 * 传送数据包
	 * */
	public void transFile(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(true){
					try {
						// No sleep here, so while disconnected this loop spins continuously.
						if (socketClient == null || !socketClient.isConnected()) {
							isConnected = false;
							continue;
						}
						// A new stream wrapper each pass, all over the same socket output stream.
						dos = new DataOutputStream(socketClient.getOutputStream());
					    if(fileList!= null && fileList.size()>0){
					    	int i = 0;
					    	// i is decremented after each remove and incremented again, so it
					    	// stays 0 and files are sent strictly from the head of the queue.
					    	while(fileList.size()>0){
					    			GlobalUtil.Log("---------", "开始发送");
					    			List<byte[]> packlist = fileList.get(i).getPackagelist();
							    	ArrayList<Integer> validlist= fileList.get(i).getPackagevalid();
							    	if(packlist != null && packlist.size()>0){
							    		for(int j=0; j<packlist.size();j++){
							    				// If a write throws, the catch below ends this pass
							    				// with the file still queued, and the next pass
							    				// resends it from packet 0.
							    				dos.write(packlist.get(j));
								    			dos.flush();
								    			GlobalUtil.Log("---------package num---------", validlist.get(j) +"___"+ packlist.get(j).toString());
								    			// Zeroing the sequence number marks the packet as
								    			// sent; transportnum counts packets written so far.
								    			validlist.set(j, 0);
								    			fileList.get(i).setTransportnum(j+1);
							    		}
							    	}
						    		// An empty file has no packets and is marked finished and
						    		// removed at once.
						    		fileList.get(i).setFilefinish(true);
									fileList.remove(i);
									i--;
						    	i++;
					    	}
				    	}
					} catch (Exception e) {
						e.printStackTrace();
						GlobalUtil.Log("---------------", "传输链表出错");
					}
				} 
			}
		}).start();
	}
	/**
	 * 将文件分包后加入待发送列表
	 */
	public void SendFile(final CallBack_Event _context, final File strFile,final String tel,final int filetype) {
		// Replaces the shared callback. The file is queued only if a socket exists at call time;
		// otherwise the call does nothing.
		callback = _context;
		if (socketClient!=null) { 
			new Thread(new Runnable() {
				@Override
				public void run() {
					long times = System.currentTimeMillis();
					DataInputStream dis = null;
					byte[] contentbyte = null;
					List<byte[]> packageList=new ArrayList<byte[]>();  
		            ArrayList<Integer> validList=new ArrayList<Integer>(); 
					try {
						// If the file cannot be opened, dis stays null and nothing is queued.
						dis = new DataInputStream(new BufferedInputStream( new FileInputStream(strFile.getPath())));
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					 
					if (dis != null) {
						FileInfo fileinfo = new FileInfo();
						int offset = 0;
						String filename = strFile.getName();
						long filesize = strFile.length();
						fileinfo.setFilesize(filesize);
						
						// A 135-byte header template copied into every packet: start byte at 0,
						// length fields at 1–4, type 5, encoding 6, transfer mode 7, SIM 8, send
						// time 9–48, peer number 49–88, file type 89, file name 90–134.
						byte[] sendbyte = new byte[135];
						offset = 0;
						//指令开始
						sendbyte[offset] = (byte) Integer.parseInt("68", 16);
				    	offset += 1;
				    	//指令长度
						byte[] tempbyte = ByteUtil.longToBytes(strFile.length(), 2);
						ByteUtil.BytesCopy(tempbyte, sendbyte, 0, tempbyte.length,offset );
						offset += 4;
						//指令类型
						sendbyte[offset] = (byte) Integer.parseInt("68", 16);
						offset += 1;
						//编码
						sendbyte[offset] = 0x00;
						offset += 1;
						//报文传输方式
						sendbyte[offset] = 0x03;
						offset += 1;
						//SIM卡编号
						sendbyte[offset] = 0x01;
						offset += 1;
						//发送时间
						String it = times + "";
						tempbyte = it.getBytes();
						ByteUtil.BytesCopy(tempbyte, sendbyte,0, tempbyte.length,offset );
						offset += 40;
						//对方SIM卡
						tempbyte = tel.getBytes();
						ByteUtil.BytesCopy(tempbyte, sendbyte,0, tempbyte.length,offset );
						offset += 40;
						//文件类型
						tempbyte = ByteUtil.longToBytes(filetype, 1);
						ByteUtil.BytesCopy(tempbyte, sendbyte,0, tempbyte.length,offset );
						offset += 1;
						//文件名称
						int dotIndex = filename.lastIndexOf(".");
						String strName = dotIndex < 0 ? filename : filename.substring(0, dotIndex);//文件名称
						fileinfo.setFilename(strName);
						fileinfo.setFilesuffix(dotIndex < 0 ? "" : filename.substring(dotIndex+1, filename.length()));
						fileinfo.setFilepath(strFile.getParent());
						tempbyte = filename.getBytes();
						ByteUtil.BytesCopy(tempbyte, sendbyte,0, tempbyte.length,offset );
						offset += 45;
						// Rounds up: 13000 bytes gives 2 full chunks with 1000 left, so 3 packets;
						// 0 bytes gives 0 packets.
						int datanum = ((int) filesize % bufferSize == 0) ? (int) filesize / bufferSize : (int) filesize / bufferSize + 1;
						fileinfo.setPackagetotal(datanum);
						fileinfo.setTransportnum(0);
						// Start of the per-packet fields after the 135-byte header template.
						int headindex = offset;
						for (int i = 1; i <= datanum; i++) {
							// 144 = 135-byte header + 3 sequence + 3 total + 1 packet type + 2
							// chunk length; the chunk and two trailer bytes are added below.
							byte[] runbyte = new byte[144];
							ByteUtil.BytesCopy(sendbyte, runbyte, 0, sendbyte.length, 0);
							offset = headindex;
							//当前序号
							tempbyte = ByteUtil.longToBytes(i, 3);
							GlobalUtil.Log("=======当前序号------------", runbyte[0]+","+ runbyte[5] +"," +ByteUtil.bytesToLong(tempbyte, 3));
							ByteUtil.BytesCopy(tempbyte, runbyte, 0, tempbyte.length,offset );
							offset += 3;
							//总包数
							tempbyte = ByteUtil.longToBytes(datanum, 3);
							ByteUtil.BytesCopy(tempbyte, runbyte,0, tempbyte.length,offset );
							GlobalUtil.Log("=======总数------------", ByteUtil.bytesToLong(tempbyte, 3)+"");
							offset += 3;
							//包类型
							if (i == 1) {
								runbyte[offset] =  0x01;
							} else {
								if (i + 1 > datanum) {
									runbyte[offset] =0x03;
								} else {
									runbyte[offset] =  0x02;
								}
							}
							offset += 1;
							//文件内容
							byte[] contentBuffer = new byte[bufferSize];
							try {
								int len = dis.read(contentBuffer);
								if (len != -1) {
									//每包长度
									ByteUtil.BytesCopy(ByteUtil.longToBytes(len,2), runbyte, 0, 2, offset);
									GlobalUtil.Log("=======文件长度byte to long------------", "包="+len+","+ByteUtil.bytesToLong(ByteUtil.longToBytes(len,2), 2));
									offset += 2;
									// Two extra bytes leave room for the 0x09 and 0x16 trailer.
									contentbyte =new byte[runbyte.length+len+2];
									ByteUtil.BytesCopy(runbyte, contentbyte, 0, runbyte.length, 0);
									ByteUtil.BytesCopy(contentBuffer, contentbyte, 0, len, offset);
									offset += len;
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
							contentbyte[offset] =0x09;
							offset += 1;
							contentbyte[offset] = (byte) Integer.parseInt("16", 16);
							offset += 1;
							// The length field counts everything after the first 8 bytes: with a
							// 1000-byte chunk, offset ends at 1146, so 1138 is written into both
							// copies at 1–2 and 3–4.
							byte[] temby = ByteUtil.longToBytes(offset - 8, 2);
							contentbyte[0x01] = temby[0];
							contentbyte[0x02] = temby[1];
							contentbyte[0x03] = temby[0];
							contentbyte[0x04] = temby[1];
							GlobalUtil.Log("=======修改包的长度byte to long------------", "index="+offset+","+ByteUtil.bytesToLong(temby, 2));
							//处理包与状态
							packageList.add(contentbyte);
				            // Sequence numbers are 1-based and line up with packageList; transFile
				            // later zeroes each one after sending it.
				            validList.add(i);
					}
						try {
							dis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						//列表添加
						fileinfo.setPackagelist(packageList);
						fileinfo.setPackagevalid(validList);
						fileinfo.setFilefinish(false);
						// The FileInfo is queued only after all packets are built, so the sender
						// never sees a half-built list.
						fileList.add(fileinfo);
			        }
				}
			}).start();
		}
	}
	
	/**
	 * Makes one blocking read of up to 53 bytes and returns true only for a reply that starts with
	 * 0x68, has matching length copies, has 0 in the type byte at index 6 and has 1 in the status
	 * byte at index 47. A missing socket, an empty read or an IOException gives false.
	 */
	public boolean receiveDataStatus(){
		boolean flag = false;
		byte[] buf = new byte[53];
		int offset = 0;
		if (socketClient!=null && socketClient.isConnected()) {
			try {
				int len = socketClient.getInputStream().read(buf);
				if(len > 0){
					if (buf[offset] == 0x68) {
						offset += 1;
						byte[] lengthbt = new byte[2];
						//指令长度
						ByteUtil.BytesCopy(buf, lengthbt, offset, 3, 0);
						int totalsize =  (int) ByteUtil.bytesToLong(lengthbt, 2);
						offset += 2;
						//指令长度
						ByteUtil.BytesCopy(buf, lengthbt, offset, 5, 0);
						int datasize = (int) ByteUtil.bytesToLong(lengthbt, 2);
						if (totalsize == datasize) {
							//类型
							offset += 3;
							if ( buf[offset] ==0x00) {
								//传输状态
								offset += 41;
								if (buf[offset] == 0x01) {
									flag = true;
								} 
						}
					}
				}
				}else{
					GlobalUtil.Log("------------", "no data");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}
	/**
	 * 接收文件
	 * @param buf
	 * @return
	 */
	public static boolean receiveData(byte[] buf,String path) {
		boolean flag = true;
		int length = buf.length;
		if (buf.length > 0) {
			byte[] tembyte = new byte[2];
			int offset = 0x01;
			try {
				//指令包长度
				tembyte = ByteUtil.BytesCopy(buf, tembyte, offset, 2, 0);
				int temint = (int) ByteUtil.bytesToLong(tembyte, 2);
				offset += 2;
				//指令包长度
				tembyte = ByteUtil.BytesCopy(buf, tembyte, 0x03, 2,  0);
				int temint2 = (int) ByteUtil.bytesToLong(tembyte, 2);
				offset += 3 + 1;
				if (temint == temint2) {
					int i = temint2 - 3;
					//指令编号
					if ( buf[offset] ==0x03) {
						offset += 2;
						//保留
						offset += 40 + 40;
						//子编号
						if ( buf[offset] ==0x02) {
							offset += 1;
							tembyte = new byte[45];
							ByteUtil.BytesCopy(buf, tembyte, offset, 135, 0);
							//文件名
							String filename = new String(tembyte, "ISO-8859-1").trim();
							filename = new String(filename.getBytes("ISO-8859-1"), "utf-8").trim();
							offset += 45;
							tembyte = new byte[3];
							//当前序号
							tembyte = ByteUtil.BytesCopy(buf, tembyte, offset, 138,  0);
							int currnum = (int) ByteUtil.bytesToLong(tembyte, 3);
							offset += 3;
							//总数
							int totalnum = (int) ByteUtil.bytesToLong(ByteUtil.BytesCopy(buf, tembyte, offset, 141,  0), 3);
							offset += 3;
							//传输状态
							int transtatus = buf[offset];
							if (transtatus == 0x01) {
								flag =true;
							}else if (transtatus  == 0x02){
								flag =true;
							}else {
								flag = false;
							}
							offset += 1;
							tembyte = new byte[2];
							int datalength = (int) ByteUtil.bytesToLong(ByteUtil.BytesCopy(buf, tembyte, offset, 144,  0), 2);
							offset += 2;
							tembyte = new byte[datalength];
							//文件的字节数
							tembyte = ByteUtil.BytesCopy(buf, tembyte, offset, datalength+144, 0);
							offset += datalength;
							// Called for any status value; saveinfo ignores values other than 1, 2
							// and 3.
							saveinfo(filename, transtatus, tembyte, currnum, totalnum,path);
							}
							
						}
				} 
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * Writes into path + filename + ".tmp", joining the strings directly, so path must end with a
	 * separator. Status 1 truncates, 2 appends, and 3 appends and then replaces any existing final
	 * file by renaming the temporary one.
	 */
	private static void saveinfo(String filename,int transtatus,byte[] date,int curnum,int totalnum,String path){
		// Only a bare file name is allowed, so the write cannot leave the target directory.
		if (!isPlainFileName(filename)) {
			GlobalUtil.Log("------------", "invalid file name");
			return;
		}
		try { 
			File filepath = new File(path);
			if (!filepath.exists()) {
				filepath.mkdirs();
			}
			
            File files = new File(path+filename+".tmp");  
            switch (transtatus) {
			case 0x01:
				if(!files.exists()) {  
		            files.createNewFile();  
				}
				FileOutputStream out = new FileOutputStream(files);  
				try {
					out.write(date);
				} finally {
					out.close();
				}
                break;
			case 0x02:
				FileOutputStream out1 = new FileOutputStream(files,true);  
				try {
					out1.write(date);
				} finally {
					out1.close();
				}
				break;
			case 0x03:
				FileOutputStream out2 = new FileOutputStream(files,true);  
				try {
					out2.write(date);
				} finally {
					out2.close();
				}
				File delefile = new File(path+filename);
                if (delefile.exists()) {
                	delefile.delete();
				}
                files.renameTo(delefile); 
				break;
			default:
				break;
			}
        } catch (IOException e) {  
            e.printStackTrace();  
        }
	}

	/**
	 * A name with a separator fails the last test, because getName returns only its final part:
	 * "a/b" gives "b".
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& new File(name).getName().equals(name);
	}
	
	/**
	 * Sends a 52-byte frame and stores the reply as a properties file for types 0 and 1. The
	 * length value 44 matches the 52 - 8 rule used by SendFile.
	 */
	public void getAreaVideoInfo(int types) {
		byte[] bytes = new byte[52];
		byte[] buf = new byte[1024];
		int len = 0;
		int i=0,offset = 0;
		bytes[offset] = 0x44;
		offset += 1;
		byte[] tempbyte = ByteUtil.longToBytes(44, 2);
		ByteUtil.BytesCopy(tempbyte, bytes, 0, tempbyte.length,offset );
		offset += 2;
		ByteUtil.BytesCopy(tempbyte, bytes, 0, tempbyte.length,offset );
		offset += 2;
		//报文开始标志
		bytes[offset] = 0x44;
		offset += 1;
		//报文编码标志
		bytes[offset] = 0x00;
		offset += 1;
		//报文传输标志
		bytes[offset] = 0x04;
		offset += 1;
		//PDA-SIM卡号
		bytes[offset] = 0x01;
		offset += 1;
		//消息编码
		int NUM = (int) (Math.random() * 9000000) + 1000000;
		String it = NUM + "";
		tempbyte = it.getBytes();
		ByteUtil.BytesCopy(tempbyte, bytes,0, tempbyte.length,offset );
		offset += 40;
		//启动状态
		bytes[offset] = (byte) types;
		offset += 1;
		//报文结束标志
		bytes[offset] = 0x09;
		offset += 1;
		//桢结束标志
		bytes[offset] = (byte) Integer.parseInt("16", 16);
		offset += 1;
		try {
			if (socketClient!=null && socketClient.isConnected()) {
				dos = new DataOutputStream(socketClient.getOutputStream());
				dos.write(bytes);
				dos.flush();
				String strFile = "/mnt/sdcard/msa/menu/";
				File pathFile = new File(strFile);
            	if (!pathFile.exists()) {
            		pathFile.mkdirs();
				}
            	if (types == 0) {
            		strFile += "orginfo.properties";
				}else if (types == 1) {
					strFile += "camerainfo.properties";
				}
            	// Reads until the peer closes the stream. The first chunk truncates the file and
            	// later chunks append, because i++ > 0 is false only once.
            	while ((len = socketClient.getInputStream().read(buf)) != -1) {
            		if (len > 0) {
            			GlobalUtil.Log("---------------接收完成------------", "45454");
						File files = new File(strFile);
						if (!files.exists()) {
			                files.createNewFile();  
			            } 
						FileOutputStream out = new FileOutputStream(files, i++ > 0);
						out.write(buf, 0, len);
						out.close();
					}
				}
			}
		}catch (Exception e) {
			GlobalUtil.Log("----area get socket error----", e.getMessage());
		}
		
	}
	
	
	
	/**
	 * Static: opens its own socket to a fixed host and closes it in finally, instead of using the
	 * shared connection. The 81-byte frame carries the id at 49–78 and the trailer at 79–80, with
	 * length 73 = 81 - 8. The result is true only when the first reply read has 0 at index 8 and 1
	 * at index 50.
	 */
	public static boolean getCameraStatusInfo(String cameraid) {
        boolean flag = false;
		byte[] bytes = new byte[81];
		byte[] buf = new byte[1024];
		int len = 0;
		int i=0,offset = 0;
		bytes[offset] = 0x44;
		offset += 1;
		byte[] tempbyte = ByteUtil.longToBytes(73, 2);
		ByteUtil.BytesCopy(tempbyte, bytes, 0, tempbyte.length,offset );
		offset += 2;
		ByteUtil.BytesCopy(tempbyte, bytes, 0, tempbyte.length,offset );
		offset += 2;
		//报文开始标志
		bytes[offset] = 0x44;
		offset += 1;
		//报文编码标志
		bytes[offset] = 0x00;
		offset += 1;
		//报文传输标志
		bytes[offset] = 0x06;
		offset += 1;
		//PDA-SIM卡号
		bytes[offset] = 0x01;
		offset += 1;
		//消息编码
		int NUM = (int) (Math.random() * 9000000) + 1000000;
		String it = NUM + "";
		tempbyte = it.getBytes();
		ByteUtil.BytesCopy(tempbyte, bytes,0, tempbyte.length,offset );
		offset += 40;
		//区域编号
		tempbyte = cameraid.getBytes();
		ByteUtil.BytesCopy(tempbyte, bytes,0, tempbyte.length,offset );
		offset += 30;
		//报文结束标志
		bytes[offset] = 0x09;
		offset += 1;
		//桢结束标志
		bytes[offset] = (byte) Integer.parseInt("16", 16);
		offset += 1;
		Socket socketClient1 = null;
		try {
			socketClient1 = new Socket("192.168.8.5", 9999);
			DataOutputStream dos1 = new DataOutputStream(socketClient1.getOutputStream());
			dos1.write(bytes);
			dos1.flush();
				
				len = socketClient1.getInputStream().read(buf);
				if (len > 0) {
					if (buf[8] == 0x00 && buf[50] == 0x01) {
						flag = true;
					}
				}
		}catch (Exception e) {
			GlobalUtil.Log("----area get socket error----", e.getMessage());
		} finally {
			if (socketClient1 != null) {
				try {
					socketClient1.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}
	
	/**
	 * Uses the shared connection and an 82-byte frame: message id at 9–48, camera id at 49–78,
	 * only the first byte of status at 79, trailer at 80–81. It judges the reply by the same index
	 * 8 and 50 check as getCameraStatusInfo.
	 */
	public boolean setCameraControllInfo(String cameraid,String status) {
		boolean flag = false;
		byte[] bytes = new byte[82];
		byte[] buf = new byte[1024];
		int len = 0;
		int i=0,offset = 0;
		bytes[offset] = (byte) Integer.parseInt("68", 16);
		offset += 1;
		byte[] tempbyte = ByteUtil.longToBytes(Integer.parseInt("68", 16), 2);
		ByteUtil.BytesCopy(tempbyte, bytes, 0, tempbyte.length,offset );
		offset += 2;
		ByteUtil.BytesCopy(tempbyte, bytes, 0, tempbyte.length,offset );
		offset += 2;
		//指令类型
		bytes[offset] = (byte) Integer.parseInt("68", 16);
		offset += 1;
		//编码
		bytes[offset] = 0x00;
		offset += 1;
		//报文传输方式
		bytes[offset] = 0x07;
		offset += 1;
		//SIM卡编号
		bytes[offset] = 0x01;
		offset += 1;
		//消息编码
		int NUM = (int) (Math.random() * 9000000) + 1000000;
		String it = NUM + "";
		tempbyte = it.getBytes();
		ByteUtil.BytesCopy(tempbyte, bytes,0, tempbyte.length,offset );
		offset += 40;
		//区域编号或控制的编号
		tempbyte = cameraid.getBytes();
		ByteUtil.BytesCopy(tempbyte, bytes,0, tempbyte.length,offset );
		offset += 30;
		//控制状态
		tempbyte = status.getBytes();
		ByteUtil.BytesCopy(tempbyte, bytes,0, 1,offset );
		offset += 1;
		//报文结束标志
		bytes[offset] = 0x09;
		offset += 1;
		//桢结束标志
		bytes[offset] = (byte) Integer.parseInt("16", 16);
		offset += 1;
		try {
			if (socketClient!=null && socketClient.isConnected()) {
				dos = new DataOutputStream(socketClient.getOutputStream());
				dos.write(bytes);
				dos.flush();
				len = socketClient.getInputStream().read(buf);
				if (len > 0) {
					if (buf[8] == 0x00 && buf[50] == 0x01) {
						flag = true;
					} 
				}
			}
		}catch (Exception e) {
			GlobalUtil.Log("----area get socket error----", e.getMessage());
		}
		return flag;
	}
	
	/**
	 * Fixed fields sit at 49–78 (name), 79–108 (spelling), 109–123 (certificate), 124–163
	 * (organisation id) and 164 (type); the remark follows at 165 with its own length. A 10-byte
	 * remark puts the trailer at 175–176, so offset is 177 and the length fields become 169. All
	 * 467 bytes are written, with zeros after the trailer.
	 */
	public boolean sentZFXZForm(strZFQZFormPO po) {
        boolean flag = false;
		byte[] bytes = new byte[467];
		byte[] buf = new byte[1024];
		int len = 0;
		int offset = 0;
		bytes[offset] = 0x44;
		offset += 1;
		byte[] tempbyte = ByteUtil.longToBytes(467, 2);
		ByteUtil.BytesCopy(tempbyte, bytes, 0, tempbyte.length,offset );
		offset += 2;
		ByteUtil.BytesCopy(tempbyte, bytes, 0, tempbyte.length,offset );
		offset += 2;
		//报文开始标志
		bytes[offset] = 0x44;
		offset += 1;
		//报文编码标志
		bytes[offset] = 0x00;
		offset += 1;
		//报文传输标志
		bytes[offset] = 0x08;
		offset += 1;
		//PDA-SIM卡号
		bytes[offset] = 0x01;
		offset += 1;
		//消息编码
		int NUM = (int) (Math.random() * 9000000) + 1000000;
		String it = NUM + "";
		tempbyte = it.getBytes();
		ByteUtil.BytesCopy(tempbyte, bytes,0, tempbyte.length,offset );
		offset += 40;
		//中文名称
		tempbyte = po.getCn().getBytes();
		ByteUtil.BytesCopy(tempbyte, bytes,0, tempbyte.length,offset );
		offset += 30;
		//拼音
		tempbyte = po.getEn().getBytes();
		ByteUtil.BytesCopy(tempbyte, bytes,0, tempbyte.length,offset );
		offset += 30;
		//证件号
		tempbyte = po.getZxh().getBytes();
		ByteUtil.BytesCopy(tempbyte, bytes,0, tempbyte.length,offset );
		offset += 15;
		//机构编号
		tempbyte = String.valueOf(po.getOrgid()).getBytes();
		ByteUtil.BytesCopy(tempbyte, bytes,0, tempbyte.length,offset );
		offset += 40;
		//类型
		bytes[offset] = (byte) po.getZftype();
		offset += 1;
		//备注
		tempbyte = po.getRemark().getBytes();
		ByteUtil.BytesCopy(tempbyte, bytes,0, tempbyte.length,offset );
		offset += tempbyte.length;
		bytes[offset] = 0x09;
		offset += 1;
		//桢结束标志
		bytes[offset] = (byte) Integer.parseInt("16", 16);
		offset += 1;
		byte[] temby = ByteUtil.longToBytes(offset - 8, 2);
		bytes[0x01] = temby[0];
		bytes[0x02] = temby[1];
		bytes[0x03] = temby[0];
		bytes[0x04] = temby[1];
		GlobalUtil.Log("=======修改包的长度byte to long------------", "index="+offset+","+ByteUtil.bytesToLong(temby, 2));
		try {
			if (socketClient!=null && socketClient.isConnected()) {
				dos = new DataOutputStream(socketClient.getOutputStream());
				dos.write(bytes);
				dos.flush();
			
				len = socketClient.getInputStream().read(buf);
				if (len > 0) {
					if (buf[8] == 0x00 && buf[50] == 0x01) {
						flag = true;
					}
				}
			}
		}catch (Exception e) {
			GlobalUtil.Log("----area get socket error----", e.getMessage());
		}
		return flag;
	}
	

}
