/*
 * Loads one row of mt_danger_res, chosen by the id extra, over a socket connection and fills ten
 * text views with its fields. onStart creates a SocketClientNew and runs it on its own thread, and
 * onStop and onDestroy stop it. onCreate shows a progress dialog and posts message 2 one second
 * later; that message runs initDate, which builds the query and sends it with send_10H. Replies
 * come through socketReceiveData and status codes through socketError. Both are posted to handler,
 * which parses the reply with XMLToObject, fills the views and closes the dialog. While the socket
 * is not connected the query is kept in sendList, and status 103 resends it.
 */
package cn.nornemex.msa;

import android.app.ProgressDialog;
import android.content.Intent;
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

import cn.nornemex.msa.db.DangerousPO;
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

public class DangerousDetailActivity extends BaseActivity implements CallBack_Event{
	
	private RelativeLayout layout_bottommenu;
	private LinearLayout layoutHome;
	private LinearLayout layoutBack;
	private ImageView imgHome;
	private ImageView imgBack;
	private TextView tvTitle;
	
	private String id;
	/**
	 * Sent with every query; the names match the aliases in the select built by initDate and the
	 * tags XMLToObject reads.
	 */
	private String columns = "icsc,cn,en,gjbh,shbh,shgzbh,gj,gn,futype,bzl";
	
	private TextView tvViewDCn;
    private TextView tvViewDEn;
    private TextView tvViewDicsc;
    private TextView tvViewDgjbh;
    private TextView tvViewDshbh;
    private TextView tvViewDshgzbh;
    private TextView tvViewDgj;
    private TextView tvViewDgn;
    private TextView tvViewDfutype;
    private TextView tvViewDbzl;
	
	/**
	 * Queries held while the socket is not connected; handler case 103 sends the first entry
	 * again.
	 */
	private List<HashMap<String,Object>> sendList = new ArrayList<HashMap<String,Object>>();
	
	/**
	 * The dialog currently shown; showLoginProgress replaces it on show and dismisses it on hide.
	 */
	ProgressDialog pbar = null;
	
    protected void onDestroy() {
		if(scn != null) {
			scn.stop();
		}
		// Drops pending messages, including a delayed message 2, so no query or view update runs
		// after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		showLoginProgress(false);
		super.onDestroy();
	}
	protected void onStop() {
		if(scn != null) {
			scn.stop();
		}
		super.onStop();
	}
    @Override
	protected void onStart() {
    	// A new client and thread are made on each start, to match the stop call in onStop.
    	scn= new SocketClientNew(this);
		new Thread(scn).start();
		super.onStart();
	}
    
	protected void onCreate(Bundle savedInstanceState) {
    	activityTag="D";
    	actList.add(this);
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.dangerousdetail);
		
		layout_bottommenu=(RelativeLayout)findViewById(R.id.layout_bottommenu);
		if(layout_bottommenu!=null&&"D,L".contains(activityTag)) {
			layout_bottommenu.setVisibility(View.GONE);
		}
		
		Intent it=this.getIntent();
		// A null or empty id makes initDate send nothing.
		id=it.getStringExtra("id");
		initControl();
		
