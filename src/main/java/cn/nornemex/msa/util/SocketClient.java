/*
 * Builds and parses a framed binary protocol over one TCP socket and hands decoded replies to a
 * CallBack_Event. Each send_ method resets the shared transmit buffer through MakeHead and appends
 * fixed-width fields. MakeEnd then patches in the length and checksum, and SendInfo writes the
 * frame. connect starts a reader thread that feeds raw bytes to addBuffer, which cuts whole frames
 * out of the stream and passes each to Do_Work to be handled by its function code. File chunks go
 * to Do_03H, which builds a cache file and renames it when the last chunk arrives.
 */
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
import java.util.UUID;

public class SocketClient {
	/** 连接超时时间 */
	private static final int PING_TIMEOUT = 15000;
	/**
	 * Copied from BaseActivity once, when this class is first loaded. Later changes there are not
	 * seen unless these static fields are reassigned, and every instance connects to the same
	 * address.
	 */
	public static String ipAddr = BaseActivity.m_svrIp;
	public static int port = BaseActivity.m_svrPort;
	/**
	 * Volatile because the receive thread polls it while connect and close set it from other
	 * threads. False ends the receive loop after its current read.
	 */
	public volatile boolean isConnected = false;
	Socket client;
	/**
	 * Receive accumulator for bytes of a frame that has not fully arrived; m_BufLen counts its
	 * valid prefix, and addBuffer replaces the array after each call.
	 */
	byte[] m_Buf = new byte[80000];
	/**
	 * Transmit frame under construction, with m_txNum as the write position. Every send method
	 * rebuilds both fields, so one frame must be finished and sent before the next starts.
	 */
	byte[] m_txBuf = new byte[7500];
	int m_txNum = 0;
	int m_BufLen = 0;
	/**
	 * Function code, sequence byte and uri of the last frame Do_Work parsed, overwritten on the
	 * receive thread.
	 */
	int afn = 0;
	int seq = 0;
	String uri = "";
	/**
	 * Do_Work and Do_03H call this without checking it, and the no-argument constructor leaves it
	 * null.
	 */
	CallBack_Event event;
	/**
	 * Passed back unchanged in the status and file-complete callbacks.
	 */
	int viewid;

	/**
	 * 构造函数
	 */
	public SocketClient() {

	}

	public SocketClient(CallBack_Event event) {
		this.event = event;
	}

	public SocketClient(CallBack_Event event, int viewid) {
		this.event = event;
		this.viewid = viewid;
	}

	/**
	 * 连接服务器
	 * 
	 * @return 是否连接成功
	 */
	public boolean connect() {
		// Returns true only when the connect call finished within PING_TIMEOUT. An unresolvable
		// host or any IOException, including a timeout, leaves it false and starts no reader
		// thread.
		try {
			InetAddress adds;
			adds = InetAddress.getByName(ipAddr);

			client = new Socket();
			// bind(null) picks an ephemeral local port and any local address before connecting.
			client.bind(null);
			GlobalUtil.Log(null, "开始连接：" + GlobalUtil.getCalendarByMonth(0, "yyyy-MM-dd HH:mm:ss"));
			// 连接超时时间，单位：毫秒
			client.connect(new InetSocketAddress(adds, port), PING_TIMEOUT);
			GlobalUtil.Log(null, "连接成功：" + GlobalUtil.getCalendarByMonth(0, "yyyy-MM-dd HH:mm:ss"));
			isConnected = true;
			// Started only after isConnected is true, because runReceive loops while that flag
			// holds and would exit at once otherwise.
			new Thread(runReceive).start();// 用线程读取数据
		} catch (UnknownHostException e) {
			isConnected = false;
			e.printStackTrace();
		} catch (IOException e) {
			GlobalUtil.Log(null, "连接超时：" + GlobalUtil.getCalendarByMonth(0, "yyyy-MM-dd HH:mm:ss"));
			isConnected = false;
			e.printStackTrace();
		}
		return isConnected;
	}

	public void close() {
		// Clearing the flag first stops runReceive. Closing the socket also unblocks a read in
		// progress, which then throws and ends the loop.
		isConnected = false;
		try {
			client.close();
		} catch (IOException e) {

		}
	}

	/**
	 * 获取对讲终端号（借用全球唯一标识号）
	 * 
	 * @param deviceid
	 */
	public void send_06H(String deviceid) {
		String uuid = java.util.UUID.randomUUID().toString();
		// The device id fills both the 40-byte uri field and a 30-byte payload field, so it must
		// encode to at most 30 bytes.
		byte[] byte_uuid = deviceid.getBytes();
		MakeHead(false, 0x06, 0x60, byte_uuid);

		byte[] byte_deviceid = deviceid.getBytes();
		for (int i = 0; i < byte_deviceid.length; i++) {
			m_txBuf[m_txNum + i] = byte_deviceid[i];
		}
		// Advances past the whole 30-byte field whatever the id's length; unused bytes stay zero
		// because MakeHead allocated a fresh array.
		m_txNum += 30;
		// Trailer: the zero is a checksum placeholder that MakeEnd overwrites, followed by the
		// 0x16 end byte.
		m_txBuf[m_txNum++] = (byte) 0;
		m_txBuf[m_txNum++] = (byte) 0x16;

		MakeEnd();
		SendInfo(m_txBuf, m_txNum);
	}

