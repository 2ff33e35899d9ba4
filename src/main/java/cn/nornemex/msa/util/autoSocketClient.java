package cn.nornemex.msa.util;

import cn.nornemex.msa.db.strZFQZFilePO;
import cn.nornemex.msa.db.strZFQZFormPO;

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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class autoSocketClient {

	CallBack_Event event;
	private static final int PING_TIMEOUT = 5000;
	public static String ipAddr = BaseActivity.m_svrIp;
	public static int port = BaseActivity.m_svrPort;// 服务器端口
	Socket client;
	public boolean isConnected = false;
	byte[] m_Buf = new byte[80000];
	byte[] m_txBuf = new byte[7500];// 发送缓冲区
	int m_txNum = 0;
	int m_BufLen = 0;
	int afn = 0;
	int seq = 0;
	String uri = "";
	int viewid;
	volatile boolean isDestroy=false;
	boolean workersStarted=false;
	
	//网络发送请求队列，收到对应uri的回复后移除
	Date lastReceiveDate=GlobalUtil.getCurrentDatetime();
	List<sendObj>sendList=new CopyOnWriteArrayList<sendObj>();
	Runnable sendTask = new Runnable() {
        @Override
        public void run() {
        	while(!isDestroy){
            	for(sendObj obj : sendList){
            		Socket c=client;
            		if(isConnected&&c!=null) {
            		try {
            			GlobalUtil.Log(null, "开始发送请求："+obj.getUuid()+GlobalUtil.getCalendarByMonth(0, "yyyy-MM-dd HH:mm:ss"));
            			c.getOutputStream().write((byte[])obj.getBytes(), 0,obj.getLen());
						Thread.sleep(100);
						GlobalUtil.Log(null, "请求发送完成："+GlobalUtil.getCalendarByMonth(0, "yyyy-MM-dd HH:mm:ss"));
						GlobalUtil.Log(null, "请求队列数："+sendList.size());
            		} catch (IOException e) {
            			GlobalUtil.Log(null, "请求发送失败："+GlobalUtil.getCalendarByMonth(0, "yyyy-MM-dd HH:mm:ss"));
            			e.printStackTrace();
            		} catch (InterruptedException e) {
            			GlobalUtil.Log(null, "请求发送失败："+GlobalUtil.getCalendarByMonth(0, "yyyy-MM-dd HH:mm:ss"));
						e.printStackTrace();
					}
                  }
                }
            	try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
                  
            
            }
        }
    };
    /** 
	 * 连接空闲超时且没有待发送请求时断开连接，由重连线程重新连接
	 */  
	Runnable checkConnectTask = new Runnable() { 
		@Override  
		public void run() {  
			while(true&&!isDestroy){
				if(isConnected) {
					// 空闲超过30秒且没有待发送请求时断开连接
					long tcs=GlobalUtil.TimeComparisonSecond(lastReceiveDate);
					if(tcs>30){
						GlobalUtil.Log(null, "空闲时间：lastReceiveDate-"+GlobalUtil.dateFormat(lastReceiveDate, "yyyy-MM-dd HH:mm:ss")+"当前："+GlobalUtil.getCalendarByMonth(0, "yyyy-MM-dd HH:mm:ss")+"间隔："+tcs);
						if(sendList.size()==0){
							GlobalUtil.Log(null, "空闲连接重连："+GlobalUtil.getCalendarByMonth(0, "yyyy-MM-dd HH:mm:ss"));
							isConnected=false;
							try {
								if(client!=null) {
							    	client.close();
									client=null;
								}
							} catch (IOException e) {
								
							}
						}
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} 
				}
			}
		}	  
	};  
	
	Runnable runReceive=new Runnable(){

		@Override
		public void run() {

			while(true&&!isDestroy) {
				if(isConnected) {
					GlobalUtil.Log(null, "接收状态：isDestroy-"+isDestroy+"-isConnected-"+isConnected);
					byte[] bs = new byte[1024];
					try {
						if(client!=null)
						{
							int len = client.getInputStream().read(bs);
							if (len > 0) {
								GlobalUtil.Log(null, "收到数据："+GlobalUtil.getCalendarByMonth(0, "yyyy-MM-dd HH:mm:ss"));
								lastReceiveDate=GlobalUtil.getCurrentDatetime();
								addBuffer(bs, len);
							} else if (len < 0) {
								isConnected=false;
							}
						}
					} catch (IOException e) {
						isConnected=false;
						e.printStackTrace();
					}
				}
			}
		}
	};

	public autoSocketClient() {
	}
	public autoSocketClient(CallBack_Event _event) {
		event = _event;
	}
	public autoSocketClient(CallBack_Event _event, int _viewid) {
		lastReceiveDate=GlobalUtil.getCurrentDatetime();
		event = _event;
		viewid=_viewid;
		new Thread(new Runnable(){
			@Override
			public void run()
			{
				while(true&&!isDestroy) {
					try {
						if(!isConnected)
							connect();
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		}).start();

	}

	/**
	 * 将报文加入发送队列
	 */
	private void SendInfo(String uuid,byte[] mTxBuf,int mTxNum) {
		sendObj obj=new autoSocketClient.sendObj(uuid,mTxBuf,mTxNum);
		sendList.add(obj);
	}
	
	public void Destroy(){
		this.isDestroy=true;
		isConnected=false;
		try {
			if(client!=null)
				client.close();
			client=null;
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
	}


	/**
	 * 连接socket服务器
	 * 
	 * @return 是否已连接
	 */
	public boolean connect() {

		try {
			InetAddress address = InetAddress.getByName(ipAddr);
			client=new Socket();
			client.bind(null);
			GlobalUtil.Log(null, "开始连接："+GlobalUtil.getCalendarByMonth(0, "yyyy-MM-dd HH:mm:ss"));
			client.connect(new InetSocketAddress(address,port),PING_TIMEOUT);
			GlobalUtil.Log(null, "连接成功："+GlobalUtil.getCalendarByMonth(0, "yyyy-MM-dd HH:mm:ss"));
			isConnected=true;
			if(!workersStarted){
				workersStarted=true;
				new Thread(sendTask).start();
				new Thread(runReceive).start();
				new Thread(checkConnectTask).start();
			}
		} catch (UnknownHostException e) {
			isConnected=false;
			e.printStackTrace();
		} catch (IOException e) {
			GlobalUtil.Log(null, "连接超时："+GlobalUtil.getCalendarByMonth(0, "yyyy-MM-dd HH:mm:ss"));
			isConnected=false;
			e.printStackTrace();
		}
		
		return isConnected;
	}

	public void close() {

		isConnected = false;
		try {
			client.close();
			client = null;
		} catch (IOException e) {
		}
	}

	public void send_06H(String deviceid) {
		String uri = deviceid;
		byte[] byte_uuid = deviceid.getBytes();
		MakeHead(false, 0x06, 0x60, byte_uuid);// 产生报文头
		byte[] byte_deviceid = deviceid.getBytes();

		for (int i = 0; i < byte_deviceid.length; i++) {
			this.m_txBuf[m_txNum + i] = byte_deviceid[i];
		}
		m_txNum += 30;

		this.m_txBuf[m_txNum++] = 0x00;
		this.m_txBuf[m_txNum++] = 0x16;
		
		MakeEnd();
		SendInfo(uri,this.m_txBuf,this.m_txNum);

	}
	
	public void send_07H(String deviceid,int status) {
		String uri = deviceid;
		byte[] byte_uuid = deviceid.getBytes();
		MakeHead(false, 0x07, 0x60, byte_uuid);// 产生报文头
		byte[] byte_deviceid = deviceid.getBytes();

		for (int i = 0; i < byte_deviceid.length; i++) {
			this.m_txBuf[m_txNum + i] = byte_deviceid[i];
		}
		m_txNum += 30;

		this.m_txBuf[m_txNum++] = (byte) status;
		this.m_txBuf[m_txNum++] = 0x00;
		this.m_txBuf[m_txNum++] = 0x16;
		
		MakeEnd();
		SendInfo(uri,this.m_txBuf,this.m_txNum);

	}

	public void send_04H(int type, String uri) {
		byte[] byte_uuid = uri.getBytes();
		MakeHead(false, 0x04, 0x60, byte_uuid);// 产生报文头

		this.m_txBuf[m_txNum++] = (byte) type;
		this.m_txBuf[m_txNum++] = 0x00;
		this.m_txBuf[m_txNum++] = 0x16;
		
		MakeEnd();
		SendInfo(uri,this.m_txBuf,this.m_txNum);

	}

	public void send_05H(int type,String version, String uri) {
		byte[] byte_uuid = uri.getBytes();
		MakeHead(false, 0x05, 0x60, uri.getBytes());// 产生报文头

		this.m_txBuf[m_txNum++] = (byte) type;
		byte[] byte_version =version.getBytes();

		for (int i = 0; i < byte_version.length; i++) {
			this.m_txBuf[m_txNum + i] = byte_version[i];
		}
		m_txNum += 14;

		this.m_txBuf[m_txNum++] = 0x00; 
		this.m_txBuf[m_txNum++] = 0x16;
	
		MakeEnd();
		SendInfo(uri,this.m_txBuf,this.m_txNum);

	}

	public String send_0bH(String uuid) {
		String uri = UUID.randomUUID().toString();
		MakeHead(false, 0x0b, 0x60, uri.getBytes());// 产生报文头

		byte[] identyUUID = uuid.getBytes();

		for (int i = 0; i < identyUUID.length; i++) {
			this.m_txBuf[m_txNum + i] = identyUUID[i];
		}
		m_txNum += 40;

		this.m_txBuf[m_txNum++] = 0x00;
		this.m_txBuf[m_txNum++] = 0x16;
		MakeEnd();
		SendInfo(uri, this.m_txBuf, this.m_txNum);
		return uri;
	}

	public String send_0dH(int min_x, int max_x, int min_y, int max_y) {
		String uri = UUID.randomUUID().toString();
		MakeHead(false, 0x0d, 0x60, uri.getBytes());// 产生报文头

		byte[] byte_min_x = ByteUtil.longToBytes((long) min_x, 4);
		for (int i = 0; i < byte_min_x.length; i++) {
			this.m_txBuf[m_txNum + i] = byte_min_x[i];
		}
		m_txNum += 4;

		byte[] byte_max_x = ByteUtil.longToBytes((long) max_x, 4);
		for (int i = 0; i < byte_max_x.length; i++) {
			this.m_txBuf[m_txNum + i] = byte_max_x[i];
		}
		m_txNum += 4;

		byte[] byte_min_y = ByteUtil.longToBytes((long) min_y, 4);
		for (int i = 0; i < byte_min_y.length; i++) {
			this.m_txBuf[m_txNum + i] = byte_min_y[i];
		}
		m_txNum += 4;

		byte[] byte_max_y = ByteUtil.longToBytes((long) max_y, 4);
		for (int i = 0; i < byte_max_y.length; i++) {
			this.m_txBuf[m_txNum + i] = byte_max_y[i];
		}
		m_txNum += 4;

		this.m_txBuf[m_txNum++] = 0x00;
		this.m_txBuf[m_txNum++] = 0x16;
		MakeEnd();
		SendInfo(uri, this.m_txBuf, this.m_txNum);
		return uri;
	}

	public String send_0fH(String mmsi, int left, int top) {
		String uri = UUID.randomUUID().toString();
		MakeHead(false, 0x0f, 0x60, uri.getBytes());// 产生报文头

		byte[] byte_mmsi = mmsi.getBytes();
		for (int i = 0; i < byte_mmsi.length; i++) {
			this.m_txBuf[m_txNum + i] = byte_mmsi[i];
		}
		m_txNum += 20;

		byte[] byte_left = ByteUtil.longToBytes((long) left, 4);
		for (int i = 0; i < byte_left.length; i++) {
			this.m_txBuf[m_txNum + i] = byte_left[i];
		}
		m_txNum += 4;

		byte[] byte_top = ByteUtil.longToBytes((long) top, 4);
		for (int i = 0; i < byte_top.length; i++) {
			this.m_txBuf[m_txNum + i] = byte_top[i];
		}
		m_txNum += 4;

		this.m_txBuf[m_txNum++] = 0x00;
		this.m_txBuf[m_txNum++] = 0x16;
		MakeEnd();
		SendInfo(uri, this.m_txBuf, this.m_txNum);
		return uri;
	}

	public String send_09H(strZFQZFormPO po, String whereclause,
			String orderClause, int currentpage, int pageSize)
			throws UnsupportedEncodingException {
		String uri = UUID.randomUUID().toString();
		byte[] byte_uuid = uri.getBytes("GB2312");
		MakeHead(false, 0x09, 0x60, byte_uuid);// 产生报文头

		byte[] _tem = po.getTablename().getBytes("GB2312");
		
		for (int i = 0; i < _tem.length; i++) {
			this.m_txBuf[m_txNum + i] = _tem[i];
		}
		m_txNum += 30;
		_tem=whereclause.getBytes("GB2312");
		for (int i = 0; i < _tem.length; i++) {
			this.m_txBuf[m_txNum + i] = _tem[i];
		}
		m_txNum += 100;

		_tem=orderClause.getBytes("GB2312");
		for (int i = 0; i < _tem.length; i++) {
			this.m_txBuf[m_txNum + i] = _tem[i];
		}
		m_txNum += 40;

		this.m_txBuf[m_txNum++] = (byte)  currentpage;
		this.m_txBuf[m_txNum++] = (byte)pageSize;
		
		this.m_txBuf[m_txNum++] = 0x00;
		this.m_txBuf[m_txNum++] = 0x16;
		MakeEnd();
		SendInfo(uri, this.m_txBuf, this.m_txNum);
		GlobalUtil.Log(null, "m_txBuf发送");
		String bb="";
		for(int _i=0;_i<this.m_txNum;_i++)
		{
			byte b=this.m_txBuf[_i];
			bb+=String.format("%02x ",b);
		}
		GlobalUtil.Log(null, bb);
		return uri;
	}
	
	public String send_10H(int dbtype,String columnnames,String sqlclause) throws UnsupportedEncodingException {
		String uri = UUID.randomUUID().toString();
		byte[] byte_uuid = uri.getBytes("GB2312");
		MakeHead(false, 0x10, 0x60, byte_uuid);// 产生报文头

		this.m_txBuf[m_txNum++] = (byte)  dbtype;
		byte[] _tem = columnnames.getBytes("GB2312");
		for (int i = 0; i < _tem.length; i++) {
			this.m_txBuf[m_txNum + i] = _tem[i];
		}
		m_txNum += 1000;
		_tem=sqlclause.getBytes("GB2312");
		for (int i = 0; i < _tem.length; i++) {
			this.m_txBuf[m_txNum + i] = _tem[i];
		}
		m_txNum +=_tem.length;
		this.m_txBuf[m_txNum++] = 0x00;
		this.m_txBuf[m_txNum++] = 0x16;
		MakeEnd();
		SendInfo(uri, this.m_txBuf, this.m_txNum);
		return uri;
	}
	
	
	public int send_01H(String username, String pwd ,String uri) {
		byte[] byte_uuid = uri.getBytes();
		byte[] byte_user = username.getBytes();
		byte[] byte_pwd = pwd.getBytes();
 
		MakeHead(false, 0x01, 0x60, byte_uuid);// 产生报文头
		for (int i = 0; i < byte_user.length; i++) {
			this.m_txBuf[m_txNum + i] = byte_user[i];
		}
		m_txNum += 20;

		for (int i = 0; i < byte_pwd.length; i++) {
			this.m_txBuf[m_txNum + i] = byte_pwd[i];
		}
		m_txNum += 40;

		this.m_txBuf[m_txNum++] = 0x00;
		this.m_txBuf[m_txNum++] = 0x16;
		MakeEnd();

		SendInfo(uri,this.m_txBuf, this.m_txNum);

		return 0;
	}

	public int send_02H(String username, String pwd,String uri) {
		byte[] byte_uuid = uri.getBytes();
		byte[] byte_user = username.getBytes();
		byte[] byte_pwd = pwd.getBytes();

		MakeHead(false, 0x02, 0x60, byte_uuid);// 产生报文头

		for (int i = 0; i < byte_user.length; i++) {
			this.m_txBuf[m_txNum + i] = byte_user[i];
		}
		m_txNum += 20;
		
		for (int i = 0; i < byte_pwd.length; i++) {
			this.m_txBuf[m_txNum + i] = byte_pwd[i];
		}
		m_txNum += 40;
		
		this.m_txBuf[m_txNum++] = 0x00;
		this.m_txBuf[m_txNum++] = 0x16;
		MakeEnd();
		
		SendInfo(uri,this.m_txBuf, this.m_txNum);
		
		return 0;
	}
	

	public int send_03H(strZFQZFilePO po)throws UnsupportedEncodingException {
		int packageCount = 0;
		try {
			String uri = po.getUuid();
			byte[] byte_uuid = uri.getBytes("GB2312");

			MakeHead(false, 3, 0x60, byte_uuid);// 产生报文头
			byte[] zid = po.getFormuuid().getBytes("GB2312");

			for (int i = 0; i < zid.length; i++) {
				this.m_txBuf[m_txNum + i] = zid[i];
			}
			m_txNum += 40;

			this.m_txBuf[m_txNum++] = (byte) 0x01;
			byte[] fname = (po.getFname() + "." + po.getFext()).getBytes("GB2312");

			for (int i = 0; i < fname.length; i++) {
				this.m_txBuf[m_txNum + i] = fname[i];
			}
			m_txNum += 45;
			int bufferSize = 6000;

			File strFile = new File(po.getFpath() + "/" + po.getFname() + "."
					+ po.getFext());

			long filesize = strFile.length();
			if ((int) filesize % bufferSize == 0) {
				packageCount = (int) filesize / bufferSize;
			} else {
				packageCount = (int) filesize / bufferSize + 1;
			}
			DataInputStream dis = new DataInputStream(new BufferedInputStream(
					new FileInputStream(strFile.getPath())));

			for (int i = 1; i <= packageCount; i++) {
				int _index = 0;
				byte[] _tem = new byte[this.m_txBuf.length];
				_index = this.m_txNum;
				ByteUtil.BytesCopy(this.m_txBuf, _tem, 0, this.m_txBuf.length,
						0);
				byte[] tempbyte = ByteUtil.longToBytes((long) i, 3);
				for (int j = 0; j < tempbyte.length; j++) {
					_tem[_index + j] = tempbyte[j];
				}
				_index += 3;
				tempbyte = ByteUtil.longToBytes(
						packageCount == 1 ? (long) 2
								: (long) packageCount, 3);
				for (int j = 0; j < tempbyte.length; j++) {
					_tem[_index + j] = tempbyte[j];
				}

				_index += 3;
				// 此帧相关参数
				if (i == 1) {
					_tem[_index++] = 0x01;
				} else {
					if ((i + 1) > packageCount) {
						_tem[_index++] = 0x03;
					} else {
						_tem[_index++] = 0x02;
					}
				}
				// 读取文件中的原始数据
				byte[] contentBuffer = new byte[bufferSize];
				try {
					int len = dis.read(contentBuffer);
					if (len != -1) {
						ByteUtil.BytesCopy(ByteUtil.longToBytes((long) len, 2),
								_tem, 0, 2, _index);
						_index += 2;
						ByteUtil.BytesCopy(contentBuffer, _tem, 0, len, _index);
						_index += len;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// 文件内容结束

				// 校验码和帧结束
				_tem[_index++] = 0;
				_tem[_index++] = (byte) 0x16;

				_tem = this.MakeEnd(_tem, _index);

				this.SendInfo(uri, _tem, _index);

			}
			dis.close();
			if (packageCount == 1) {

				int _index = 0;
				byte[] _tem = new byte[this.m_txBuf.length];
				_index = this.m_txNum;
				ByteUtil.BytesCopy(this.m_txBuf, _tem, 0, this.m_txBuf.length,
						0);
				byte[] tempbyte = ByteUtil.longToBytes(2, 3);
				for (int j = 0; j < tempbyte.length; j++) {
					_tem[_index + j] = tempbyte[j];
				}
				_index += 3;
				tempbyte = ByteUtil.longToBytes(2, 3);
				for (int j = 0; j < tempbyte.length; j++) {
					_tem[_index + j] = tempbyte[j];
				}

				_index += 3;
				// 此帧相关参数
				_tem[_index++] = 0x03;
				_tem[_index++] = 0x00;
				_tem[_index++] = 0x00;
				_tem[_index++] = 0x00;
				_tem[_index++] = 0x16;
				_tem = this.MakeEnd(_tem, _index);
				this.SendInfo(uri, _tem, _index);
				packageCount++;
		} }catch (Exception e) {
		}
		return packageCount;
	}
	public void send_08H(strZFQZFormPO po) throws UnsupportedEncodingException {
		String uri = po.getUuid();
		byte[] byte_uuid = uri.getBytes("GB2312");

		MakeHead(false, 8, 0x60, byte_uuid);
		byte[]_tem=null;
		_tem=po.getDjh().getBytes("GB2312");
		for (int i = 0; i < _tem.length; i++) {
			this.m_txBuf[m_txNum + i] = _tem[i];
		}
		m_txNum += 20;

		 _tem=po.getPhone().getBytes("GB2312");
		for (int i = 0; i < _tem.length; i++) {
			this.m_txBuf[m_txNum + i] = _tem[i];
		}
		m_txNum += 40;

		 _tem=po.getCn().getBytes("GB2312");
		for (int i = 0; i < _tem.length; i++) {
			this.m_txBuf[m_txNum + i] = _tem[i];
		}
		m_txNum += 30;

		 _tem=po.getEn().getBytes("GB2312");
		for (int i = 0; i < _tem.length; i++) {
			this.m_txBuf[m_txNum + i] = _tem[i];
		}
		m_txNum += 30;

		 _tem=po.getZxh().getBytes("GB2312");
		for (int i = 0; i < _tem.length; i++) {
			this.m_txBuf[m_txNum + i] = _tem[i];
		}
		m_txNum += 15;

		 _tem=po.getOrgname().getBytes("GB2312");
		for (int i = 0; i < _tem.length; i++) {
			this.m_txBuf[m_txNum + i] = _tem[i];
		}
		m_txNum += 40;

		int _zftype=po.getZftype();
		this.m_txBuf[m_txNum++] = (byte) _zftype;

		 _tem=po.getRemark().getBytes("GB2312");
		for (int i = 0; i < _tem.length; i++) {
			this.m_txBuf[m_txNum + i] = _tem[i];
		}
		m_txNum += _tem.length;

		this.m_txBuf[m_txNum++] = 0x00;
		this.m_txBuf[m_txNum++] = (byte) 0x16;

		MakeEnd();
		SendInfo(uri, this.m_txBuf, this.m_txNum);
	}

	/**
	 * 接收数据，产生完整报文，调用处理函数
	 * 
	 * @param pBuf
	 */
	void addBuffer(byte[] pBuf, int count) {
		int packagelen = 0;
		/* 存放所有接收的数据，注意是多个包文的大包文缓冲 */
		int nIndex = 0; /* m_Buf中的当前字节指针 */
		int nEndPos = 0; /* tmpBuf中的尾指针 */
		byte[] tmpBuf = new byte[m_Buf.length];/* 存放一帧报文 */
		if ((m_BufLen + count) > m_Buf.length) {
			m_BufLen = 0;
			GlobalUtil.Log("-----addBuffer提示-----", "无效报文占满缓冲区，已经选择丢弃！");
		}
		for (int i = m_BufLen; i < m_BufLen + count; i++) {
			m_Buf[i] = pBuf[i - m_BufLen];
		}
		m_BufLen += count;
		while (nIndex < m_BufLen) {
			/* 合成一帧 */
			if ((0x68 == m_Buf[nIndex]) && (nEndPos == 0)) {
				tmpBuf[nEndPos++] = m_Buf[nIndex];
				packagelen = bytesToInt(m_Buf, 2, nIndex + 1);
				nIndex++;
			} else if (nEndPos == 0) {
				m_Buf[nIndex++] = 0;
			} else {
				tmpBuf[nEndPos++] = m_Buf[nIndex];
				if (nEndPos == (packagelen + 8)
						&& m_Buf[nIndex] == 0x16) /* 一帧合成完毕 */
				{
					Do_Work(tmpBuf, nEndPos);
					nEndPos = 0;
					packagelen = 0;
				}
				nIndex++;
			}
		}
		m_Buf = new byte[80000];
		for (int i = 0; i < nEndPos; i++) {
			m_Buf[i] = tmpBuf[i];
		}
		m_BufLen = nEndPos;
	}

	private void Do_Work(byte[] tmpBuf, int nEndPos) {
		int ptr = 7;
		int _work_afn = tmpBuf[ptr++];
		int _work_seq = tmpBuf[ptr++];
		byte[] byte_uri = new byte[40];

		for (int i = 0; i < 40; i++) {
			byte_uri[i] = tmpBuf[ptr++];
		}
		afn = _work_afn;
		seq = _work_seq;
		uri = new String(byte_uri);
		uri=uri.replace("\u0000","" );
		GlobalUtil.Log(null, "收到"+uri);
		for(int i=0;i<this.sendList.size();i++)
		{
			if(this.sendList.get(i).getUuid().equals(uri)) {
				GlobalUtil.Log(null, "移除"+uri);
				sendList.remove(i--);
				break;
			}
		}
		if(this.sendList.size()==0 && _work_afn != 0x03)
			close();
			
		switch (_work_afn) {
		case 0x00:
			// 通知回调该请求的应答结果
			GlobalUtil.Log("-----Do_Work:0x00-----","请求" + uri + "回复了" + tmpBuf[ptr]);
			event.socketReceiveData(tmpBuf[ptr], viewid,this.uri.replace("\u0000","" ));
			GlobalUtil.Log("请求回复了", tmpBuf[ptr] + "");
			break;
		case 0x03:// 接收文件，从单个文件返回一个开始，到最后一个包结束
			Do_03H(tmpBuf, nEndPos,uri);
			break;
		case 0x0c:
			// 返回以逗号分隔的列表，通知回调
			int count = tmpBuf[ptr++];
			String contents = "";
			for (int i = 0; i < count; i++) {
				byte[] tempbyte = new byte[50];
				ByteUtil.BytesCopy(tmpBuf, tempbyte, ptr, ptr + 50, 0);
				ptr += 50;
				try {
					contents += (new String(tempbyte, "gb2312").replace("\u0000", ""));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if ((i + 1) < count)
					contents += ",";
			}
			event.socketReceiveData(uri, "", count, contents);
			break;
		case 0x0e:
			// 3字节记录数加内容，通知回调
			byte[] countbyte = new byte[3];
			for (int i = 0; i < 3; i++) {
				countbyte[i] = tmpBuf[ptr++];
			}
			count = (int) ByteUtil.bytesToLong(countbyte, countbyte.length);
			int length = nEndPos - ptr - 2;
			byte[] lengbyte = new byte[length];
			ByteUtil.BytesCopy(tmpBuf, lengbyte, ptr, ptr + length, 0);
			String content = "";
			try {
				content = new String(lengbyte, "GB2312").replace("\u0000","" );
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (count == 0) {
				content = "";
			}
			event.socketReceiveData(uri, "", count, content);
			break;
		case 0x0a:
			// 返回表名和查询结果集，通知回调
			byte[] tnamebyte = new byte[30];
			for (int i = 0; i < 30; i++) {
				tnamebyte[i] = (byte) tmpBuf[ptr++];
			}
			String tname = new String(tnamebyte);
			count = tmpBuf[ptr++];

			length = nEndPos - ptr - 2;
			lengbyte = new byte[length];
			ByteUtil.BytesCopy(tmpBuf, lengbyte, ptr, ptr + length, 0);
			content = "";
			try {
				content = new String(lengbyte, "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (count == 0) {
				content = "";
			}
			event.socketReceiveData(uri, tname, count, content);

			break;
		case 0x11:
			// 1字节记录数加内容，通知回调
			count = tmpBuf[ptr++];
			length = nEndPos - ptr - 2;
			lengbyte = new byte[length];
			ByteUtil.BytesCopy(tmpBuf, lengbyte, ptr, ptr + length, 0);
			content = "";
			try {
				content = new String(lengbyte, "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (count == 0) {
				content = "";
			}
			event.socketReceiveData(uri, "", count, content);
			break;
		default:
			break;

		}
	}

	/**
	 * 接收文件分包，写入缓存目录
	 * 
	 * @param pBuf
	 * @param nEndPos
	 */
	void Do_03H(byte[] pBuf, int nEndPos,String uri) {
		int ptr = 89;
		String filename;
		int packets;
		int packetno;
		int stat;

		byte yes = pBuf[ptr++];

		byte[] byte_filename = new byte[100];
		for (int i = 0; i < 45; i++) {
			byte_filename[i] = pBuf[ptr++];
		}
		filename = new String(byte_filename);
		packets = bytesToInt(pBuf, 3, ptr);
		ptr += 3;
		packetno = bytesToInt(pBuf, 3, ptr);
		ptr += 3;
		stat = pBuf[ptr++];
		int nLen = bytesToInt(pBuf, 2, ptr);
		ptr += 2;
		byte[] nr = new byte[nLen];

		for (int i = 0; i < nLen; i++) {
			nr[i] = pBuf[ptr++];
		}
		String pathname = BaseActivity.CachePath + "/";
		File filepath = new File(pathname);
		if (!filepath.exists()) {
			filepath.mkdirs();
		}
		String tofile = filename.replace("\u0000", "");
		String tmpfile=pathname+tofile+".bt";
		File file =new File(tmpfile);
		if (!isInsideFolder(filepath, file)
				|| !isInsideFolder(filepath, new File(pathname + tofile))) {
			GlobalUtil.Log("-----Do_03H-----", "文件名无效"+tofile);
			return;
		}
		switch (stat) {
		case 1:
			try {
				// 创建文件
				if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream out = null;
				out = new FileOutputStream(file);
				try {
					out.write(nr);
				} finally {
					out.close();
				}
				GlobalUtil.Log("-----Do_03H-----", "新建文件"+filename.replace("\u0000", ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			// 单文件追加，该文件在缓存目录中
			try {
				FileOutputStream out = new FileOutputStream(file, true);
				try {
					out.write(nr);
				} finally {
					out.close();
				}
				GlobalUtil.Log("-----Do_03H-----", "追加文件"+filename.replace("\u0000", ""));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;

		case 3:
			// 单文件传输结束，写入最后一包
			try {
				FileOutputStream out = new FileOutputStream(file, true);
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
		}

		if (stat == 3) {
			try {
				File tofiles = new File(pathname + tofile);
				String str;
				if (tmpfile
						.contains("camera.property")) {
					str = "Cameras";
				} else {
					str = OrgConf.getOrgInfo("Root");

				}
				// 去掉临时扩展名.bt
				if (str.equals("")) {
					if (file.renameTo(tofiles)) {
						GlobalUtil.Log("-----Do_03H-----", "修改成功!");
					} else {
						GlobalUtil.Log("-----Do_03H-----", "修改失败!");
					}
				} else {
					String cameraString = CameraConf.getCameraid(str, tmpfile);
					if (cameraString != null) {
						if (cameraString.length() > 0) {
							if (tofiles.exists())
								tofiles.delete();
							if (file.renameTo(tofiles)) {
								GlobalUtil.Log("-----Do_03H-----", "修改成功!");
							} else {
								GlobalUtil.Log("-----Do_03H-----", "修改失败!");
							}

						}
					}
				}
				// 通知回调文件接收完成
				event.socketReceiveData(0, viewid,uri);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static boolean isInsideFolder(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	void MakeHead(boolean isReq, int afn, int seq, byte[] uri) {
		this.m_txBuf = new byte[7500];
		this.m_txNum = 0;
		m_txBuf[m_txNum++] = 104;
		m_txBuf[m_txNum++] = 0;
		m_txBuf[m_txNum++] = 0;
		m_txBuf[m_txNum++] = 0;
		m_txBuf[m_txNum++] = 0;
		m_txBuf[m_txNum++] = 104;
		m_txBuf[m_txNum++] = (byte) (0x80 | (isReq ? 0x20 : 0x00));
		m_txBuf[m_txNum++] = (byte) afn;
		m_txBuf[m_txNum++] = (byte) seq;

		for (int i = 0; i < 40; i++)
			this.m_txBuf[m_txNum + i] = 0;
		for (int i = 0; i < uri.length; i++)
		{
			if(uri[i] == 0)
				break;
			this.m_txBuf[m_txNum + i] = uri[i];
		}
		m_txNum += 40;
	}

	void AckNo(String uri) {
		MakeHead(false, 0, 0x60, uri.getBytes());
		this.m_txBuf[m_txNum++] = 0;
		this.m_txBuf[m_txNum++] = 0;
		this.m_txBuf[m_txNum++] = 0x16;
		MakeEnd();
		SendInfo(uri, this.m_txBuf, this.m_txNum);
	}

	void AckYes(String uri) {
		MakeHead(false, 0, 0x60, uri.getBytes());
		this.m_txBuf[m_txNum++] = 1;
		this.m_txBuf[m_txNum++] = 0;
		this.m_txBuf[m_txNum++] = 0x16;
		MakeEnd();
		SendInfo(uri, this.m_txBuf, this.m_txNum);
	}

	private void MakeEnd() {
		int i;
		byte[] buf = longToBytes((long) (m_txNum - 8), 2);
		byte cs = 0;
		m_txBuf[1] = m_txBuf[3] = buf[0];
		m_txBuf[2] = m_txBuf[4] = buf[1];
		for (i = 6; i < m_txNum - 2; i++)
			cs += m_txBuf[i];
		m_txBuf[m_txNum - 2] = cs;
	}

	private byte[] MakeEnd(byte[] _tem, int _index) {
		int i;
		byte[] buf = longToBytes((long) (_index - 8), 2);
		byte cs = 0;
		_tem[1] = _tem[3] = buf[0];
		_tem[2] = _tem[4] = buf[1];

		for (i = 6; i < _index - 2; i++) {
			cs += _tem[i];
		}
		_tem[_index - 2] = cs;
		return _tem;
	}

	byte[] longToBytes(long l, int len) {
		byte[] tmpbyte = new byte[len];
		for (int i = 0; i < len; i++) {
			tmpbyte[i] = (byte) (l % 0x100);
			l = (l - l % 0x100) / 0x100;
		}
		return tmpbyte;
	}

	int bytesToInt(byte[] bytes, int len, int start) {
		int l = 0;
		int dwPower = 1;
		for (int i = start; i < start + len; i++) {
			l += (toInt(bytes[i]) * dwPower);
			dwPower *= 0x100;
		}
		return l;
	}

	int toInt(byte in) {
		int i = (int) (in);
		if (i < 0)
			return i + 256;
		return i;
	}


	/**
	 * 发送对象类
     */
	public class sendObj {
		int sendCount;
		String uuid;
		Object bytes;
		int len;
		public sendObj(String _uuid,Object _bytes,int _len){
			uuid=_uuid;
			bytes=_bytes;
			len=_len;
		}
		public int getLen() {
			return len;
		}
		public void setLen(int len) {
			this.len = len;
		}
		public int getSendCount() {
			return sendCount;
		}
		public void setSendCount(int sendCount) {
			this.sendCount = sendCount;
		}
		public String getUuid() {
			return uuid;
		}
		public void setUuid(String uuid) {
			this.uuid = uuid;
		}
		public Object getBytes() {
			return bytes;
		}
		public void setBytes(Object bytes) {
			this.bytes = bytes;
		}
	}
	
	
}
