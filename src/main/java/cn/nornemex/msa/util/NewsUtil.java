/*
 * Fetches news lists, OA lists, OA flow charts and next handlers over HTTP GET, and downloads news
 * attachments to external storage. Every connection comes from open, which sets 15-second
 * timeouts, and string query values are UTF-8 encoded. Text calls go through getText, which
 * decodes the body. List calls pass that text to getRecords, which splits it into one map per
 * record using the key array for that list. A failure or a non-200 answer becomes an empty string,
 * so lists come back empty rather than throwing.
 */
package cn.nornemex.msa.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

/**
 * 新闻与OA的网页接口：向 BaseActivity.newsHost / BaseActivity.OAHost 发 HTTP GET。
 * 应答为 GB2312 文本；列表逐条写作 &lt;RECORD&gt;&lt;字段&gt;值&lt;/字段&gt;…&lt;/RECORD&gt;，
 * 与 10H 查询应答同一写法，缺少的字段不放入结果。连接失败时列表为空、文本为 ""。
 */
public class NewsUtil {

	/**
	 * Field names looked up in each record. A name absent from a record simply leaves its key out
	 * of the map.
	 */
	private static final String[] newsKeys = { "title", "newstype", "web", "org" };
	private static final String[] oaKeys = { "PROC_INS_ID", "ACT_INS_ID",
			"PROC_DEF_ID", "ACT_DEF_ID", "ASSIGN_ID", "ASSIGN_DATE", "OPER_NO",
			"PROC_DEF_NAME", "EMP_MOBILE", "EMP_REAL_NAME" };
	private static final String[] oaUserKeys = { "title", "num" };

	/**
	 * 新闻列表。typeOrId 为类别名（如 "政务公告"）或类别编号（如 "81"），取第 page 页，每页 size 条。
	 * web 为正文网址（newsHost 加上应答给出的相对地址），isread 一律为 false（未读）。
	 */
	public static List<HashMap<String, Object>> getUrlData(String typeOrId,
			int size, int page) {
		List<HashMap<String, Object>> list = getRecords(BaseActivity.newsHost
				+ "NewsList.aspx?type=" + encode(typeOrId) + "&size=" + size
				+ "&page=" + page, newsKeys);
		for (HashMap<String, Object> map : list) {
			map.put("web", BaseActivity.newsHost + map.get("web"));
			// Each record starts unread. The Boolean is stored as an Object beside the string
			// fields.
			map.put("isread", false);
		}
		return list;
	}

	/**
	 * OA公文列表。type 为 1 取待办公文，为 0 取已办公文。
	 */
	public static List<HashMap<String, Object>> getOAList(String user,
			int type, int size, int page) {
		// type, size and page are ints and go into the query as they are; only user is encoded.
		return getRecords(BaseActivity.OAHost + "OAList.aspx?user="
				+ encode(user) + "&type=" + type + "&size=" + size + "&page="
				+ page, oaKeys);
	}

	/**
	 * 一个流程实例的流程图（HTML）。
	 */
	public static String getOAFlowChartText(String mobile, String procInsId) {
		return getText(BaseActivity.OAHost + "OAFlowChart.aspx?mobile="
				+ encode(mobile) + "&procInsId=" + encode(procInsId));
	}

	/**
	 * 下一步可选的办理人，每人为 {title: 姓名, num: 编号}。nextActId 为空时由服务器取当前环节的下一环节。
	 */
	public static List<HashMap<String, Object>> getOAUserList(String mobile,
			String nextActId, String procInsId, String actInsId,
			String procDefId, String actDefId, String assignId) {
		return getRecords(BaseActivity.OAHost + "OAUserList.aspx?mobile="
				+ encode(mobile) + "&nextActId=" + encode(nextActId)
				+ "&procInsId=" + encode(procInsId) + "&actInsId="
				+ encode(actInsId) + "&procDefId=" + encode(procDefId)
				+ "&actDefId=" + encode(actDefId) + "&assignId="
				+ encode(assignId), oaUserKeys);
	}

	/**
	 * 下载新闻附件到 SD 卡的 msa/news/ 目录，返回保存的文件路径；失败返回 ""。
	 */
	public static String downNewsAttach(String name, String url) {
		// The path is fixed before the try so that the catch can delete a partly written file.
		File file = new File(Environment.getExternalStorageDirectory(),
				"msa/news/" + name);
		try {
			// The result of mkdirs is not checked, so a failure to create the folder shows up when
			// FileOutputStream opens the file.
			file.getParentFile().mkdirs();
			HttpURLConnection conn = open(url);
			try {
				// A non-200 answer returns "" before any file is opened, so nothing is written or
				// deleted.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "";
				}
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					copy(in, out);
				} finally {
					// Both streams close even when copy throws, and the outer finally then
					// disconnects.
					out.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
			return file.getPath();
		} catch (Exception e) {
			GlobalUtil.Log("-------下载新闻附件 error-----", e.getMessage());
			// Removes whatever was written before the failure. Deleting a file that was never
			// created just returns false.
			file.delete();
			return "";
		}
	}

	/**
	 * Each RECORD block becomes one map, in response order. A block holding none of the keys still
	 * adds an empty map.
	 */
	private static List<HashMap<String, Object>> getRecords(String url,
			String[] keys) {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// An empty answer from getText gives no matches and so an empty list.
		Matcher m = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>", getText(url));
		while (m.find()) {
			String value = m.group(0);
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (String key : keys) {
				// Only the first occurrence of each field in a record is taken.
				Matcher km = GlobalUtil.GetMidValue("<" + key + ">", "</" + key
						+ ">", value);
				if (km.find()) {
					map.put(key, km.group(0));
				}
			}
			list.add(map);
		}
		return list;
	}

	private static String getText(String url) {
		try {
			HttpURLConnection conn = open(url);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "";
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				InputStream in = conn.getInputStream();
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				// The whole body is buffered before decoding, so a multi-byte GB2312 character is
				// never split between read chunks.
				return new String(out.toByteArray(), "GB2312");
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			// The failing URL is logged with the exception message; callers see only "".
			GlobalUtil.Log("-------" + url + " error-----", e.getMessage());
			return "";
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting and reading each wait at most 15 s. A stalled server therefore ends in an
		// exception, which the callers turn into "".
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		return conn;
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		// Copies in 4096-byte chunks until read returns -1. Nothing is closed here; the callers
		// close both streams.
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}

	private static String encode(String value) {
		try {
			// null is sent as an empty parameter, so a null nextActId gives "nextActId=" in the
			// query.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
