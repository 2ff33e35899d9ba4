/*
 * Shows the details of one company account chosen by the "sid" intent extra. onCreate builds the
 * views and posts a delayed message 2, and the handler then calls initDate. initDate sends a
 * single-row SQL query through the socket client started in onStart, or caches the query in
 * sendList when the client is not connected. The client reports back through the CallBack_Event
 * methods, which only post messages to the handler. Received text arrives as message 1, is parsed
 * by XMLToObject into a companyPO and copied into the TextViews, while status codes close the
 * progress dialog, show a toast or resend the cached query.
 */
package cn.nornemex.msa;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.nornemex.msa.db.companyPO;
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
 * 公司详细信息
 * 
 */
public class CompanyDetailActivity extends BaseActivity implements CallBack_Event {

	// 控件定义
	private ImageView imgBack, imgHome;
	private LinearLayout layoutBack, layoutHome;
	private TextView tvTitle;// 程序名称

	// 详细信息控件
	private TextView tvViewShipCn, tvViewShiparea, tvViewShipclass, tvViewshipport, tvViewcbhh, tvViewimobh, tvViewYywcm, tvViewYzwcm, tvViewmphone;
	private TextView tvViewcity, tvViewCbdjh, tvViewCcdjh ,tvViewcreatetime , tvViewyaddress ;
	private TextView tvViewcname , tvViewclass , tvViewzd , tvViewprovince ;
	private TextView tvViewcreator , tvViewfax , tvViewzipcode , tvViewycbdjh  , tvViewycorpor , tvViewlevel;
	private TextView tvViewmanager, tvViewjcrq, tvViewnation , tvViewzzzd , tvViewctype , tvViewtjqzldm , tvViewzjzldm , tvViewjd ,tvViewemail, tvViewweb , tvViewcbkind,tvViewregdate;

	// 布局控件
	private RelativeLayout layout_bottommenu;// 底部菜单栏

	/**
	 * Loading dialog; it is set whenever showLoginProgress(true) runs and dismissed by
	 * showLoginProgress(false).
	 */
	ProgressDialog pbar = null;
	/**
	 * Holds queries that could not be sent while disconnected; message 103 resends the first
	 * entry, and message 1 empties the list after a record is shown.
	 */
	private List<HashMap<String, Object>> sendList = new ArrayList<HashMap<String, Object>>();
	private String sid ;  //传入条件

	/**
	 * Result column names sent with each query; they match the aliases of the SELECT in initDate
	 * in the same order, and XMLToObject looks for tags with these same names.
	 */
	private String columns = "name,levels,types,ctypes,countrys,address1,state,city,corpor,regdate,phone,postcode,fax,url,email,createuser,createdate,counts";
	@Override
	protected void onDestroy() {
		// The socket client is stopped here as well as in onStop, and pending handler messages are
		// removed so a delayed load or a late reply is not handled after the activity is gone.
		if(scn!=null){
			scn.stop();
		}
		handler.removeCallbacksAndMessages(null);
		showLoginProgress(false);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Stops the client on every stop; onStart then creates a new one, so each visible period
		// has its own client thread.
		if(scn!=null){
			scn.stop();
		}
		super.onStop();
	}
	@Override
	protected void onStart() {
		// A fresh SocketClientNew runs on its own thread, with this activity as its callback
		// target.
		scn = new SocketClientNew(this);
		new Thread(scn).start();
		super.onStart();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tag is set before super.onCreate and checked below; with "D", "D,L".contains is
		// true, so the bottom menu is hidden.
		activityTag = "D";
		actList.add(CompanyDetailActivity.this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.companydetail);

		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		if (layout_bottommenu != null && "D,L".contains(activityTag)) {
			layout_bottommenu.setVisibility(View.GONE);
		}
		
		initControl();

		/**************** 获得传递进来的值 *****************/
		sid =getIntent().getStringExtra("sid");

		// scn is assigned only in onStart, which runs after onCreate returns, so the load is
		// posted with a one-second delay instead of being called directly, giving the client time
		// to exist and try to connect.
		showLoginProgress(true);
		Message msg = handler.obtainMessage();
		msg.what = 2;
		handler.sendMessageDelayed(msg, 1000);

	}

