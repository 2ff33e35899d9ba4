/*
 * Builds a fixed two-level navigation tree and can save it to a cache file and read it back.
 * getNavigationList creates four top-level entries with pid -1, each holding child entries whose
 * pid is set to a parent id. ObjectToXML writes such a list through XStream as GBK-encoded XML at
 * fpath. XMLToObject reads the same fpath line by line, matching whole trimmed tag lines instead
 * of using XStream. It expects each element on its own line, which is XStream's default indented
 * layout.
 */
package cn.nornemex.msa.db;

import cn.nornemex.msa.R;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.GlobalUtil;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 顶部主导航列表。用于存放主导航的标题、图标、二级导航、连接地址等基本参数。
 */
public class NavigationList {
	/**
	 * 顶部主导航缓存文件绝对路径
	 */
	public String fpath = BaseActivity.CachePath + "/NavigationList.xml";

	private boolean m_isDebug = BaseActivity.twoLevel;

	/**
	 * 构造主导航站点数据集合
	 * 
	 * @return 主导航数据集合
	 */
	public List<NavigationListItem> getNavigationList() {
		// 站点数据集合
		List<NavigationListItem> nlis = new ArrayList<NavigationListItem>();

		// nli holds the top-level entry being assembled and cnli each child in turn; both
		// variables are reused for every section below.
		NavigationListItem nli;
		NavigationListItem cnli;

		// ====================== 移动执法（1,-1） ======================
		nli = new NavigationListItem(1, -1, "移动执法", R.drawable.zfqz420, true, "");

		// 二级导航

		List<NavigationListItem> nliChilds = new ArrayList<NavigationListItem>();

		// Child ids here are the parent id times 1000 plus a running index, with pid set to the
		// parent, so 1001 and 1002 sit under entry 1.
		cnli = new NavigationListItem(1001, 1, "执法取证", R.drawable.d20_106, true,
				"http://www.harbor.example/cjris/aqxx/sgxq/");
		nliChilds.add(cnli);

		cnli = new NavigationListItem(1002, 1, "评价系统", R.drawable.d40_106, true,
				"http://www.harbor.example/cjris/aqxx/aqxs/");
		nliChilds.add(cnli);

		// Setting a non-null items list is what marks an entry as a parent; XMLToObject uses the
		// same test to tell parents from children.
		nli.setItems(nliChilds);

		nlis.add(nli);

		// ====================== 信息查询（2,-1） ======================
		nli = new NavigationListItem(2, -1, "信息查询", R.drawable.b30_106, true, "");

		// 二级导航

		nliChilds = new ArrayList<NavigationListItem>();

		cnli = new NavigationListItem(2001, 2, "船员查询", R.drawable.s1, true,
				"http://www.harbor.example/cms/cjris/syxw/index.html");
		nliChilds.add(cnli);

		cnli = new NavigationListItem(2002, 2, "船舶查询", R.drawable.s2, true,
				"http://www.harbor.example/cms/selectResultCustomForm.do?customFormId=7");
		nliChilds.add(cnli);

		cnli = new NavigationListItem(2003, 2, "公司查询", R.drawable.s3, true,
				"http://www.harbor.example/cms/selectResultCustomForm.do?customFormId=9");
		nliChilds.add(cnli);

		cnli = new NavigationListItem(2004, 2, "危险品", R.drawable.b30_106, true,
				"http://www.harbor.example/cjris/fzpd/flfg/flxl/fg/");
		nliChilds.add(cnli);

		cnli = new NavigationListItem(2005, 2, "助航信息", R.drawable.a50_106,
				true,
				"http://www.harbor.example/cms/selectResultCustomForm.do?customFormId=10");
		nliChilds.add(cnli);

		nli.setItems(nliChilds);

		nlis.add(nli);
		// ====================== 安全监管（3,-1） ======================
		nli = new NavigationListItem(3, -1, "安全监管", R.drawable.b30_106, true, "");

		// 二级导航

		nliChilds = new ArrayList<NavigationListItem>();

		cnli = new NavigationListItem(3001, 3, "船位监控", R.drawable.d10_106,
				true, "http://www.harbor.example/cjris/aqxx/aqyj/");
		nliChilds.add(cnli);

		// This child has an empty url, like the top-level entries.
		cnli = new NavigationListItem(3002, 3, "船舶导航", R.drawable.ship_ico,
				true, "");
		nliChilds.add(cnli);

		cnli = new NavigationListItem(3003, 3, "航行通警告", R.drawable.h011, true,
				"http://www.harbor.example/cjris/fzpd/alfx/");
		nliChilds.add(cnli);

		cnli = new NavigationListItem(3004, 3, "安全预警", R.drawable.a009, true,
				"http://www.harbor.example/cms/cjris/ztbzl/index.html");
		nliChilds.add(cnli);

		cnli = new NavigationListItem(3005, 3, "值班信息", R.drawable.z010, true,
				"http://www.harbor.example/cms/cjris/ztbzl/index.html");
		nliChilds.add(cnli);

		cnli = new NavigationListItem(3006, 3, "视频监控", R.drawable.zfqz420,
				true, "http://www.harbor.example/cjris/aqxx/aqxscc/");
		nliChilds.add(cnli);

		nli.setItems(nliChilds);

		nlis.add(nli);

		// ====================== 移动办公（4,-1） ======================
		nli = new NavigationListItem(4, -1, "移动办公", R.drawable.b30_106, true, "");

		// 二级导航

		nliChilds = new ArrayList<NavigationListItem>();

		cnli = new NavigationListItem(4001, 1, "新闻动态", R.drawable.c10_106,
				true, "http://intranet.harbor.example:8088/login.jsp");
		nliChilds.add(cnli);

		cnli = new NavigationListItem(4002, 2, "领导动态", R.drawable.s4, true,
				"http://intranet.harbor.example:8088/login.jsp");
		nliChilds.add(cnli);

		cnli = new NavigationListItem(4003, 4, "传真通知", R.drawable.c20_106g,
				true, "http://203.0.113.10:8288/login.jsp");
		nliChilds.add(cnli);

		cnli = new NavigationListItem(4004, 4, "OA工作流", R.drawable.oa007,
				true, "http://203.0.113.11:8080/hcdzsb/login.jsp");
		nliChilds.add(cnli);

		cnli = new NavigationListItem(4005, 4, "法律法规", R.drawable.f006, true,
				"http://203.0.113.11:8080/hcdzsb/login.jsp");
		nliChilds.add(cnli);

		cnli = new NavigationListItem(4005, 4, "通讯录", R.drawable.c50_106, true,
				"http://203.0.113.12:800/login_terminal.aspx?shipid=413801102");
		nliChilds.add(cnli);

		nli.setItems(nliChilds);

		nlis.add(nli);

		// Entries appear in the returned list in the order of the add calls above.
		return nlis;
	}

