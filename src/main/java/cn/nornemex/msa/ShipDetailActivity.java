/*
 * Shows the registration details of one ship, chosen by the "sid" intent extra, by querying a
 * socket server and filling about twenty text views from the reply. onCreate starts a
 * SocketClientNew on its own thread and posts a delayed message. The Handler then builds the SQL
 * in initDate and sends it, or queues it in sendList until the client reports status 103. Replies
 * come in through socketReceiveData and are posted to the Handler as message 1. They are parsed by
 * XMLToObject into a ShipPO and copied into the views. The parsed cbbsh value is kept so the
 * options menu can open three related screens with it.
 */
package cn.nornemex.msa;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.nornemex.msa.db.ShipPO;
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

public class ShipDetailActivity extends BaseActivity implements CallBack_Event {

	private ImageView imgHome; // 主页图标
	
	private LinearLayout layoutBack;
	private String sid;// 船舶ID

	/**
	 * Sent with every query to send_10H. It holds the same set of 23 names as the aliases in
	 * initDate's SELECT, and XMLToObject looks for each one as a tag in the reply.
	 */
	private String columns = "zwcm,yzwcm,ywcm,cbdjh,ccdjh,ycbdjh,imobh,cbhh,ycjg,class,cbkind,port,area,zjgl,zjzldm,tjqzldm,zd,owner,manager,jd,zzzd,jcrq,cbbsh";

	ProgressDialog pbar = null;

	// 待发送的查询
	private List<HashMap<String, Object>> sendList = new ArrayList<HashMap<String, Object>>();

	/**
	 * Bottom menu bar from the shared layout; it is hidden on this screen.
	 */
	private RelativeLayout layout_bottommenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The client runs on its own thread and reports back through this activity's
		// CallBack_Event methods, so it must exist before initDate or the Handler touch scn.
		scn = new SocketClientNew(this);
		new Thread(scn).start();

		// The tag is set before the layout check below; with "D", "D,L".contains("D") is true, so
		// the bottom menu is hidden.
		activityTag = "D";
		actList.add(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipdetail);

		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		if (layout_bottommenu != null
				&& "D,L".contains(activityTag)) {
			layout_bottommenu.setVisibility(View.GONE);
		}

		// A null or empty sid makes initDate return without sending anything.
		sid = getIntent().getStringExtra("sid");
		initControl();