	public void send_07H(String deviceid, int status) {
		String uuid = java.util.UUID.randomUUID().toString();
		byte[] byte_uuid = deviceid.getBytes();
		MakeHead(false, 0x07, 0x60, byte_uuid);

		byte[] byte_deviceid = deviceid.getBytes();
		for (int i = 0; i < byte_deviceid.length; i++) {
			m_txBuf[m_txNum + i] = byte_deviceid[i];
		}
		m_txNum += 30;
		m_txBuf[m_txNum++] = (byte) status;// 99在线，0不在线
		m_txBuf[m_txNum++] = (byte) 0;
		m_txBuf[m_txNum++] = (byte) 0x16;

		MakeEnd();
		SendInfo(m_txBuf, m_txNum);
	}

	/**
	 * 获取文件列表
	 * 
	 * @param type
	 *            2移动摄像头，3固定摄像头，4抓拍文件，5 后台文件
	 */
	public void send_04H(int type, String uri) {
		byte[] byte_uuid = uri.getBytes();
		MakeHead(false, 0x04, 0x60, byte_uuid);

		// The payload is just the type byte, so the frame is 52 bytes (49 header, 1 type, 2
		// trailer), and MakeEnd writes a length of 44.
		m_txBuf[m_txNum++] = (byte) type;
		m_txBuf[m_txNum++] = (byte) 0;
		m_txBuf[m_txNum++] = (byte) 0x16;

		MakeEnd();
		SendInfo(m_txBuf, m_txNum);
	}

	/**
	 * 核查文件有效性
	 * 
	 * @param type
	 *            2移动摄像头，3固定摄像头，4抓拍文件，5 后台文件
	 * @param version
	 * @param uri
	 */
	public void send_05H(int type, String version, String uri) {
		byte[] byte_uuid = uri.getBytes();
		MakeHead(false, 0x05, 0x60, byte_uuid);

		m_txBuf[m_txNum++] = (byte) type;
		byte[] VERbyte = version.getBytes();
		for (int i = 0; i < VERbyte.length; i++) {
			m_txBuf[m_txNum + i] = VERbyte[i];
		}
		// The version has a fixed 14-byte field after the type byte and must encode to 14 bytes or
		// fewer.
		m_txNum += 14;
		m_txBuf[m_txNum++] = (byte) 0;
		m_txBuf[m_txNum++] = (byte) 0x16;

		MakeEnd();
		SendInfo(m_txBuf, m_txNum);
	}

	/**
	 * 取所有组织人员信息
	 * 
	 * @param uuid
	 * @return
	 */
	public String send_0bH(String uuid) {
		byte[] byte_uuid;
		// A fresh random UUID of 36 ASCII characters fits the 40-byte uri field and is returned.
		// Do_Work hands the uri of each received frame to the callback.
		String uri = java.util.UUID.randomUUID().toString();
		byte_uuid = uri.getBytes();
		MakeHead(false, 0x0b, 0x60, byte_uuid);

		byte[] byte_utf8 = uuid.getBytes();
		for (int i = 0; i < byte_utf8.length; i++) {
			m_txBuf[m_txNum + i] = byte_utf8[i];
		}
		// The argument fills its own 40-byte payload field, separate from the generated uri.
		m_txNum += 40;

		m_txBuf[m_txNum++] = (byte) 0;
		m_txBuf[m_txNum++] = 22;

		MakeEnd();
		SendInfo(m_txBuf, m_txNum);
		return uri;
	}

	/**
	 * 获取图域摄像头
	 * 
	 * @param min_x
	 * @param max_x
	 * @param min_y
	 * @param max_y
	 */
	public String send_0dH(int min_x, int max_x, int min_y, int max_y) {
		byte[] byte_uuid;
		String uuid = java.util.UUID.randomUUID().toString();
		byte_uuid = uuid.getBytes();
		MakeHead(false, 0x0d, 0x60, byte_uuid);

		// Each bound is written by ByteUtil.longToBytes into a 4-byte field, giving a 16-byte
		// payload at offsets 49 to 64.
		byte[] byte_min_x = ByteUtil.longToBytes(min_x, 4);
		for (int i = 0; i < byte_min_x.length; i++) {
			m_txBuf[m_txNum + i] = byte_min_x[i];
		}
		m_txNum += 4;
		byte[] byte_max_x = ByteUtil.longToBytes(max_x, 4);
		for (int i = 0; i < byte_max_x.length; i++) {
			m_txBuf[m_txNum + i] = byte_max_x[i];
		}
		m_txNum += 4;
		byte[] byte_min_y = ByteUtil.longToBytes(min_y, 4);
		for (int i = 0; i < byte_min_y.length; i++) {
			m_txBuf[m_txNum + i] = byte_min_y[i];
		}
		m_txNum += 4;
		byte[] byte_max_y = ByteUtil.longToBytes(max_y, 4);
		for (int i = 0; i < byte_max_y.length; i++) {
			m_txBuf[m_txNum + i] = byte_max_y[i];
		}
		m_txNum += 4;

		m_txBuf[m_txNum++] = (byte) 0;
		m_txBuf[m_txNum++] = 22;

		MakeEnd();
		SendInfo(m_txBuf, m_txNum);
		return uuid;
	}

