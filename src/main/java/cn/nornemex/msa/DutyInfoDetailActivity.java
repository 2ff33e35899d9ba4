/*
 * Shows one day's duty details of the kind chosen by the "dutype" extra. It builds a query for
 * that day and sends it through a SocketClientNew running on its own thread. Socket callbacks
 * arrive off the UI thread and become Handler messages; the handler parses the reply with
 * XMLToObject, fills the checker and zb labels and loads that kind's HTML field into the WebView.
 * sendList holds the query in flight, so a reply is rendered only while it is non-empty, and
 * message 103 can resend it. Picking another date in the dialog rebuilds and resends the query.
 */
package cn.nornemex.msa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nornemex.msa.db.DutyInfoPO;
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

public class DutyInfoDetailActivity extends BaseActivity implements
		CallBack_Event {
	private WebView wvduty;
	private ProgressDialog mpDialog;
	private RelativeLayout layout_bottommenu;
	private LinearLayout layoutHome, layoutBack;
	private ImageView imgHome, imgBack, imgdutyde;
	// 底部菜单控件
	protected View historyBottomMenuView = null;
	protected int historyBottomMenuId = 0;
	private String dutype, cdate, dtitle;
	/**
	 * Column list sent with each query; initSql replaces it with the three columns for dutype, and
	 * it keeps its last value when dutype is outside 2 to 5.
	 */
	private String columns = "weather,pth,zb,cbxq,zhxx,ssxq,cid,uip,lip,checker,sx";
	/**
	 * Pending queries, each a map with "sql" (plus "uuid" when queued offline); handler case 1
	 * renders a reply only while this is non-empty, and case 103 resends the first entry.
	 */
	private List<HashMap<String, Object>> sendList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Pixel height given to the WebView container; onCreate raises it for 480x800 and 480x854
	 * screens.
	 */
	private int globalHeight = 370;
	private LinearLayout wvLinear, dutyLinear;
	private TextView tvTitle, rsView, etcheck, etzb, tvnodata, etdutyde,
			etdutytime;

	@Override
	protected void onDestroy() {
		if (scn != null)
			scn.stop();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// scn is stopped here and again in onDestroy; onRestart replaces it with a new client and
		// thread rather than reusing this one.
		if (scn != null)
			scn.stop();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		// No query is sent on restart, so an entry still in sendList waits for a resend through
		// handler message 103.
		scn = new SocketClientNew(this);
		new Thread(scn).start();
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate; "D" also makes the check below hide the bottom menu.
		activityTag = "D";// D:隐藏底部菜单
		BaseActivity.actList.add(this);// 将实例加入到容器中
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dutydetail);
		// 获取终端屏幕的信息，比如宽，高，密度
		DisplayMetrics metric = new DisplayMetrics();
		// 获取宽，高
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 宽度（PX）
		int height = metric.heightPixels; // 高度（PX）
		float density = metric.density; // 密度
		int densityDpi = metric.densityDpi; // 密度DPI
		// Either orientation counts: 480x800 gives 580 px, 480x854 gives 630 px, and any other
		// screen keeps the default 370.
		if ((width == 480 && height == 800) || (width == 800 && height == 480)) {
			globalHeight = 580;
		} else if ((width == 480 && height == 854)
				|| (width == 854 && height == 480)) {
			globalHeight = 630;
		}

		/** 启动SCN线程 */
		scn = new SocketClientNew(this);
		new Thread(scn).start();

		// The spinner stays up until handler case 1, 3, 101 or 102 hides it.
		setProgressDialogVisibility(true);

		// 底部菜单
		layout_bottommenu = (RelativeLayout) this
				.findViewById(R.id.layout_bottommenu);
		if (layout_bottommenu != null) {
			if ("D,L".contains(activityTag)) {// D L 隐藏底部菜单
				layout_bottommenu.setVisibility(View.GONE);
			}
		}

		dutype = getIntent().getStringExtra("dutype");
		cdate = getIntent().getStringExtra("cdate");
		dtitle = getIntent().getStringExtra("dtitle");
		// Titles longer than 8 characters are cut to their first 5 plus "...", so a 10-character
		// title shows as 8 characters.
		if(dtitle.length()>8)
			dtitle=dtitle.substring(0,5)+"...";
		this.initControl();
		Message msg = handler.obtainMessage();
		// Message 1004 runs initListDate on the UI thread after 2000 ms, giving the socket thread
		// started above time to connect; if it has not, the query is only queued in sendList.
		msg.what = 1004;
		handler.sendMessageDelayed(msg, 2000);
	}

	/**
	 * 初始化界面控件
	 */
	private void initControl() {
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(android.view.View.VISIBLE);
		layoutHome.setOnClickListener(homeOnClickListener);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(dtitle);
		wvLinear = (LinearLayout) findViewById(R.id.wvLinear);
		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		layoutBack.setOnClickListener(backOnClickListener);
		dutyLinear = (LinearLayout) findViewById(R.id.dutyLinear);

		imgdutyde = (ImageView) findViewById(R.id.imgdutyde);
		etdutytime = (TextView) findViewById(R.id.etdutytime);
		etdutytime
				.setText(cdate + "  " + GlobalUtil.getWeekOfDate(cdate));
		etcheck = (TextView) findViewById(R.id.etcheck);
		etzb = (TextView) findViewById(R.id.etzb);

		tvnodata = (TextView) findViewById(R.id.tvnodata);
		wvduty = (WebView) findViewById(R.id.wvduty);
		// Full width and globalHeight tall, so initControl must run after onCreate has chosen that
		// height.
		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.FILL_PARENT, globalHeight);
		wvLinear.setLayoutParams(lp);
		wvduty.getSettings().setCacheMode(1);
		imgdutyde.setOnClickListener(imgbtnlistener);
	}

	/**
	 * 加载数据源
	 */
	private void initListDate() {
		// initSql also sets columns, so it must run before send_10H reads columns.
		String sql = this.initSql();
		if (scn.isConnected) {
			try {
				// The query is recorded only after send_10H returns; if it throws, nothing is
				// added and handler case 1 will not render a reply for it.
				scn.send_10H(1, columns, sql);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("sql", sql);
				sendList.add(map);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			// Offline, the query is queued with an empty uuid so handler case 103 can send it once
			// scn is connected.
			String uuid = "";
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("uuid", uuid);
			map.put("sql", sql);
			sendList.add(map);
		}
	}

	/** 转义SQL字符串中的单引号 */
	private String escapeSql(String value) {
		if (value == null)
			return null;
		// Doubling each single quote keeps the date inside the quoted SQL literal, e.g. a'b
		// becomes a''b.
		return value.replace("'", "''");
	}

	private String initSql() {
		String str = "";
		String date = escapeSql(cdate);
		// Each supported dutype reads its own column plus checker and zb from the row whose today
		// equals the date; any other dutype yields an empty query and leaves columns unchanged.
		if ("2".equals(dutype)) {
			str = "  select ssxq,checker,zb \n" + "  from dbo.sqtb where today ='" + date
					+"'";
			columns = "ssxq,checker,zb";
		} else if ("3".equals(dutype)) {
			str = "  select cbxq,checker,zb \n" + "  from dbo.sqtb where today ='" + date
					+"'";
			columns = "cbxq,checker,zb";
		} else if ("4".equals(dutype)) {
			str = "  select zhxx,checker,zb \n" + "  from dbo.sqtb where today ='" + date
					+"'";
			columns = "zhxx,checker,zb";
		} else if ("5".equals(dutype)) {
			str = "  select pth,checker,zb \n" + "  from dbo.sqtb where today ='" + date
					+"'";
			columns = "pth,checker,zb";
		}
		return str;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps Android from showing an options menu.
		return false;
	}

	// 日期选择按钮
	View.OnClickListener imgbtnlistener = new View.OnClickListener() { // 创建监听
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgdutyde: // 选择日期
				LayoutInflater factory = LayoutInflater.from(DutyInfoDetailActivity.this);
				final View view = factory.inflate(R.layout.dateselect, null);
				final DatePicker dp = (DatePicker) view
						.findViewById(R.id.datePicker);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						DutyInfoDetailActivity.this);
				builder.setTitle("时间选择");
				builder.setView(view);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {// 确定按钮
							public void onClick(DialogInterface dialog, int id) {
								StringBuffer sb = new StringBuffer();
								sb.append(dp.getYear()).append("-");
								// DatePicker months run 0 to 11; months below 10 get a leading
								// zero but the day does not, so month index 2 and day 7 give
								// year-03-7.
								int dmonth = (dp.getMonth() + 1);// +1,因为月份从0开始
								if (dmonth < 10) {
									sb.append("0" + dmonth).append("-")
											.append(dp.getDayOfMonth());
								} else {
									sb.append(dmonth).append("-")
											.append(dp.getDayOfMonth());
								}
								cdate = sb.toString();
								etdutytime.setText(cdate + "  "
										+ GlobalUtil.getWeekOfDate(cdate));
								
								// Re-queries for the new date at once through the same 1004 path
								// used at start-up.
								handler.sendEmptyMessage(1004);
								setProgressDialogVisibility(true);
								dialog.dismiss();
							}
						})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {// 取消按钮
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();// 对话框消失
									}
								});
				AlertDialog dialog = builder.create();
				dialog.show();

				break;
			
			default:
				break;
			}

		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Replies arriving with no query pending are ignored; sendList is cleared after
				// rendering, so a duplicate reply is dropped.
				if (sendList.size() > 0) {
					DutyInfoPO po = XMLToObject((String) msg.obj);
					etcheck.setText(po.getChecker());
					etzb.setText(po.getZB());
					if ("2".equals(dutype)) {					
						// Same dutype branches as initSql, so the field loaded is the one column
						// that was requested.
						wvduty.getSettings().setDefaultTextEncodingName("utf-8");
						wvduty.loadDataWithBaseURL(null,po.getSSXQ(), "text/html", "utf-8", null);						
					}else if ("3".equals(dutype)) {
						wvduty.getSettings().setDefaultTextEncodingName("utf-8");
						wvduty.loadDataWithBaseURL(null,po.getCBXQ(), "text/html", "utf-8", null);
					}else if ("4".equals(dutype)) {
						wvduty.getSettings().setDefaultTextEncodingName("utf-8");
						wvduty.loadDataWithBaseURL(null,po.getZHXX(), "text/html", "utf-8", null);
					}else if ("5".equals(dutype)) {
						wvduty.getSettings().setDefaultTextEncodingName("utf-8");
						wvduty.loadDataWithBaseURL(null,po.getPTH(), "text/html", "utf-8", null);
					}
					setProgressDialogVisibility(false);
					dutyLinear.setVisibility(View.VISIBLE);
					sendList.clear();
				}
				break;

			// 101 and 102 arrive through socketError, which forwards its status unchanged; both
			// only hide the spinner.
			case 101:
				setProgressDialogVisibility(false);
				break;
			case 102:
				setProgressDialogVisibility(false);
				break;

			case 103:// 重新发送未完成的请求
				// Resends the oldest pending query when connected; it stays in sendList until a
				// reply is rendered, so it may be sent more than once.
				if (sendList.size() > 0) {
					if (scn.isConnected) {
						String sql = (String) sendList.get(0).get("sql");
						try {
							scn.send_10H(1, columns, sql);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case 3:
				// Shown when socketReceiveData reports status 0; the checker and zb labels are
				// cleared so the previous date's values do not linger.
				String str = "<p align='center'><font size=4.5 color='gray'>没有搜索到相关数据!</font></p>";
				wvduty.getSettings().setDefaultTextEncodingName("utf-8");
				wvduty.loadDataWithBaseURL(null,str, "text/html", "utf-8", null);
				etcheck.setText("");
				etzb.setText("");
				setProgressDialogVisibility(false);
				break;
			case 1004:// 加载数据
				initListDate();
				break;
			default:
				break;
			}
		}
	};

	/** 设置进度条是否可见 */
	private void setProgressDialogVisibility(boolean isVisible) {
		try {
			if (isVisible) {
				// The dialog is built once and reused; being cancelable, the user can dismiss it
				// with back before data arrives.
				if (mpDialog == null) {
					mpDialog = new ProgressDialog(this);
					mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置进度条风格，风格为旋转的环形
					mpDialog.setTitle("提示"); // 设置ProgressDialog 标题
					mpDialog.setMessage("正在加载数据。。。"); // 设置ProgressDialog 提示信息
					mpDialog.setIndeterminate(false);
					mpDialog.setCancelable(true);
				}

				if (!mpDialog.isShowing())
					mpDialog.show();
			} else {
				// Any exception while showing or cancelling is swallowed by the catch below.
				if (mpDialog != null && mpDialog.isShowing())
					mpDialog.cancel();
			}
		} catch (Exception e) {
		}
	}

	/** 没有数据信息提醒 */
	private void noDataMsg() {
		tvnodata.setVisibility(View.VISIBLE);
		tvnodata.setTextSize(20);
		tvnodata.setText("没有搜索到相关数据!");
	}

	@Override
	public void socketError(int status, int viewid, SocketClient sc) {

	}

	@Override
	public void socketError(int status) {
		// Status codes go to the handler unchanged, which acts on 1, 3, 101, 102, 103 and 1004 and
		// ignores the rest.
		handler.sendEmptyMessage(status);
	}

	@Override
	public void socketReceiveData(int stauts, int groupid, String cameraid) {
		super.socketReceiveData(stauts, groupid, cameraid);
		// Status 0 becomes message 3, the no-data page.
		if (stauts == 0) {
			handler.sendEmptyMessage(3);// 没有数据信息提醒
		}
	}

	@Override
	public void socketReceiveData(String uuid, String tname, int count,
			String contents) {
		try {
			// Called from the socket thread, so the raw reply is handed to the UI thread as
			// message 1 instead of touching views here.
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = contents;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 根据服务器返回的XML字符串，生成DutyInfoPO对象 */
	private DutyInfoPO XMLToObject(String contents) {
		DutyInfoPO po = new DutyInfoPO();
		String xml = "";
		// Empty contents return a DutyInfoPO with nothing set.
		if (contents.length() > 0) {
			Matcher recordds = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>",
					contents);
			// Each <RECORD> match is scanned in turn and its values overwrite the previous ones,
			// so with several records the last one wins, and a record missing a tag keeps the
			// earlier record's value for it.
			while (recordds.find()) {
				MatchResult ms = recordds.toMatchResult();
				xml = ms.group(0);
				Matcher checkder = GlobalUtil.GetMidValue("<checker>",
						"</checker>", xml);
				if (checkder.find()) {
					ms = checkder.toMatchResult();
					po.setChecker(ms.group(0));
				}
				Matcher zbd = GlobalUtil.GetMidValue("<zb>", "</zb>", xml);
				if (zbd.find()) {
					ms = zbd.toMatchResult();
					po.setZB(ms.group(0));
				}
				// Only the column for dutype is read, matching the columns initSql requested.
				if ("2".equals(dutype)) {
					Matcher ssxqd = GlobalUtil.GetMidValue("<ssxq>", "</ssxq>",
							xml);
					if (ssxqd.find()) {
						ms = ssxqd.toMatchResult();
						po.setSSXQ(ms.group(0));
					}
				} else if ("3".equals(dutype)) {
					Matcher cbxqd = GlobalUtil
							.GetMidValue("<cbxq>", "</cbxq>", xml);
					if (cbxqd.find()) {
						ms = cbxqd.toMatchResult();
						po.setCBXQ(ms.group(0));
					}
				} else if ("4".equals(dutype)) {
					Matcher zhxxd = GlobalUtil
							.GetMidValue("<zhxx>", "</zhxx>", xml);
					if (zhxxd.find()) {
						ms = zhxxd.toMatchResult();
						po.setZHXX(ms.group(0));
					}
				} else if ("5".equals(dutype)) {
					Matcher pthd = GlobalUtil.GetMidValue("<pth>", "</pth>",
							xml);
					if (pthd.find()) {
						ms = pthd.toMatchResult();
						po.setPTH(ms.group(0));
					}
				}
			}
			return po;
		}
		return po;
	}

}
