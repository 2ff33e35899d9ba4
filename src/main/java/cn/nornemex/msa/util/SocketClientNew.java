/*
 * Keeps a TCP connection to a server on its own thread and exchanges a framed binary protocol over
 * it. Each frame is 0x68, a little-endian length written twice, 0x68, a control byte, a function
 * code, a sequence byte, a 40-byte request id, a body, a byte-sum checksum and 0x16. run
 * reconnects and reads in a loop, and addBuffer cuts complete frames from the received bytes and
 * hands them to Do_Work, which dispatches them to the CallBack_Event; file segments (code 3) go to
 * Do_03H. The send_ methods build frames with MakeHead, fill in fixed-width fields, seal them with
 * MakeEnd and write them with SendInfo, while a task list of unanswered request ids and the shared
 * counter timestamp drive disconnects and socketError reports.
 */
package cn.nornemex.msa.util;

import cn.nornemex.msa.db.strZFQZFilePO;
import cn.nornemex.msa.db.strZFQZFormPO;
import cn.nornemex.msa.db.zfpjPO;

import conf.CameraConf;
import conf.OrgConf;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SocketClientNew implements Runnable
{
	Socket client;
	/**
	 * Number of bytes currently held in m_Buf that have not yet formed a complete frame.
	 */
	int m_BufLen;
	byte[] m_rxBuf;
	byte[] m_txBuf;
	/**
	 * Length of the last read into m_rxBuf, and the write position (finally the total length) of
	 * the frame being built in m_txBuf.
	 */
	int m_rxBufLen, m_txNum;
	/**
	 * Milliseconds without received or sent data, or of failed connecting, before socketError is
	 * raised; adjustable with setMAX_WAIT.
	 */
	int MAX_WAIT = 30 * 1000;
	final int CONNECT_SLEEP = 500;
	final int CONNECT_TIMEOUT = 2 * 1000;
	/**
	 * Size of each read buffer; MakeHead allocates MAX_SIZE + 300 bytes, which bounds the size of
	 * one outgoing frame.
	 */
	final int MAX_SIZE = 7200;
	/**
	 * Capacity of the reassembly buffer m_Buf; when appended data would exceed it, all pending
	 * bytes are dropped.
	 */
	final int MAX_BUF_SIZE = 50000;
	/**
	 * When more than this many request ids are waiting for replies, SendInfo closes the connection
	 * instead of writing.
	 */
	final int MAX_TASK_COUNT = 5;

	public boolean isConnected = false;
	public volatile boolean isStopThread = false;
	public boolean threadStarted = false;

	/**
	 * Request ids sent and not yet answered; changed only through the synchronized methods below
	 * and emptied by every close.
	 */
	List<String> m_taskQueue = new ArrayList<String>();
	/**
	 * Server address copied from BaseActivity when the object is built, so later changes there do
	 * not affect this instance.
	 */
	String m_svrIp = BaseActivity.m_svrIp;
	int m_svrPort = BaseActivity.m_svrPort;
	/**
	 * Time of the last successful connect, send or received data; getDuration measures from it.
	 */
	long counter = System.currentTimeMillis();
	/**
	 * Bytes of file content carried in each file-transfer segment.
	 */
	int bufferSize = 6000;

	CallBack_Event event;
	byte[] m_Buf;
	/**
	 * Passed back in the reply callback of Do_Work case 0 and of a completed file transfer, so the
	 * listener can tell which view asked.
	 */
	int viewid = 0;

	public SocketClientNew(CallBack_Event event)
	{
		this.event = event;
		m_Buf = new byte[MAX_BUF_SIZE];
	}

	public SocketClientNew(CallBack_Event event, int viewid)
	{
		this.event = event;
		this.viewid = viewid;
		m_Buf = new byte[MAX_BUF_SIZE];
	}

	public void setMAX_WAIT(int mAX_WAIT)
	{
		MAX_WAIT = mAX_WAIT;
	}

	/**
	 * Runs until stop. While disconnected it tries to connect every CONNECT_SLEEP ms, and after
	 * MAX_WAIT of failures it reports 101 and restarts the timer, so the report repeats once per
	 * window. While connected it reads with a one-second timeout, so the loop checks the stop flag
	 * and the idle time between reads.
	 */
	public void run()
	{
		GlobalUtil.Log(null, "连接线程启动-----" + event.getClass().getName());
		threadStarted = true;
		while (!isStopThread)
		{
			// 连接服务器
			if (!isConnected)
			{
				if (connectTo() == 0)
				{
					GlobalUtil.Log(null, "连接失败-----" + event.getClass().getName());

					sleep(CONNECT_SLEEP);

					if (getDuration() > MAX_WAIT)
					{
						event.socketError(101);
						counter = System.currentTimeMillis();
					}
				}
			} else
			// 接收消息
			{
				// If the timeout cannot be set, the socket is closed and the loop goes back to
				// connecting.
				if (setRecvTimeOut(1000) == 0)
				{
					close(1);
					sleep(50);
					continue;
				}

				int ret = getRecv();
				// A negative result means end of stream or a read error. An idle time over
				// MAX_WAIT also ends the link, since only received data, sends and connecting
				// refresh counter.
				if (ret < 0 || getDuration() > MAX_WAIT)
				{
					GlobalUtil.Log(null, getDuration() + "_" + ret);
					event.socketError(100);
					close(2);
					continue;
				}

				// A timeout returns 1 with m_rxBufLen 0, so both are checked before any bytes are
				// passed on.
				if (ret > 0 && m_rxBufLen > 0)
				{
					GlobalUtil.Log(null, "收到消息处理-----" + event.getClass().getName());
					addBuffer(m_rxBuf, m_rxBufLen);
					counter = System.currentTimeMillis();
				}
			}
		}
		GlobalUtil.Log(null, "连接线程结束-----" + event.getClass().getName());
	}

	/**
	 * Sets the flag before closing, so the loop exits at its next check instead of reconnecting;
	 * closing the socket also ends a read that is blocked.
	 */
	public void stop()
	{
		isStopThread = true;
		close(3);
	}

	/**
	 * Every disconnect goes through here: it clears the outstanding request ids and marks the link
	 * down so run reconnects; the index only labels the log line.
	 */
	private void close(int index)
	{
		removeAllTaskQueue();
		if (client != null)
		{
			try
			{
				client.close();
			} catch (IOException e)
			{
			}
		}
		isConnected = false;
		GlobalUtil.Log(null, "连接关闭" + index + "-----" + event.getClass().getName());
	}

	private void sleep(int sleepTime)
	{
		try
		{
			Thread.sleep(sleepTime);
		} catch (InterruptedException e)
		{
		}
	}

	// 距上次收发消息的间隔时间
	long getDuration()
	{
		return System.currentTimeMillis() - counter;
	}

	// 设置连接接收超时时间
	int setRecvTimeOut(int timeout)
	{
		// Returns 1 when the read timeout was applied and 0 when the socket rejected it.
		int i = 0;
		try
		{
			client.setSoTimeout(timeout);
			i = 1;
		} catch (SocketException e)
		{

		}
		return i;
	}

	// 读取消息
	int getRecv()
	{
		// Reads at most MAX_SIZE bytes into a fresh m_rxBuf. Returns 1 for data or a timeout, -1
		// for end of stream or an I/O error, and 0 only if the read returned 0 bytes.
		int i = 0;
		m_rxBuf = new byte[MAX_SIZE];
		m_rxBufLen = 0;

		try
		{
			m_rxBufLen = client.getInputStream().read(m_rxBuf);
		} catch (SocketTimeoutException e)
		{
			return 1;
		} catch (IOException e)
		{
			return -1;
		}
		if (m_rxBufLen > 0)
		{
			i = 1;
		} else if (m_rxBufLen < 0)
		{
			i = -1;
		}
		return i;
	}

	// 网络连接
	private int connectTo()
	{
		// Builds a new socket on each attempt, binds it to any free local port and connects within
		// CONNECT_TIMEOUT. Success reports 103 and restarts the idle timer; failure closes the
		// socket and returns 0.
		int ret = 0;
		try
		{
			client = new Socket();
			client.bind(null);
			client.connect(new InetSocketAddress(m_svrIp, m_svrPort), CONNECT_TIMEOUT);
			isConnected = true;
			GlobalUtil.Log(null, "连接成功-----" + event.getClass().getName());
			event.socketError(103);
			ret = 1;
			counter = System.currentTimeMillis();
		} catch (UnknownHostException e)
		{
			close(4);
		} catch (IOException e)
		{
			close(5);
		}
		return ret;
	}

	// 拼接收到的数据并拆出完整帧：0x68 长度 长度 0x68 ... 校验 0x16
	void addBuffer(byte[] pBuf, int count)
	{
		// Appends the chunk to m_Buf and keeps extracting frames. A frame starts at 0x68, has
		// equal length copies at offsets 1-2 and 3-4, spans 8 plus that length and ends in 0x16.
		// For example, 68 2C 00 2C 00 gives length 44, so the frame is 52 bytes and its byte 51
		// must be 0x16.
		int nIndex = 0;
		int packagelen1;
		byte tmp_buf[]=null;
		byte newBuff[] = new byte[m_Buf.length];
		// The chunk comes from getRecv and holds at most MAX_SIZE bytes, so it always fits once
		// the pending bytes are dropped.
		if (m_BufLen+count>m_Buf.length){
			m_BufLen=0;
			GlobalUtil.Log("-----addBuffer提示-----", "无效报文占满缓冲区，已经选择丢弃！");
		}
		for (int i=m_BufLen;i<(m_BufLen+count);i++){
			m_Buf[i]=pBuf[i-m_BufLen];
		}
		m_BufLen+=count;
		nIndex=0;
		while (nIndex < m_BufLen){
			// 丢弃帧头之前的无效字节
			if (0x68 != m_Buf[nIndex]){
				m_Buf[nIndex++]=0; 
				continue;
			}

			// Fewer than five bytes follow this start byte: the partial header is moved to the
			// front to wait for more data.
			if (nIndex + 4 >= m_BufLen){

				for (int i=0;i<m_BufLen-nIndex;i++){
					m_Buf[i]=m_Buf[i+nIndex];
				}
				m_BufLen-=nIndex; 
				return;
			}

			// Only when both length copies agree is this 0x68 taken as a frame start; otherwise
			// the scan moves on by one byte.
			if((m_Buf[nIndex+1] == m_Buf[nIndex+3]) && (m_Buf[nIndex+2] == m_Buf[nIndex+4])){
				packagelen1= (int)bytesToInt(m_Buf, 2, nIndex+1);
				// The frame has not fully arrived yet, so it is kept at the front of the buffer
				// for the next call.
				if(nIndex+8+packagelen1 > m_BufLen){

					for (int i=0;i<m_BufLen-nIndex;i++){
						m_Buf[i]=m_Buf[i+nIndex];
					}
					m_BufLen-=nIndex; 
					return;
				}

				// A complete frame is copied out and dispatched, then the rest is shifted down and
				// scanning restarts at 0. If the last byte is not 0x16, this start byte is
				// skipped.
				if(0x16 == m_Buf[nIndex+8+packagelen1-1]){
					tmp_buf= new byte[8+packagelen1];
					for (int i=0;i<8+packagelen1;i++){
						tmp_buf[i] = m_Buf[nIndex+i];
					}
					Do_Work(tmp_buf,8+packagelen1);

					for (int i=0;i<m_BufLen-(nIndex+8+packagelen1);i++){
						m_Buf[i]=m_Buf[i+nIndex+8+packagelen1];
					}
					m_BufLen-=(nIndex+8+packagelen1); nIndex=0;
					continue;
				}
			}

			nIndex++;
		}
	}

	/**
	 * Reads the function code at offset 7 and the 40-byte request id at 9-48, with its zero
	 * padding removed. It clears that id from the task list whatever the code is, then decodes the
	 * body from offset 49. In the text cases the body runs up to tmpBuf.length - 2, which leaves
	 * out the checksum and the end byte.
	 */
	private void Do_Work(byte[] tmpBuf,int nEndPos){
		int i = 0;
		int ptr=7;
		int afn = tmpBuf[ptr++];
		byte seq = tmpBuf[ptr++];
		byte[] byte_uri = new byte[40];

		for (i = 0; i < 40; i++)
		{
			byte_uri[i] = tmpBuf[ptr++];
		}
		String uri = new String(byte_uri).replace("\0", "");
		
		removeTaskQueue(uri);
		
		GlobalUtil.Log(null, "收到" + afn);
		switch (afn)
		{

			// Acknowledgement: the result byte at offset 49 is passed on together with viewid.
			case 0:
				GlobalUtil.Log("-----Do_Work:0x00-----", "请求" + uri + "回复了" + tmpBuf[ptr]);
				event.socketReceiveData(tmpBuf[ptr], viewid, uri.replace("\0", ""));
				GlobalUtil.Log("请求回复了", tmpBuf[ptr] + "");
				break;
			case 3:
				Do_03H(tmpBuf, nEndPos,uri);
				break;				
			case 0x0a:
				// A 30-byte name, then a count read as a signed byte (200 arrives as -56), then
				// GB2312 text; a count of zero empties the text.
				byte[] tnamebyte = new byte[30];
				for (i = 0; i < 30; i++)
				{
					tnamebyte[i] = tmpBuf[ptr++];
				}
				String tname = new String(tnamebyte);
				int count = tmpBuf[ptr++];
				int length = tmpBuf.length - ptr - 2;
				byte[] lengbyte = new byte[length];
				ByteUtil.BytesCopy(tmpBuf, lengbyte, ptr, ptr + length, 0);
				String content = "";
				try
				{
					content = new String(lengbyte, "GB2312");
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				if ((int) count == 0)
				{
					content = "";
				}
				event.socketReceiveData(uri, tname, count, content);
				break;
			case 0x0c:
				// A count byte followed by that many 50-byte GB2312 records, with zero padding
				// removed and commas between them; count 2 with records A and B yields "A,B".
				int coun = tmpBuf[ptr++];
				String contents = "";
				for (i = 0; i < coun; i++)
				{
					byte[] tempbyte = new byte[50];
					ByteUtil.BytesCopy(tmpBuf, tempbyte, ptr, ptr + 50, 0);
					ptr = ptr + 50;
					try
					{
						contents += new String(tempbyte, "gb2312").replace("\0", "");
					} catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
					if (i + 1 < coun)
					{
						contents += ",";
					}
				}
				event.socketReceiveData(uri, "", coun, contents);
				break;
			case 0x0e:
				// Here the count takes three bytes, decoded by ByteUtil.bytesToLong, and zero
				// bytes are stripped from the text.
				byte[] countbyte = new byte[3];
				for (i = 0; i < 3; i++)
				{
					countbyte[i] = tmpBuf[ptr++];
				}
				int count2 = (int) ByteUtil.bytesToLong(countbyte, countbyte.length);
				int length2 = tmpBuf.length - ptr - 2;
				byte[] lengbyte2 = new byte[length2];
				ByteUtil.BytesCopy(tmpBuf, lengbyte2, ptr, ptr + length2, 0);
				String content2 = "";
				try
				{
					content2 = new String(lengbyte2, "GB2312").replace("\0", "");
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				if ((int) count2 == 0)
				{
					content2 = "";
				}
				event.socketReceiveData(uri, "", count2, content2);
				break;
			case 0x11: // 17
				// Same layout as 0x0a, without the 30-byte name.
				int count1 = tmpBuf[ptr++];
				int length1 = tmpBuf.length - ptr - 2;
				byte[] lengbyte1 = new byte[length1];
				ByteUtil.BytesCopy(tmpBuf, lengbyte1, ptr, ptr + length1, 0);
				String content1 = "";
				try
				{
					content1 = new String(lengbyte1, "GB2312");
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				if ((int) count1 == 0)
				{
					content1 = "";
				}
				event.socketReceiveData(uri, "", count1, content1);
				break;
			default:
				break;
		}
	}

	// 文件传输处理
	void Do_03H(byte[] pBuf, int nEndPos,String uri)
	{
		// Handles one incoming file segment, laid out as send_03H builds it. After the 49-byte
		// header come a 40-byte record id, one byte, a 45-byte name at offset 90, a 3-byte segment
		// number and total, a flag (1 first, 2 middle, 3 last), a 2-byte length and the data.
		// Segments are written to CachePath/<name>.bt, and the last one triggers the rename and
		// the completion callback.
		int i, nLen, stat;
		int ptr=89; // 如果协议头改变，会在此处崩溃
		stat = pBuf[ptr++];
		byte[] byte_filename = new byte[100];
		i = 0;
		while(i<45){
			byte_filename[i++]=pBuf[ptr++];
		}
		String filename=new String(byte_filename).replace("\0", "");
		long indexpage=bytesToInt(pBuf,3,ptr);
		ptr+=3;
		long allpage=bytesToInt(pBuf,3,ptr);
		ptr+=3;
		// This flag byte replaces the byte read at offset 89 and decides how the data is written.
		stat = pBuf[ptr++];		
		// Two-byte little-endian data length; for example, 70 17 is 0x1770 = 6000, a full segment.
		nLen=(int) bytesToInt(pBuf, 2, ptr);
		ptr+=2;
		byte[] nr = new byte [nLen];
		i = 0;
		while(i<nLen){
			nr[i++]=pBuf[ptr++];
		}
		String pathname=BaseActivity.CachePath+"/";
		File filepath=new File(pathname);
		if(!filepath.exists()){ //目录不存在则创建
			filepath.mkdirs();
		}
		
		String tofile=filename.replace("\0", "");
		pathname=pathname+tofile+".bt"; // 先添加扩展名.bt，等接收完毕再重置扩展名
		File file=new File(pathname);
		// The canonical path must lie under the cache directory, so a name such as ../x is refused
		// before anything is written.
		if(!isInsideDir(filepath, file)){
			GlobalUtil.Log("-----Do_03H-----", "文件名无效"+tofile);
			return;
		}
		switch (stat){
		// Without the append flag the stream truncates, so a first segment replaces any leftover
		// .bt file of the same name.
		case 0x01: // 新建并写文件
			try{
				if(!file.exists()){
					file.createNewFile();
				}
				FileOutputStream out=new FileOutputStream(file);
				try {
					out.write(nr);
				} catch (IOException e) {
					out.close();
					throw e;
				}
				out.close();	    	
				GlobalUtil.Log("-----Do_03H-----", "新建文件"+filename.replace("\0", ""));
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case 0x02: // 追加写文件
			try {
				FileOutputStream out=new FileOutputStream(file, true);
				try {
					out.write(nr);
				} finally {
					out.close();
				}
				GlobalUtil.Log("-----Do_03H-----", "追加文件"+filename.replace("\0", ""));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		// If the last segment cannot be written, the method returns before renaming or reporting
		// completion.
		case 0x03: // 追加写文件（最后一帧）
			try {
				FileOutputStream out=new FileOutputStream(file, true);
				try {
					out.write(nr);
				} finally {
					out.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			break;
		default:
			break;
		}
		//重命名文件=======================================
		if(stat==3){
			try {
				// Drops the three characters of bt and the dot before them is kept out by length,
				// so a.jpg.bt becomes a.jpg.
				File tofiles=new File(pathname.substring(0, pathname.length()-3));//去除扩展名
				String str = "";
				// A name containing camera.property uses the key Cameras, and other names use the
				// value OrgConf returns for Root. An empty key renames directly. Otherwise the
				// rename happens only when CameraConf returns a non-empty id, and an existing file
				// with the target name is deleted first.
				if (pathname.contains("camera.property")) {
					str = "Cameras";
				} else {
					str = OrgConf.getOrgInfo("Root");
				}
				if (str.equals("")) {
					if (file.renameTo(tofiles)){
						GlobalUtil.Log("-----Do_03H-----", "修改成功!");
					}
					else
						GlobalUtil.Log("-----Do_03H-----", "修改失败!");
				} else {
					String cameras = CameraConf.getCameraid(str, pathname);
					if (cameras != null && cameras.length() > 0) {
						if(tofiles.exists()){
							tofiles.delete(); // 存在重名文件
						}
						if (file.renameTo(tofiles)){
							GlobalUtil.Log("-----Do_03H-----", "修改成功!");
						}
						else
							GlobalUtil.Log("-----Do_03H-----", "修改失败!");
					}
				}
				// Completion is reported even when the rename was skipped or failed.
				event.socketReceiveData(0, viewid, uri);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Compares canonical paths, which resolve .. and symbolic links, against the directory with a
	 * trailing separator, so a sibling such as cache2 does not match cache. An I/O error counts as
	 * outside.
	 */
	private boolean isInsideDir(File dir, File file)
	{
		try
		{
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator))
			{
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Starts each outgoing frame in a fresh zero-filled m_txBuf, so fixed-width fields need only
	 * their own bytes copied and their unused tail stays zero. It writes placeholder length bytes
	 * for MakeEnd, the control byte (0x80, since every caller passes false), the function code and
	 * the sequence. The request id is copied up to its first zero byte into a 40-byte field, which
	 * leaves m_txNum at 49.
	 */
	void MakeHead(boolean isReq, int afn, int seq, byte[] uri)
	{
		m_txBuf = new byte[MAX_SIZE + 300];
		m_txNum = 0;
		m_txBuf[m_txNum++] = 0x68; // frame head
		m_txBuf[m_txNum++] = 0x00; // frame body len
		m_txBuf[m_txNum++] = 0x00;
		m_txBuf[m_txNum++] = 0x00;
		m_txBuf[m_txNum++] = 0x00;
		m_txBuf[m_txNum++] = 0x68;
		m_txBuf[m_txNum++] = (byte) ((isReq ? 0x20 : 0) | 0x80); // control code
		m_txBuf[m_txNum++] = (byte) afn;
		m_txBuf[m_txNum++] = (byte) seq;

		int i;
		for (i = 0; i < 40; i++) // uuid
		{
			m_txBuf[m_txNum + i] = 0;
		}
		for (i = 0; i < uri.length; i++) // uuid
		{
			if (uri[i] == 0) break;
			m_txBuf[m_txNum + i] = uri[i];
		}
		m_txNum += 40;
	}

	/**
	 * Builds a 52-byte acknowledgement with result 0; AckYes differs only by sending 1. Neither
	 * adds to the task list.
	 */
	void AckNo(String uri)
	{
		MakeHead(false, 0x00, 0x60, uri.getBytes());

		m_txBuf[m_txNum++] = 0;
		m_txBuf[m_txNum++] = 0;
		m_txBuf[m_txNum++] = 0x16;

		MakeEnd();
		SendInfo(m_txBuf, m_txNum);
	}

	void AckYes(String uri)
	{
		MakeHead(false, 0x00, 0x60, uri.getBytes());

		m_txBuf[m_txNum++] = 1;
		m_txBuf[m_txNum++] = 0;
		m_txBuf[m_txNum++] = 0x16;

		MakeEnd();
		SendInfo(m_txBuf, m_txNum);
	}

	// 发送信息
	private void SendInfo(byte[] mTxBuf, int mTxNum)
	{
		GlobalUtil.Log(null, "正在发送消息。。。-----" + event.getClass().getName());
		try
		{
			if (client == null||!isConnected)
			{
				event.socketError(102);
			}
			else if(getTaskCount()>MAX_TASK_COUNT){
				close(6);
			}
			else
			{
				client.getOutputStream().write(mTxBuf, 0, mTxNum);// 发送消息
				counter = System.currentTimeMillis();// 更新心跳时间
			}
		} catch (IOException e)
		{
			close(7);
		}
	}

	public synchronized void setTaskQueue(String uri)
	{
		m_taskQueue.add(uri);
		GlobalUtil.Log("XXXXXXXXXXXXXXXXX", "任务统计(add)：" + uri+"___"+m_taskQueue.size() + "-----" + event.getClass().getName());
	}
	
	/**
	 * ArrayList.remove drops only the first matching entry, so an id that was added twice needs
	 * two replies.
	 */
	private synchronized void removeTaskQueue(String uri)
	{
		if(m_taskQueue.contains(uri)){
			m_taskQueue.remove(uri);
		}
		GlobalUtil.Log("XXXXXXXXXXXXXXXXX", "任务统计(remove)：" + uri+"___"+m_taskQueue.size() + "-----" + event.getClass().getName());
	}
	
	public synchronized int getTaskCount()
	{
		GlobalUtil.Log("XXXXXXXXXXXXXXXXX", "任务统计(get)：" + m_taskQueue.size() + "-----" + event.getClass().getName());
		return m_taskQueue.size();
	}
	
	public synchronized void removeAllTaskQueue(){
		if(m_taskQueue!=null){
			m_taskQueue.clear();
		}
	}

	/**
	 * Must run after the caller has appended the checksum placeholder and 0x16. It writes total -
	 * 8 into both length copies, then stores at total - 2 the sum of bytes 6 through total - 3,
	 * wrapping at 256. For a 52-byte acknowledgement the length is 44 (2C 00).
	 */
	private void MakeEnd()
	{
		byte[] buf = longToBytes(m_txNum - 8, 2);
		m_txBuf[1] = m_txBuf[3] = buf[0];
		m_txBuf[2] = m_txBuf[4] = buf[1];

		byte cs = 0;
		for (int i = 6; i < m_txNum - 2; i++)
			cs += m_txBuf[i];
		m_txBuf[m_txNum - 2] = cs;
	}
	
	/**
	 * Seals a separate buffer whose frame ends at _index in the same way; used for the file
	 * segments built outside m_txBuf.
	 */
	private byte[] MakeEnd(byte[] _tem,int _index)
	{
		byte[] buf = longToBytes(_index - 8, 2);
		_tem[1] = _tem[3] = buf[0];
		_tem[2] = _tem[4] = buf[1];

		byte cs = 0;
		for (int i = 6; i < _index - 2; i++)
			cs += _tem[i];
		_tem[_index - 2] = cs;
		return _tem;
	}
	
	/**
	 * Splits l into len little-endian bytes and drops higher bytes; 300 with len 2 gives 2C 01.
	 */
	byte[] longToBytes(long l, int len){// 各参数的长度
		byte[] tmpbyte = new byte[len];// 字节数
		for (int i = 0; i < len; i++)
		{
			tmpbyte[i] = (byte) (l % 256);
			l = (l - l % 256) / 256;
		}
		return tmpbyte;
	}

	/**
	 * Reads len unsigned little-endian bytes from start; 2C 01 gives 44 + 1 * 256 = 300.
	 */
	int bytesToInt(byte[] bytes, int len, int start)
	{
		int l =0;
		int dwPower = 1;
		for (int i = start; i < start + len; i++)
		{
			l += (int) (toInt(bytes[i]) * dwPower);
			dwPower *= 0x100;
		}
		return l;
	}

	/**
	 * Maps a signed byte into 0-255, for example -1 to 255.
	 */
	int toInt(byte in)
	{
		int i = in;
		return i < 0 ? i + 256 : i;
	}


	
	/********************************具体协议*******************************/
	// 1	登录
	public int send_01H(String username, String pwd, String uri, String imei)
	{
		// The login body holds the user name in 20 bytes, the password in 40 and the device id in
		// 20. The id is recorded first so the reply can clear it.
		setTaskQueue(uri);
		byte[] byte_uuid = uri.getBytes(); // uuid
		byte[] byte_user = username.getBytes(); // username
		byte[] byte_pwd = pwd.getBytes(); // password
		byte[] byte_imei = imei.getBytes(); // imei

		int i;
		MakeHead(false, 0x01, 0x60, byte_uuid);

		for (i = 0; i < byte_user.length; i++) // username
		{
			m_txBuf[m_txNum + i] = byte_user[i];
		}
		m_txNum += 20;

		for (i = 0; i < byte_pwd.length; i++) // password
		{
			m_txBuf[m_txNum + i] = byte_pwd[i];
		}
		m_txNum += 40;

		for (i = 0; i < byte_imei.length; i++) // imei
		{
			m_txBuf[m_txNum + i] = byte_imei[i];
		}
		m_txNum += 20;

		m_txBuf[m_txNum++] = 0;
		m_txBuf[m_txNum++] = 0x16;

		MakeEnd();
		SendInfo(m_txBuf, m_txNum);

		return 0;
	}

	// 2	修改密码
	public int send_02H(String username, String pwd, String uri)
	{
		// Same layout as login, without the device id field.
		setTaskQueue(uri);
		byte[] byte_uuid = uri.getBytes(); // uuid
		byte[] byte_user = username.getBytes(); // username
		byte[] byte_pwd = pwd.getBytes(); // password

		int i;

		MakeHead(false, 0x02, 0x60, byte_uuid);

		for (i = 0; i < byte_user.length; i++) // username
		{
			m_txBuf[m_txNum + i] = byte_user[i];
		}
		m_txNum += 20;

		for (i = 0; i < byte_pwd.length; i++) // password
		{
			m_txBuf[m_txNum + i] = byte_pwd[i];
		}
		m_txNum += 40;

		m_txBuf[m_txNum++] = 0;
		m_txBuf[m_txNum++] = 0x16;

		MakeEnd();
		SendInfo(m_txBuf, m_txNum);

		return 0;
	}

	// 3	执法取证数据文件传输
	public int getPackageCount(strZFQZFilePO po)
	{
		// Ceiling of file size divided by bufferSize: 13000 bytes gives 2 with remainder 1000, so
		// 3 segments. An empty or missing file gives 0, because File.length returns 0 for it.
		File strFile = new File(po.getFpath() + "/" + po.getFname() + "." + po.getFext());

		// 文件大小
		long filesize = strFile.length();

		int packageCount = 0;
		if ((int) filesize % bufferSize == 0)// 按每包长度 bufferSize 分包
			packageCount = (int) filesize / bufferSize;
		else
			packageCount = (int) filesize / bufferSize + 1;

		return packageCount;
	}

	/**
	 * Builds the common prefix once in m_txBuf: header, 40-byte record id, a constant 1 and the
	 * 45-byte name. Each segment copies it, then adds its 3-byte number, the total, a flag, a
	 * 2-byte length and the data, and is sealed and sent with a 200 ms pause. For 13000 bytes the
	 * flags are 1, 2, 3 with 6000, 6000 and 1000 bytes.
	 */
	public int send_03H(strZFQZFilePO po) throws UnsupportedEncodingException
	{
		// 扫描文件，计算分包数
		int packageCount = getPackageCount(po);

		try
		{
			String uri = po.getUuid();
			setTaskQueue(uri);
			byte[] byte_uuid = uri.getBytes("GB2312"); // uuid
			MakeHead(false, 0x03, 0x60, byte_uuid);
			byte[] zid = po.getFormuuid().getBytes("GB2312");// 执法取证记录文件，主键
			for (int i = 0; i < zid.length; i++)
			{
				m_txBuf[m_txNum + i] = zid[i];
			}
			m_txNum += 40;
			m_txBuf[m_txNum++] = 1; // 固定为1
			byte[] fname = (po.getFname() + "." + po.getFext()).getBytes("GB2312");
			for (int i = 0; i < fname.length; i++)
			{
				m_txBuf[m_txNum + i] = fname[i];
			}
			m_txNum += 45;

			byte[] tmpbyte;
			byte[] tempbyte;

			File strFile = new File(po.getFpath() + "/" + po.getFname() + "." + po.getFext()); // 源
			DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(strFile.getPath())));
			try
			{
			for (int i = 1; i <= packageCount; i++)
			{
				tmpbyte = new byte[m_txBuf.length];
				int _index = m_txNum;
				ByteUtil.BytesCopy(m_txBuf, tmpbyte, 0, m_txBuf.length, 0);
				tempbyte = ByteUtil.longToBytes(i, 3);

				// 分包序号
				for (int j = 0; j < tempbyte.length; j++)
				{
					tmpbyte[_index + j] = tempbyte[j];
				}
				_index += 3;

				// 总包数
				tempbyte = ByteUtil.longToBytes(packageCount == 1 ? 2 : packageCount, 3);
				for (int j = 0; j < tempbyte.length; j++)
				{
					tmpbyte[_index + j] = tempbyte[j];
				}
				_index += 3;

				// With two segments the second one gets flag 3, since i + 1 exceeds the count.
				if (i == 1)
				{ // first
					tmpbyte[_index++] = 0x01;
				} else if ((int) (i + 1) > packageCount)
				{// last
					tmpbyte[_index++] = 0x03;
				} else
				{ // middle
					tmpbyte[_index++] = 0x02;
				}

				byte[] contentBuffer = new byte[bufferSize];// 读出来的内容中的文件内容缓存
				// 帧中的数据内容
				try
				{
					int len = dis.read(contentBuffer);
					// If the read yields no data, the segment carries neither length nor data
					// bytes.
					if (len != -1)
					{// 未到末尾
						// 本帧传输的文件内容的字节数，占 2byte
						ByteUtil.BytesCopy(ByteUtil.longToBytes(len, 2), tmpbyte, 0, 2, _index);
						_index += 2;

						ByteUtil.BytesCopy(contentBuffer, tmpbyte, 0, len, _index);
						_index += len;
					}
				} catch (IOException e)
				{
					e.printStackTrace();
				}

				tmpbyte[_index++] = 0; // CS
				tmpbyte[_index++] = 0x16; // 帧尾

				tmpbyte = MakeEnd(tmpbyte,_index);
				SendInfo(tmpbyte, _index);

				//发包停顿
				Thread.sleep(200);
			}// end of loop
			} finally
			{
				dis.close();
			}
			// 只有一包时，补发一个结束包
			if (packageCount == 1)
			{
				tmpbyte = new byte[m_txBuf.length];
				int _index = m_txNum;
				ByteUtil.BytesCopy(m_txBuf, tmpbyte, 0, m_txBuf.length, 0);
				tempbyte = ByteUtil.longToBytes(2, 3);
				for (int j = 0; j < tempbyte.length; j++)
				{
					tmpbyte[_index + j] = tempbyte[j];
				}
				_index += 3;
				tempbyte = ByteUtil.longToBytes(2, 3);
				for (int j = 0; j < tempbyte.length; j++)
				{
					tmpbyte[_index + j] = tempbyte[j];
				}
				_index += 3;
				// 第三个字节为 0x03
				tmpbyte[_index++] = 3;
				tmpbyte[_index++] = 0x00;
				tmpbyte[_index++] = 0x00;
				
				tmpbyte[_index++] = 0; // CS
				tmpbyte[_index++] = 0x16; // 帧尾

				tmpbyte = MakeEnd(tmpbyte,_index);
				SendInfo(tmpbyte, _index);
				packageCount++;
				
				//发包停顿
				Thread.sleep(200);
			}
		} catch (Exception e)
		{
		}

		// Also returned after any exception, including a failed open or an interrupted sleep; an
		// empty file sends nothing and returns 0.
		return packageCount;
	}

	// 4
	public void send_04H(int type, String uri)
	{
		setTaskQueue(uri);
		byte[] byte_uuid = uri.getBytes(); // uuid
		MakeHead(false, 0x04, 0x60, byte_uuid);

		// The body is a single type byte.
		m_txBuf[m_txNum++] = (byte) type;

		m_txBuf[m_txNum++] = 0; // CS
		m_txBuf[m_txNum++] = 0x16; // 帧尾

		MakeEnd();
		SendInfo(m_txBuf, m_txNum);
	}

	// 5
	public void send_05H(int type, String version, String uri)
	{
		setTaskQueue(uri);
		byte[] byte_uuid = uri.getBytes(); // uuid
		MakeHead(false, 0x05, 0x60, uri.getBytes());

		// A type byte, then the version in a 14-byte field.
		m_txBuf[m_txNum++] = (byte) type;

		byte[] versions = version.getBytes();
		for (int i = 0; i < versions.length; i++)
		{
			m_txBuf[m_txNum + i] = versions[i];
		}
		m_txNum += 14;

		m_txBuf[m_txNum++] = 0; // CS
		m_txBuf[m_txNum++] = 0x16; // 帧尾

		MakeEnd();
		SendInfo(m_txBuf, m_txNum);
	}

	// 6
	public void send_06H(String deviceid)
	{
		// The device id serves both as the request id and as a 30-byte body field.
		String uri = deviceid;
		setTaskQueue(uri);
		byte[] byte_uuid = deviceid.getBytes(); // uuid
		MakeHead(false, 0x06, 0x60, byte_uuid);

		byte[] byte_deviceid = deviceid.getBytes(); // deviceid
		for (int i = 0; i < byte_deviceid.length; i++)// device id
		{
			m_txBuf[m_txNum + i] = byte_deviceid[i];
		}
		m_txNum += 30;

		m_txBuf[m_txNum++] = 0x00;
		m_txBuf[m_txNum++] = 0x16;

		MakeEnd();
		SendInfo(m_txBuf, m_txNum);
	}

	// 7
	public void send_07H(String deviceid, int status)
	{
		String uri = deviceid;
		setTaskQueue(uri);
		byte[] byte_uuid = deviceid.getBytes(); // uuid
		MakeHead(false, 0x07, 0x60, byte_uuid);

		byte[] byte_deviceid = deviceid.getBytes(); // deviceid
		for (int i = 0; i < byte_deviceid.length; i++)
		{
			m_txBuf[m_txNum + i] = byte_deviceid[i];
		}
		m_txNum += 30;

		// Same as 06H, plus one status byte.
		m_txBuf[m_txNum++] = (byte) status;
		m_txBuf[m_txNum++] = 0x00;
		m_txBuf[m_txNum++] = 0x16;

		MakeEnd();
		SendInfo(m_txBuf, m_txNum);
	}

	// b
	public String send_0bH(String uuid)
	{
		// A random UUID string has 36 characters, so it fits the 40-byte id field; it is returned
		// so the caller can match the reply.
		String uri = UUID.randomUUID().toString();
		setTaskQueue(uri);
		MakeHead(false, 0x0b, 0x60, uri.getBytes());

		byte[] identyUUID = uuid.getBytes();
		for (int i = 0; i < identyUUID.length; i++)
		{
			m_txBuf[m_txNum + i] = identyUUID[i];
		}
		m_txNum += 40;

		m_txBuf[m_txNum++] = 0x00;
		m_txBuf[m_txNum++] = 0x16;

		MakeEnd();
		SendInfo(m_txBuf, m_txNum);
		return uri;
	}

	// d
	public String send_0dH(int min_x, int max_x, int min_y, int max_y)
	{
		String uri = UUID.randomUUID().toString();
		setTaskQueue(uri);
		MakeHead(false, 0x0d, 0x60, uri.getBytes());

		// Four 4-byte values from ByteUtil.longToBytes, in the order min x, max x, min y, max y.
		byte[] byte_min_x = ByteUtil.longToBytes(min_x, 4);
		for (int i = 0; i < byte_min_x.length; i++)
		{
			m_txBuf[m_txNum + i] = byte_min_x[i];
		}
		m_txNum += 4;

		byte[] byte_max_x = ByteUtil.longToBytes(max_x, 4);
		for (int i = 0; i < byte_max_x.length; i++)
		{
			m_txBuf[m_txNum + i] = byte_max_x[i];
		}
		m_txNum += 4;

		byte[] byte_min_y = ByteUtil.longToBytes(min_y, 4);
		for (int i = 0; i < byte_min_y.length; i++)
		{
			m_txBuf[m_txNum + i] = byte_min_y[i];
		}
		m_txNum += 4;

		byte[] byte_max_y = ByteUtil.longToBytes(max_y, 4);
		for (int i = 0; i < byte_max_y.length; i++)
		{
			m_txBuf[m_txNum + i] = byte_max_y[i];
		}
		m_txNum += 4;

		m_txBuf[m_txNum++] = 0x00;
		m_txBuf[m_txNum++] = 0x16;

		MakeEnd();
		SendInfo(m_txBuf, m_txNum);
		return uri;
	}

	// f
	public String send_0fH(String mmsi, int left, int top)
	{
		String uri = UUID.randomUUID().toString();
		setTaskQueue(uri);
		MakeHead(false, 0x0f, 0x60, uri.getBytes());

		// MMSI in 20 bytes, then left and top as 4 bytes each.
		byte[] byte_mmsi = mmsi.getBytes();
		for (int i = 0; i < byte_mmsi.length; i++)
		{
			m_txBuf[m_txNum + i] = byte_mmsi[i];
		}
		m_txNum += 20;

		byte[] byte_left = ByteUtil.longToBytes(left, 4);
		for (int i = 0; i < byte_left.length; i++)
		{
			m_txBuf[m_txNum + i] = byte_left[i];
		}
		m_txNum += 4;

		byte[] byte_top = ByteUtil.longToBytes(top, 4);
		for (int i = 0; i < byte_top.length; i++)
		{
			m_txBuf[m_txNum + i] = byte_top[i];
		}
		m_txNum += 4;

		m_txBuf[m_txNum++] = 0x00;
		m_txBuf[m_txNum++] = 0x16;

		MakeEnd();
		SendInfo(m_txBuf, m_txNum);
		return uri;
	}

	// 8
	public void send_08H(strZFQZFormPO po) throws UnsupportedEncodingException
	{
		// This sender does not add its id to the task list. The fields are: document number 20
		// bytes, phone 40, the two ship names 30 each, zxh 15, organisation 40, a type byte, and
		// the remark at its own length.
		byte[] byte_uuid = po.getUuid().getBytes("GB2312"); // uuid
		MakeHead(false, 0x08, 0x60, byte_uuid);

		byte[] djh = po.getDjh().getBytes("GB2312"); // 单据号
		for (int i = 0; i < djh.length; i++)
		{
			m_txBuf[m_txNum + i] = djh[i];
		}
		m_txNum += 20;

		byte[] phone = po.getPhone().getBytes("GB2312"); // phone
		for (int i = 0; i < phone.length; i++)
		{
			m_txBuf[m_txNum + i] = phone[i];
		}
		m_txNum += 40;

		byte[] cn1 = po.getCn().getBytes("GB2312"); // 中文船名
		for (int i = 0; i < cn1.length; i++)
		{
			m_txBuf[m_txNum + i] = cn1[i];
		}
		m_txNum += 30;

		byte[] en = po.getEn().getBytes("GB2312"); // 英文船名
		for (int i = 0; i < en.length; i++)
		{
			m_txBuf[m_txNum + i] = en[i];
		}
		m_txNum += 30;

		byte[] zxh = po.getZxh().getBytes("GB2312");
		for (int i = 0; i < zxh.length; i++)
		{
			m_txBuf[m_txNum + i] = zxh[i];
		}
		m_txNum += 15;

		byte[] orgname = po.getOrgname().getBytes("GB2312");
		for (int i = 0; i < orgname.length; i++)
		{
			m_txBuf[m_txNum + i] = orgname[i];
		}
		m_txNum += 40;

		m_txBuf[m_txNum++] = (byte) po.getZftype(); // 执法类型

		byte[] remarks = po.getRemark().getBytes("GB2312");// 备注
		for (int i = 0; i < remarks.length; i++)
		{
			m_txBuf[m_txNum + i] = remarks[i];
		}
		m_txNum += remarks.length;

		m_txBuf[m_txNum++] = 0x00;
		m_txBuf[m_txNum++] = 0x16;
		MakeEnd();
		SendInfo(m_txBuf, m_txNum);
	}

	// 9	查询数据，自定义sql
	public String send_09H(strZFQZFormPO po, String whereclause, String orderClause, int currentpage, int pageSize) throws UnsupportedEncodingException
	{
		String uri = UUID.randomUUID().toString();
		setTaskQueue(uri);
		byte[] byte_uuid = uri.getBytes("GB2312"); // uuid
		MakeHead(false, 0x09, 0x60, byte_uuid);

		// Table name 30 bytes, condition 100, ordering 40, then page number and page size as
		// single bytes, so values above 255 wrap (300 becomes 44).
		byte[] _tem = po.getTablename().getBytes("GB2312"); // 表名称
		for (int i = 0; i < _tem.length; i++)
		{
			m_txBuf[m_txNum + i] = _tem[i];
		}
		m_txNum += 30;

		_tem = whereclause.getBytes("GB2312"); // sql查询条件
		for (int i = 0; i < _tem.length; i++)
		{
			m_txBuf[m_txNum + i] = _tem[i];
		}
		m_txNum += 100;

		_tem = orderClause.getBytes("GB2312"); // sql排序条件
		for (int i = 0; i < _tem.length; i++)
		{
			m_txBuf[m_txNum + i] = _tem[i];
		}
		m_txNum += 40;

		m_txBuf[m_txNum++] = (byte) currentpage;
		m_txBuf[m_txNum++] = (byte) pageSize;

		m_txBuf[m_txNum++] = 0x00;
		m_txBuf[m_txNum++] = 0x16;

		MakeEnd();
		SendInfo(m_txBuf, m_txNum);
		return uri;
	}

	// 10	查询数据，通过列名
	public String send_10H(int dbtype, String columnnames, String sqlclause) throws UnsupportedEncodingException
	{
		String uri = UUID.randomUUID().toString();
		setTaskQueue(uri);
		byte[] byte_uuid = uri.getBytes("GB2312"); // uuid
		// Function code 0x10; a type byte, the column list in a 1000-byte field, then the
		// condition at its own length.
		MakeHead(false, 0x10, 0x60, byte_uuid);

		m_txBuf[m_txNum++] = (byte) dbtype; // 数据类型

		// 需要显示哪几列数据
		byte[] _tem = columnnames.getBytes("GB2312");
		for (int i = 0; i < _tem.length; i++)
		{
			m_txBuf[m_txNum + i] = _tem[i];
		}
		m_txNum += 1000;

		_tem = sqlclause.getBytes("GB2312"); // 条件字段
		for (int i = 0; i < _tem.length; i++)
		{
			m_txBuf[m_txNum + i] = _tem[i];
		}
		m_txNum += _tem.length;

		m_txBuf[m_txNum++] = 0x00;
		m_txBuf[m_txNum++] = 0x16;

		MakeEnd();
		SendInfo(m_txBuf, m_txNum);
		return uri;
	}

	// 12	执法评价
	public String send_12H(zfpjPO po) throws UnsupportedEncodingException
	{
		// Uses the record's uuid as the request id without adding it to the task list.
		String uri =po.getUuid();
		byte[] byte_uuid = uri.getBytes("GB2312"); // uuid
		MakeHead(false, 0x12, 0x60, byte_uuid);

		byte[] phone = po.getPhone().getBytes(); // phone
		for (int i = 0; i < phone.length; i++)
		{
			m_txBuf[m_txNum + i] = phone[i];
		}
		m_txNum += 20;

		byte[] shipname = po.getShipname().getBytes("GB2312"); // shipname
		for (int i = 0; i < shipname.length; i++)
		{
			m_txBuf[m_txNum + i] = shipname[i];
		}
		m_txNum += 32;

		byte[] z1 = po.getZxh1().getBytes("GB2312");
		for (int i = 0; i < z1.length; i++)
		{
			m_txBuf[m_txNum + i] = z1[i];
		}
		m_txNum += 9;

		byte[] z2 = po.getZxh2().getBytes("GB2312");
		for (int i = 0; i < z2.length; i++)
		{
			m_txBuf[m_txNum + i] = z2[i];
		}
		m_txNum += 9;

		// Integer.valueOf throws NumberFormatException for a non-numeric category, so nothing is
		// sent in that case.
		m_txBuf[m_txNum++] = (byte) Integer.valueOf(po.getZflb()).intValue(); // 执法类别
		m_txBuf[m_txNum++] = 0x00;
		m_txBuf[m_txNum++] = 0x16;

		MakeEnd();
		SendInfo(m_txBuf, m_txNum);

		return uri;
	}
}
