/*
 * Shows one law's details, fetched by the "id" intent extra over a SocketClientNew connection. A
 * metadata query runs first; its reply fills the header text views and gives the body length,
 * which is split into 20000-character chunks fetched one per second on a background thread.
 * Replies reach socketReceiveData, which posts messages to handler; tmpFlag tells header replies
 * from chunk replies. sendList holds the pending queries and is shared by the UI thread, the chunk
 * thread and the socket callbacks. The page renders once it is empty.
 */
package cn.nornemex.msa;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nornemex.msa.db.LawPO;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.CallBack_Event;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.SocketClient;
import cn.nornemex.msa.util.SocketClientNew;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

/**
 * 展现法规内容
 * 
 */

public class LawInfoDetailActivity extends BaseActivity implements CallBack_Event
{
	private LinearLayout layoutHome;
	private ImageView imgHome;
	private TextView tvTitle;
	private LinearLayout layoutBack;
	private ImageView imgBack;

	private ProgressDialog mpDialog;
	// 建立通用的历史信息栏
	protected View historyBottomMenuView = null;
	protected int historyBottomMenuId = 0;
	private RelativeLayout layout_bottommenu;

	private TextView tvlawname;
	private TextView tvlawbtype;
	private TextView tvlaworg;
	private TextView tvpubno;
	private TextView tvpubtime;
	private TextView tveffective;
	private TextView tvlawabolish;

	private WebView wvlaw;
	private TextView rsView;
	private View loadMoreView;

	// 传过来的ID值
	private String id;

	/**
	 * Column names sent with the header query; they match the aliases selected in initSql,
	 * including conlen for the body length.
	 */
	private String columns = "name,type,pub,pubno,pubtime,effective,abolish,conlen";
	// 用来发送查询到的ID明细参数
	private List<HashMap<String, Object>> sendList = new ArrayList<HashMap<String, Object>>();

	/**
	 * Chunk text appended in the order the replies arrive, then loaded into the WebView as one
	 * HTML string.
	 */
	private String strBody = "";

	@Override
	protected void onDestroy()
	{
		// Stops the socket client if it was created; onStop does the same, so a stopped activity
		// holds no open connection.
		if (scn != null)
		{
			scn.stop();
		}

		super.onDestroy();
	}

	@Override
	protected void onStop()
	{
		if (scn != null)
		{
			scn.stop();
		}

		super.onStop();
	}

	@Override
	protected void onRestart()
	{
		// onStop stopped the previous client, so returning to the activity needs a new client
		// running on its own thread.
		scn = new SocketClientNew(this);
		Thread clientThread = new Thread(scn);
		clientThread.start();

		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The tag "D" is what the "D,L" check below matches to hide the bottom menu.
		super.activityTag = "D";
		super.actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawinfodetail);
		// 建立socket通讯
		scn = new SocketClientNew(this);
		Thread clientThread = new Thread(scn);
		clientThread.start();

		setProgressDialogVisibility(true);

		// 历史信息控制逻辑
		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		// activityTag is always "D" here, so whenever the layout exists it is hidden.
		if (layout_bottommenu != null && "D,L".contains(activityTag))
		{
			layout_bottommenu.setVisibility(View.GONE);
		}

		// 获取前面的ID值
		id = getIntent().getStringExtra("id");