	/**
	 * 订阅图像
	 * 
	 * @param mmsi
	 * @param left
	 * @param top
	 */
	public String send_0fH(String mmsi, int left, int top) {
		byte[] byte_uuid;
		String uuid = java.util.UUID.randomUUID().toString();
		byte_uuid = uuid.getBytes();
		MakeHead(false, 0x0f, 0x60, byte_uuid);

		// mmsi takes a 20-byte field, followed by left and top in 4 bytes each, for a 28-byte
		// payload.
		byte[] byte_mmsi = mmsi.getBytes();
		for (int i = 0; i < byte_mmsi.length; i++) {
			m_txBuf[m_txNum + i] = byte_mmsi[i];
		}
		m_txNum += 20;

		byte[] byte_left = ByteUtil.longToBytes(left, 4);
		for (int i = 0; i < byte_left.length; i++) {
			m_txBuf[m_txNum + i] = byte_left[i];
		}
		m_txNum += 4;

		byte[] byte_top = ByteUtil.longToBytes(top, 4);
		for (int i = 0; i < byte_top.length; i++) {
			m_txBuf[m_txNum + i] = byte_top[i];
		}
		m_txNum += 4;

		m_txBuf[m_txNum++] = (byte) 0;
		m_txBuf[m_txNum++] = 22;

		MakeEnd();
		SendInfo(m_txBuf, m_txNum);
		return uuid;
	}

	/**
	 * 分页查询表数据
	 * 
	 * @param po
	 * @param whereclause
	 * @param orderClause
	 * @param currentpage
	 * @param pageSize
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public String send_09H(strZFQZFormPO po, String whereclause,
			String orderClause, int currentpage, int pageSize)
			throws UnsupportedEncodingException {
		byte[] byte_uuid;
		String uuid = java.util.UUID.randomUUID().toString();
		byte_uuid = uuid.getBytes("GB2312");
		MakeHead(false, 0x09, 0x60, byte_uuid);

		// Fixed GB2312 widths: table name 30, where clause 100, order clause 40 bytes. Each text
		// must fit its width, because the write position jumps by the width regardless of the
		// text's length.
		byte[] _tem = po.getTablename().getBytes("GB2312");
		for (int i = 0; i < _tem.length; i++) {
			m_txBuf[m_txNum + i] = _tem[i];
		}
		m_txNum += 30;

		_tem = whereclause.getBytes("GB2312");
		for (int i = 0; i < _tem.length; i++) {
			m_txBuf[m_txNum + i] = _tem[i];
		}
		m_txNum += 100;

		_tem = orderClause.getBytes("GB2312");
		for (int i = 0; i < _tem.length; i++) {
			m_txBuf[m_txNum + i] = _tem[i];
		}
		m_txNum += 40;
		// Page number and page size are one byte each, so values wrap modulo 256; for example, 300
		// is sent as 44.
		m_txBuf[m_txNum++] = (byte) currentpage;
		m_txBuf[m_txNum++] = (byte) pageSize;

		m_txBuf[m_txNum++] = (byte) 0;
		m_txBuf[m_txNum++] = 22;

		MakeEnd();
		SendInfo(m_txBuf, m_txNum);
		GlobalUtil.Log(null, "m_txBuf发送");
		// After sending, logs the finished frame as hex, two digits per byte.
		String bb = "";
		for (int i = 0; i < m_txNum; i++) {
			byte b = m_txBuf[i];
			bb += String.format("%02x ", b);
		}
		GlobalUtil.Log(null, bb);
		return uuid;
	}

	/**
	 * 自定义查询
	 * 
	 * @param dbtype
	 *            0多媒体服务器 1笔录服务器
	 * @param columnnames
	 *            字段列表，半角逗号隔开，字符串rtrim 、日期直接查询，后台处理为文本
	 * @param sqlclause
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public String send_10H(int dbtype, String columnnames, String sqlclause)
			throws UnsupportedEncodingException {
		byte[] byte_uuid;
		String uuid = java.util.UUID.randomUUID().toString();
		byte_uuid = uuid.getBytes("GB2312");
		MakeHead(false, 0x10, 0x60, byte_uuid);

		m_txBuf[m_txNum++] = (byte) dbtype;

		byte[] _tem = columnnames.getBytes("GB2312");
		for (int i = 0; i < _tem.length; i++) {
			m_txBuf[m_txNum + i] = _tem[i];
		}
		// Column names get a 1000-byte field, and the SQL follows at its real length. With the
		// 7500-byte buffer the SQL may take at most 6448 bytes: 7500 minus 49 header, 1 type, 1000
		// columns and 2 trailer.
		m_txNum += 1000;

		_tem = sqlclause.getBytes("GB2312");
		for (int i = 0; i < _tem.length; i++) {
			m_txBuf[m_txNum + i] = _tem[i];
		}
		m_txNum += _tem.length;

		m_txBuf[m_txNum++] = (byte) 0;
		m_txBuf[m_txNum++] = 22;

		MakeEnd();
		SendInfo(m_txBuf, m_txNum);
		return uuid;
	}

	/**
	 * 用户登陆服务器
	 * 
	 * @param username
	 * @param pwd
	 * @param uri
	 * @return
	 */
	public int send_01H(String username, String pwd, String uri) {

		byte[] byte_uuid = uri.getBytes();
		byte[] byte_user = username.getBytes();
		byte[] byte_pwd = pwd.getBytes();

		MakeHead(false, 0x01, 0x60, byte_uuid);

		for (int i = 0; i < byte_user.length; i++) {
			m_txBuf[m_txNum + i] = byte_user[i];
		}
		// The user name fills 20 bytes and the password 40. The method always returns 0 and does
		// not wait for any reply.
		m_txNum += 20;
		for (int i = 0; i < byte_pwd.length; i++) {
			m_txBuf[m_txNum + i] = byte_pwd[i];
		}
		m_txNum += 40;
		m_txBuf[m_txNum++] = 0;
		m_txBuf[m_txNum++] = 22;

		MakeEnd();
		SendInfo(m_txBuf, m_txNum);

		return 0;
	}