	private void initControl() {
		tvViewcname = (TextView) findViewById(R.id.tvViewcname);
		tvViewlevel = (TextView) findViewById(R.id.tvViewlevel);
		tvViewctype = (TextView) findViewById(R.id.tvViewctype);
		tvViewclass = (TextView) findViewById(R.id.tvViewclass);
		tvViewnation = (TextView) findViewById(R.id.tvViewnation);
		tvViewyaddress = (TextView) findViewById(R.id.tvViewyaddress);
		tvViewprovince = (TextView) findViewById(R.id.tvViewprovince);
		tvViewcity = (TextView) findViewById(R.id.tvViewcity);
		tvViewycorpor = (TextView) findViewById(R.id.tvViewycorpor);
		tvViewregdate = (TextView) findViewById(R.id.tvViewregdate);
		tvViewmphone = (TextView) findViewById(R.id.tvViewmphone);
		tvViewzipcode = (TextView) findViewById(R.id.tvViewzipcode);
		tvViewfax = (TextView) findViewById(R.id.tvViewfax);
		tvViewweb = (TextView) findViewById(R.id.tvViewweb);
		tvViewemail = (TextView) findViewById(R.id.tvViewemail);
		tvViewcreator = (TextView) findViewById(R.id.tvViewcreator);
		tvViewcreatetime = (TextView) findViewById(R.id.tvViewcreatetime);

		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		// The title comes from getActivityTitle, keyed by this class's full name.
		tvTitle.setText(getActivityTitle(CompanyDetailActivity.this.getClass().getName()));
		layoutHome.setOnClickListener(homeOnClickListener);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(backOnClickListener);

	}