		// 初始化相关控件
		initControl();
		// 导入发送值
		Message msg = handler.obtainMessage();
		msg.what = 1004;
		handler.sendMessageDelayed(msg, 2000);
	}

	/**
	 * 初始化控件
	 */
	private void initControl()
	{
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(homeOnClickListener);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("法律法规");
		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		layoutBack.setOnClickListener(backOnClickListener);

		tvlawname = (TextView) findViewById(R.id.tvlawname);
		tvlawbtype = (TextView) findViewById(R.id.tvlawbtype);
		tvlaworg = (TextView) findViewById(R.id.tvlaworg);
		tvpubno = (TextView) findViewById(R.id.tvpubno);
		tvpubtime = (TextView) findViewById(R.id.tvpubtime);
		tveffective = (TextView) findViewById(R.id.tveffective);
		tvlawabolish = (TextView) findViewById(R.id.tvlawabolish);

		wvlaw = (WebView) findViewById(R.id.wvlaw);
		// 1 is WebSettings.LOAD_CACHE_ELSE_NETWORK, so cached content is used when present.
		wvlaw.getSettings().setCacheMode(1);
	}

	/**
	 * 发送第一条访问的请求
	 */
	private void initListDate()
	{
		String sql = initSql();
		// When connected the query goes out at once; otherwise it is queued with an empty uuid so
		// that message 103 can send it later and record the real uuid.
		if (scn.isConnected)
		{
			try
			{
				scn.send_10H(1, columns, sql);
				HashMap<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("sql", sql);
				sendList.add(dataMap);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			String uuid = "";
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("uuid", uuid);
			dataMap.put("sql", sql);
			sendList.add(dataMap);
		}
	}

	/**
	 * 初始化相关的Sql语句
	 * 
	 * @return
	 */
	private String initSql()
	{
		// datalength(content) returns the body length as conlen, which the handler uses to work
		// out how many chunk queries to make.
		String sql = "  select name,type,pub,pubno,pubtime,effective,abolish,datalength(content) as conlen  \n"
				+ "  from dbo.Law where id ='" + escapeSql(id) + "'";
		return sql;
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private String escapeSql(String value)
	{
		// Doubles each single quote so the value stays inside its quoted literal, e.g. O'Brien
		// becomes O''Brien; String.valueOf turns a null id into the text "null".
		return String.valueOf(value).replace("'", "''");
	}

	@Override
	public void socketError(int status, int viewid, SocketClient sc)
	{
	}

	@Override
	public void socketError(int status)
	{
		// Socket status codes become handler message codes directly: 101 and 102 hide the progress
		// dialog, 103 resends the first pending query.
		handler.sendEmptyMessage(status);
	}

	@Override
	public void socketReceiveData(int stauts, int groupid, String cameraid)
	{
		super.socketReceiveData(stauts, groupid, cameraid);
		// Status 0 is turned into message 3, which shows the no-data text in the WebView and
		// closes the dialog.
		if (stauts == 0)
		{
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * 显示出来进度对话框
	 * 
	 * @param isVisible
	 *            true 显示 ; false 不显示
	 */
	private void setProgressDialogVisibility(boolean isVisible)
	{
		try
		{
			if (isVisible)
			{
				if (mpDialog == null)
				{
					mpDialog = new ProgressDialog(this);
					mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mpDialog.setTitle("提示");
					mpDialog.setMessage("正在加载数据。。。");
					mpDialog.setIndeterminate(false);
					// 设置是否可以通过点击Back键取消
					mpDialog.setCancelable(true);
				}

				if (!mpDialog.isShowing())
				{
					mpDialog.show();
				}
			}
			else
			{
				if (mpDialog != null && mpDialog.isShowing())
				{
					mpDialog.cancel();
				}
			}
		}
		catch (Exception err)
		{
		}
	}

	/**
	 * 没有查询到数据的提示信息
	 */
	private void noDataMsg()
	{
		wvlaw.getSettings().setDefaultTextEncodingName("utf-8");
		wvlaw.loadDataWithBaseURL(null, "没有搜索到相关数据!", "text/html", "utf-8", null);
	}

	/**
	 * Chunk size in characters for each substring query; tmpFlag becomes true once chunk fetching
	 * starts, so later replies are read as body text.
	 */
	private int tmpLength = 20000;
	private boolean tmpFlag = false;
	Handler handler = new Handler()
	{
		// Kept as a field so the Runnable started below can read the chunk count.
		private int countlen;

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1:
				// Works only while the header query is pending; sendList is cleared below before
				// chunk queries are added.
				if (sendList.size() > 0)
				{
					// 解析XML协议
					LawPO law = XMLToObject((String) msg.obj);
					tvlawname.setText(law.getName());
					tvlawbtype.setText(law.getType());
					tvlaworg.setText(law.getPub());
					tvpubno.setText(law.getPubNO());
					tvpubtime.setText(law.getPubTime());
					tveffective.setText(law.getEffective());
					tvlawabolish.setText(law.getAbolish());
					// Ceiling division: conlen 45000 gives 45000 / 20000 = 2 with remainder 5000,
					// so countlen becomes 3. A conlen of 0 gives no chunk queries, so no 1005
					// message ever arrives and the page is not rendered.
					countlen = (int) law.getConlen() / tmpLength;
					if (law.getConlen() % tmpLength != 0)
					{
						countlen = countlen + 1;
					}
					sendList.clear();
					// getContent paces the chunk queries a second apart, so it runs off the UI
					// thread.
					new Thread(new Runnable() {
						public void run() {
							getContent(countlen);
						}
					}).start();
				}
				break;
			case 101:
				setProgressDialogVisibility(false);
				break;
			case 102:
				setProgressDialogVisibility(false);
				break;
			case 103:
				if (sendList.size() > 0 && scn.isConnected)
				{
					// Only the first pending entry is resent; its uuid is replaced with the new
					// one so the reply can be matched in socketReceiveData.
					HashMap<String, Object> dataMap = (HashMap<String, Object>) sendList.get(0);
					String sql = (String) dataMap.get("sql");
					String uuid;
					try
					{
						uuid = scn.send_10H(1, columns, sql);
						dataMap.put("uuid", uuid);
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
				}
				break;
			case 1004:
				initListDate();
				break;
			case 1005:
				// socketReceiveData removes the matching entry before posting 1005, so an empty
				// sendList means this is the last outstanding chunk and the whole body can be
				// rendered.
				if (sendList.size() > 0)
				{
					strBody = strBody + XMLToString((String) msg.obj);
				}
				else
				{
					setProgressDialogVisibility(false);
					strBody = strBody + XMLToString((String) msg.obj);
					wvlaw.getSettings().setDefaultTextEncodingName("utf-8");
					wvlaw.loadDataWithBaseURL(null, strBody, "text/html", "utf-8", null);
				}
				break;
			case 3:
				noDataMsg();
				setProgressDialogVisibility(false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 法规正文内容
	 * 
	 * @param length
	 */
	private synchronized void getContent(int length)
	{
		// Set before any chunk query is sent, so that every reply from here on is handled as body
		// text rather than header data.
		tmpFlag = true;
		String uuid = "";
		for (int i = 0; i < length; i++)
		{
			try
			{
				// Chunk i starts at tmpLength * i: with three chunks the offsets are 0, 20000 and
				// 40000, each 20000 long.
				String sql = "select substring(content," + tmpLength * i + "," + tmpLength
						+ ") as cbody from dbo.law where id ='" + escapeSql(id) + "'";
				if (scn.isConnected)
				{
					uuid = scn.send_10H(1, "cbody", sql);
					HashMap<String, Object> dataMap = new HashMap<String, Object>();
					dataMap.put("sql", sql);
					dataMap.put("uuid", uuid);
					dataMap.put("flag", false);
					sendList.add(dataMap);
				}
				else
				{
					HashMap<String, Object> dataMap = new HashMap<String, Object>();
					dataMap.put("uuid", uuid);
					dataMap.put("sql", sql);
					dataMap.put("flag", false);
					sendList.add(dataMap);
				}
				// Paces the queries one second apart; any exception, including an interrupt, ends
				// the loop, and the remaining chunks are never requested.
				Thread.sleep(1000);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				break;
			}
		}
	}

	@Override
	public synchronized void socketReceiveData(String uuid, String tname, int sequence, String contents)
	{
		try
		{
			// A reply whose uuid matches no entry is still passed on as chunk text, and it leaves
			// sendList unchanged.
			if (tmpFlag)
			{
				int tmpInt = -1;
				for (int i = 0; i < sendList.size(); i++)
				{
					if (uuid.equals(sendList.get(i).get("uuid")))
					{
						tmpInt = i;
						break;
					}
				}
				if (tmpInt != -1)
				{
					sendList.remove(tmpInt);
				}
				Message msg = handler.obtainMessage();
				msg.what = 1005;
				msg.obj = contents;
				handler.sendMessage(msg);
			}
			else
			{
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = contents;
				handler.sendMessage(msg);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * XML协议解析成 对象
	 * 
	 * @param contents
	 * @return
	 */
	private LawPO XMLToObject(String contents)
	{
		LawPO lawPo = new LawPO();
		// Fields missing from the reply stay unset on the returned LawPO; if there are several
		// RECORD elements, later ones overwrite earlier values.
		if (contents.length() > 0)
		{
			Matcher matcher = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>", contents);
			while (matcher.find())
			{
				MatchResult mr = matcher.toMatchResult();
				String body = mr.group(0);

				Matcher name = GlobalUtil.GetMidValue("<name>", "</name>", body);
				if (name.find())
				{
					lawPo.setName(name.toMatchResult().group(0));
				}
				Matcher type = GlobalUtil.GetMidValue("<type>", "</type>", body);
				if (type.find())
				{
					lawPo.setType(type.toMatchResult().group(0));
				}
				Matcher pub = GlobalUtil.GetMidValue("<pub>", "</pub>", body);
				if (pub.find())
				{
					lawPo.setPub(pub.toMatchResult().group(0));
				}
				Matcher pubno = GlobalUtil.GetMidValue("<pubno>", "</pubno>", body);
				if (pubno.find())
				{
					lawPo.setPubNO(pubno.toMatchResult().group(0));
				}
				Matcher pubtime = GlobalUtil.GetMidValue("<pubtime>", "</pubtime>", body);
				if (pubtime.find())
				{
					lawPo.setPubTime(pubtime.toMatchResult().group(0));
				}
				Matcher effective = GlobalUtil.GetMidValue("<effective>", "</effective>", body);
				if (effective.find())
				{
					lawPo.setEffective(effective.toMatchResult().group(0));
				}
				Matcher abolish = GlobalUtil.GetMidValue("<abolish>", "</abolish>", body);
				if (abolish.find())
				{
					lawPo.setAbolish(abolish.toMatchResult().group(0));
				}
				Matcher conlen = GlobalUtil.GetMidValue("<conlen>", "</conlen>", body);
				if (conlen.find())
				{
					// conlen is parsed as a Float, and a non-numeric value throws
					// NumberFormatException.
					lawPo.setConlen(Float.valueOf(conlen.toMatchResult().group(0)));
				}
			}
		}
		return lawPo;
	}

	// 根据得到的XML字符串解析成对应的字符串
	private String XMLToString(String contents)
	{
		String str = "";
		if (contents.length() > 0)
		{
			Matcher matcher = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>", contents);
			while (matcher.find())
			{
				MatchResult mr = matcher.toMatchResult();
				String body = mr.group(0);

				Matcher cbody = GlobalUtil.GetMidValue("<cbody>", "</cbody>", body);
				if (cbody.find())
				{
					// Only the last RECORD's cbody is kept; an empty reply yields "", which adds
					// nothing to strBody.
					str = cbody.toMatchResult().group(0);
				}
			}
		}
		return str;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning false means no options menu is shown for this screen.
		return false;
	}
}