	/**
	 * 注册新用户
	 * 
	 * @param username
	 * @param pwd
	 * @param uri
	 * @return
	 */
	public int send_02H(String username, String pwd, String uri) {

		// Same layout as send_01H; only the function code 0x02 differs.
		byte[] byte_uuid = uri.getBytes();
		byte[] byte_user = username.getBytes();
		byte[] byte_pwd = pwd.getBytes();

		MakeHead(false, 0x02, 0x60, byte_uuid);

		for (int i = 0; i < byte_user.length; i++) {
			m_txBuf[m_txNum + i] = byte_user[i];
		}
		m_txNum += 20;
		for (int i = 0; i < byte_pwd.length; i++) {
			m_txBuf[m_txNum + i] = byte_pwd[i];
		}
		m_txNum += 40;
		m_txBuf[m_txNum++] = 0;
		m_txBuf[m_txNum++] = 22;

		MakeEnd();
		SendInfo(m_txBuf, m_txNum);

		return 0;
	}

	/**
	 * 只管发送数据
	 * 
	 * @param po
	 * @return 发送的包数
	 * @throws UnsupportedEncodingException
	 */
	public int send_03H(strZFQZFilePO po) throws UnsupportedEncodingException {
		// Returns the number of frames written. Every chunk starts with a prefix of 40-byte form
		// uuid, a 0x01 byte and a 45-byte file name, which stays in m_txBuf.
		int packageCount = 0;
		try {
			String uuid = po.getUuid();
			byte[] byte_uuid = uuid.getBytes("GB2312");
			MakeHead(false, 0x03, 0x60, byte_uuid);

			byte[] zid = po.getFormuuid().getBytes("GB2312");
			for (int i = 0; i < zid.length; i++) {
				m_txBuf[m_txNum + i] = zid[i];
			}
			m_txNum += 40;
			m_txBuf[m_txNum++] = 0x01;

			byte[] fname = (po.getFname() + "." + po.getFext()).getBytes("GB2312");
			for (int i = 0; i < fname.length; i++) {
				m_txBuf[m_txNum + i] = fname[i];
			}
			m_txNum += 45;

			// 按文件大小计算分包数
			int bufferSize = 6000;
			File strFile = new File(po.getFpath()
					+ "/" + po.getFname() + "." + po.getFext());
			long filesize = strFile.length();
			if (((int) filesize) % bufferSize == 0) {
				packageCount = ((int) filesize) / bufferSize;
			} else {
				packageCount = (((int) filesize) / bufferSize + 1);
			}
			DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(strFile.getPath())));
			try {
			for (int i = 1; i <= packageCount; i++) {
				// 拷贝至新的数组
				byte[] tmpbyte = new byte[m_txBuf.length];
				int _index = m_txNum;
				ByteUtil.BytesCopy(m_txBuf, tmpbyte, 0, m_txBuf.length, 0);

				// Chunk number i and the total are 3 bytes each; a single-chunk file is announced
				// as 2 because an empty end chunk follows.
				byte[] tempbyte = ByteUtil.longToBytes(i, 3);
				for (int ii = 0; ii < tempbyte.length; ii++) {
					tmpbyte[_index + ii] = tempbyte[ii];
				}
				_index += 3;
				tempbyte = ByteUtil.longToBytes((packageCount == 1 ? 2
						: packageCount), 3);
				for (int ii = 0; ii < tempbyte.length; ii++) {
					tmpbyte[_index + ii] = tempbyte[ii];
				}
				_index += 3;
				// The status byte is 1 on the first chunk, 3 on the last and 2 in between, so 2
				// chunks are sent as 1 then 3.
				if (i == 1) {
					tmpbyte[_index++] = 0x01;
				} else {
					if (i + 1 > packageCount) {
						tmpbyte[_index++] = 0x03;
					} else {
						tmpbyte[_index++] = 0x02;
					}

				}

				// The largest chunk is 135 prefix + 3 + 3 + 1 + 2 length + 6000 data + 2 trailer =
				// 6146 bytes, within the 7500-byte copy.
				byte[] contentBuffer = new byte[bufferSize];
				try {
					// len is whatever one read returned. At end of stream neither a length field
					// nor data is written, and the trailer follows the status byte.
					int len = dis.read(contentBuffer);
					if (len != -1) {
						ByteUtil.BytesCopy(ByteUtil.longToBytes(len, 2),
								tmpbyte, 0, 2, _index);
						_index += 2;
						ByteUtil.BytesCopy(contentBuffer, tmpbyte, 0, len,
								_index);
						_index += len;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				tmpbyte[_index++] = 0;
				tmpbyte[_index++] = 0x16;
				// Sets length and checksum on the copy from _index, leaving m_txBuf untouched.
				tmpbyte = MakeEnd(tmpbyte, _index);

				SendInfo(tmpbyte, _index);
			}
			} finally {
				dis.close();
			}
			if (packageCount == 1) {
				// 只有一包时补发一个空的结束包
				byte[] tmpbyte = new byte[m_txBuf.length];
				int _index = m_txNum;
				ByteUtil.BytesCopy(m_txBuf, tmpbyte, 0, m_txBuf.length, 0);
				// Marks the frame as chunk 2 of 2 with status 3 and a zero data length.
				// packageCount then becomes 2, counting both frames.
				byte[] tempbyte = ByteUtil.longToBytes(2, 3);
				for (int ii = 0; ii < tempbyte.length; ii++) {
					tmpbyte[_index + ii] = tempbyte[ii];
				}
				_index += 3;
				tempbyte = ByteUtil.longToBytes(2, 3);
				for (int ii = 0; ii < tempbyte.length; ii++) {
					tmpbyte[_index + ii] = tempbyte[ii];
				}
				_index += 3;
				tmpbyte[_index++] = 0x03;
				tmpbyte[_index++] = 0x00;
				// Skips the length's high byte, already zero from the copied fresh array.
				_index++;

				tmpbyte[_index++] = 0;
				tmpbyte[_index++] = 0x16;
				tmpbyte = MakeEnd(tmpbyte, _index);

				SendInfo(tmpbyte, _index);
				packageCount++;
			}
		} catch (Exception e) {
		}
		// Also reached after any swallowed exception, returning the count computed so far even if
		// nothing was sent.
		return packageCount;
	}

