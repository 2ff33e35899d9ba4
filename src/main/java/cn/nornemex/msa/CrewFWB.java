/*
 * Looks up service-book records for one id card number and shows them on this screen. onCreate
 * builds the views, shows a spinner and starts a background thread that sleeps and then calls
 * initDate. initDate sends a SQL query through scn and stores the returned uuid in sendObjList.
 * The socket client calls back on other threads, and those callbacks post integer codes to
 * notConnectHandler, which does all view work. When a reply's uuid matches a pending request,
 * XMLToObject parses it into copolist and code 11 makes the handler draw either the records or an
 * empty-result message. scn is only created in onStart, so initDate relies on it being set when
 * the sleep ends.
 */
package cn.nornemex.msa;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nornemex.msa.db.crewFWBPO;
import cn.nornemex.msa.db.sendObj;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.CallBack_Event;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.SocketClientNew;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class CrewFWB extends BaseActivity implements CallBack_Event {
	/**
	 * Id card number taken from the launching Intent's "Idcard" extra; when it is null or empty,
	 * initDate sends no query.
	 */
	private String Idcard;
	/**
	 * Pending requests, one entry per uuid returned by send_10H; an entry is marked finished when
	 * its reply arrives, and the whole list is cleared once every entry is finished.
	 */
	public List<sendObj> sendObjList = new ArrayList<sendObj>();
	/**
	 * A new client is built in each onStart and run on its own thread, then stopped in onStop and
	 * onDestroy.
	 */
	public SocketClientNew scn;

	private RelativeLayout layout_bottommenu;

	/********* home、back、title ***********/
	private LinearLayout layoutHome, layoutBack;
	private ImageView imgHome, imgBack;
	private TextView tvTitle;

	/**
	 * Created the first time the spinner is needed and reused after that.
	 */
	private ProgressDialog mpDialog;

	private LinearLayout contentLayout;
	/**
	 * Null until the first data reply, then replaced on every data reply; the handler reads it on
	 * the UI thread when it gets code 11.
	 */
	private List<crewFWBPO> copolist;

	@Override
	protected void onDestroy() {
		if (scn != null) {
			// Stopped here as well as in onStop, so the client is stopped even if onDestroy comes
			// without a prior onStop.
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
	protected void onStart() {

		// A fresh client and thread are made on every start because onStop stops the previous one.
		scn = new SocketClientNew(this);
		new Thread(scn).start();
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// With tag "L", initControl hides the bottom menu.
		activityTag = "L";
		actList.add(this);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.crewdetail);
		initControl();
		Idcard = getIntent().getStringExtra("Idcard");
		setProgressDialogVisibility(true);

		// Runs on a worker thread so the sleep and the send do not block the UI thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(SendThreadSleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				initDate();
			}
		}).start();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing the menu each time it is prepared leaves this screen with no option items.
		menu.clear();
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Synchronized on the activity, the same lock as the data callback, so adding to sendObjList
	 * never overlaps with a reply being matched.
	 */
	private synchronized void initDate() {
		// Returns without sending anything, so the spinner shown in onCreate stays up until the
		// user cancels it.
		if(Idcard==null || "".equals(Idcard))return;
		// single quotes are doubled so the id card value stays inside the SQL literal
		String sql = " Select fwbhm,Fwbysh,cyzch,"
				+ "\n\t\t(select name from tblDepartMent where deptno=qfjg) as qfjg,"
				+ "\n\t\tqfsj,qfgy,Qzrq "
				+ "\nfrom btjcb_fwb "
				+ "\nwhere sfzhm = '" + Idcard.replace("'", "''")
				+ "' "
				+ "\norder by qfsj desc";
		// When not connected, 998 hides the spinner first and then 999 opens the not-connected
		// dialog; the handler runs them in that order.
		if (!scn.isConnected) {
			notConnectHandler.sendEmptyMessage(998);
			notConnectHandler.sendEmptyMessage(999);
		} else {
			try {
				// The column list passed here matches the aliases in the SELECT; the uuid it
				// returns is what the reply is later matched against.
				String uuid = scn
						.send_10H(
								1,
								"fwbhm,Fwbysh,cyzch,qfjg,qfsj,qfgy,Qzrq",
								sql);
				// Only the uuid and the finished flag of this entry are used in this file; the
				// flag starts unset and is set to 1 when the reply arrives.
				sendObjList.add(new sendObj(-1, uuid, null, 0, 0));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/********************* 初始化 等待窗口 ***********************/
	private void setProgressDialogVisibility(boolean isVisible) {
		// Any exception from building, showing or cancelling the dialog is swallowed, so calls
		// after the window is gone do nothing.
		try {
			if (isVisible) {
				if (mpDialog == null) {
					mpDialog = new ProgressDialog(this);
					mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mpDialog.setTitle("提示");
					mpDialog.setMessage("正在加载数据。。。");
					mpDialog.setIndeterminate(false);
					// Cancelable, so the back key can dismiss the spinner if no reply ever
					// arrives.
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

	/**************************** 初始化 控件 *****************************/
	private void initControl() {
		/********* bottom ***********/
		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		// This is a substring test on "D,L", so the tags "D", "L" and "D,L" all hide the bottom
		// menu.
		if (layout_bottommenu != null && "D,L".contains(activityTag))
			layout_bottommenu.setVisibility(View.GONE);

		/********* home、back、title ***********/
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		// The title comes from the base activity, looked up by this class's full name.
		tvTitle.setText(getActivityTitle(this.getClass().getName()));
		// 切换到首页 监听
		layoutHome.setOnClickListener(homeOnClickListener);

		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		layoutBack.setOnClickListener(backOnClickListener);

		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		// Emptied here so that the only content is what noData or loadData adds later.
		contentLayout.removeAllViews();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread even
	 * though the socket callbacks post from other threads. Codes 0 and 102 show the empty message,
	 * 11 draws the result, 100, 101 and 998 hide the spinner, 997 shows it, and 999 opens the
	 * not-connected dialog.
	 */
	Handler notConnectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				noData();
				setProgressDialogVisibility(false);
				break;
			case 11:
				// copolist is assigned before code 11 is posted, so it is not null by the time
				// this case runs.
				if (copolist.size() > 0) {
					// loadData does not hide the spinner; the 998 that the data callback posts
					// right after 11 does that.
					loadData();
				} else {
					noData();
					setProgressDialogVisibility(false);
				}
				break;
			case 999:
				notConnectDialog(CrewFWB.this, false,false);
				break;
			case 998:
				setProgressDialogVisibility(false);
				break;
			case 997:
				setProgressDialogVisibility(true);
				break;
			case 101:
			case 100:
				setProgressDialogVisibility(false);
				break;
			case 102:
				noData();
				setProgressDialogVisibility(false);
				break;
			}
		}
	};
	
	/**
	 * Adds a block 700 pixels high with a centered message below any existing content; each call
	 * adds another block rather than replacing the last one.
	 */
	private void noData() {
		int fontSize = 18;
		int fontColor = Color.BLACK;
		LinearLayout layout = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 700);
		layout.setLayoutParams(sp_params);
		layout.setPadding(5, 5, 5, 5);

		LinearLayout layout1 = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams sp_params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		layout1.setLayoutParams(sp_params1);
		layout1.setPadding(5, 5, 5, 5);
		layout1.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(layout1);

		TextView tv = new TextView(getApplicationContext());
		LinearLayout.LayoutParams sp_params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(sp_params2);
		// 设置容器中的字体水平居中 android:gravity="center_horizontal"
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setText("暂无相关数据!");
		tv.setTextSize(fontSize);
		tv.setTextColor(fontColor);
		layout1.addView(tv);

		contentLayout.addView(layout);
	}
	
	/**
	 * For each record, builds a vertical block of seven label/value rows with a fixed 170-pixel
	 * label column, then a 1-pixel gray divider. Records appear in reply order, which the query
	 * sorts by qfsj, newest first.
	 */
	private void loadData(){
		int cloWidth = 170;
		int fontSize = 18;
		int fontColor = Color.BLACK;
		// 循环 构造控件
		for (int i = 0; i < copolist.size(); i++) {
			// A field that XMLToObject did not find stays unset in the object, and its value text
			// is set from whatever the getter returns.
			crewFWBPO po = copolist.get(i);

			// 容器
			LinearLayout layout = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(sp_params);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(5, 5, 5, 5);

			// --------------- 第1行 -----------------------
			LinearLayout layout11 = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams sp_params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout11.setLayoutParams(sp_params1);
			layout11.setPadding(5, 5, 5, 5);
			layout11.setOrientation(LinearLayout.HORIZONTAL);
			layout.addView(layout11);
			{
				TextView tv = new TextView(getApplicationContext());
				LinearLayout.LayoutParams sp_params2 = new LinearLayout.LayoutParams(
						cloWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				tv.setLayoutParams(sp_params2);
				tv.setText("服务簿号码:");
				tv.setTextSize(fontSize);
				tv.setTextColor(fontColor);
				layout11.addView(tv);

				TextView tv1 = new TextView(getApplicationContext());
				LinearLayout.LayoutParams sp_params3 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				tv1.setLayoutParams(sp_params3);
				tv1.setText(po.getFwbhm());
				tv1.setTextSize(fontSize);
				tv1.setTextColor(fontColor);
				layout11.addView(tv1);
			}

			// --------------- 第2行 -----------------------
			LinearLayout layout12 = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams sp_params2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout12.setLayoutParams(sp_params2);
			layout12.setPadding(5, 5, 5, 5);
			layout12.setOrientation(LinearLayout.HORIZONTAL);

			layout.addView(layout12);
			{
				TextView tv = new TextView(getApplicationContext());
				LinearLayout.LayoutParams sp_params3 = new LinearLayout.LayoutParams(
						cloWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				tv.setLayoutParams(sp_params3);
				tv.setText("服务簿印刷号:");
				tv.setTextSize(fontSize);
				tv.setTextColor(fontColor);
				layout12.addView(tv);

				TextView tv1 = new TextView(getApplicationContext());
				LinearLayout.LayoutParams sp_params4 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				tv1.setLayoutParams(sp_params4);
				tv1.setText(po.getFwbysh());
				tv1.setTextSize(fontSize);
				tv1.setTextColor(fontColor);
				layout12.addView(tv1);
			}

			// --------------- 第3行 -----------------------
			LinearLayout layout13 = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams sp_params5 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout13.setLayoutParams(sp_params5);
			layout13.setPadding(5, 5, 5, 5);
			layout13.setOrientation(LinearLayout.HORIZONTAL);
			layout.addView(layout13);
			{
				TextView tv = new TextView(getApplicationContext());
				LinearLayout.LayoutParams sp_params6 = new LinearLayout.LayoutParams(
						cloWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				tv.setLayoutParams(sp_params6);
				tv.setText("船员注册号:");
				tv.setTextSize(fontSize);
				tv.setTextColor(fontColor);
				layout13.addView(tv);

				TextView tv1 = new TextView(getApplicationContext());
				LinearLayout.LayoutParams sp_params7 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				tv1.setLayoutParams(sp_params7);
				tv1.setText(po.getCyzch());
				tv1.setTextSize(fontSize);
				tv1.setTextColor(fontColor);
				layout13.addView(tv1);
			}

			// --------------- 第4行 -----------------------
			LinearLayout layout14 = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams sp_params8 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout14.setLayoutParams(sp_params8);
			layout14.setPadding(5, 5, 5, 5);
			layout14.setOrientation(LinearLayout.HORIZONTAL);
			layout.addView(layout14);
			{
				TextView tv = new TextView(getApplicationContext());
				LinearLayout.LayoutParams sp_params6 = new LinearLayout.LayoutParams(
						cloWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				tv.setLayoutParams(sp_params6);
				tv.setText("签发机关:");
				tv.setTextSize(fontSize);
				tv.setTextColor(fontColor);
				layout14.addView(tv);

				TextView tv1 = new TextView(getApplicationContext());
				LinearLayout.LayoutParams sp_params7 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				tv1.setLayoutParams(sp_params7);
				tv1.setText(po.getQfjg());
				tv1.setTextSize(fontSize);
				tv1.setTextColor(fontColor);
				layout14.addView(tv1);
			}

			// --------------- 第5行 -----------------------
			LinearLayout layout15 = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams sp_params9 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout15.setLayoutParams(sp_params9);
			layout15.setPadding(5, 5, 5, 5);
			layout15.setOrientation(LinearLayout.HORIZONTAL);
			layout.addView(layout15);
			{
				TextView tv = new TextView(getApplicationContext());
				LinearLayout.LayoutParams sp_params6 = new LinearLayout.LayoutParams(
						cloWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				tv.setLayoutParams(sp_params6);
				tv.setText("签发日期:");
				tv.setTextSize(fontSize);
				tv.setTextColor(fontColor);
				layout15.addView(tv);

				TextView tv1 = new TextView(getApplicationContext());
				LinearLayout.LayoutParams sp_params7 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				tv1.setLayoutParams(sp_params7);
				// Keeps only the text before the first space, so a date followed by a time shows
				// just the date. A value with no space is shown whole.
				tv1.setText(po.getQfsj().split(" ")[0]);
				tv1.setTextSize(fontSize);
				tv1.setTextColor(fontColor);
				layout15.addView(tv1);
			}

			// --------------- 第6行 -----------------------
			LinearLayout layout16 = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams sp_params10 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout16.setLayoutParams(sp_params10);
			layout16.setPadding(5, 5, 5, 5);
			layout16.setOrientation(LinearLayout.HORIZONTAL);
			layout.addView(layout16);
			{
				TextView tv = new TextView(getApplicationContext());
				LinearLayout.LayoutParams sp_params6 = new LinearLayout.LayoutParams(
						cloWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				tv.setLayoutParams(sp_params6);
				tv.setText("签发官员:");
				tv.setTextSize(fontSize);
				tv.setTextColor(fontColor);
				layout16.addView(tv);

				TextView tv1 = new TextView(getApplicationContext());
				LinearLayout.LayoutParams sp_params7 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				tv1.setLayoutParams(sp_params7);
				tv1.setText(po.getQfgy());
				tv1.setTextSize(fontSize);
				tv1.setTextColor(fontColor);
				layout16.addView(tv1);
			}

			// --------------- 第7行 -----------------------
			LinearLayout layout17 = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams sp_params11 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout17.setLayoutParams(sp_params11);
			layout17.setPadding(5, 5, 5, 5);
			layout17.setOrientation(LinearLayout.HORIZONTAL);
			layout.addView(layout17);
			{
				TextView tv = new TextView(getApplicationContext());
				LinearLayout.LayoutParams sp_params6 = new LinearLayout.LayoutParams(
						cloWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				tv.setLayoutParams(sp_params6);
				tv.setText("签注日期:");
				tv.setTextSize(fontSize);
				tv.setTextColor(fontColor);
				layout17.addView(tv);

				TextView tv1 = new TextView(getApplicationContext());
				LinearLayout.LayoutParams sp_params7 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				tv1.setLayoutParams(sp_params7);
				tv1.setText(po.getQzrq());
				tv1.setTextSize(fontSize);
				tv1.setTextColor(fontColor);
				layout17.addView(tv1);
			}

			// The record block is added before its divider, so every record, including the last,
			// is followed by a divider.
			contentLayout.addView(layout);

			// 分隔条
			LinearLayout layout2 = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams sp_params12 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 1);
			layout2.setLayoutParams(sp_params12);
			layout2.setBackgroundColor(Color.GRAY);
			contentLayout.addView(layout2);

			// With exactly one record, the content area is forced to 700 pixels high. The loop
			// runs once in that case, so this happens once.
			if (copolist.size() == 1) {
				ViewGroup.LayoutParams param = contentLayout.getLayoutParams();
				param.height = 700;
				contentLayout.setLayoutParams(param);
			}
		}
	}

	@Override
	public void socketError(int status) {
		// The socket status code is passed straight through as the message code, so only the codes
		// the handler lists have any effect.
		notConnectHandler.sendEmptyMessage(status);
	}

	@Override
	public void socketReceiveData(int stauts, int groupid, String cameraid) {
		// Posts the status to the handler first, then hands the same arguments to the base class.
		notConnectHandler.sendEmptyMessage(stauts);
		super.socketReceiveData(stauts, groupid, cameraid);
	}

	@Override
	public synchronized void socketReceiveData(String uuid, String tname, int count,
			String contents) {
		// Reset to an empty list first. If no pending uuid matches, it stays empty, but no code 11
		// is posted, so nothing is drawn.
		copolist = new ArrayList<crewFWBPO>();
		for (int p = 0; p < sendObjList.size(); p++) {
			if (p < sendObjList.size()) {
				sendObj sendItem = sendObjList.get(p);
				// This uses contains, not equals, so a stored uuid that merely contains the
				// received one counts as a match, and an empty received uuid matches every entry.
				if (sendItem.getUuid().contains(uuid)) {
					copolist = XMLToObject(contents);
					// Posted only after copolist is assigned, so the handler finds the parsed list
					// when it runs.
					notConnectHandler.sendEmptyMessage(11);
					sendItem.setIsfinish(1);
					sendObjList.set(p, sendItem);
				}
			}
		}
		// Counts finished entries. For example, with one request sent and answered this gives 1/1,
		// so the list is cleared and the next query starts with an empty list.
		int cc = 0;
		for (sendObj obj : sendObjList) {
			if (obj.getIsfinish() > 0) {
				cc++;
			}
		}
		GlobalUtil.Log(null, "返回结果:" + cc + "/" + sendObjList.size());
		if (cc == sendObjList.size()) {
			sendObjList.clear();
		}
		// Posted on every data reply, matched or not, so the spinner is always hidden afterwards.
		notConnectHandler.sendEmptyMessage(998);
	}

	/********************* 转换xml *************************/
	private List<crewFWBPO> XMLToObject(String contents) {
		List<crewFWBPO> list = new ArrayList<crewFWBPO>();
		if (contents.length() > 0) {
			Matcher m = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>", contents);
			while (m.find()) {
				crewFWBPO po = new crewFWBPO();
				// group(0) is the whole text matched by the pattern GetMidValue builds for that
				// tag pair, and each field below is searched only within this one record.
				String value = m.toMatchResult().group(0);
				Matcher fwbhm = GlobalUtil.GetMidValue("<fwbhm>", "</fwbhm>", value);
				// A tag missing from a record leaves that field unset; the record is still added
				// to the list.
				if (fwbhm.find())
					po.setFwbhm(fwbhm.toMatchResult().group(0));
				Matcher Fwbysh = GlobalUtil.GetMidValue("<Fwbysh>", "</Fwbysh>", value);
				if (Fwbysh.find())
					po.setFwbysh(Fwbysh.toMatchResult().group(0));
				Matcher cyzch = GlobalUtil.GetMidValue("<cyzch>", "</cyzch>", value);
				if (cyzch.find())
					po.setCyzch(cyzch.toMatchResult().group(0));
				Matcher qfjg = GlobalUtil.GetMidValue("<qfjg>", "</qfjg>", value);
				if (qfjg.find())
					po.setQfjg(qfjg.toMatchResult().group(0));
				Matcher qfsj = GlobalUtil.GetMidValue("<qfsj>", "</qfsj>", value);
				if (qfsj.find())
					po.setQfsj(qfsj.toMatchResult().group(0));
				Matcher qfgy = GlobalUtil.GetMidValue("<qfgy>", "</qfgy>", value);
				if (qfgy.find())
					po.setQfgy(qfgy.toMatchResult().group(0));
				Matcher Qzrq = GlobalUtil.GetMidValue("<Qzrq>", "</Qzrq>", value);
				if (Qzrq.find())
					po.setQzrq(Qzrq.toMatchResult().group(0));
				list.add(po);
			}
			return list;
		} else {
			return list;
		}
	}

}
