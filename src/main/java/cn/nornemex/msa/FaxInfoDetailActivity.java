/*
 * Shows one fax record fetched over a socket. onCreate starts a SocketClientNew on its own thread
 * and shows a spinner, then a delayed message sends the query for the id passed in the intent.
 * Socket callbacks arrive off the UI thread and are passed to the Handler as messages. Message 1
 * carries the reply text: XMLToObject turns it into a FaxPO, whose title and body are rendered as
 * HTML in the WebView and whose other fields fill the text views. sendList holds the pending query
 * so message 103 can resend it, and a reply is applied only while that list is non-empty.
 */
package cn.nornemex.msa;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nornemex.msa.db.FaxPO;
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

public class FaxInfoDetailActivity extends BaseActivity implements
		CallBack_Event {

	private TextView rsView;
	private TextView tvAudi;
	private TextView tvWriter;
	private TextView tvDate;
	private TextView tvViewAdd;
	private TextView tvTel;
	private TextView tvCode;
	private TextView tvFaxnum;
	private TextView tvFto;
	private TextView tvFfrom;
	private TextView tvFsign;
	private TextView tvTitle;
	private FrameLayout pictureFrameLayout;
	private RelativeLayout layout_bottommenu;
	protected View historyBottomMenuView = null;
	protected int historyBottomMenuId = 0;

	private ProgressDialog mpDialog;
	private View loadMoreView;
	/**
	 * Comma-separated aliases sent with each query. They match the "as" aliases in initSql and the
	 * tags XMLToObject reads, so adding a field means changing all three.
	 */
	private String columns = "addr,tel,label,fn,ft,ff,sig,body,writer,audi,dept,title,dt";
	private String id;
	private LinearLayout layoutBack;
	private LinearLayout layoutHome;
	private ImageView imgHome;
	private ImageView imgBack;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is ever shown for this screen.
		return false;
	}

	@Override
	protected void onDestroy() {
		// Both onStop and onDestroy stop the client; onRestart then builds a new one, so coming
		// back to the activity reconnects.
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
		// A fresh client and thread are created, because the previous one was stopped in onStop.
		scn = new SocketClientNew(this);
		new Thread(scn).start();
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activityTag = "D";
		actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faxinfodetail);

		// 连接socket
		scn = new SocketClientNew(this);
		new Thread(scn).start();

		setProgressDialogVisibility(true);
		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		if (layout_bottommenu != null) {
			// activityTag was set to "D" above, so this substring test is true and the bottom menu
			// is always hidden here.
			if ("D,L".contains(activityTag))
				layout_bottommenu.setVisibility(View.GONE);
		}
		// 赋值
		notificationtype = getIntent().getStringExtra("notificationtype");
		id = getIntent().getStringExtra("id");

		// Must follow setContentView for the lookups, and must follow the read of
		// notificationtype, because the title is set from it.
		initControl();
		// The query is not sent here; message 1004 runs initListDate after 2000 ms, giving the
		// connect thread started above that long before isConnected is checked.
		Message msg = handler.obtainMessage();
		msg.what = 1004;
		handler.sendMessageDelayed(msg, 2000);

	}

	private WebView wvfax;
	private String notificationtype;

	private void initControl() {
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);

		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(homeOnClickListener);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(notificationtype);
		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		layoutBack.setOnClickListener(backOnClickListener);

		pictureFrameLayout = (FrameLayout) findViewById(R.id.pictureFrameLayout);
		tvViewAdd = (TextView) findViewById(R.id.tvViewAdd);
		tvTel = (TextView) findViewById(R.id.tvTel);
		tvCode = (TextView) findViewById(R.id.tvCode);
		tvFaxnum = (TextView) findViewById(R.id.tvFaxnum);
		tvFto = (TextView) findViewById(R.id.tvFto);
		tvFfrom = (TextView) findViewById(R.id.tvFfrom);
		tvFsign = (TextView) findViewById(R.id.tvFsign);
		tvDate = (TextView) findViewById(R.id.tvDate);
		tvWriter = (TextView) findViewById(R.id.tvWriter);
		tvAudi = (TextView) findViewById(R.id.tvAudi);
		wvfax = (WebView) findViewById(R.id.wvfax);
		loadMoreView = findViewById(R.id.loadMoreView);
	}

	// 初始化列表数据
	private void initListDate() {

		String sql = "";

		sql = initSql();

		// When connected, the query is sent and also recorded. Otherwise it is only recorded, with
		// an empty uuid, so message 103 can send it later.
		if (scn.isConnected) {
			try {
				scn.send_10H(1, columns, sql);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("sql", sql);
				sendList.add(map);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			String uuid = "";
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("uuid", uuid);
			map.put("sql", sql);
			sendList.add(map);
		}
	}

	private String initSql() {
		String sql = "";

		// 只保留数字，防止SQL注入
		String safeId = id == null ? null : id.replaceAll("[^0-9]", "");
		// Worked example: id "12a3" becomes "123", giving "where id =123". An id with no digits
		// leaves nothing after "=", and a null id is concatenated as the text "null".
		sql = " select address as addr,tel,label,faxnum as fn,faxto as ft,faxfrom as ff,sign as sig,content as body,writer,auditing as audi,dept,title,date as dt from fax where id ="
				+ safeId;

		return sql;
	}

	// 错误回调
	@Override
	public void socketError(int status, int viewid, SocketClient sc) {

	}

	@Override
	public void socketError(int status) {
		// The status code becomes the message's what, so only codes the handler lists have any
		// effect; 101 and 102 just hide the spinner.
		handler.sendEmptyMessage(status);
	}

	@Override
	public void socketReceiveData(int stauts, int groupid, String cameraid) {
		super.socketReceiveData(stauts, groupid, cameraid);
		// Status 0 is turned into message 3, which shows the no-data text and hides the spinner.
		if (stauts == 0) {

			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * The dialog is created lazily once and reused. The isShowing checks make repeated show or
	 * hide calls harmless, and any exception is swallowed.
	 */
	private void setProgressDialogVisibility(boolean isVisible) {
		try {
			if (isVisible) {
				if (mpDialog == null) {
					mpDialog = new ProgressDialog(this);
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
		} catch (Exception e) {
		}
	}

	private void noDataMsg() {

		// The TextView is built only on the first call and replaces all children of loadMoreView,
		// which is cast to LinearLayout; later calls only reset its text.
		if (rsView == null) {
			if (loadMoreView == null) {
				return;
			}
			((LinearLayout) loadMoreView).removeAllViews();

			rsView = new TextView(getApplicationContext());
			rsView.setTextSize(20);
			rsView.setGravity(Gravity.CENTER);
			rsView.setLayoutParams(new WindowManager.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			((LinearLayout) loadMoreView).addView(rsView);

		}
		rsView.setText("没有搜索到相关数据!");
	}

	public void setWebView(String url) {

		wvfax.getSettings().setJavaScriptEnabled(true);// 设置支持javascript脚本
		wvfax.loadUrl(url);
		wvfax.setWebViewClient(new HelloWebViewClient());
	}

	public class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL in this same view and returning true keeps clicked links inside the
			// WebView, and each URL is logged.
			view.loadUrl(url);
			GlobalUtil.Log(null, url);
			return true;
		}
	}

	@Override
	public void socketReceiveData(String uuid, String tname, int count,
			String contents) {

		try {

			// Runs on the socket thread, so the raw reply is handed to the UI thread as message 1
			// rather than touching views here.
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = contents;
			handler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Pending queries, each a map with a "sql" entry. It is filled by initListDate, read by
	 * message 103 and cleared once a reply is shown.
	 */
	private List<HashMap<String, Object>> sendList = new ArrayList<HashMap<String, Object>>();

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Replies arriving when no query is pending are ignored.
				if (sendList.size() > 0) {
					FaxPO fpo = XMLToObject((String) msg.obj);
					String tempContent = "<p align='center'><font size=5>"
							+ fpo.getTitle() + "</font></p><br>";
					tempContent += fpo.getContent();
					// 可以使中文正常显示
					wvfax.getSettings().setDefaultTextEncodingName("utf-8");
					wvfax.loadDataWithBaseURL(null, tempContent, "text/html",
							"utf-8", null);
					// The picture frame is only made visible for a non-empty body; otherwise it
					// keeps the visibility set by the layout.
					if (fpo.getContent() != null
							&& !"".equals(fpo.getContent())) {
						pictureFrameLayout.setVisibility(View.VISIBLE);
					}
					tvAudi.setText(fpo.getAuditing());
					tvWriter.setText(fpo.getWriter());
					tvDate.setText(fpo.getDate());
					tvViewAdd.setText(fpo.getAddress());
					tvTel.setText(fpo.getTel());
					tvCode.setText(fpo.getLabel());
					tvFaxnum.setText(fpo.getFaxNum());
					tvFto.setText(fpo.getFaxTo());
					tvFfrom.setText(fpo.getFaxFrom());
					tvFsign.setText(fpo.getSign());
					setProgressDialogVisibility(false);
					// Clearing the list makes later replies be ignored and stops message 103 from
					// resending.
					sendList.clear();
				}
				break;
			case 3:
				noDataMsg();
				setProgressDialogVisibility(false);
				break;
			case 101:
				setProgressDialogVisibility(false);
				break;
			case 102:
				setProgressDialogVisibility(false);
				break;
			case 103:
				// Only the first pending query is resent, and only while the client reports a
				// connection.
				if (sendList.size() > 0 && scn.isConnected) {
					String sql = (String) sendList.get(0).get("sql");
					try {
						scn.send_10H(1, columns, sql);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				break;
			case 1004:
				initListDate();
				break;
			}
		}
	};

	/**
	 * Every RECORD block is scanned in order, and each tag found overwrites the field set by
	 * earlier blocks, so the last record wins per field. Empty input returns a FaxPO with no
	 * fields set.
	 */
	private FaxPO XMLToObject(String contents) {
		FaxPO fpo = new FaxPO();
		if (contents.length() > 0) {

			Matcher m = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>",
					contents);

			while (m.find()) {
				MatchResult metchrs = m.toMatchResult();
				String str = metchrs.group(0);

				Matcher addr = GlobalUtil.GetMidValue("<addr>", "</addr>", str);
				if (addr.find()) {
					fpo.setAddress(addr.toMatchResult().group(0));
				}

				Matcher tel = GlobalUtil.GetMidValue("<tel>", "</tel>", str);
				if (tel.find()) {
					fpo.setTel(tel.toMatchResult().group(0));
				}

				Matcher label = GlobalUtil.GetMidValue("<label>", "</label>", str);
				if (label.find()) {
					fpo.setLabel(label.toMatchResult().group(0));
				}

				Matcher fn = GlobalUtil.GetMidValue("<fn>", "</fn>", str);
				if (fn.find()) {
					fpo.setFaxNum(fn.toMatchResult().group(0));
				}
				Matcher ft = GlobalUtil.GetMidValue("<ft>", "</ft>", str);
				if (ft.find()) {
					fpo.setFaxTo(ft.toMatchResult().group(0));
				}
				Matcher ff = GlobalUtil.GetMidValue("<ff>", "</ff>", str);
				if (ff.find()) {
					fpo.setFaxFrom(ff.toMatchResult().group(0));
				}

				Matcher sig = GlobalUtil.GetMidValue("<sig>", "</sig>", str);
				if (sig.find()) {
					fpo.setSign(sig.toMatchResult().group(0));
				}

				Matcher body = GlobalUtil.GetMidValue("<body>", "</body>", str);
				if (body.find()) {
					fpo.setContent(body.toMatchResult().group(0));
				}

				Matcher writer = GlobalUtil.GetMidValue("<writer>", "</writer>", str);
				if (writer.find()) {
					fpo.setWriter(writer.toMatchResult().group(0));
				}

				Matcher audi = GlobalUtil.GetMidValue("<audi>", "</audi>", str);
				if (audi.find()) {
					fpo.setAuditing(audi.toMatchResult().group(0));
				}
				Matcher dept = GlobalUtil.GetMidValue("<dept>", "</dept>", str);
				if (dept.find()) {
					fpo.setDept(dept.toMatchResult().group(0));
				}

				Matcher title = GlobalUtil.GetMidValue("<title>", "</title>", str);
				if (title.find()) {
					fpo.setTitle(title.toMatchResult().group(0));
				}
				Matcher dt = GlobalUtil.GetMidValue("<dt>", "</dt>", str);
				if (dt.find()) {
					fpo.setDate(dt.toMatchResult().group(0));
				}
			}

		}
		return fpo;
	}
}