	public void send_08H(strZFQZFormPO po) throws UnsupportedEncodingException {
		// GB2312 fields in order: djh 20, phone 40, cn 30, en 30, zxh 15 and orgname 40 bytes.
		// Then zftype is one byte at offset 224 and the remark follows at its real length. Each
		// fixed field must fit its width.
		byte[] byte_uuid = po.getUuid().getBytes("GB2312");
		MakeHead(false, 0x08, 0x60, byte_uuid);

		byte[] djh = po.getDjh().getBytes("GB2312");
		for (int i = 0; i < djh.length; i++) {
			m_txBuf[m_txNum + i] = djh[i];
		}
		m_txNum += 20;
		byte[] phone = po.getPhone().getBytes("GB2312");
		for (int i = 0; i < phone.length; i++) {
			m_txBuf[m_txNum + i] = phone[i];
		}
		m_txNum += 40;
		byte[] cn1 = po.getCn().getBytes("GB2312");
		for (int i = 0; i < cn1.length; i++) {
			m_txBuf[m_txNum + i] = cn1[i];
		}
		m_txNum += 30;
		byte[] en = po.getEn().getBytes("GB2312");
		for (int i = 0; i < en.length; i++) {
			m_txBuf[m_txNum + i] = en[i];
		}
		m_txNum += 30;

		byte[] zxh = po.getZxh().getBytes("GB2312");
		for (int i = 0; i < zxh.length; i++) {
			m_txBuf[m_txNum + i] = zxh[i];
		}
		m_txNum += 15;
		byte[] orgname = po.getOrgname().getBytes("GB2312");
		for (int i = 0; i < orgname.length; i++) {
			m_txBuf[m_txNum + i] = orgname[i];
		}
		m_txNum += 40;

		m_txBuf[m_txNum++] = (byte) po.getZftype();
		byte[] remarks = po.getRemark().getBytes("GB2312");

		for (int i = 0; i < remarks.length; i++) {
			m_txBuf[m_txNum + i] = remarks[i];
		}
		m_txNum += remarks.length;

		m_txBuf[m_txNum++] = 0;
		m_txBuf[m_txNum++] = 22;

		MakeEnd();
		SendInfo(m_txBuf, m_txNum);
	}

	/**
	 * 接收线程
	 */
	Runnable runReceive = new Runnable() {
		// Reads at most 1024 bytes per call and hands exactly len of them to addBuffer, which
		// copes with frames split across reads.
		public void run() {
			while (isConnected) {
				byte[] bs = new byte[1024];
				try {
					int len = client.getInputStream().read(bs);
					if (len == -1) {
						// 服务器已关闭连接
						isConnected = false;
						break;
					}
					addBuffer(bs, len);
				} catch (IOException e) {
					e.printStackTrace();
					isConnected = false;
					break;
				}
			}
		}
	};