	/**
	 * Does nothing when sid is null or empty, which leaves the dialog opened in onCreate showing.
	 */
	private void initDate() {

		//检查是否连接、组织数据等在此处
		if (sid != null && !"".equals(sid)) {
			// 单引号转义，防止SQL注入
			String safeSid = sid.replace("'", "''");
			// top 1 limits the result to one account row; the counts column is a subquery that
			// takes one yzbm value from atzsgj for the same account.
			String sql = "Select top 1 a.name,a.credit_level as levels,a.type as types,a.com_type as ctypes,"
					 + "a.country as countrys,a.address1,a.state,a.city,a.corporation as corpor,a.reg_date as regdate,"
					 + "a.mainphone as phone,"
					 +"      a.postcode ,a.fax ,a.url ,a.email,a.createuser,a.createdate,"
					 + "(select top 1 yzbm from atzsgj where accountid=a.accountid) as counts" 
					 +"       from mt_account a where a.accountid ='"+safeSid+"'";
			// Only a connected client gets the query; otherwise it is queued and the dialog is
			// closed, so that message 103 can retry it later.
			if (scn.isConnected){
				try {
					scn.send_10H(1, columns, sql);		
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			else{
				String uuid="";
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("uuid", uuid);
				map.put("sql", sql);// 查询SQL
				sendList.add(map);// 插入
				showLoginProgress(false);
			}
		}

	}

	/**
	 * 显示或关闭进度条
	 * 
	 * @param bEntry
	 *            是否查询过程显示进度条
	 */
	private void showLoginProgress(boolean bEntry) {
		// Each call with true opens a new dialog and stores it in pbar.
		if (bEntry) {
			pbar = ProgressDialog.show(CompanyDetailActivity.this, "请等待", "数据加载中.......");
		} else {
			if (pbar != null) {
				pbar.dismiss();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}


	/**
	 * Created with no looper argument, so it handles messages on the thread that built the
	 * activity, where the views may be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Status codes 100 to 103 arrive through socketError(int), which posts the status
			// unchanged as msg.what.
			case 100:
				showLoginProgress(false);
				break;
			case 101:
				showLoginProgress(false);
				break;
			case 102:  //服务器未连接
				showLoginProgress(false);
				showToast(CompanyDetailActivity.this, "服务器未连接，不能进行消息发送...");
				break;
			case 103:  //重新发送缓存的查询
				// Resends only the first cached query and leaves it in the list; it is removed
				// only when message 1 shows a record.
				if (sendList.size() > 0) {
					// 通信部分
					if (scn.isConnected){
						String sql = (String) sendList.get(0).get("sql");
						try {
							scn.send_10H(1, columns, sql);		
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case 1: //接收到数据
				// A reply with no RECORD element yields null and falls to the toast branch.
				companyPO po=XMLToObject((String)msg.obj);
				if(po!=null){
					tvViewcname.setText(po.getName());
					tvViewlevel.setText(po.getLevels());
					tvViewctype.setText(po.getTypes());
					tvViewclass.setText(po.getCtype());
					tvViewnation.setText(po.getCountrys());
					tvViewyaddress.setText(po.getAddress1());
					tvViewprovince.setText(po.getState());
					tvViewcity.setText(po.getCitys());
					tvViewycorpor.setText(po.getCorpor());
					tvViewregdate.setText(po.getRegdate());
					tvViewmphone.setText(po.getTel());
					tvViewzipcode.setText(po.getPostcode());
					tvViewfax.setText(po.getFax());
					tvViewweb.setText(po.getUrl());
					tvViewemail.setText(po.getEmail());
					tvViewcreator.setText(po.getCreateuser());
					tvViewcreatetime.setText(po.getCreatedate());
					showLoginProgress(false);

					// Clearing the cache here stops a later message 103 from resending a query
					// that has already been answered.
					sendList.clear();
				}else{
					showLoginProgress(false);
					Toast.makeText(CompanyDetailActivity.this, "没有查询到数据", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:// 加载数据
				initDate();
				break;
			}
		}
	};
	/**
	 * This overload ignores its arguments.
	 */
	@Override
	public void socketError(int status, int viewid, SocketClient sc) {
		
	}
	@Override
	public void socketError(int status) {
		handler.sendEmptyMessage(status);
	}
	@Override
	public void socketReceiveData(int stauts, int groupid, String cameraid) {
		super.socketReceiveData(stauts, groupid, cameraid);
	}
	/**
	 * Posts the reply text as message 1, so parsing and view updates run on the handler's thread
	 * rather than the caller's.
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
	 * Builds a companyPO from each <RECORD> element in the reply, starting a new object for every
	 * one, so with several records only the last is returned; empty text or no record gives null.
	 * Inside a record, each field is set from the first match of its tag pair as found by
	 * GlobalUtil.GetMidValue, and a missing tag leaves that field unset.
	 */
	private companyPO XMLToObject(String contents){
		companyPO po=null;
		if(contents.length()>0){
			Matcher m=GlobalUtil.GetMidValue("<RECORD>", "</RECORD>", contents);
			 while (m.find()) {
				 po=new companyPO();
				 MatchResult mr = m.toMatchResult();
				 // group(0) is the whole match of GetMidValue's pattern for the record tags, and
				 // this text is then searched for each field tag.
				 String value=mr.group(0);
				 Matcher name=GlobalUtil.GetMidValue("<name>", "</name>",value);
				 if(name.find()){
					 po.setName(name.toMatchResult().group(0));
				 }
				 Matcher levels=GlobalUtil.GetMidValue("<levels>", "</levels>",value);
				 if(levels.find()){
					 po.setLevels(levels.toMatchResult().group(0));
				 }
				 Matcher types=GlobalUtil.GetMidValue("<types>", "</types>",value);
				 if(types.find()){
					 po.setTypes(types.toMatchResult().group(0));
				 }
				 Matcher ctypes=GlobalUtil.GetMidValue("<ctypes>", "</ctypes>",value);
				 if(ctypes.find()){
					 po.setCtype(ctypes.toMatchResult().group(0));
				 }
				 Matcher countrys=GlobalUtil.GetMidValue("<countrys>", "</countrys>",value);
				 if(countrys.find()){
					 po.setCountrys(countrys.toMatchResult().group(0));
				 }
				 Matcher address1=GlobalUtil.GetMidValue("<address1>", "</address1>",value);
				 if(address1.find()){
					 po.setAddress1(address1.toMatchResult().group(0));
				 }
				 Matcher state=GlobalUtil.GetMidValue("<state>", "</state>",value);
				 if(state.find()){
					 po.setState(state.toMatchResult().group(0));
				 }
				 Matcher city=GlobalUtil.GetMidValue("<city>", "</city>",value);
				 if(city.find()){
					 po.setCitys(city.toMatchResult().group(0));
				 }
				 Matcher corpor=GlobalUtil.GetMidValue("<corpor>", "</corpor>",value);
				 if(corpor.find()){
					 po.setCorpor(corpor.toMatchResult().group(0));
				 }
				 Matcher regdate=GlobalUtil.GetMidValue("<regdate>", "</regdate>",value);
				 if(regdate.find()){
					 po.setRegdate(regdate.toMatchResult().group(0));
				 }
				 Matcher phone=GlobalUtil.GetMidValue("<phone>", "</phone>",value);
				 if(phone.find()){
					 po.setTel(phone.toMatchResult().group(0));
				 }
				 Matcher postcode=GlobalUtil.GetMidValue("<postcode>", "</postcode>",value);
				 if(postcode.find()){
					 po.setPostcode(postcode.toMatchResult().group(0));
				 }
				 Matcher fax=GlobalUtil.GetMidValue("<fax>", "</fax>",value);
				 if(fax.find()){
					 po.setFax(fax.toMatchResult().group(0));
				 }
				 Matcher url=GlobalUtil.GetMidValue("<url>", "</url>",value);
				 if(url.find()){
					 po.setUrl(url.toMatchResult().group(0));
				 }
				 Matcher email=GlobalUtil.GetMidValue("<email>", "</email>",value);
				 if(email.find()){
					 po.setEmail(email.toMatchResult().group(0));
				 }
				 Matcher createuser=GlobalUtil.GetMidValue("<createuser>", "</createuser>",value);
				 if(createuser.find()){
					 po.setCreateuser(createuser.toMatchResult().group(0));
				 }
				 Matcher createdate=GlobalUtil.GetMidValue("<createdate>", "</createdate>",value);
				 if(createdate.find()){
					 po.setCreatedate(createdate.toMatchResult().group(0));
				 }
				 Matcher counts=GlobalUtil.GetMidValue("<counts>", "</counts>",value);
				 if(counts.find()){
					 po.setCounts(counts.toMatchResult().group(0));
				 }
			 }
		}
		return po;
	}
}