	/**
	 * 将顶部导航数据列表转换为XML格式文件
	 * 
	 * @param nlis
	 *            顶部导航数据集合
	 */
	public void ObjectToXML(List<NavigationListItem> nlis) {

		XStream xstream = new XStream();

		// The alias makes every entry element read <NavigationListItem> instead of the full class
		// name, which is the literal tag XMLToObject matches.
		xstream.alias("NavigationListItem", NavigationListItem.class);
		try {
			FileOutputStream fos = new FileOutputStream(new File(fpath));
			// GBK here must match the charset XMLToObject reads with, or non-ASCII titles will not
			// round-trip.
			OutputStreamWriter osr = new OutputStreamWriter(fos,
					Charset.forName("GBK"));

			// XStream writes the list under a <list> root, the tag XMLToObject waits for before it
			// creates its result list.
			xstream.toXML(nlis, osr);

			fos.close();
			osr.close();
			GlobalUtil.Log("-----文件生成完毕！-----", fpath);
		} catch (FileNotFoundException e) {
			// I/O errors are printed and swallowed, so the caller gets no signal and the file may
			// be absent or only partly written.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将XML文件内的顶部导航数据转换为对象，返回集合
	 * 
	 * @return 顶部导航数据集合
	 */
	@SuppressWarnings("unused")
	private List<NavigationListItem> XMLToObject() {

		// Stays null, and is returned as null, when the file is missing or no <list> line is ever
		// read.
		List<NavigationListItem> nlis = null;

		// nli 为当前一级导航，cnli 为其下正在解析的二级导航
		NavigationListItem nli = null;
		NavigationListItem cnli = null;

		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					new FileInputStream(fpath), "GBK"));

			String line = br.readLine();// 一次读入一行，直到读入null为文件结束

			while (line != null) {
				// Trimming removes XStream's indentation so the whole-line equals checks below can
				// match.
				line = line.trim();
				if ("<list>".equals(line)) {
					nlis = new ArrayList<NavigationListItem>();
				} else if ("<NavigationListItem>".equals(line)) {
					// An opening tag counts as a child only after the current parent has seen
					// <items>. In the sequence <NavigationListItem>, <items>,
					// <NavigationListItem>, the first creates nli, <items> gives it a list, and
					// the second creates cnli.
					if (nli != null && nli.getItems() != null) {
						cnli = new NavigationListItem();
					} else {
						nli = new NavigationListItem();
					}
				} else if (nli != null && line.contains("<title>")) {
					if (cnli != null) {
						cnli.setTitle(line.replace("<title>", "").replace(
								"</title>", ""));
					} else {
						nli.setTitle(line.replace("<title>", "").replace(
								"</title>", ""));
					}
				} else if (nli != null && line.contains("<isEnabled>")) {
					if (cnli != null) {
						cnli.setEnabled(Boolean.parseBoolean(line.replace("<isEnabled>", "")
								.replace("</isEnabled>", "")));
					} else {
						nli.setEnabled(Boolean.parseBoolean(line.replace("<isEnabled>", "")
								.replace("</isEnabled>", "")));
					}
				} else if (nli != null && line.contains("<pid>")) {
					if (cnli != null) {
						cnli.setPid(Integer.parseInt(line.replace("<pid>", "")
								.replace("</pid>", "")));
					} else {
						nli.setPid(Integer.parseInt(line.replace("<pid>", "")
								.replace("</pid>", "")));
					}
				} else if (nli != null && line.contains("<img>")) {
					if (cnli != null) {
						cnli.setImg(Integer.parseInt(line.replace("<img>", "")
								.replace("</img>", "")));
					} else {
						nli.setImg(Integer.parseInt(line.replace("<img>", "")
								.replace("</img>", "")));
					}
				} else if (nli != null && line.contains("<id>")) {
					if (cnli != null) {
						cnli.setId(Integer.parseInt(line.replace("<id>", "")
								.replace("</id>", "")));
					} else {
						nli.setId(Integer.parseInt(line.replace("<id>", "")
								.replace("</id>", "")));
					}
				} else if (nli != null && line.contains("<url>")) {
					if (cnli != null) {
						cnli.setUrl(line.replace("<url>", "").replace("</url>",
								""));
					} else {
						nli.setUrl(line.replace("<url>", "").replace("</url>",
								""));
					}
				} else if ("</NavigationListItem>".equals(line)) {
					// cnli is not cleared after each child is added; the next child's opening tag
					// replaces it. The parent's own closing tag reaches the else branch only
					// because </items> has already nulled cnli.
					if (cnli != null && nli.getItems() != null) {
						nli.getItems().add(cnli);
					} else {
						// A parent without an <items> element keeps items null, so its closing tag
						// lands here directly.
						nlis.add(nli);
						nli = null;
					}
				} else if (nli != null && "<items>".equals(line)) {
					nli.setItems(new ArrayList<NavigationListItem>());
				} else if (nli != null && "</items>".equals(line)) {
					cnli = null;
				}
				line = br.readLine();// 读入下一行
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return nlis;
	}
}