	void addBuffer(byte[] pBuf, int count) {
		// m_Buf is scanned from its start on every call. A partial frame kept from the last call
		// begins with 0x68, so nEndPos and packagelen can start at zero.
		int nIndex = 0;
		int nEndPos = 0;
		int packagelen = 0;
		byte[] tmpBuf = new byte[m_Buf.length];

		// If the new bytes would overflow, all pending bytes are dropped and the new ones are
		// scanned alone.
		if (m_BufLen + count > m_Buf.length) { // 无效报文
			m_BufLen = 0;
			GlobalUtil.Log("-----addBuffer提示-----", "无效报文占满缓冲区，已经选择丢弃！");
		}
		for (int i = m_BufLen; i < (m_BufLen + count); i++) {
			m_Buf[i] = pBuf[i - m_BufLen];
		}
		m_BufLen += count;

		while (nIndex < m_BufLen) {
			// Outside a frame (nEndPos 0), a 0x68 starts one, and its length is read from the next
			// two bytes, low byte first. Other stray bytes are zeroed and skipped. Inside a frame
			// every byte, 0x68 included, is appended.
			if ((0x68 == (int) m_Buf[nIndex]) && (nEndPos == 0)) {
				tmpBuf[nEndPos++] = m_Buf[nIndex];
				packagelen = bytesToInt(m_Buf, 2, (nIndex + 1));

				nIndex++;
			} else {
				if (nEndPos == 0) {
					m_Buf[nIndex++] = 0;
				} else {
					tmpBuf[nEndPos++] = m_Buf[nIndex];
					// A frame is complete when it holds its length plus 8 bytes and the last one
					// is 0x16; a length of 44 means a 52-byte frame, as send_04H produces.
					if (nEndPos == (packagelen + 8) && m_Buf[nIndex] == (byte) 0x16) {
						Do_Work(tmpBuf, nEndPos);
						nEndPos = 0;
						packagelen = 0;
					}
					nIndex++;
				}
			}
		}
		// Only an unfinished frame's bytes survive: they move to the front of a fresh buffer and
		// become m_BufLen. Complete frames have already been handled.
		m_Buf = new byte[80000];
		for (int i = 0; i < nEndPos; i++) {
			m_Buf[i] = tmpBuf[i];
		}
		m_BufLen = nEndPos;
	}