		// The query is not sent here but one second later through message 2, by which time onStart
		// has created scn.
		showLoginProgress(true);
		Message msg=handler.obtainMessage();
		msg.what=2;
		handler.sendMessageDelayed(msg, 1000L);
	}
	private void showLoginProgress(boolean isShow) {
		if(isShow) {
			// Each call with true creates a new dialog and overwrites pbar.
			pbar = ProgressDialog.show(this, "请等待", "数据加载中.......");
		} else {
			if(pbar!=null) {
				pbar.dismiss();
			}
		}
	}
	
	private void initControl(){
		tvViewDCn=(TextView) findViewById(R.id.tvViewDCn);
    	tvViewDEn=(TextView) findViewById(R.id.tvViewDEn);
    	tvViewDicsc=(TextView) findViewById(R.id.tvViewDicsc);
    	tvViewDgjbh=(TextView) findViewById(R.id.tvViewDgjbh);
    	tvViewDshbh=(TextView) findViewById(R.id.tvViewDshbh);
    	tvViewDshgzbh=(TextView) findViewById(R.id.tvViewDshgzbh);
    	tvViewDgj=(TextView) findViewById(R.id.tvViewDgj);
    	tvViewDgn=(TextView) findViewById(R.id.tvViewDgn);
    	tvViewDfutype=(TextView) findViewById(R.id.tvViewDfutype);
    	tvViewDbzl=(TextView) findViewById(R.id.tvViewDbzl);
    	
    	layoutHome=(LinearLayout)findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome=(ImageView)findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(this.getActivityTitle(this.getClass().getName()));
		layoutHome.setOnClickListener(homeOnClickListener);

		layoutBack=(LinearLayout)findViewById(R.id.layoutBack);
		imgBack=(ImageView) findViewById(R.id.imgBack);
		layoutBack.setOnClickListener(backOnClickListener);
	}
	
	private void initDate() {
		if(id!=null&&!"".equals(id)) {
			// 转义单引号，避免拼接的 SQL 被篡改
			String sql="select icsc,zwname as cn,ywname as en,gjbh,shbh,shgzbh,gj,gn,futype,bzl from [mt_danger_res] where dangerid ='"+id.replace("'", "''")+"'";
			if(scn.isConnected) {
				try {
					// An encoding failure is only logged, and the dialog then stays until a status
					// message closes it.
					scn.send_10H(1, columns, sql);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				//缓存数据，等待网络连接恢复后继续发送
				String uuid="";
				HashMap<String,Object> map = new HashMap<String,Object>();
				map.put("uuid",uuid);
				map.put("sql",sql);
				sendList.add(map);
				// Without a connection the dialog is closed and the query waits in sendList.
				showLoginProgress(false);
			}
		}
	}
	
	@Override
	public void socketError(int status, int viewid, SocketClient sc) {}
	@Override
	public void socketError(int status) {
		// Socket status codes are reused as handler message codes, so they share a number space
		// with 1 and 2.
		handler.sendEmptyMessage(status);
	}
	
	@Override
	public void socketReceiveData(int stauts, int groupid, String cameraid) {
		super.socketReceiveData(stauts, groupid, cameraid);
	}
	
	@Override
	public void socketReceiveData(String uuid, String tname, int count, String contents) {
		try {
			Message msg=handler.obtainMessage();
			msg.obj=contents;
			msg.what=1;
			handler.sendMessage(msg);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the not-connected dialog when it gets message 999 and ignores every other code.
	 */
	Handler notConnectHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 999:
				notConnectDialog(DangerousDetailActivity.this, false, false);
			break;
			}
			super.handleMessage(msg);			
		}
	};  
	
	Handler handler = new Handler() 
	{   
		@Override  
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what) {
			case 1://接收到数据
				// A null result means that no record was parsed, so the user gets a toast instead
				// of data.
				DangerousPO po=XMLToObject((String)msg.obj);
				if(po!=null) {
					tvViewDCn.setText(po.getCn());
					tvViewDEn.setText(po.getEn());
					tvViewDicsc.setText(po.getIcsc());
					tvViewDgjbh.setText(po.getGjbh());
					tvViewDshbh.setText(po.getShbh());
					tvViewDshgzbh.setText(po.getShgzbh());
					tvViewDgj.setText(po.getGj());
					tvViewDgn.setText(po.getGn());
					tvViewDfutype.setText(po.getFutype());
					tvViewDbzl.setText(po.getBzl());
					showLoginProgress(false);
				}else{
					showLoginProgress(false);
					Toast.makeText(DangerousDetailActivity.this, "没有查询到数据", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2://初始化数据
				initDate();
			break;
			// Statuses 100 and 101 only close the dialog.
			case 100:
			case 101:
				showLoginProgress(false);
			break;
			case 102://服务器未连接
				showLoginProgress(false);
				showToast(DangerousDetailActivity.this, "服务器未连接，不能进行消息发送...");
			break;
			case 103: 
				// Sends the first held query again if the socket is now connected; otherwise
				// nothing happens.
				if(sendList.size()>0) {
					if(scn.isConnected) {
						String sql=(String)sendList.get(0).get("sql");
						try {
							scn.send_10H(1,columns,sql);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
			break;
			}
		}
	};
	
	/**
	 * Expects non-null text and returns null when it is empty or holds no RECORD block. Each block
	 * found creates a new object, so with two blocks the second block's values are returned. A tag
	 * missing from a block leaves that field unset.
	 */
	private DangerousPO XMLToObject(String contents) {
		DangerousPO po=null;
		if(contents.length()>0){
			Matcher m = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>", contents);
			while(m.find()) {
				po=new DangerousPO();
			 	MatchResult mr = m.toMatchResult();
			 	String value=mr.group(0);
				Matcher icsc = GlobalUtil.GetMidValue("<icsc>","</icsc>",value);
				if(icsc.find()) {
					po.setIcsc(icsc.toMatchResult().group(0));
				}
				Matcher cn = GlobalUtil.GetMidValue("<cn>","</cn>",value);
				if(cn.find()) {
					po.setCn(cn.toMatchResult().group(0));
				}
				Matcher en = GlobalUtil.GetMidValue("<en>","</en>",value);
				if(en.find()) {
					po.setEn(en.toMatchResult().group(0));
				}
				Matcher gjbh = GlobalUtil.GetMidValue("<gjbh>","</gjbh>",value);
				if(gjbh.find()) {
					po.setGjbh((gjbh.toMatchResult().group(0)));
				}
				Matcher shbh = GlobalUtil.GetMidValue("<shbh>","</shbh>",value);
				if(shbh.find()) {
					po.setShbh((shbh.toMatchResult().group(0)));
				}
				Matcher shgzbh = GlobalUtil.GetMidValue("<shgzbh>","</shgzbh>",value);
				if(shgzbh.find()) {
					po.setShgzbh((shgzbh.toMatchResult().group(0)));
				}
				Matcher gj = GlobalUtil.GetMidValue("<gj>","</gj>",value);
				if(gj.find()) {
					po.setGj((gj.toMatchResult().group(0)));
				}
				Matcher gn = GlobalUtil.GetMidValue("<gn>","</gn>",value);
				if(gn.find()) {
					po.setGn((gn.toMatchResult().group(0)));
				}
				Matcher futype = GlobalUtil.GetMidValue("<futype>","</futype>",value);
				if(futype.find()) {
					po.setFutype((futype.toMatchResult().group(0)));
				}
				Matcher bzl = GlobalUtil.GetMidValue("<bzl>","</bzl>",value);
				if(bzl.find()) {
					po.setBzl((bzl.toMatchResult().group(0)));
				}
			}
		}
		return po;
	}
	
	/**
	 * Returning false keeps the options menu from being shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
}
