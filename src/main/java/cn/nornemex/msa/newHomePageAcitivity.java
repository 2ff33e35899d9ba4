/*
 * Runs the app's home screen: it picks a layout from the exact screen size, shows a paged news
 * list, a grid of quick functions read from the local quickfunc table, and four bottom icons that
 * open mainPageActivity. In onCreate it starts a SocketClientNew and registers itself as its
 * callback target. Each start and each connect (status 103) run iniVideo, which sends org and
 * camera queries and records each request's random id in uriList. socketReceiveData matches
 * replies against that list and passes follow-ups to myHandler on the UI thread. After connecting,
 * send_phone looks up the user's department by mobile number, and the matching reply sets the
 * global org names and triggers findOrgPoint.
 */
package cn.nornemex.msa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.nornemex.msa.db.DBHelper;
import cn.nornemex.msa.db.NavigationListItem;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.CallBack_Event;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.NewsUtil;
import cn.nornemex.msa.util.ScrollLayout;
import cn.nornemex.msa.util.SocketClientNew;

import conf.CameraConf;
import conf.OrgConf;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

/**
 * Implements CallBack_Event through socketError and the two socketReceiveData overloads; onCreate
 * passes this activity to SocketClientNew.
 */
public class newHomePageAcitivity extends BaseActivity implements CallBack_Event{
	private TextView tvTitle;
	private LinearLayout layoutBack;
	private ImageView imgBack;
	private LinearLayout layoutHome;
	private ImageView imgHome;
	
	/**
	 * Screen size in pixels, read once in onCreate and compared exactly against a few known sizes
	 * to pick the layout.
	 */
	private int width;
	private int height;
	private ListView homeNewsListView;
	private Button btnNewsNotice;
	private Button btnNeswDynamic;
	private ImageButton imgBtnRefreshNews;
	private ImageView layout_zfqz;
	private ImageView layout_info_search;
	private ImageView layout_maritime_business;
	private ImageView layout_oa;
	private ScrollLayout InfoGridView1;
	private GridView InfoGridView2;
	private LinearLayout InfoLinearLayout1;
	private LinearLayout InfoLinearLayout2;
	private TextView grouptitle;
	private Context mContext ;
	protected View historyBottomMenuView=null;
	protected int historyBottomMenuId=0;   
	private String pidtitle=null;
	private SimpleAdapter gridadpter;
	private SimpleAdapter gridadpter1;
	/**
	 * lst1 backs whichever grid adapter was built last by loadGridData1 or loadGridData2;
	 * gridView1OnClickListener1 indexes it by position, so it must match the adapter on screen.
	 */
	private ArrayList<HashMap<String, Object>> lst;
	private ArrayList<HashMap<String, Object>> lst1;
	/**
	 * The most-clicked qftype=0 functions. initGridView1 appends to it, so it is cleared before
	 * each reload (see onRestart).
	 */
	private List<NavigationListItem> tmplist1;
	/**
	 * The user's chosen qftype=1 functions, in the same order as the first entries of lst1 built
	 * by loadGridData2; the delete icon indexes it by grid position.
	 */
	private ArrayList<NavigationListItem> tmplist2;
	/**
	 * Candidates for the add dialog: qftype=0 functions that are not yet qftype=1. Items move
	 * between this list and tmplist2 on add and delete.
	 */
	private ArrayList<NavigationListItem> tmplist3;
	/**
	 * Current tab label; initDate maps it to the category name NewsUtil expects.
	 */
	private String globalNews="通知提醒";
	/**
	 * Switching tabs resets pageIndex to 1; each refresh press increments it and appends that
	 * page.
	 */
	private int pageSize=10;
	private int pageIndex=1;
	private NewsAdapter newAdapter;
	private PageTask pageTask;
	/**
	 * Rows of the news list. NewsAdapter reads this field directly, so replacing the list needs a
	 * freshly bound adapter, which initDate(type,false) provides.
	 */
	private List<HashMap<String, Object>> mData;
	
