/*
 * Loads and shows a single notification whose id and type arrive as intent extras. onCreate starts
 * a SocketClientNew on its own thread, shows a spinner and posts message 1004 after
 * SendThreadSleep, which makes initDetailDate build a type-specific SQL query. The query is sent
 * at once when the socket is connected, or only queued otherwise, and is recorded in sendList in
 * both cases. The reply arrives in socketReceiveData, which prefixes src and href attributes with
 * a host and posts message 1. The handler then parses the RECORD XML into a MeetingInfoPO and
 * renders it as HTML in the WebView. The socket is stopped in onStop and onDestroy and recreated
 * in onRestart.
 */
package cn.nornemex.msa;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nornemex.msa.db.MeetingInfoPO;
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

public class NotificationInfoDetailActivity extends BaseActivity implements

CallBack_Event {

	private TextView tvTitle;

	private LinearLayout layoutBack;

	private LinearLayout layoutHome;

	private ImageView imgHome;

	private RelativeLayout layout_bottommenu;

	private ProgressDialog mpDialog;

	private String id;

	protected View historyBottomMenuView = null;

	private String notificationtype;
	protected int historyBottomMenuId = 0;

	private WebView newsWebView;

	/**
	 * Column list that matches the aliases in every query initDetailDate builds and the tags
	 * XMLToObj reads.
	 */
	private String columns="id,name,body";

	/**
	 * Pending queries; a non-empty list is the condition for rendering a reply and for resending
	 * on message 103.
	 */
	private List<HashMap<String, Object>> sendList=new ArrayList<HashMap<String, Object>>();
	
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					if(sendList.size()>0){
						// An empty reply or one without a RECORD leaves po null, so getTopic
						// throws and the catch below shows the no-data page.
						MeetingInfoPO po=XMLToObj((String) msg.obj);
						String body=po.getTopic().replaceAll("&nbsp;", "");
						String name=po.getName();
						String title="<p align='center'><font size=5>"+po.getName()+"</font></p><br>";
						// For this one type, a body that opens with an h1 holding the name is used
						// on its own with its h1/h2 tags rewritten as centered size-5 paragraphs.
						// For example, name "X" with body "<h1>X</h1>t" becomes "<font size=4><p
						// align='center'><font size=5>X</font></p><br>t</font>".
						if("安全预警".equals(notificationtype)){
							if(body.contains("<h1>"+name)){
								body=body.replaceAll("<h1>", "<p align='center'><font size=5>").replaceAll("</h1>", "</font></p><br>").replaceAll("<h2>", "<p align='center'><font size=5>").replaceAll("</h2>", "</font></p><br>");
								title="<font size=4>" + body + "</font>";
							}else{
								title += "<font size=4>" + body + "</font>";
							}
						}else{
							// For the other types the centered name heading is dropped when the
							// body already contains the name, so the title is not shown twice.
							if(body.contains(name)){
								title="<font size=4>" + body + "</font>";
							}else{
								title+="<font size=4>" + body + "</font>";
							}
						}
						newsWebView.getSettings().setDefaultTextEncodingName("utf-8");
						newsWebView.loadDataWithBaseURL(null,title,"text/html", "utf-8",null);
						// Clearing sendList means a second reply to the same query is ignored.
						sendList.clear();
						setProgressDialogVisibility(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendList.clear();
					noDataMsg();
					setProgressDialogVisibility(false);
				}
				break;
			case 3:
				newsWebView.getSettings().setDefaultTextEncodingName("utf-8");
				newsWebView.loadDataWithBaseURL(null,"没有数据", "text/html", "utf-8",null);
				setProgressDialogVisibility(false);
				break;
			case 100:
				setProgressDialogVisibility(false);
				break;
			case 101:
				setProgressDialogVisibility(false);
				break;
			case 102:
				showToast(NotificationInfoDetailActivity.this, "服务器未连接，不能进行消息发送...");
				setProgressDialogVisibility(false);
				break;
			case 103:
			// Resends the first queued query, for example one queued while the socket was
			// disconnected.
			if(sendList.size()>0&&scn.isConnected){
				String sql = (String) sendList.get(0).get("sql");
				try {
					scn.send_10H(1, columns, sql);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}					
			}
			break;
		case 1004:
			// Reached via the delayed message from onCreate, so the socket thread has had
			// SendThreadSleep to connect before the query is built.
			initDetailDate((String) msg.obj);
			break;
			}
		}
	};
	@Override
	protected void onDestroy() {
		if (scn != null) {
			scn.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		if (scn != null) {
			scn.stop();
		}
		super.onStop();
	}

	@Override
	protected void onRestart() {
		// onStop stopped the previous client, so a new one and a new thread are needed when the
		// activity returns.
		scn = new SocketClientNew(NotificationInfoDetailActivity.this);
		Thread thread = new Thread(scn);
		thread.start();
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activityTag="D";
		BaseActivity.actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsbrower);

		scn = new SocketClientNew(NotificationInfoDetailActivity.this);
		Thread thread = new Thread(scn);
		thread.start();

		setProgressDialogVisibility(true);
		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		if(layout_bottommenu!=null&&"D,L".contains(activityTag)){
			layout_bottommenu.setVisibility(View.GONE);
		}
		id = this.getIntent().getStringExtra("id");
		notificationtype=this.getIntent().getStringExtra("notificationtype");
		this.initControl();
		Message msg = handler.obtainMessage();
		msg.what = 1004;
		msg.obj=id;
		handler.sendMessageDelayed(msg,SendThreadSleep);
	}

	private void initControl() {
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(this.homeOnClickListener);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(notificationtype);
		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(backOnClickListener);
		newsWebView = (WebView) findViewById(R.id.newsWebView);
		newsWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}

	@Override
	public void socketError(int status, int viewid, SocketClient sc) {

	}

	@Override
	public void socketError(int status) {
		// The status code is used directly as the handler's message code, which leads to the 100
		// to 103 cases.
		handler.sendEmptyMessage(status);
	}
	

	@Override
	public void socketReceiveData(int stauts, int groupid, String cameraid) {
		super.socketReceiveData(stauts, groupid, cameraid);
		if (stauts == 0) {
			// Status 0 is shown as the plain no-data page through message 3.
			handler.sendEmptyMessage(3);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	private void noDataMsg() {
		newsWebView.getSettings().setDefaultTextEncodingName("utf-8");
		newsWebView.loadDataWithBaseURL(null, "没有搜索到相关数据!", "text/html",
				"utf-8", null);
	}

	private void initDetailDate(String id) {
		String sql = "";
		// Double single quotes so the id cannot leave the string literal
		String quotedId = id == null ? null : id.replace("'", "''");
		// The table and category depend on notificationtype; three types share the WaterLevel
		// query, and any other type leaves sql empty.
		if("其他通知".equals(notificationtype)){
			sql=" select id,title as name,content as body  from dbo.content_edit  where id = '" + quotedId+"' and categoryid= 93 order by intime desc ";
		}else if("友情提示".equals(notificationtype)){
			sql=" select id,title as name,content as body  from dbo.content_edit  where id = '" + quotedId+"' and categoryid= 234 order by intime desc ";
		}else if("安全预警".equals(notificationtype)){
			sql=" select id,title as name, body  from WaterLevel  where id = '" + quotedId+"'";
		}else if("航道通告".equals(notificationtype)){
			sql=" select id,title as name, body  from WaterLevel  where id = '" + quotedId+"'";
		}else if("通航信息".equals(notificationtype)){
			sql=" select id,title as name, body  from WaterLevel  where id = '" + quotedId+"'";
		}
		// When the socket is not connected the query is only queued, with an empty uuid, so
		// message 103 can send it later.
		if (scn.isConnected) {
	        try {
	        	scn.send_10H(1, "id,name,body", sql);
	        	HashMap<String, Object> map = new HashMap<String, Object>();
	            map.put("sql", sql);
	        	sendList.add(map);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}					
		} else {
			String uuid="";
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("uuid", uuid);
            map.put("sql", sql);
        	sendList.add(map);
		}	
	}
	
	@Override
	public void socketReceiveData(String uuid, String tname, int count, String contents) {
		try {
			// Prefixes every src and href attribute with a fixed host, so relative resources in
			// the body load in the WebView, which is given a null base URL.
			if(contents.contains("src=\"")){
				contents = contents.replaceAll("src=\"", "src=\"http://203.0.113.12");
			}
			Message msg = handler.obtainMessage();
			msg.what=1;
			msg.obj=contents.replace("href=\"", "href=\"http://203.0.113.12");
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each RECORD match creates a new object, so only the last record is returned. Each field
	 * takes group(0) of its GetMidValue match, and a missing tag leaves that field unset. Empty
	 * input returns null.
	 */
	private MeetingInfoPO XMLToObj(String contents) {
		MeetingInfoPO po=null;
		if (contents.length() > 0) {
			Matcher m = GlobalUtil.GetMidValue("<RECORD>",
					"</RECORD>", contents);
			while (m.find()) {
				po=new MeetingInfoPO();
				MatchResult mr = m.toMatchResult();
				String value = mr.group(0);
				Matcher id = GlobalUtil.GetMidValue("<id>", "</id>",
						value);
				if (id.find()) {
					po.setId(id.toMatchResult().group(0));
				}
				Matcher name = GlobalUtil.GetMidValue("<name>", "</name>",
						value);
				if (name.find()) {
					po.setName(name.toMatchResult().group(0));
				}
				Matcher body = GlobalUtil.GetMidValue("<body>", "</body>",
						value);
				if (body.find()) {
					po.setTopic(body.toMatchResult().group(0));
				}
			}
			return po;
		}
		return po;
	}

	/**
	 * Creates the dialog on first use and reuses it afterwards; showing is skipped while it is
	 * already visible, and hiding cancels it only if it is showing.
	 */
	private void setProgressDialogVisibility(boolean isVisible) {
		if (isVisible) {
			if (mpDialog == null) {
				mpDialog = new ProgressDialog(NotificationInfoDetailActivity.this);
				mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mpDialog.setTitle("提示");
				mpDialog.setMessage("正在加载数据。。。");
				mpDialog.setIndeterminate(false);
				mpDialog.setCancelable(true);
			}

			if (!mpDialog.isShowing()) {
				mpDialog.show();
			}
		} else {
			if (mpDialog != null && mpDialog.isShowing()) {
				mpDialog.cancel();
			}
		}
	}

}