	// 根据报文信息进行处理
	private void Do_Work(byte[] tmpBuf, int nEndPos) {
		int i = 0;
		// The payload starts at offset 49, after control byte 6, afn 7, seq 8 and the 40-byte uri.
		// nEndPos - 2 is the checksum, so each variable-length tail below stops there.
		int ptr = 7;
		afn = tmpBuf[ptr++];
		seq = tmpBuf[ptr++];

		byte[] byte_uri = new byte[40];
		for (i = 0; i < 40; i++) {
			byte_uri[i] = tmpBuf[ptr++];
		}
		uri = new String(byte_uri).replace("\0", "");

		switch (afn) {
		case ((byte) 0x00):// 非确认/否认
			// 0x00: a single status byte is passed to the callback with viewid and the uri.
			byte statu = tmpBuf[ptr++];
			GlobalUtil.Log("-----Do_Work:0x00-----", "请求" + uri
					+ "回复了" + statu);
			event.socketReceiveData(statu, viewid, uri.replace("\0", ""));
			GlobalUtil.Log("请求回复了", statu + "");
			break;
		case ((byte) 0x03):// 接收文件
			Do_03H(tmpBuf, nEndPos, uri);
			break;
		case ((byte) 0x0a):// 取组织信息
			// 0x0a: a 30-byte table name, a count byte, then GB2312 text up to the checksum. A
			// count of 0 forces the text to empty.
			byte[] tnamebyte = new byte[30];
			for (i = 0; i < 30; i++) {
				tnamebyte[i] = tmpBuf[ptr++];
			}
			String tname = new String(tnamebyte);

			int count = tmpBuf[ptr++];

			int length = (nEndPos - ptr) - 2;
			byte[] lengbyte = new byte[length];
			ByteUtil.BytesCopy(tmpBuf, lengbyte, ptr, ptr + (length), 0);
			String content = "";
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
		case ((byte) 0x0c):// 取图域摄像头（轨迹绘制）
			// 0x0c: a count byte, then that many 50-byte records. Nulls are removed and the
			// records are joined with commas, so records A and B give "A,B".
			int coun = tmpBuf[ptr++];
			String contents = "";
			byte[] tempbyte;
			for (i = 0; i < coun; i++) {
				tempbyte = new byte[50];
				ByteUtil.BytesCopy(tmpBuf, tempbyte, ptr, ptr + (50), 0);
				ptr += 50;
				try {
					contents += new String(tempbyte, "gb2312")
							.replace("\0", "");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if ((i + 1) < coun) {
					contents += ",";
				}
			}
			event.socketReceiveData(uri, "", coun, contents);
			break;
		case ((byte) 0x11)://核查文件有效性(判断多媒体服务器与移动防控终端数据库是否完全同步)
			// 0x11: a count byte, then text up to the checksum, like 0x0a without the table name.
			int pcount = tmpBuf[ptr++];
			int plength = (nEndPos - ptr) - 2;
			byte[] plengbyte = new byte[plength];
			ByteUtil.BytesCopy(tmpBuf, plengbyte, ptr, ptr + (plength), 0);
			String pcontent = "";
			try {
				pcontent = new String(plengbyte, "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (pcount == 0) {
				pcontent = "";
			}
			event.socketReceiveData(uri, "", pcount, pcontent);
			break;
		case ((byte) 0x0e)://获取文件列表
			// 0x0e: a 3-byte count decoded by ByteUtil.bytesToLong, then text with nulls removed.
			// A count of 0 forces the text to empty.
			byte[] countbyte = new byte[3];
			for (i = 0; i < 3; i++) {
				countbyte[i] = tmpBuf[ptr++];
			}
			int cou = (int) ByteUtil.bytesToLong(countbyte, countbyte.length);

			int leng = (nEndPos - ptr) - 2;
			byte[] leeng = new byte[leng];
			ByteUtil.BytesCopy(tmpBuf, leeng, ptr, ptr + (leng), 0);
			String conte = "";
			try {
				conte = new String(leeng, "GB2312").replace("\0", "");;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (cou == 0) {
				conte = "";
			}
			event.socketReceiveData(uri, "", cou, conte);
			break;
		default:
			break;
		}
	}

	void Do_03H(byte[] pBuf, int nEndPos, String uri) {
		// Offset 89 skips the 49-byte header and a 40-byte field, matching what send_03H builds.
		// The 45-byte name follows the single byte read next.
		int ptr = 89;
		byte stat;
		String filename = "";
		int totalCount, pageIndex, nLen;

		// 应答编号
		stat = pBuf[ptr++];

		// 文件名
		byte[] byte_filename = new byte[100];
		for (int i = 0; i < 45; i++) {
			byte_filename[i] = pBuf[ptr++];
		}
		filename = new String(byte_filename).replace("\0", "");

		// 总帧数
		totalCount = bytesToInt(pBuf, 3, ptr);
		// Both 3-byte counters are read only to move ptr forward; nothing below uses them.
		ptr += 3;

		// 帧序号
		pageIndex = bytesToInt(pBuf, 3, ptr);
		ptr += 3;

		// 传输状态：1新建，2追加，3结束
		stat = pBuf[ptr++];

		// 有效数据
		nLen = bytesToInt(pBuf, 2, ptr);
		ptr += 2;
		// nLen comes from a 2-byte field, so it is at most 65535, and the chunk bytes follow
		// directly.
		byte[] nr = new byte[nLen];
		for (int i = 0; i < nLen; i++) {
			nr[i] = pBuf[ptr++];
		}

		// 保存文件
		String pathname = BaseActivity.CachePath + "/";
		File filepath = new File(pathname);
		if (!filepath.exists()) {
			filepath.mkdirs();
		}
		String tofile = filename.replace("\0", "");
		// Chunks are written to the name plus ".bt" in the cache folder and renamed to the plain
		// name only after status 3.
		String tmpfile = pathname + tofile + ".bt";
		File file = new File(tmpfile);
		// Rejects a name if the canonical path of either the temp or the final file falls outside
		// the cache folder, as with one containing ../. The chunk is then dropped with a log line.
		if (!isInFolder(filepath, file)
				|| !isInFolder(filepath, new File(pathname + tofile))) {
			GlobalUtil.Log("-----Do_03H-----", "文件名无效：" + tofile);
			return;
		}
		switch (stat) {
		// Status 1 opens without append, so an earlier file of the same name is truncated;
		// statuses 2 and 3 append.
		case 0x01:
			try {
				if (!file.exists())
					file.createNewFile();

				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(nr);
				} finally {
					out.close();
				}
				GlobalUtil.Log("-----Do_03H-----", "新建文件"
						+ filename.replace("\0", ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 0x02:
			try {
				FileOutputStream out = new FileOutputStream(file, true);
				try {
					out.write(nr);
				} finally {
					out.close();
				}
				GlobalUtil.Log("-----Do_03H-----", "追加文件"
						+ filename.replace("\0", ""));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 0x03:
			try {
				FileOutputStream out = new FileOutputStream(file, true);
				try {
					out.write(nr);
				} finally {
					out.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// A failed write of the final chunk returns before the rename and the callback.
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			break;
		default:
			break;
		}

		// 下载完成
		if (stat == 0x03) {
			// If the temp name contains camera.property, the key is Cameras; otherwise it is
			// OrgConf's Root value. With an empty key the file is renamed directly. Otherwise it
			// is renamed only when CameraConf.getCameraid returns non-empty text, and any existing
			// target is deleted first.
			try {
				File tofiles = new File(pathname + tofile);
				// 判断文件类型
				String str = "";
				if(tmpfile.contains("camera.property")){
					str = "Cameras";
				}else{
					str = OrgConf.getOrgInfo("Root");
				}
				if (str.equals("")) {
					if (file.renameTo(tofiles)) {
						GlobalUtil.Log("-----Do_03H-----", "修改成功!");
					} else {
						GlobalUtil.Log("-----Do_03H-----", "修改失败!");
					}
				} else {
					String cameraString = CameraConf.getCameraid(str,
							tmpfile);
					if (null != cameraString && cameraString.length() > 0) {
						if (tofiles.exists()) {
							tofiles.delete();
						}
						if (file.renameTo(tofiles)) {
							GlobalUtil.Log("-----Do_03H-----", "修改成功!");
						} else {
							GlobalUtil.Log("-----Do_03H-----", "修改失败!");
						}
					}
				}

				// Completion is reported with status 0 whether or not the rename succeeded; an
				// exception earlier in this block skips it.
				event.socketReceiveData(0, viewid, uri);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static boolean isInFolder(File folder, File f) {
		try {
			// Adding the separator stops a sibling folder such as cache2 from matching a base of
			// cache. A path that cannot be resolved counts as outside.
			String base = folder.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return f.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	void MakeHead(boolean isReq, int afn, int seq, byte[] uri) {
		// Starts every frame on a fresh zeroed array, so fixed-width fields that are not fully
		// written stay zero-padded.
		m_txBuf = new byte[7500];
		m_txNum = 0;

		m_txBuf[m_txNum++] = 0x68;
		// Two copies of a 2-byte length, filled in later by MakeEnd.
		m_txBuf[m_txNum++] = 0x00;
		m_txBuf[m_txNum++] = 0x00;
		m_txBuf[m_txNum++] = 0x00;
		m_txBuf[m_txNum++] = 0x00;

		m_txBuf[m_txNum++] = 0x68;

		// The control byte is 0x80, or 0xA0 when isReq; every caller here passes false.
		m_txBuf[m_txNum++] = (byte) ((isReq ? 0x20 : 0x00) | 0x80);

		m_txBuf[m_txNum++] = (byte) afn;
		m_txBuf[m_txNum++] = (byte) seq;
		// The uri is copied up to its first zero byte. It must encode to 40 bytes or fewer,
		// because later bytes would land in the payload area.
		for (int i = 0; i < 40; i++) {
			m_txBuf[m_txNum + i] = 0;
		}
		for (int i = 0; i < uri.length; i++) {
			if(uri[i]!=0x00){
				m_txBuf[m_txNum + i] = (byte) uri[i];
			}else{
				break;
			}
		}
		// The header is always 49 bytes, the same offset Do_Work assumes for received frames.
		m_txNum += 40;
	}

	void AckNo(String uri) {
		MakeHead(false, 0x00, 0x60, uri.getBytes());
		// Acknowledgement with function code 0: status byte 0 here and 1 in AckYes, then the
		// trailer.
		m_txBuf[m_txNum++] = 0x00;
		m_txBuf[m_txNum++] = 0x00;
		m_txBuf[m_txNum++] = 0x16;

		MakeEnd();
		SendInfo(m_txBuf, m_txNum);
	}

	void AckYes(String uri) {
		MakeHead(false, 0x00, 0x60, uri.getBytes());

		m_txBuf[m_txNum++] = 0x01;
		m_txBuf[m_txNum++] = 0x00;
		m_txBuf[m_txNum++] = 0x16;

		MakeEnd();
		SendInfo(m_txBuf, m_txNum);
	}

	private void SendInfo(byte[] mTxBuf, int mTxNum) {
		try {
			GlobalUtil.Log(null, "开始发送请求：" + GlobalUtil.getCalendarByMonth(0, "yyyy-MM-dd HH:mm:ss"));
			// Writes only the first mTxNum bytes. An IOException is printed and dropped, so
			// callers get no sign of failure.
			client.getOutputStream().write(mTxBuf, 0, mTxNum);
			GlobalUtil.Log(null, "请求发送完成：" + GlobalUtil.getCalendarByMonth(0, "yyyy-MM-dd HH:mm:ss"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void MakeEnd() {
		// The length excludes the six bytes before the control byte and the 2-byte trailer, so a
		// 52-byte frame carries 44. The value goes low byte first into bytes 1-2 and again into
		// 3-4.
		int nLen = m_txNum - 8;
		byte[] buf = longToBytes(nLen, 2);
		m_txBuf[1] = m_txBuf[3] = buf[0];
		m_txBuf[2] = m_txBuf[4] = buf[1];

		// 计算累加和
		byte cs = 0;
		// Checksum is the byte sum, wrapping modulo 256, from the control byte up to the byte
		// before the slot. It overwrites the trailer's zero placeholder, so m_txNum must already
		// include the 0x16.
		for (int i = 6; i < (m_txNum - 2); i++) {
			cs += (byte) (m_txBuf[i]);
		}
		m_txBuf[m_txNum - 2] = cs;
	}

	private byte[] MakeEnd(byte[] _tem, int _index) {
		// Same computation as MakeEnd for a frame held outside m_txBuf, used for send_03H chunks;
		// returns the array it was given.
		int nLen = _index - 8;
		byte[] buf = longToBytes(nLen, 2);
		_tem[1] = _tem[3] = buf[0];
		_tem[2] = _tem[4] = buf[1];

		// 计算累加和
		byte cs = 0;
		for (int i = 6; i < (_index - 2); i++) {
			cs += (byte) (_tem[i]);
		}
		_tem[_index - 2] = cs;
		return _tem;
	}

	/**
	 * long转字节数组
	 * 
	 * @param l
	 * @param len
	 *            长度
	 * @return
	 */
	byte[] longToBytes(long l, int len) {
		// Least significant byte first, so 300 with len 2 gives 44, 1; anything above len bytes is
		// dropped.
		byte[] tmpbyte = new byte[len];
		for (int i = 0; i < len; i++) {
			tmpbyte[i] = (byte) (l % 256);
			l = (l - (l % 256)) / 256;
		}
		return tmpbyte;
	}

	int bytesToInt(byte[] bytes, int len, int start) {
		int l = 0;
		int dwPower = 1;

		// Reads len bytes from start, low byte first, each as unsigned, so 44, 1 gives 300.
		for (int i = start; i < start + len; i++) {
			l += toInt(bytes[i]) * dwPower;
			dwPower = dwPower * 256;
		}
		return l;
	}

	int toInt(byte in) {
		int i = in;
		// Maps a signed byte into 0..255; for example, -1 becomes 255.
		if (i < 0) {
			i += 256;
		}
		return i;
	}
}