		// The dialog is shown at once. The query itself waits one second through message 2, which
		// gives the socket thread a moment to connect; if it still has not connected, the query is
		// queued and sent on status 103.
		showLoginProgress(true);
		Message msg = handler.obtainMessage();
		msg.what = 2; // 延迟加载数据
		handler.sendMessageDelayed(msg, 1000);

	}

	@Override
	protected void onDestroy() {
		// The socket client is stopped before the base class tears down.
		if (scn != null) {
			scn.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// The client is also stopped whenever the activity leaves the screen, not only on destroy.
		if (scn != null) {
			scn.stop();
		}
		super.onStop();
	}

	/**
	 * Binds the detail views, shows the home button and sets the title from this class's name.
	 * Must run after setContentView, since every lookup reads the inflated shipdetail layout.
	 */
	private void initControl() {

		tvViewShipCn = (TextView) this.findViewById(R.id.tvViewShipCn); // 注册中文船名

		tvViewYzwcm = (TextView) this.findViewById(R.id.tvViewYzwcm); // 原注册中文船名

		tvViewYywcm = (TextView) this.findViewById(R.id.tvViewYywcm); // 注册英文船名

		tvViewCbdjh = (TextView) this.findViewById(R.id.tvViewCbdjh);

		tvViewCcdjh = (TextView) this.findViewById(R.id.tvViewCcdjh);

		tvViewycbdjh = (TextView) this.findViewById(R.id.tvViewycbdjh);

		tvViewimobh = (TextView) this.findViewById(R.id.tvViewimobh); // IMO编号

		tvViewcbhh = (TextView) this.findViewById(R.id.tvViewcbhh); // 船舶呼号

		tvViewShipclass = (TextView) this.findViewById(R.id.tvViewShipclass); // 船舶种类

		tvViewcbkind = (TextView) this.findViewById(R.id.tvViewcbkind);

		tvViewycjg = (TextView) this.findViewById(R.id.tvViewycjg);

		tvViewshipport = (TextView) this.findViewById(R.id.tvViewshipport); // 船籍港

		tvViewShiparea = (TextView) this.findViewById(R.id.tvViewShiparea); // 航区

		tvViewzjzldm = (TextView) this.findViewById(R.id.tvViewzjzldm);

		tvViewtjqzldm = (TextView) this.findViewById(R.id.tvViewtjqzldm);

		tvViewzd = (TextView) this.findViewById(R.id.tvViewzd);

		tvViewmanager = (TextView) this.findViewById(R.id.tvViewmanager); // 管理公司

		tvViewjd = (TextView) this.findViewById(R.id.tvViewjd);

		tvViewzzzd = (TextView) this.findViewById(R.id.tvViewzzzd);

		tvViewjcrq = (TextView) this.findViewById(R.id.tvViewjcrq); // 建造日期

		tvViewzjgl = (TextView) this.findViewById(R.id.tvViewzjgl);

		tvViewowner = (TextView) this.findViewById(R.id.tvViewowner); // 所有人

		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getActivityTitle(this.getClass().getName()));

		layoutHome.setOnClickListener(homeOnClickListener);

		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(backOnClickListener);

	}

	/**
	 * Builds the single-row detail query for sid and either sends it now or only records it. In
	 * both cases the query lands in sendList, so status 103 can resend it and a parsed result
	 * clears it.
	 */
	private void initDate() {
		if (sid == null || "".equals(sid)) {
			return;
		}
		// Each quote in sid is doubled before it is placed inside the quoted literal, so a'b
		// becomes 'a''b'. The subselects replace four code columns with their item names from
		// gy_UserPickList.
		String sql = "Select top 1 a.zwcm,a.yzwcm,a.ywcm,a.cbdjh,a.ccdjh,a.ycbdjh,a.imobh,a.cbhh,a.ycjg, "
				+ "    (select ItemName from gy_UserPickList where PickListID='c_cbzl' and itemcode=a.cbtype) as class,"
				+ "a.cbkind, "
				+ "    (select ItemName from gy_UserPickList where PickListID='c_cjg' and itemcode=a.cjgdm )as port, "
				+ "    (select ItemName from gy_UserPickList where PickListID='c_hq' and itemcode=a.hqdm ) as area, "
				+ "    (select ItemName from gy_UserPickList where PickListID='c_tjqzl' and itemcode=a.tjqzldm ) as tjqzldm, "
				+ "     a.zjgl,a.zjzldm,a.zd,a.owner,a.manager,a.jd,a.zzzd,a.jcrq,a.cbbsh "
				+ "    from mt_ship_info a where a.ship_infoid ='" + sid.replace("'", "''") + "'";

		// isConnected is read from the socket client, which is updated on the client's own thread.
		if(scn.isConnected){
			try {
				scn.send_10H(1, columns, sql);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("sql", sql);
				sendList.add(map);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}else{
			// While the client is offline, the query is only stored; case 103 of the Handler sends
			// it once a connection exists.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("sql", sql);
			sendList.add(map);
		}

	}

	/**
	 * Created without a Looper argument, so it runs on the thread that builds the activity. Socket
	 * callbacks post here, and all view updates happen on that thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// msg.obj is the raw reply text passed on by socketReceiveData.
			case 1: {
				// 返回查询结果
				ShipPO po = XMLToObject((String) msg.obj);
				if (po != null) {
					// Kept for onOptionsItemSelected; if the reply had no cbbsh tag, this is null
					// and the menu only shows a toast.
					cbbsh = po.getCbbsh();

					tvViewShipCn.setText(po.getZwcm());
					tvViewYzwcm.setText(po.getYzwcm());
					tvViewYywcm.setText(po.getYwcm());
					tvViewCbdjh.setText(po.getCbdjh());
					tvViewCcdjh.setText(po.getCcdjh());
					tvViewycbdjh.setText(po.getYcbdjh());
					tvViewimobh.setText(po.getImobh());
					tvViewcbhh.setText(po.getCbhh());
					tvViewShipclass.setText(po.getClasscode());
					tvViewcbkind.setText(po.getCbkind());
					tvViewshipport.setText(po.getPort());
					tvViewShiparea.setText(po.getArea());
					tvViewzjzldm.setText(po.getZjzldm());
					tvViewycjg.setText(po.getYcjg());
					tvViewtjqzldm.setText(po.getTjqzldm());
					tvViewzd.setText(po.getZd());
					tvViewmanager.setText(po.getManager());
					tvViewjd.setText(po.getJd());
					tvViewzzzd.setText(po.getZzzd());
					tvViewjcrq.setText(po.getJcrq());
					tvViewzjgl.setText(po.getZjgl());
					tvViewowner.setText(po.getOwner());
					tvViewmanager.setText(po.getManager());

					showLoginProgress(false);

					// The pending query is dropped only after a reply parses, so a later status
					// 103 will not resend it.
					sendList.clear();
				} else {
					showLoginProgress(false);
					Toast.makeText(ShipDetailActivity.this, "没有查询到数据",
							Toast.LENGTH_SHORT).show();
				}
			}
				break;

			// Posted with a one-second delay from onCreate.
			case 2:
				initDate();
				GlobalUtil.Log(null, "initDate()");
				break;
			// Status codes from socketError(int) arrive here as msg.what. Codes 100 and 101 only
			// close the dialog.
			case 100:
				showLoginProgress(false);
				break;
			case 101:
				showLoginProgress(false);
				break;
			case 102:
				showLoginProgress(false);
				showToast(ShipDetailActivity.this, "服务器未连接，不能进行消息发送...");
				break;
			// Only the first queued query is sent; it stays in sendList until a result arrives.
			case 103: {// 有连接后，第一次发送
				if (sendList.size() > 0 && scn.isConnected) {
					String sql = (String) sendList.get(0).get("sql");
					try {
						scn.send_10H(1, columns, sql);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
				break;
			}

		}
	};

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it is shown. Item ids 0, 1 and 2 are the ids
		// onOptionsItemSelected switches on.
		menu.clear();
		menu.add(1, 0, 0, "船舶签证");
		menu.add(1, 1, 1, "配员证书");
		menu.add(1, 2, 2, "船舶安检");

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// cbbsh is set only by a parsed reply, so before any data loads every menu item just shows
		// this toast.
		if (cbbsh == null || cbbsh.length() == 0) {
			Toast.makeText(getApplicationContext(), "暂无相关数据!",
					Toast.LENGTH_SHORT).show();
		} else {
			// Each target screen gets cbbsh under the "Idcard" key.
			switch (item.getItemId()) {
			case 0: {
				Intent intent = new Intent(getApplicationContext(),
						ShipQZ.class);
				intent.putExtra("Idcard", cbbsh);
				startActivity(intent);
			}
				break;
			case 1: {
				Intent intent = new Intent(getApplicationContext(),
						ShipPY.class);
				intent.putExtra("Idcard", cbbsh);
				startActivity(intent);
			}
				break;
			case 2:
				Intent fsc = new Intent(getApplicationContext(), ShipFSC.class);
				fsc.putExtra("Idcard", cbbsh);
				startActivity(fsc);
				break;
			}
		}
		// True is returned for every item, including when no screen was opened.
		return true;
	}

	@Override
	public void socketError(int status, int viewid, SocketClient sc) {

	}

	@Override
	public void socketError(int status) {
		// The status code is passed straight on as the Handler's msg.what.
		handler.sendEmptyMessage(status);
	}

	@Override
	public void socketReceiveData(int stauts, int groupid, String cameraid) {
		super.socketReceiveData(stauts, groupid, cameraid);

	}

	private TextView tvTitle;

	/**
	 * Ship identifier taken from the last parsed reply; package-visible and null until then.
	 */
	String cbbsh;

	private TextView tvViewShipCn;

	private TextView tvViewYzwcm;

	private TextView tvViewYywcm;

	private TextView tvViewCbdjh;

	private TextView tvViewCcdjh;

	private TextView tvViewycbdjh;

	private TextView tvViewimobh;

	private TextView tvViewcbhh;

	private TextView tvViewShipclass;

	private TextView tvViewcbkind;

	private TextView tvViewycjg;

	private TextView tvViewshipport;

	private TextView tvViewShiparea;

	private TextView tvViewzjzldm;

	private TextView tvViewtjqzldm;

	private TextView tvViewzd;

	private TextView tvViewmanager;

	private TextView tvViewjd;

	private TextView tvViewzzzd;

	private TextView tvViewjcrq;

	private TextView tvViewzjgl;

	private TextView tvViewowner;

	private LinearLayout layoutHome;

	/**
	 * Called on the socket thread with the reply text. It only hands contents to the Handler as
	 * message 1, so parsing and view updates run on the Handler's thread.
	 */
	@Override
	public void socketReceiveData(String uuid, String tname, int count,
			String contents) {

		try {
			Message msg = handler.obtainMessage();
			msg.obj = contents;
			msg.what = 1;
			handler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Showing makes a new dialog each time and keeps only the newest in pbar. Hiding dismisses
	 * that one and does nothing if none was ever shown.
	 */
	private void showLoginProgress(boolean isShow) {
		if (isShow) {
			pbar = ProgressDialog.show(this, "请等待", "数据加载中.......");
		} else {
			if (pbar != null) {
				pbar.dismiss();
			}
		}

	}

	/**
	 * Returns null when contents is empty or holds no RECORD match. Each RECORD match creates a
	 * fresh ShipPO, so with several records only the last one is returned. A tag missing inside a
	 * record leaves that field unset.
	 */
	private ShipPO XMLToObject(String contents) {
		GlobalUtil.Log("---------------------------------", contents);
		ShipPO po = null;
		if (contents.length() > 0) {
			Matcher m = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>", contents);
			// group(0) is the whole text matched by GetMidValue; the same is used for every field
			// below.
			while (m.find()) {
				po = new ShipPO();
				MatchResult mr = m.toMatchResult();
				String value = mr.group(0);
				Matcher zwcm = GlobalUtil.GetMidValue("<zwcm>", "</zwcm>", value);
				if (zwcm.find()) {
					po.setZwcm(zwcm.toMatchResult().group(0));
				}
				Matcher yzwcm = GlobalUtil.GetMidValue("<yzwcm>", "</yzwcm>", value);
				if (yzwcm.find()) {
					po.setYzwcm(yzwcm.toMatchResult().group(0));
				}
				Matcher ywcm = GlobalUtil.GetMidValue("<ywcm>", "</ywcm>", value);
				if (ywcm.find()) {
					po.setYwcm(ywcm.toMatchResult().group(0));
				}
				Matcher cbdjh = GlobalUtil.GetMidValue("<cbdjh>", "</cbdjh>", value);
				if (cbdjh.find()) {
					po.setCbdjh(cbdjh.toMatchResult().group(0));
				}
				Matcher ccdjh = GlobalUtil.GetMidValue("<ccdjh>", "</ccdjh>", value);
				if (ccdjh.find()) {
					po.setCcdjh(ccdjh.toMatchResult().group(0));
				}
				Matcher ycbdjh = GlobalUtil.GetMidValue("<ycbdjh>", "</ycbdjh>", value);
				if (ycbdjh.find()) {
					po.setYcbdjh(ycbdjh.toMatchResult().group(0));
				}
				Matcher imobh = GlobalUtil.GetMidValue("<imobh>", "</imobh>", value);
				if (imobh.find()) {
					po.setImobh(imobh.toMatchResult().group(0));
				}
				Matcher cbhh = GlobalUtil.GetMidValue("<cbhh>", "</cbhh>", value);
				if (cbhh.find()) {
					po.setCbhh(cbhh.toMatchResult().group(0));
				}
				Matcher ycjg = GlobalUtil.GetMidValue("<ycjg>", "</ycjg>", value);
				if (ycjg.find()) {
					po.setYcjg(ycjg.toMatchResult().group(0));
				}
				Matcher classes = GlobalUtil.GetMidValue("<class>", "</class>", value);
				if (classes.find()) {
					po.setClasscode(classes.toMatchResult().group(0));
				}
				Matcher cbkind = GlobalUtil.GetMidValue("<cbkind>", "</cbkind>", value);
				if (cbkind.find()) {
					po.setCbkind(cbkind.toMatchResult().group(0));
				}
				Matcher port = GlobalUtil.GetMidValue("<port>", "</port>", value);
				if (port.find()) {
					po.setPort(port.toMatchResult().group(0));
				}
				Matcher area = GlobalUtil.GetMidValue("<area>", "</area>", value);
				if (area.find()) {
					po.setArea(area.toMatchResult().group(0));
				}
				Matcher zjgl = GlobalUtil.GetMidValue("<zjgl>", "</zjgl>", value);
				if (zjgl.find()) {
					String str = zjgl.toMatchResult().group(0);
					// Keeps one character after the first point: "12.345" has its point at index
					// 2, so substring(0, 4) gives "12.3".
					if (str.contains(".")) {
						str = str.substring(0, str.indexOf(".") + 2);
					}
					po.setZjgl(str);
				}
				Matcher zjzldm = GlobalUtil.GetMidValue("<zjzldm>", "</zjzldm>", value);
				if (zjzldm.find()) {
					po.setZjzldm(zjzldm.toMatchResult().group(0));
				}
				Matcher tjqzldm = GlobalUtil.GetMidValue("<tjqzldm>", "</tjqzldm>", value);
				if (tjqzldm.find()) {
					po.setTjqzldm(tjqzldm.toMatchResult().group(0));
				}
				Matcher zd = GlobalUtil.GetMidValue("<zd>", "</zd>", value);
				if (zd.find()) {
					String str = zd.toMatchResult().group(0);
					// Cuts at the first point: "1500.00" becomes "1500". A value with no point is
					// kept as is.
					if (str.contains(".")) {
						str = str.substring(0, str.indexOf("."));
					}
					po.setZd(str);
				}
				Matcher owner = GlobalUtil.GetMidValue("<owner>", "</owner>", value);
				if (owner.find()) {
					po.setOwner(owner.toMatchResult().group(0));
				}
				Matcher manager = GlobalUtil.GetMidValue("<manager>", "</manager>", value);
				if (manager.find()) {
					po.setManager(manager.toMatchResult().group(0));
				}
				Matcher jd = GlobalUtil.GetMidValue("<jd>", "</jd>", value);
				if (jd.find()) {
					String str = jd.toMatchResult().group(0);
					// Only a point after index 0 truncates, so "3.0" becomes "3" while ".5" is
					// kept whole.
					if(str.indexOf(".") > 0){
						po.setJd(str.substring(0,str.indexOf(".")));
					}else{
						po.setJd(str);
					}
				}
				Matcher zzzd = GlobalUtil.GetMidValue("<zzzd>", "</zzzd>", value);
				if (zzzd.find()) {
					String str = zzzd.toMatchResult().group(0);
					if(str.indexOf(".") > 0){
						po.setZzzd(str.substring(0,str.indexOf(".")));
					}else{
						po.setZzzd(str);
					}
				}
				Matcher jcrq = GlobalUtil.GetMidValue("<jcrq>", "</jcrq>", value);
				if (jcrq.find()) {
					String str = jcrq.toMatchResult().group(0);
					// Keeps the text before the first space, dropping any time part. A value with
					// no space, or starting with one, is kept as is.
					if(str.indexOf(" ") > 0){
						po.setJcrq(str.substring(0,str.indexOf( " ")));
					}else{
						po.setJcrq(str);
					}
				}
				// The local Matcher shadows the cbbsh field; the field is only set later, in the
				// Handler, from po.getCbbsh().
				Matcher cbbsh = GlobalUtil.GetMidValue("<cbbsh>", "</cbbsh>", value);
				if (cbbsh.find()) {
					po.setCbbsh(cbbsh.toMatchResult().group(0));
				}
			}
		}
		return po;
	}
}