	/**
	 * Pending socket requests. Each entry holds the request id ("uri"), its kind ("ctype") and
	 * "isclose"; socketReceiveData removes the entry whose id matches a reply.
	 */
	private List<HashMap<String,Object>> uriList=new ArrayList<HashMap<String,Object>>();
	/**
	 * The two "...Status" kinds mark 05H requests sent with a stored Level; QueryOrg and
	 * QueryCamera mark full 04H queries.
	 */
	private final String   tempStrQueryOrgNew="QueryOrgStatus";   
	private final String   tempStrQueryCameraNew="QueryCameraStatus";
	private final String   QueryOrg="QueryOrg";
	private final String   QueryCamera="QueryCamera";
	/**
	 * Created on the UI thread, so replies handled here may touch views. what 1 and 2 follow a
	 * status reply of 1 with a full org or camera query, and 1008 locates the user's org on the
	 * map.
	 */
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				case 1:
					int stauts1=msg.arg1;
					// The entry is added to uriList before sending, so a fast reply can already
					// find its id.
					if(stauts1==1){
						  String uri1=UUID.randomUUID().toString();
						  HashMap<String, Object> map = new HashMap<String, Object>();    
						  map.put("uri", uri1);
						  map.put("ctype", QueryOrg);
						  map.put("isclose", false);
						  uriList.add(map);								
						  if(scn.isConnected)
						  scn.send_04H(0,uri1);
						  else
						  Toast.makeText(getApplicationContext(), "无法连接远程服务器，请稍候重试或者联系管理员", Toast.LENGTH_SHORT).show();
					}
				break;
				case 2:	
					int stauts2=msg.arg1;
					if(stauts2==1){
					  String uri1=UUID.randomUUID().toString();
					  HashMap<String, Object> map = new HashMap<String, Object>();    
					  map.put("uri", uri1);
					  map.put("ctype", QueryCamera);
					  // isclose true here means that when this camera reply arrives,
					  // socketReceiveData sets tmpflag, and later starts stop re-running iniVideo.
					  map.put("isclose", true);
					  uriList.add(map);
					  if(scn.isConnected)
					  scn.send_04H(1,uri1);
					   else
					  Toast.makeText(getApplicationContext(), "无法连接远程服务器，请稍候重试或者联系管理员", Toast.LENGTH_SHORT).show();						  
					}
				break;
				case 1008:
					// Tries the department name first and falls back to the parent department name
					// only when the first lookup returns false.
					if(!findOrgPoint(global_orgName))
					findOrgPoint(global_orgPName);
				break;
			}		
		}
	};
	/**
	 * Titles and initial states for the add dialog, one slot per tmplist3 entry, rebuilt on each
	 * showAddDialog.
	 */
	CharSequence[] cbitems;
	boolean[] cbitemsChecked;
	
	/**
	 * topGridItemSize caps the rows in both grid queries and the total checked in the add dialog:
	 * 9 on 480x800 screens, 12 otherwise. topGridItemPadding is applied above and below each grid
	 * cell.
	 */
	int topGridItemPadding=0;
	int topGridItemSize=12;
	public static int srs=0;
	/**
	 * Static, so it outlives this activity instance. It is also saved and restored with the
	 * instance state. Once true, onStart and the connect message skip iniVideo.
	 */
	private static boolean tmpflag=false;
	
	/**
	 * Runs socket-driven work on the UI thread: what 1 after connecting, 100 from onStart, 999 to
	 * show the not-connected dialog.
	 */
	Handler notConnectHandler= new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Fires once the socket has connected (status 103). It repeats iniVideo unless a reply
			// has already set tmpflag, then looks up the user's department.
			case 1:
				if(!tmpflag){ 
					iniVideo();
				}
				// The department lookup is sent on every connect, whatever tmpflag says.
				send_phone(0);
				break;	
			case 100:
				iniVideo();
				break;
			case 999:
				  notConnectDialog(newHomePageAcitivity.this,false,false);
			  break;
		   }
		super.handleMessage(msg);
		   }
		};
		
		private static int APP_PAGE_SIZE=3;
		
		@Override
		protected void onDestroy() {
			// Stops the socket client along with the screen; the null check covers a destroy
			// without a client.
			if(scn!=null)
			scn.stop();
			super.onDestroy();
		}
		
		@Override
		protected void onPause() {
			super.onPause();
		}
		
		@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState) {
			// The bundle key "flag" must match the one written in onSaveInstanceState.
			tmpflag=savedInstanceState.getBoolean("flag");
			super.onRestoreInstanceState(savedInstanceState);
		}
		
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			outState.putBoolean("flag", tmpflag);
			super.onSaveInstanceState(outState);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The socket client is created and started before super.onCreate. The queries sent once
			// it connects depend on it existing.
			scn=new SocketClientNew(this);
			new Thread(scn).start();
			// activityTag "H" is passed to BaseActivity.toActivity when leaving this screen;
			// actList registers the activity with BaseActivity.
			activityTag="H";
			actList.add(this);
			super.onCreate(savedInstanceState);
			// Both orientations of each size are matched. For example, 800x480 selects
			// mainpage480800 and lowers topGridItemSize to 9, while any unlisted size such as
			// 1080x1920 falls back to mainpage.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			width= dm.widthPixels;
			height= dm.heightPixels;
			float density = dm.density;
			int densityDpi = dm.densityDpi;
			if ((width == 600 && height == 976)||(width == 976 && height == 600)){
			setContentView(R.layout.mainpage);
			}else if((width == 480 && height == 800)||(width == 800 && height == 480)){
			topGridItemSize=9;
			setContentView(R.layout.mainpage480800);
			}else if((width == 480 && height == 854)||(width == 854 && height == 480)){
			setContentView(R.layout.mainpage480);
			}else{
			setContentView(R.layout.mainpage);
			}
			layoutBack =(LinearLayout)findViewById(R.id.layoutBack);
			imgBack=(ImageView)findViewById(R.id.imgBack);
			// Back and home controls are hidden because this is the home screen.
			layoutBack.setVisibility(View.GONE);
			imgBack.setVisibility(View.GONE);
			tvTitle=(TextView)findViewById(R.id.tvTitle);
			tvTitle.setText(getActivityTitle(this.getClass().getName()));
			imgHome=(ImageView)findViewById(R.id.imgHome);
			layoutHome=(LinearLayout)findViewById(R.id.layoutHome);
			layoutHome.setVisibility(View.GONE);
			imgHome.setVisibility(View.GONE);
			homeNewsListView=(ListView) findViewById(R.id.homenewslistView);
			btnNewsNotice=(Button)findViewById(R.id.btnNewsNotice);
			btnNeswDynamic=(Button)findViewById(R.id.btnNeswDynamic);
			imgBtnRefreshNews=(ImageButton)findViewById(R.id.imgBtnRefreshNews);
			btnNewsNotice.setOnClickListener(btnListener);
			btnNeswDynamic.setOnClickListener(btnListener);
			imgBtnRefreshNews.setOnClickListener(btnListener);
			homeNewsListView.setOnItemClickListener(itemClick);
			// Loads the first page of the first tab as soon as the list and its buttons are wired.
			initDate(globalNews,false);
			layout_zfqz=(ImageView)findViewById(R.id.layout_zfqz);
			layout_info_search=(ImageView)findViewById(R.id.layout_info_search);
			layout_maritime_business=(ImageView)findViewById(R.id.layout_maritime_business);
			layout_oa=(ImageView)findViewById(R.id.layout_oa);
			// Touch listeners rather than click listeners; bottomMenuClick acts only on ACTION_UP
			// but consumes every event.
			layout_info_search.setOnTouchListener(bottomMenuClick);
			layout_maritime_business.setOnTouchListener(bottomMenuClick);
			layout_oa.setOnTouchListener(bottomMenuClick);
			layout_zfqz.setOnTouchListener(bottomMenuClick);
			mContext=this;
			// tmplist1 must exist before initGridView1, which appends to it. The quick-function
			// grid found under R.id.InfoGridView is the one both grid loaders bind.
			tmplist1=new ArrayList<NavigationListItem>();
			InfoGridView2=(GridView)findViewById(R.id.InfoGridView);
			this.initGridView1();	
		}
		
		@Override
		protected void onStart() {
			 // Each start asks for iniVideo until a reply sets tmpflag. iniVideo sends nothing
			 // while disconnected; the later connect (status 103) reaches it again through message
			 // 1.
			 if(!tmpflag){
				notConnectHandler.sendEmptyMessage(100);
			 }
			super.onStart();
		}
		
		/**
		 * Builds a query for the user's department, department name, police number and parent
		 * department name, and sends it as a 10H request on a new thread. The returned id is kept
		 * in send_uuid to match the reply. If scn is null and i is 0, the method calls itself once
		 * with 1, so there are at most two attempts.
		 */
		public void send_phone(int i){
			new Thread(new Runnable() {
				@Override
				public void run() {
					// quotes in the user name are doubled so they stay inside the literal
					String sql="SELECT top 1 a.Department as di,b.name as ds,PoliceNo as p \n " +
							 ",(select top 1 name from tblDepartMent where deptno=cast(b.parentid as varchar)) as pn \n" +
					         "\t  FROM [THS_security_user] a,tblDepartMent b \n" +
					         "\twhere cast(a.[Department] as varchar)=b.DeptNo and user_mobile like '"+String.valueOf(BaseActivity.global_username).replace("'", "''")+"' \n" +
					         "\torder by p desc \n";
					    try {
					    	if(scn!=null){
						     // The column list must match the aliases in the SQL. XMLToUser reads
						     // them back in this order.
						     // sent and registered under the screen's lock, so the reply can't
						     // be matched before send_uuid holds its id
						     synchronized (newHomePageAcitivity.this) {
						     send_uuid= scn.send_10H(1, "di,ds,p,pn", sql);
						     }
						     GlobalUtil.Log(null, "手机号查询请求发送");
					    	}else
					    	 if (i< 1)
					    	 send_phone(i+1);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
				}
			}).start();			
		}		
		
		/**
		 * Sends one org query (type 0) and one camera query (type 1), each under its own random
		 * id. When OrgConf or CameraConf has no Level, a full 04H query is sent; otherwise a 05H
		 * status check carries the stored Level. Nothing is sent while disconnected, and any
		 * exception is only logged.
		 */
		private void iniVideo() {
			try {
				if(scn.isConnected){
					  String uri=UUID.randomUUID().toString(); 
				    if(OrgConf.getOrgInfo("Level")==null||"".equals(OrgConf.getOrgInfo("Level"))){ 
					   HashMap<String, Object> map = new HashMap<String, Object>(); 
					   map.put("uri", uri);
					   map.put("ctype", QueryOrg);
					   map.put("isclose", false);
					   uriList.add(map);
					  scn.send_04H(0,uri);
				    }else{
					   HashMap<String, Object> map0 = new HashMap<String, Object>();
					   // A status reply of 1 to this request makes myHandler follow with a full
					   // 04H org query (what 1).
					   scn.send_05H(0, OrgConf.getOrgInfo("Level"), uri); 
					   map0.put("uri", uri);
					   map0.put("isclose", false);
					   map0.put("ctype", tempStrQueryOrgNew);
					   uriList.add(map0);
				    }
					 // A fresh id for the camera request, so the two replies can be told apart in
					 // uriList.
					 uri=UUID.randomUUID().toString();
				 if(CameraConf.getCamerasInfo("Level")==null||"".equals(CameraConf.getCamerasInfo("Level"))){
					   HashMap<String, Object> map = new HashMap<String, Object>();    
					   map.put("uri", uri);
					   map.put("ctype", QueryCamera);
					   map.put("isclose", true);
					   uriList.add(map);					  
					  scn.send_04H(1, uri);
					  }else{
						 HashMap<String, Boolean> map1 = new HashMap<String, Boolean>();
						 HashMap<String, Object> map0 = new HashMap<String, Object>();
					     map0.put("uri", uri);
					     map0.put("isclose", false);
					     map0.put("ctype", tempStrQueryCameraNew);
					  	  scn.send_05H(1, CameraConf.getCamerasInfo("Level"), uri);
						  uriList.add(map0);
					   }
				   }
					} catch (Exception e) {
						GlobalUtil.Log("-----iniVideo error:-----", e.getMessage());
					  }
		}	
		
		/**
		 * Refills tmplist3 with enabled-or-not qftype=0 functions whose pid is not -1 and whose id
		 * has no qftype=1 row; the clear keeps repeated calls from duplicating entries.
		 */
		private void initKJData(){
			tmplist3.clear();
			DBHelper db	= new DBHelper(getApplicationContext());					
			  Cursor c=db.rawQuery("select * from quickfunc where qftype=0 and pid != -1 and id not in(select id from quickfunc where qftype=1)");
			  if(c!=null){
			  while(c.moveToNext()){
				  NavigationListItem nli=new NavigationListItem(
						  c.getInt(c.getColumnIndex("id")),
						  c.getInt(c.getColumnIndex("pid")),
						  c.getString(c.getColumnIndex("title")),
						  c.getInt(c.getColumnIndex("img")),
						  c.getInt(c.getColumnIndex("isEnabled"))==1,
						  c.getString(c.getColumnIndex("url")));
				   tmplist3.add(nli);						   
			  }
			  c.close();
			  }
			  db.close();
		}			
		
		private void initGridView2(){
			   tmplist2.clear();
			   DBHelper db	= new DBHelper(getApplicationContext());					
			   // Newest first by id, capped at topGridItemSize. With a cap of 12 and 15 rows, only
			   // the 12 highest ids are shown.
			   Cursor c=db.rawQuery("select * from quickfunc where qftype=1 order by id desc limit 0,"+topGridItemSize);
			   if(c!=null){
				   while(c.moveToNext()){
					   NavigationListItem nli=new NavigationListItem(
							   c.getInt(c.getColumnIndex("id")),
							   c.getInt(c.getColumnIndex("pid")),
							   c.getString(c.getColumnIndex("title")),
							   c.getInt(c.getColumnIndex("img")),
							   c.getInt(c.getColumnIndex("isEnabled"))==1,
							   c.getString(c.getColumnIndex("url")));
					   tmplist2.add(nli);			   
				   }
				   c.close();
			   }
			   db.close();
			   this.loadGridData2();		    		    
			}
		
		/**
		 * Builds lst1 from tmplist2 in the same order and, while below the cap, appends an add
		 * tile with id -1 as the last cell. With a cap of 12, 11 items give 12 cells, the last
		 * being the add tile; 12 items give no add tile.
		 */
		private void loadGridData2(){
			if(tmplist2!=null){
				lst1 = new ArrayList<HashMap<String, Object>>();
				for(int i=0;i<tmplist2.size();i++){
					HashMap<String, Object> map = new HashMap<String, Object>();
					// itemImage and img both hold the drawable resource id; gridItemAdapter turns
					// itemImage back into an int with toString and Integer.valueOf.
					map.put("itemImage", tmplist2.get(i).getImg());
					map.put("itemText", tmplist2.get(i).getTitle());
					map.put("id", tmplist2.get(i).getId());
					map.put("url",tmplist2.get(i).getUrl());
					map.put("pid",tmplist2.get(i).getPid());
					map.put("img",tmplist2.get(i).getImg());
					map.put("isEnabled",tmplist2.get(i).isEnabled()?1:0);
					lst1.add(map);
				}
				if(tmplist2.size()<topGridItemSize){
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("itemImage", R.drawable.add);
					map.put("img", R.drawable.add);
					map.put("itemText", "添加");
					map.put("id", -1);
					map.put("url","");
					map.put("pid",0);
					map.put("isEnabled",1);
					lst1.add(map);
				}
				gridadpter1=new gridItemAdapter(this, lst1,
						R.layout.griditem,
			            new String[] {"itemImage","itemText"},
			            new int[] {R.id.imageView_ItemImage,R.id.textView_ItemText});
			    InfoGridView2.setAdapter(gridadpter1);
			    // In edit mode the click listener is not replaced, so whichever listener the grid
			    // already holds stays attached.
			    if(!iseditgrid)
			    InfoGridView2.setOnItemClickListener(new gridView1OnClickListener1());
			    // A long press toggles edit mode; returning false does not consume the event.
			    InfoGridView2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
					public boolean onItemLongClick(AdapterView<?> arg0,View arg1, int arg2, long arg3) {
						editGrid();
						return false;
					}
			    });
			    InfoLinearLayout2.setOnLongClickListener(new View.OnLongClickListener(){
					@Override
					public boolean onLongClick(View v) {
						editGrid();
						return false;
					}
			    });
			}			
		}
		
		/**
		 * When true, gridItemAdapter shows a delete icon on every cell except the add tile.
		 */
		boolean iseditgrid=false;
		/**
		 * Flips the mode and reloads from the database, which rebuilds the adapter so the delete
		 * icons appear or disappear.
		 */
		private void editGrid(){
		    iseditgrid=iseditgrid?false:true;
			initGridView2();
		}
		
		/**
		 * Reads the most-clicked qftype=0 functions, capped at topGridItemSize, and appends them
		 * to tmplist1 before binding the grid.
		 */
		private  void initGridView1(){
			DBHelper db=new DBHelper(getApplicationContext());
			Cursor c=db.rawQuery("select * from quickfunc where qftype=0 order by clickcount desc limit 0,"+topGridItemSize);
			   if(c!=null){
				   while(c.moveToNext()){
					   NavigationListItem nli=new NavigationListItem(
							   c.getInt(c.getColumnIndex("id")),
								c.getInt(c.getColumnIndex("pid")),
								c.getString(c.getColumnIndex("title")),
								c.getInt(c.getColumnIndex("img")),
								c.getInt(c.getColumnIndex("isEnabled"))==1,
								c.getString(c.getColumnIndex("url")));
					   tmplist1.add(nli);		   
				   }
				   c.close();
			   }
			   db.close();		   
			  this.loadGridData1(); 
		}
		
		/**
		 * Same mapping as loadGridData2 but with no add tile and an always-attached click
		 * listener. Both write lst1 and gridadpter1, so the last one called decides what the grid
		 * shows.
		 */
		private void loadGridData1(){
			if(tmplist1!=null){
				lst1 = new ArrayList<HashMap<String, Object>>();
				for(int i=0;i<tmplist1.size();i++){
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("itemImage", tmplist1.get(i).getImg());
					map.put("itemText", tmplist1.get(i).getTitle());
					map.put("id", tmplist1.get(i).getId());
					map.put("url",tmplist1.get(i).getUrl());
					map.put("pid",tmplist1.get(i).getPid());
					map.put("img",tmplist1.get(i).getImg());
					map.put("isEnabled",tmplist1.get(i).isEnabled()?1:0);
					lst1.add(map);
				}
				gridadpter1=new gridItemAdapter(this, lst1,
						R.layout.griditem,
			            new String[] {"itemImage","itemText"},
			            new int[] {R.id.imageView_ItemImage,R.id.textView_ItemText});
			    InfoGridView2.setAdapter(gridadpter1);
			    InfoGridView2.setOnItemClickListener(new gridView1OnClickListener1());
			}
		}
		
		/**
		 * Positions in tmplist3 of the items checked in the add dialog, cleared each time the
		 * dialog is built.
		 */
		List<Integer> checkList=new ArrayList<Integer>();
		/**
		 * Builds a multi-choice dialog from the tmplist3 titles, all unchecked at first; the
		 * caller must show it.
		 */
		protected Dialog showAddDialog() {
			checkList.clear();
			cbitems=new CharSequence[tmplist3.size()];
			cbitemsChecked=new boolean[tmplist3.size()];
			for(int i=0;i<tmplist3.size();i++){
				NavigationListItem nli=tmplist3.get(i);
				cbitems[i]=nli.getTitle();
				cbitemsChecked[i]=false;
			}
			
		      AlertDialog.Builder builder = new AlertDialog.Builder(this);
			  builder.setTitle("快捷功能选择");
			  builder.setMultiChoiceItems(cbitems, cbitemsChecked, new DialogInterface.OnMultiChoiceClickListener() {
			  public void onClick(DialogInterface dialog, int which,boolean isChecked) {
					if(isChecked){
						checkList.add(which);
					}else{
						// Integer.valueOf makes remove take the index as a value, not as a list
						// position.
						checkList.remove(Integer.valueOf(which));
					}
			   }
			  });
			  builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
			  // The current quick functions plus the checked ones must fit the cap. For example,
			  // 10 existing plus 3 checked is 13, which exceeds 12, so only the toast runs and
			  // nothing is saved.
			  if(tmplist2.size()+checkList.size()<=topGridItemSize){
				  List<NavigationListItem> tmpnlilist=new ArrayList<NavigationListItem>();
				  for(Integer i:checkList){
					  NavigationListItem nli=tmplist3.get(i);
					  tmpnlilist.add(nli);
					  DBHelper db	= new DBHelper(getApplicationContext());					
					  // A qftype=1 row with the same title already present means the item is
					  // skipped; otherwise it joins tmplist2 and is inserted with clickcount 0.
					  Cursor cr=db.rawQuery("select * from quickfunc where qftype=1 and title = '"+String.valueOf(nli.getTitle()).replace("'", "''")+"'");
					  if(cr==null||cr.getCount()<=0){
					  tmplist2.add(nli);	
					  if(cr!=null)
					  cr.close();
					  ContentValues values = new ContentValues();
					  values.put("id",nli.getId());
					  values.put("pid", nli.getPid());
					  values.put("title",nli.getTitle());
					  values.put("img", nli.getImg());
					  values.put("isEnabled", nli.isEnabled()?1:0);
					  values.put("url", nli.getUrl());
					  values.put("qftype", 1);
					  values.put("clickcount", 0);
					  db.insert("quickfunc", null, values);					   
					  }else{
					  cr.close();
					  }
					  db.close();
				  }
				  // Rebuilt once after all inserts. Every checked item then leaves tmplist3,
				  // including ones skipped as duplicates.
				  loadGridData2();
				  // Removal waits until after the loop because checkList holds tmplist3 positions,
				  // and removing earlier would shift the later ones.
				  for(NavigationListItem nli:tmpnlilist){
					  tmplist3.remove(nli);
				  }				  
					dialog.dismiss();
			  }else{
				 Toast.makeText(getApplicationContext(),
				 "数量超出最大范围值，请重新选择。。。",
				 Toast.LENGTH_SHORT).show();
			  }						
			 }
		} );
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				return builder.create();
			
		}

		@Override
		protected void onResume() {
			super.onResume();
		}

		@Override
		protected void onRestart() {	
			// Puts the unselected image back on the bottom icon highlighted before leaving, then
			// reloads the most-clicked grid from the current table.
			if(historyBottomMenuView!=null)
				((ImageView)historyBottomMenuView).setImageResource(historyBottomMenuId);
			tmplist1.clear();
			this.initGridView1();
			super.onRestart();
		}
		
		/**
		 * Category read by PageTask in the background; initDate sets it before each execute.
		 */
		String _type;
		/**
		 * Maps the tab label to the news category NewsUtil expects. flag false binds a new
		 * adapter to an empty list. flag true keeps the rows shown. Either way, the page at
		 * pageIndex is then fetched and appended.
		 */
		private void initDate(String type,boolean flag) {
			if(type.equals("通知提醒"))
			type="政务公告";
			else if("局内动态".equals(type))
		    type="水运新闻";
			_type=type;
			if(!flag){
			// cancel(false) does not interrupt the running fetch, but a cancelled AsyncTask gets
			// onCancelled instead of onPostExecute, so its page never reaches the new list.
			if(pageTask!=null)
			pageTask.cancel(false);
			mData=new ArrayList<HashMap<String, Object>>();
			newAdapter =new NewsAdapter(this);
			homeNewsListView.setAdapter(newAdapter);
			}
			pageTask =new PageTask();	
			pageTask.execute();		
		}		
		
		/**
		 * what 1000 refreshes the news list on the UI thread.
		 */
		Handler handle=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 1000:
					newAdapter.notifyDataSetChanged();					
				break;
				}			
				}
			};
		/**
		 * Last page fetched, written by doInBackground and read by onPostExecute.
		 */
		List<HashMap<String, Object>> map=new ArrayList<HashMap<String,Object>>();
		/**
		 * Fetches one news page off the UI thread, then appends it to the list on it (NewsUtil
		 * answers a failed fetch with an empty page). The returned string is always null.
		 */
		class PageTask extends AsyncTask<String, Integer, String> {


			@SuppressWarnings("unchecked")
			@Override
			protected String doInBackground(String... params) {
				String reString = null;
				try {
						// Only the fetch runs here; onPostExecute hands the page to the list on the UI thread.
						map=NewsUtil.getUrlData(_type,pageSize,pageIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return reString;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(String result) {
				// Appends rather than replaces, so a refresh adds the next page below the rows
				// already shown.
				mData.addAll(map);
				newAdapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
			}
		}
		
		/**
		 * Reads the mData field on each call, so its count follows whichever list mData currently
		 * references.
		 */
		public class NewsAdapter extends BaseAdapter {
			private LayoutInflater mInflater;
			public NewsAdapter(Context context) {
				this.mInflater = LayoutInflater.from(context);
			}

			@Override
			public int getCount() {
				return mData.size();
			}

			@Override
			public Object getItem(int arg0) {
				// No item objects are exposed; itemClick reads mData by index instead.
				return null;
			}
			
			public void addNewsItem(HashMap<String, Object> newsitem){
			 mData.add(newsitem);
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				// Each row map must hold a String "title" and a Boolean "isread"; a missing
				// "isread" fails on the cast to boolean.
				String filename = (String) mData.get(position).get("title");
				boolean type = (Boolean) mData.get(position).get("isread");

				if (convertView != null) {
					holder = (ViewHolder) convertView.getTag();
				}

				// A recycled row is reused only when it already shows the same title; otherwise a
				// new row is inflated.
				if (holder == null || !(holder.title.getText().toString().equals(filename))
						) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.news_itemlist, null);
					holder.img = (ImageView) convertView
							.findViewById(R.id.newsimg);
					holder.title = (TextView) convertView
							.findViewById(R.id.newstitle);
					convertView.setTag(holder);
				}

				if (type) {
					holder.img.setImageResource(R.drawable.newsread);
				} else {
					holder.img.setImageResource(R.drawable.newsc);
				}

				holder.title.setText(filename);
				return convertView;
			}
		}

		/**
		 * Shared by both adapters; delimg is set only for grid cells.
		 */
		public final class ViewHolder {
			public ImageView img;
			public TextView title;
			public ImageView delimg;		
		}
		
		@Override
		public void socketError(int status) {
			// Passes the status to a Handler so the reaction runs on the UI thread.
			socketErrorHandler.sendEmptyMessage(status);
		}

		/**
		 * 103 (connected) starts the queries through notConnectHandler; 100 to 102 stop the
		 * client.
		 */
		Handler socketErrorHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 103:
					notConnectHandler.sendEmptyMessage(1);
				break;
				case 100:
				case 101:
				case 102:
					if(scn!=null)
					scn.stop();
				break;
				}
			}
		};

	@Override
	public void socketReceiveData(int stauts,int groupid,String cameraid) {
		super.socketReceiveData(stauts,groupid,cameraid);	
		  int index=-1;
		  boolean flag=false;
		  // NUL characters are removed so the text can equal the stored id string.
		  cameraid=cameraid.replace("\0", "");
		  // One Message suffices because the loop breaks on the first matching id.
		  Message msg=myHandler.obtainMessage();
		  for(int i=0;i<uriList.size();i++){
			  HashMap<String, Object> map=uriList.get(i);
			  if(cameraid.equals(map.get("uri"))){
				  index=i;
				  flag=(Boolean)map.get("isclose");
				  String _str=(String) map.get("ctype");
					  if(tempStrQueryOrgNew.equals(_str)){
						  // Only status 1 leads to a full org query; other statuses end the org
						  // request here, and isclose stays false.
						  if(stauts==1){
							  msg.what=1;
							  msg.arg1=stauts;
							  myHandler.sendMessage(msg);	
						  }
						  break;
					  }else if(tempStrQueryCameraNew.equals(_str)){
						  // Status 1 leads to a full camera query (whose own reply sets tmpflag);
						  // any other status sets tmpflag at once.
						  if(stauts==1){
							  msg.what=2;
							  msg.arg1=stauts;
							  myHandler.sendMessage(msg);	
						  }else{
							  flag=true;
						  }
						  break;
					  }else if(QueryOrg.equals(_str)){
						  break;
					  }else if(QueryCamera.equals(_str)){
						  break;
					  }
			  }
		  }
		  if(index!=-1){
			  HashMap<String, Object> map=uriList.get(index);
			  uriList.remove(index);
		  }
		  if(flag){
			  tmpflag=true;
		  }
	  } 
	 
	 /**
	  * Id of the department query, written in send_phone under this activity's lock and read in
	  * the synchronized callback below.
	  */
	 protected String send_uuid;
	 @Override
		public synchronized void socketReceiveData(String uuid, String tname, int count,String contents) {
			if(uuid.equals(send_uuid)){
				List<String> UserInfo=XMLToUser(contents);
				// one record holds di, ds, p and pn
				if(UserInfo!=null&&UserInfo.size()==4){
					BaseActivity.global_orgName=UserInfo.get(1);
					BaseActivity.global_orgPName=UserInfo.get(3);
					myHandler.sendEmptyMessage(1008);
				}
				GlobalUtil.Log(null,"收到查询结果");
				if(scn!=null&&scn.getTaskCount()==0)
				scn.stop();
			}
		}
	 
		/**
		 * For each RECORD match it adds four values in the order di, ds, p, pn, using "" when a
		 * tag is missing, so each record adds exactly four entries. Two records give eight
		 * entries, which fails the size check in the caller; empty contents give an empty list.
		 */
		private List<String> XMLToUser(String contents) {
			List<String> list=new ArrayList<String>();
			if(contents.length()>0){
				Matcher m=GlobalUtil.GetMidValue("<RECORD>", "</RECORD>", contents);
				while(m.find()){
				  MatchResult mr=m.toMatchResult();
				  String value=mr.group(0);
				  Matcher di=GlobalUtil.GetMidValue("<di>", "</di>", value);
				  if(di.find()){
					  list.add(di.toMatchResult().group(0));
				  }else{
					  list.add("");
				  }
				  Matcher ds=GlobalUtil.GetMidValue("<ds>", "</ds>", value);
				  if(ds.find()){
					  list.add(ds.toMatchResult().group(0));
				  }else{
					  list.add("");
				  }
				  Matcher p=GlobalUtil.GetMidValue("<p>", "</p>", value);
				  if(p.find()){
				    list.add(p.toMatchResult().group(0));
				  }else{
					  list.add("");
				  }
				  Matcher pn=GlobalUtil.GetMidValue("<pn>", "</pn>", value);
				  if(pn.find()){
				    list.add(pn.toMatchResult().group(0));
				  }else{
					  list.add("");
				  }
				}	
				return list;
			}
			return list;
		}
		
		@Override
		public boolean onPrepareOptionsMenu(Menu menu) {
			return super.onPrepareOptionsMenu(menu);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			// Item 3 only shows a toast; every selection still goes to the superclass.
			case 3:
				Toast.makeText(getApplicationContext(), "测试菜单点击", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			return super.onOptionsItemSelected(item);
		}
		
		AdapterView.OnItemClickListener itemClick=new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
			  // The size check guards clicks on rows that are no longer in mData.
			  if(mData.size()>index){	
					String newstype=(String) mData.get(index).get("newstype");
					String webcontent=(String) mData.get(index).get("web");
					Intent it=new Intent(newHomePageAcitivity.this,NewsBrowerActivity.class);
					it.putExtra("newstype", newstype);
					it.putExtra("webcontent", webcontent);
					startActivity(it);
					BaseActivity.toActivity(newHomePageAcitivity.this, activityTag);
				}
			}
		};
		
	/**
	 * On ACTION_UP it restores the previously highlighted icon, highlights the touched one,
	 * remembers its unselected image for the restore, and opens mainPageActivity with a fixed
	 * title extra for that icon.
	 */
	View.OnTouchListener bottomMenuClick=new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					if(historyBottomMenuView!=null){
						((ImageView)historyBottomMenuView).setImageResource(historyBottomMenuId);
					}
					Intent it=new Intent(newHomePageAcitivity.this,mainPageActivity.class);
					switch (v.getId()) {
					case R.id.layout_zfqz:
						historyBottomMenuId=R.drawable.zfqz;
						((ImageView)v).setImageResource(R.drawable.zfqz_select);
						it.putExtra("title", "2131230812");
						startActivity(it);
						break;
					case R.id.layout_info_search:
						historyBottomMenuId=R.drawable.info_search;
						((ImageView)v).setImageResource(R.drawable.info_search_select);
						it.putExtra("title", "2131230813");
						startActivity(it);
						break;
					case R.id.layout_maritime_business:
						historyBottomMenuId=R.drawable.maritime_business;
						((ImageView)v).setImageResource(R.drawable.maritime_business_select);
				    	it.putExtra("title", "2131230814");
						startActivity(it);
						break;
					case R.id.layout_oa:
						historyBottomMenuId=R.drawable.oa;
						((ImageView)v).setImageResource(R.drawable.oa_select);
						it.putExtra("title", "2131230815");
				    	startActivity(it);						
						break;
					}
					// Kept so the next touch or onRestart can reset this icon's image.
					historyBottomMenuView=v;
					BaseActivity.toActivity(newHomePageAcitivity.this, activityTag);
				}
				return true;
			}
		};
		
		View.OnClickListener btnListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.btnNewsNotice:
					// Switching tabs starts again from page 1 with an empty list; initDate(…,
					// false) also binds a new adapter.
					pageIndex=1;
					globalNews="通知提醒";
					mData=new ArrayList<HashMap<String, Object>>();
					initDate(globalNews,false);
					btnNeswDynamic.setBackgroundResource(R.drawable.homerbtn);
					btnNewsNotice.setBackgroundResource(R.drawable.homelbtn_select);
					btnNeswDynamic.setTextColor(Color.parseColor("#ffffff"));
					btnNewsNotice.setTextColor(Color.parseColor("#000000"));
				break;
				case R.id.btnNeswDynamic:
					pageIndex=1;
					globalNews="局内动态";
					mData=new ArrayList<HashMap<String, Object>>();
					initDate(globalNews,false);
					btnNewsNotice.setBackgroundResource(R.drawable.homelbtn);
					btnNeswDynamic.setTextColor(Color.parseColor("#000000"));
					btnNewsNotice.setTextColor(Color.parseColor("#ffffff"));
					btnNeswDynamic.setBackgroundResource(R.drawable.homerbtn_select);
				break;
				case R.id.imgBtnRefreshNews:
					imgBtnRefreshNews.setBackgroundResource(R.drawable.homebkrefresh_select);
					// Refresh keeps the rows shown and appends the next page (flag true).
					pageIndex++;
					initDate(globalNews,true);
					imgBtnRefreshNews.setBackgroundResource(R.drawable.homebkrefresh);
				break;
			}
		}		
	};
	
	/**
	 * Extends SimpleAdapter but builds its own cells from data, adding the delete icon used in
	 * edit mode.
	 */
	class gridItemAdapter extends SimpleAdapter{
		int resource;
		private LayoutInflater mInflater;
		ArrayList<HashMap<String, Object>> data;
		public gridItemAdapter(Context context,
				ArrayList<HashMap<String, Object>> _data,
				int _resource, String[] from, int[] to) {
			super(context, _data, _resource, from, to);
			this.resource=_resource;
			this.mInflater = LayoutInflater.from(context);
			this.data=_data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int _position=position;
			ViewHolder holder = null;	
			String itemText=(String) data.get(position).get("itemText");
			// itemImage holds an int resource id, read back through toString and Integer.valueOf
			// below.
			String itemImage=(String) data.get(position).get("itemImage").toString();
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			}
			if (holder == null || !(holder.title.getText().toString().equals(itemText))
					) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(resource, null);
				holder.img = (ImageView) convertView.findViewById(R.id.imageView_ItemImage);
				holder.delimg = (ImageView) convertView.findViewById(R.id.griditemdel);
				holder.title = (TextView) convertView.findViewById(R.id.textView_ItemText);
				convertView.setTag(holder);
			}
			// The add tile is recognised by its text, so it never gets a delete icon.
			if(iseditgrid&&!itemText.equals("添加")){
			  holder.delimg.setVisibility(View.VISIBLE);
			}else{
			  holder.delimg.setVisibility(View.GONE);
			}
			holder.delimg.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				  // Grid position equals the index in tmplist2 because loadGridData2 builds lst1
				  // in that order with the add tile last. Delete removes the qftype=1 row, returns
				  // the item to tmplist3 and rebuilds the grid.
				  NavigationListItem nli=tmplist2.get(_position);
				  DBHelper db	= new DBHelper(getApplicationContext());
				  db.delete("quickfunc", "qftype=1 and id = ?", 
						            new String[]{String.valueOf(nli.getId())});
				  db.close();
				  tmplist2.remove(_position);	
				  tmplist3.add(nli);
				  loadGridData2();
				}
			});
			holder.img.setImageResource(Integer.valueOf(itemImage));
			holder.title.setText(itemText);	
			convertView.setPadding(0, topGridItemPadding, 0, topGridItemPadding);
			return convertView;
		}
	}
	
	/**
	 * Each row is a new CheckBox tagged with its position; toggling it adds or removes that
	 * position in the shared checkList.
	 */
	class ListItemAdapter extends BaseAdapter{
		private ArrayList<NavigationListItem> tmplist3;
		public ListItemAdapter(ArrayList<NavigationListItem> _tmplist3 ){
			this.tmplist3=_tmplist3;
		}
		@Override
		public int getCount() {
			return tmplist3.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			String text=tmplist3.get(position).getTitle();
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			CheckBox cb=new CheckBox(getApplicationContext());
			cb.setText(text);
			cb.setTextSize(24);
			cb.setLayoutParams(layoutParams);
			cb.setGravity(Gravity.CENTER_VERTICAL);
			cb.setMinHeight(65);
			cb.setTextColor(Color.BLACK);
			cb.setPadding(85, 0, 15, 0);
			cb.setCompoundDrawablePadding(15);
			cb.setTag(position);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if(isChecked){
						checkList.add(Integer.valueOf(buttonView.getTag().toString()));
					}else{
						checkList.remove(Integer.valueOf(buttonView.getTag().toString()));					
					}					
				}				
			});
			return cb;
		}
	}
	
	
	class gridView1OnClickListener implements AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			if(parent.getCount()>position){
				HashMap appInfo=(HashMap) parent.getItemAtPosition(position);
				
				OperationChoice((HashMap<String,Object>) appInfo);
			}
		}
	}
	
	class gridView1OnClickListener1 implements AdapterView.OnItemClickListener{
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Reads lst1 directly because gridItemAdapter.getItem returns null; the size check
			// ignores positions past the list.
			if(lst1.size()>position){
				HashMap<String,Object> map=(HashMap<String, Object>) lst1.get(position);
				OperationChoice(map);
			}
		}
	}
}
