/*
 * Shows a paged, searchable list of ships whose rows come from SQL queries sent through a
 * SocketClientNew, which reports replies back through the CallBack_Event methods. Each load sends
 * two queries at once: one for the current page, tagged "c_N", and one for the page after it,
 * tagged "n_N". Both are recorded in sendObjList by uuid. When a reply arrives, the callbacks find
 * the matching entry, parse the records into ais_ship_po objects and post numbered messages to
 * timerHandler, which updates the adapter and the "more" footer. searchState, pageIndex and the
 * static search keyword are shared between the click listeners, the handlers and the callbacks.
 * The socket thread must be started in onCreate before the first load, which is delayed two
 * seconds.
 */
package com.example.yimaencdemoforandroid40;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.nornemex.msa.R;
import cn.nornemex.msa.db.ais_ship_po;
import cn.nornemex.msa.db.companyPO;
import cn.nornemex.msa.db.sendObj;
import cn.nornemex.msa.util.CallBack_Event;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.SocketClient;
import cn.nornemex.msa.util.SocketClientNew;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

/**
 * Implements CallBack_Event so the SocketClientNew created in onCreate can report query replies
 * and errors back through socketReceiveData and socketError.
 */
public class shipActivity extends Activity implements CallBack_Event { 
	
	/**
	 * Created with this activity as its callback and run on its own thread. Its isConnected flag
	 * is checked before every send, and onDestroy stops it.
	 */
	private SocketClientNew socketClient;
	MyAdapter adapter;
	private EditText etSearch;
	private TextView tvCount;
	private ImageView btnSearch;
	private ImageView btnBackMap;
	private ListView shipListView;
	
	/**
	 * Footer row holding loadBar and loadMoreButton; message 1010 may discard it and rebuild it
	 * through initListView.
	 */
	private View loadMoreView;
	private Button loadMoreButton;
	private ProgressBar loadBar;
	private ProgressDialog mpDialog;
	private RelativeLayout layout_bottommenu;
	/**
	 * The pressed button and the background resource to restore on it; message 1001 applies
	 * mainBtnResid to mainBtnView about 100 ms after a click.
	 */
	protected View mainBtnView;
	protected int mainBtnResid;
	protected boolean isDialogShow;
	protected TextView rsView;
	
	private String mapIndex;
	private TextView tvTitle;
	private ImageView imgBack;
	private View layoutBack;
	private LinearLayout layoutHome;
	private ImageView imgHome;
	
	/**
	 * Static, so the last keyword outlives the activity instance; it is set from the intent extra
	 * or the search box and reused by message 1004.
	 */
	public static String search = "";
	
	/**
	 * Screen size in pixels, read in onCreate only to choose pageSize.
	 */
	private int dmheight;
	private int dmwidth;
	/**每页显示数量*/
	int pageSize=15;
	/**第几页*/
	int pageIndex=0;
	
	/**
	 * Disabling the button blocks repeat clicks until a reply re-enables it through message 1009,
	 * 1007 or 1012, or through error code 999 or 103. After a 2 second delay it advances pageIndex
	 * and asks timerHandler to reload.
	 */
	View.OnClickListener moreclick=new View.OnClickListener() {
		public void onClick(View v) {
			if(!loadMoreButton.isEnabled())return;
			loadMoreButton.setEnabled(false);
			loadBar.setVisibility(View.VISIBLE);
			loadMoreButton.setText("正在加载中...");
			new Handler().postDelayed(new Runnable() {
				public void run() {
					pageIndex++;
					new Thread(new Runnable(){
						public void run() {
							// Sent from a worker thread, but timerHandler still handles it on the
							// thread whose looper it was created with.
							timerHandler.sendEmptyMessage(1004);
						}
					}).start();

					loadBar.setVisibility(View.INVISIBLE);
					loadMoreButton.setText("更  多");
				}
			}, 2000);
		}
	};
	
	/*由于列表中每一项绑定一个事件*/
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// ListView positions also count the footer row, so a position at or beyond
			// shipList.size() is ignored.
			if(shipList.size()>position){
				ais_ship_po po=shipList.get(position);
				if(po!=null){
					YimaEncDemo.selectShip(shipActivity.this, po);
				}
			}
		}
		
	};
	
	/* 创建一个handler用于接收服务器连接超时的提示*/
	Handler notConnectHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 999:
				loadMoreButton.setEnabled(true);
				Toast.makeText(getApplicationContext(), "服务器连接超时，请稍后再试...", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The socket client starts connecting before the layout is built, so it can be ready when
		// the delayed first load fires.
		this.socketClient = new SocketClientNew(this);
		new Thread(this.socketClient).start();
		
		super.onCreate(savedInstanceState);
		
    	DisplayMetrics metric = new DisplayMetrics(); 
    	getWindowManager().getDefaultDisplay().getMetrics(metric); 
    	dmwidth= metric.widthPixels;
		dmheight = metric.heightPixels;
		float density =metric.density;
		int densityDpi = metric.densityDpi;
		// All three branches load the same layout. Only 480x800, in either orientation, keeps
		// pageSize at 15; every other size uses 17, e.g. a 600x976 screen shows rows 1 to 17 on
		// page 0.
		if((dmwidth==600&&dmheight==976)||(dmwidth==976&&dmheight==600)){
			 setContentView(R.layout.shiplist); 
			 pageSize=17;
		}else if((dmwidth==480&&dmheight==800)||(dmwidth==800&&dmheight==480)){
			 setContentView(R.layout.shiplist); 
		}else{
			 setContentView(R.layout.shiplist); 
			 pageSize=17;
		}
		this.tvCount = (TextView)this.findViewById(R.id.tvCount);
		etSearch = (EditText)this.findViewById(R.id.etSearch);
		btnSearch = (ImageView)this.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(btnClickListener);
		btnBackMap = (ImageView) this.findViewById(R.id.btnBackMap);
		btnBackMap.setOnClickListener(btnClickListener);
		// The search button's context menu lists tmpShips (see onCreateContextMenu) and is opened
		// by message 1008.
		registerForContextMenu(btnSearch);
		
		// Without extras, the static search keeps whatever value it last had.
		Bundle extras = getIntent().getExtras(); 
		if(extras!=null){
			mapIndex=extras.getString("mapIndex");
			search = extras.getString("search");
			etSearch.setText(search);
		}
		
		this.shipListView = (ListView)this.findViewById(R.id.flv);
		initListView(this.shipListView);
		
		// The first page loads 2 seconds after the socket thread starts. If the socket is not
		// connected by then, listDataInit posts 999 instead of sending.
		timerHandler.sendEmptyMessageDelayed(1004,2000);
	}
	
	/**
	 * Attaches the footer, adapter and item listener. Called again by message 1010 after
	 * loadMoreView, loadBar and loadMoreButton are nulled, so each null field is rebuilt here.
	 */
	private void initListView(ListView flv){
		if (loadMoreView == null) {//初始化底部“点击加载更多”
			loadMoreView = getLayoutInflater().inflate(R.layout.loadmorenews, null);
			
        }
		if(loadBar==null)
			loadBar=(ProgressBar)loadMoreView.findViewById(R.id.loadBar);
		if(loadMoreButton==null)
			loadMoreButton=(Button)loadMoreView.findViewById(R.id.loadMoreButton);
			
		loadMoreView.setOnClickListener(moreclick);
		loadMoreButton.setOnClickListener(moreclick);
		flv.addFooterView(loadMoreView);  //设置列表底部视图
		
		// The adapter is created only once and wraps shipList; later pages reach it through
		// setList and notifyDataSetChanged.
		if(adapter == null){ 
			adapter = new MyAdapter(this.getApplicationContext(), shipList); 
		}
    	if(flv!=null){
    		flv.setAdapter(adapter); 
    	}
    	flv.setOnItemClickListener(itemClick); 
	}
	
	/**
	 * Looks up the ship named by the child string in each company of CompanyList in turn and
	 * selects the first match.
	 */
	private void childClick(int groupPosition, int childPosition) {
		for(int i=0;i<CompanyList.size();i++){
			companyPO company=CompanyList.get(i);
			ais_ship_po po=company.findShip(child.get(groupPosition).get(childPosition));
			if(po!=null){
				YimaEncDemo.selectShip(this, po);
				break;
			}
		}
		
	}
	
	//map按钮单击时的处理方法
	View.OnClickListener btnClickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (((ImageView)v).getId()) {
			case R.id.btnSearch:
				v.setBackgroundResource(R.drawable.btn62b_11);
				mainBtnResid=R.drawable.btn0_13;
				
				// Reset so a next-page reply is not judged against the previous search's state.
				searchState=0;
				new Thread(new Runnable(){
					@Override
					public void run() {
						// Dropping pending entries means late replies to an earlier query match no
						// uuid and are ignored by both socketReceiveData overloads.
						sendObjList.clear();
						// The socket check runs on this worker thread; pageIndex and search are
						// updated here, not on the UI thread.
						if(socketClient!=null && socketClient!=null && socketClient.isConnected){
							pageIndex=0;
							search = shipActivity.this.etSearch.getText().toString();
							// 单引号转义，避免破坏SQL字符串
							String keyword = search.replace("'", "''");
							// Inner query: ship rows sorted by cn then en, kept only when the m
							// value is 9 characters long and contains the keyword, or cn or en
							// contains it ignoring case. rownum caps the end of the page and rn
							// skips the start: with pageSize 15 and pageIndex 0 this gives rows 1
							// to 15.
							String sql="select m,x,y,c,s,cn,en,com from( \n"+
								"\t    select * from( \n"+
								"\t        select t.*,rownum rn from( \n"+
								"            select distinct aa.m,aa.x,aa.y,aa.c,aa.s,b.cn,b.en,b.company as com \n"+
								"            from \n"+
								"\t            (select distinct a.MMSI as m,a.LONGITUDE as x, a.LATITUDE as y,\n"+
								"\t                a.course as c,a.speed as s,\n"+
								"\t                '' as cn,'' as en,b.shipname as com from ais_dynamic_data a left join ais_static_data b \n"+
								"                    on (a.mmsi=b.mmsi) where a.pos_type<>412) aa left join ais_cn_ship b on(aa.m=b.mmsi) \n"+
								"\t\t\t\torder by b.cn asc, aa.en asc \n"+
								"            ) t \n"+
								"        where length(t.m)=9 and (t.m like '%"+keyword+"%' or upper(t.cn) like upper('%"+keyword+"%') or upper(t.en) like upper('%"+keyword+"%')) and rownum<="+(pageIndex+1)*pageSize+") where rn>"+pageIndex*pageSize+")";
								try {
								// Shows the loading bar and text before the replies arrive.
								timerHandler.sendEmptyMessage(1003);
								String uuid=socketClient.send_10H(0, "m,x,y,c,s,cn,en,com", sql);
								// listIndex -200 makes the reply replace the list (1010) rather
								// than append to it (1006); the tag "c_0" marks it as the current
								// page.
								sendObjList.add(new sendObj(-200,uuid,"c_"+pageIndex,0,0));
								GlobalUtil.Log(null,"搜索当前页请求发送");
									
									// Same query one page further on, rows 16 to 30 for pageIndex
									// 0 and pageSize 15. Its reply only decides whether "more" is
									// shown (1009) or removed (1005).
									sql="select m,x,y,c,s,cn,en,com from( \n"+
									"\t    select * from( \n"+
									"\t        select t.*,rownum rn from( \n"+
									"            select distinct aa.m,aa.x,aa.y,aa.c,aa.s,b.cn,b.en,b.company as com \n"+
									"            from \n"+
									"\t            (select distinct a.MMSI as m,a.LONGITUDE as x, a.LATITUDE as y,\n"+
									"\t                a.course as c,a.speed as s,\n"+
									"\t                '' as cn,'' as en,b.shipname as com from ais_dynamic_data a left join ais_static_data b \n"+
									"                    on (a.mmsi=b.mmsi) where a.pos_type<>412) aa left join ais_cn_ship b on(aa.m=b.mmsi) \n"+
									"\t\t\t\torder by b.cn asc, aa.en asc \n"+
									"            ) t \n"+
									"        where length(t.m)=9 and (t.m like '%"+keyword+"%' or upper(t.cn) like upper('%"+keyword+"%') or upper(t.en) like upper('%"+keyword+"%')) and rownum<="+(pageIndex+2)*pageSize+") where rn>"+(pageIndex+1)*pageSize+")";
								uuid=socketClient.send_10H(0, "m,x,y,c,s,cn,en,com", sql);
								sendObjList.add(new sendObj(-200,uuid,"n_"+(pageIndex+1),0,0));
								GlobalUtil.Log(null,"搜索下一页请求发送");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
						}else{
							notConnectHandler.sendEmptyMessage(999);
						}
					}
				}).start();
				
				break;
			case R.id.btnBackMap:
				v.setBackgroundResource(R.drawable.btn62b_12);
				mainBtnResid=R.drawable.btn0_14;
				shipActivity.this.finish();
				break;
			default:
				break;
			}
			// Runs for every button, including back after finish, so 1001 can still restore the
			// background.
			mainBtnView=v;
			btnBackChangeMethod();
		}
    };
	protected final int btnBackChangeNum=100;
    /**
     * Sleeps 100 ms on a separate thread, then posts 1001 so the pressed background stays visible
     * briefly without blocking the UI thread.
     */
    protected void btnBackChangeMethod(){
		Thread t = new Thread(new Runnable(){
            public void run()
            {
                try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
                timerHandler.sendEmptyMessage(1001);
            }
         });
		t.start(); 
	}
    
    @Override
    public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
	}
    
    /**
     * Ship last chosen from the search context menu and handed to YimaEncDemo.selectShip.
     */
    public ais_ship_po selectAis_ship = null;
    
    /**
     * Each entry pairs a request uuid with listIndex -1 (page load) or -200 (search button) and a
     * tag "c_N" or "n_N". Iterating a synchronized list still needs an explicit lock, so both
     * callbacks lock it while scanning.
     */
    public List<sendObj> sendObjList=Collections.synchronizedList(new ArrayList<sendObj>());//记录已发送的请求
    
	public final String CONN_ERR="无法连接远程服务器，请稍候重试或者联系管理员";
    
    
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) { 
        menu.setHeaderTitle("搜索结果");
        for(int i=0;i<tmpShips.size();i++){
        	String title=tmpShips.get(i).getCn();
        	if(title==null||title.length()==0)
        		title=tmpShips.get(i).getEn();
        	menu.add(Menu.NONE, i+1, Menu.NONE,title+"("+tmpShips.get(i).getMmsi()+")");
        }   
        super.onCreateContextMenu(menu, v, menuInfo);
    }
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// When the id is out of range, selectAis_ship keeps its previous value, and that value is
		// passed on.
		if(item.getItemId()-1<tmpShips.size())
			selectAis_ship = tmpShips.get(item.getItemId()-1);
		YimaEncDemo.selectShip(shipActivity.this,selectAis_ship);
        return super.onContextItemSelected(item);
    }
	
	
	/**
	 * Resets group and child, then sends one unpaged query tagged with listIndex -1 and a null
	 * object.
	 */
	private void initializeData(){      
		group = new ArrayList<String>(); 
		child = new ArrayList<List<String>>();  
		
		if(socketClient!=null && socketClient.isConnected){
			String sql="select a.mmsi as m,b.LONGITUDE as x,b.LATITUDE as y ,"+
				"\t\tb.course as c,b.speed as s,"+
				"\t\ta.cn as cn,a.en as en,c.com as com from AIS_DYNAMIC_DATA b\n"+
				"   left join ais_cn_ship a on a.mmsi = b.mmsi\n"+
				"   left join ais_ship_com c on a.com_id = c.com_id\n";
				try {
					String uuid=socketClient.send_10H(0, "m,x,y,c,s,cn,en,com", sql);
					sendObjList.add(new sendObj(-1,uuid,null,0,0));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		}else{
			notConnectHandler.sendEmptyMessage(999);
		}
	}
	
	/**
	 * child.get(i) holds the child strings of group.get(i); addInfo keeps them aligned only when
	 * it is given a non-null array.
	 */
	List<List<String>> child; 
	List<String> group;  
	  /**
	   * The dialog is created on the first show and reused afterwards; show and cancel only act
	   * when the showing state actually changes.
	   */
	  private void setProgressDialogVisibility(boolean isVisible){
		  if (isVisible) {
			  if(mpDialog==null){
				  mpDialog = new ProgressDialog(this); 
				  mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
				  mpDialog.setTitle("提示"); 
				  mpDialog.setMessage("正在加载数据。。。"); 
				  mpDialog.setIndeterminate(false);
				  mpDialog.setCancelable(true);
			  }
			  if(!mpDialog.isShowing())
				  mpDialog.show();
		  } else {
			  if(mpDialog.isShowing())
				  mpDialog.cancel();
		  } 
	  }
	  
	  /**
	   * With a null array only the group is added, so later groups shift against their child
	   * lists.
	   */
	  private void addInfo(String g,String[] c){
		  group.add(g);
		  if(c!=null){
			  List<String> childitem=new ArrayList<String>();
			  for(int i=0;i<c.length;i++){
				  childitem.add(c[i]);
			  }
			  child.add(childitem);
		  }
	  }  
	  
	  /**
	   * Replaces the child list at an existing index g with a copy of c; c must be non-null.
	   */
	  private void setInfo(int g,String[] c){
		  if(child.get(g)!=null){
			  List<String> childitem=new ArrayList<String>();
			  for(int i=0;i<c.length;i++){
				  childitem.add(c[i]);
			  }
			  child.set(g,childitem);
		  }
	  }  
	  
	/**
	 * Forwards the status code to socketErrorHandler so the UI reacts on that handler's thread.
	 */
	@Override
	public void socketError(int status) {
		socketErrorHandler.sendEmptyMessage(status);
	}
	  
	/**
	 * Expandable adapter whose groups come from group and whose child labels come from
	 * CompanyList's ship lists, not from the child strings.
	 */
	public class Adapter1 extends BaseExpandableListAdapter{
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return child.get(groupPosition).get(childPosition);
		}
  
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
  
		@Override
		public int getChildrenCount(int groupPosition) {
			return child.get(groupPosition).size();
		}
  
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused. The Boolean tag
			// marks whether the ship has a position.
			View view = LayoutInflater.from(shipActivity.this).inflate(R.layout.eachildlayout, null);
			view.setTag(true);
			TextView name=(TextView)view.findViewById(R.id.name);
			if(CompanyList.get(groupPosition).getShipList()!=null){
				ais_ship_po po=(ais_ship_po)CompanyList.get(groupPosition).getShipList().get(childPosition);
				if(po!=null){
					name.setText(po.getCn());
					// Label fallback order: cn, then en, then MMSI, then company plus index, e.g.
					// company "A" at childPosition 3 gives "A3号船".
					if("".equals(name.getText().toString()))
						name.setText(po.getEn());
					if("".equals(name.getText().toString()))
						name.setText(po.getMmsi());
					if("".equals(name.getText().toString()))
						name.setText(po.getCompany()+(childPosition)+"号船");
						
					// XMLToObject stores 0 for an empty coordinate, so a zero x or y means no
					// known position: the row is greyed and tagged false.
					if(po.getX()==0||po.getY()==0){
						name.setTextColor(Color.GRAY);
						view.setTag(false);
					}
				}
			}
			return view;
		}
		 
  
		@Override
		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return group.size();
		}
  
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
  
		@Override  
		public boolean hasStableIds() {
			return true;
		}
  
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(shipActivity.this).inflate(R.layout.eagrouplayout,null); 
			ImageView mgroupimage = (ImageView)view.findViewById(R.id.imgIndicator);
			mgroupimage.setImageResource(R.drawable.lt_norml2);
			// The indicator shows lt_open2 when the group is collapsed and lt_norml2 when it is
			// expanded.
			if(!isExpanded)
				mgroupimage.setImageResource(R.drawable.lt_open2);
			TextView groupName = (TextView)view.findViewById(R.id.groupName);
			groupName.setText(group.get(groupPosition)); 
			return view;
		}
  
		@Override  
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}   
	  
	  /**
	   * Shows group and child strings as plain TextViews, and reports every child as not
	   * selectable.
	   */
	  class ContactsInfoAdapter extends BaseExpandableListAdapter{
		  @Override
		  public Object getChild(int groupPosition, int childPosition) {
			  return child.get(groupPosition).get(childPosition);
		  }
	  
		  @Override
		  public long getChildId(int groupPosition, int childPosition) {
			  return childPosition;
		  }
	  
		  @Override
		  public int getChildrenCount(int groupPosition) {
			  return child.get(groupPosition).size();
		  }
	  
		  @Override
		  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			  String string = child.get(groupPosition).get(childPosition);  
			  return getGenericView(string);
		  }  
		  
	  @Override
	  public Object getGroup(int groupPosition) {
		  return group.get(groupPosition);
	  }
	  
	  @Override
	  public long getGroupId(int groupPosition) {
		  return groupPosition;
	  }
	  @Override  
	  public int getGroupCount() {
		  return group.size();
	  }
	  
	  @Override  
	  public boolean hasStableIds() {
		  return false;
	  }
	  
	  @Override
	  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		  String string = group.get(groupPosition);  
		  
		  return getGenericView(string);  
		  }    
	   
	  /**
	   * Full-width row with 18sp text and a 50 pixel left padding, so child and group text share
	   * the same indent.
	   */
	  public TextView getGenericView(String s) {          
		  AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	  
		  TextView text = new TextView(shipActivity.this);
		  text.setLayoutParams(lp);  
		   
		  text.setTextSize(18.0f);
		  text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL); 
		  
		  text.setPadding(50,10,10,10);  
		  text.setText(s);  
		  return text; 
	  }
	  
	  @Override
	  public boolean isChildSelectable(int groupPosition, int childPosition) {
		  return false;  
		  }
	  }  
	
	/**
	 * The context must be an Activity for the cast; no toast is shown once the activity is
	 * finishing.
	 */
	public void showToast(Context context,String msg){
		Activity activity=(Activity)context;
		if(!activity.isFinishing()){
			Toast mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			mToast.show();
		}
	}
	
	public final class ViewHolder{
		public ImageView img;
		public ImageView imgup;
		public TextView title;
		public TextView info;
		public TextView zid;
	}
	
	//我的adapter
	public class MyAdapter extends BaseAdapter {
		 
		private TextView tv;
		private LayoutInflater mInflater;  
		List<ais_ship_po> mData;
		public MyAdapter(Context context,List<ais_ship_po> _mData) {
			this.mData=_mData;
			this.mInflater = LayoutInflater.from(context);
		}  
		
		public void setList(List<ais_ship_po> list){
			this.mData=list;
		}
		
		@Override 
		public int getCount() { 
			return this.mData.size(); 
		} 
		
		@Override 
		public Object getItem(int position) { 
			return null;
		}  
		
		@Override 
		public long getItemId(int position) { 
			return 0; 
		} 
		
		@Override 
		public View getView(int position, View convertView, ViewGroup parent) { 
			// Recycled rows are reused; only the shipname text is rewritten for each position.
			if (convertView == null) { 
				convertView=(LinearLayout)mInflater.inflate(R.layout.shipitem, null); 
			} 
			String mmsi=this.mData.get(position).getMmsi();
			String shipname=this.mData.get(position).getCn();
			
			// Label rule: cn, else en, followed by the MMSI in parentheses, else the MMSI alone.
			// For example, cn empty, en "ABC" and MMSI 123456789 give "ABC(123456789)".
			if(shipname==null||"".equals(shipname)){
				shipname=this.mData.get(position).getEn();
			}
			if(!(shipname==null||"".equals(shipname))){
				shipname=shipname+"("+mmsi+")";
			}else{
				shipname=mmsi;
			}
			this.tv = (TextView) convertView.findViewById(R.id.shipname);
			this.tv.setText(shipname);
			
			return convertView; 
		} 
	}
	
	
	protected int shipSearchListSize=200;
	/**查询返回的ship结果集*/
	List<ais_ship_po> tmpShips = new ArrayList<ais_ship_po>();
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		// Returning false means no options menu is shown.
		return false; 
	}  
	
    /**
     * The single place where list and footer state change. Any exception raised inside a case is
     * caught and discarded, so the remaining steps of that case do not run.
     */
    Handler timerHandler = new Handler(){
    	@Override
		public void handleMessage(Message msg) {
    		try{
			switch (msg.what) {
			case 1001:
				// Restores the pressed button once and clears mainBtnView, so a repeated 1001 does
				// nothing.
				if(mainBtnResid!=-1){
					if(mainBtnView!=null){
						mainBtnView.setBackgroundResource(mainBtnResid);
						mainBtnView=null;
						isDialogShow=false;
					}
				}
				break;
			case 1003://开始加载
				loadBar.setVisibility(View.VISIBLE);
				loadMoreButton.setText("正在加载中...");
				break;
			// Reloads using the static search and the current pageIndex; the "more" click advances
			// pageIndex before posting this.
			case 1004://重新加载数据(condition+pageIndex)
				loadBar.setVisibility(View.VISIBLE);
				loadMoreButton.setText("正在加载中...");
				searchState=0;
				shipActivity.this.listDataInit(shipActivity.search);
				break;
			// The next page came back empty: the button is hidden and the footer is removed if
			// attached.
			case 1005://停止加载
				loadMoreButton.setEnabled(false);
				loadMoreButton.setVisibility(View.GONE);
				if(loadMoreButton.getVisibility()==View.GONE&&shipListView.getFooterViewsCount()>0){
					shipListView.removeFooterView(loadMoreView);
				}
				break;
			// Appends a page loaded with listIndex -1 to shipList, which is how "more" grows the
			// list.
			case 1006://加载当前页数据成功，显示当前页
				List<ais_ship_po> list=(List<ais_ship_po>)msg.obj;
				shipActivity.this.shipList.addAll(list);
				shipActivity.this.adapter.setList(shipList);
				shipActivity.this.adapter.notifyDataSetChanged();
				break;
			// The current page is empty: the footer's children are replaced by a "no data" text.
			// The footer is removed and added again so it is attached exactly once.
			case 1007://搜索没有数据
				loadMoreButton.setEnabled(true);
				shipActivity.this.adapter.setList(new ArrayList<ais_ship_po>());
				shipActivity.this.adapter.notifyDataSetChanged();
				rsView=new TextView(getApplicationContext());
				rsView.setTextSize(20);
				rsView.setGravity(Gravity.CENTER);
				rsView.setLayoutParams(new WindowManager.LayoutParams(-1, -1));
				((LinearLayout)loadMoreView).removeAllViews();
				((LinearLayout)loadMoreView).addView(rsView);
				rsView.setText("没有搜索到相关数据!");
				shipListView.removeFooterView(loadMoreView);
				shipListView.addFooterView(loadMoreView);
				break;
			// Opens the search button's context menu, registered in onCreate.
			case 1008:
				btnSearch.showContextMenu();
				break;
			case 1009://加载下一页数据成功，显示加载更多按钮
				loadBar.setVisibility(View.INVISIBLE);
				loadMoreButton.setText("更  多");
				loadMoreButton.setEnabled(true);
				loadMoreButton.setVisibility(View.VISIBLE);
				break;
			// If the footer currently holds the "no data" text, it is thrown away and rebuilt by
			// initListView. The later steps then make sure the button is inside it and that it is
			// attached.
			case 1010://显示搜索结果
				if(rsView!=null&&rsView.getParent()==loadMoreView){
					shipListView.removeFooterView(loadMoreView);
					loadMoreView=null;
					loadBar=null;
					loadMoreButton=null;
					initListView(shipListView);
				}
				if(loadMoreView!=null&&((LinearLayout)loadMoreView).getChildCount()==0){
					((LinearLayout)loadMoreView).addView(loadMoreButton);
				}
				if(shipListView.getFooterViewsCount()==0)
					shipListView.addFooterView(loadMoreView);
				list=(List<ais_ship_po>)msg.obj;
				// The search result replaces shipList and gets a new adapter; "more" is shown only
				// when the result has rows.
				shipActivity.this.shipList=list;
				if(shipList!=null&&shipList.size()!=0){
					loadMoreButton.setVisibility(View.VISIBLE);
				}else{
					loadMoreButton.setVisibility(View.GONE);
				}
				adapter = new MyAdapter(getApplicationContext(), shipList); 
		    	if(shipListView!=null){
		    		shipListView.setAdapter(adapter); 
		    	}
		    	shipListView.setOnItemClickListener(itemClick);
				break;
			case 1011://隐藏加载进度
				loadBar.setVisibility(View.INVISIBLE);
				loadMoreButton.setText("更  多");
				break;
			// Same "no data" footer as 1007, but the adapter keeps its data; socketErrorHandler
			// posts this for code 102.
			case 1012://没有搜索到数据
				loadMoreButton.setEnabled(true);
				shipActivity.this.adapter.notifyDataSetChanged();
				rsView=new TextView(getApplicationContext());
				rsView.setTextSize(20);
				rsView.setGravity(Gravity.CENTER);
				rsView.setLayoutParams(new WindowManager.LayoutParams(-1, -1));
				((LinearLayout)loadMoreView).removeAllViews();
				((LinearLayout)loadMoreView).addView(rsView);
				rsView.setText("没有搜索到相关数据!");
				shipListView.removeFooterView(loadMoreView);
				shipListView.addFooterView(loadMoreView);
				break;
			}
    		}catch(Exception ex){}
		}
    };
	
	private List<companyPO> CompanyList = new ArrayList<companyPO>();
	List<ais_ship_po> shipList = new ArrayList<ais_ship_po>();
	/**0:初始状态 1:当前页没有数据 2:当前页有数据*/
	int searchState=0;
	/**
	 * Sends the current and next page for the keyword with listIndex -1, so their replies append
	 * (1006). Returns an empty list when the queries were sent and null when the socket is not
	 * connected.
	 */
	private List<Map<String, Object>> listDataInit(String _search){
		sendObjList.clear();
		// A null keyword becomes empty, so every LIKE pattern is '%%' and only the 9-character and
		// paging filters apply.
		if(_search==null)_search="";
		
		GlobalUtil.Log(null,"查询:"+_search);
		// 单引号转义，避免破坏SQL字符串
		_search=_search.replace("'", "''");
		// Never filled here; rows arrive later through socketReceiveData.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String sql="select m,x,y,c,s,cn,en,com from( \n"+
			"\t    select * from( \n"+
			"\t        select t.*,rownum rn from( \n"+
			"            select distinct aa.m,aa.x,aa.y,aa.c,aa.s,b.cn,b.en,b.company as com \n"+
			"            from \n"+
			"\t            (select distinct a.MMSI as m,a.LONGITUDE as x, a.LATITUDE as y,\n"+
			"\t                a.course as c,a.speed as s,\n"+
			"\t                '' as cn,'' as en,b.shipname as com from ais_dynamic_data a left join ais_static_data b \n"+
			"                    on (a.mmsi=b.mmsi) where a.pos_type<>412) aa left join ais_cn_ship b on(aa.m=b.mmsi) \n"+
			"\t\t\t\torder by b.cn asc, aa.en asc \n"+
			"            ) t \n"+
			"        where length(t.m)=9 and (t.m like '%"+_search+"%' or upper(t.cn) like upper('%"+_search+"%') or upper(t.en) like upper('%"+_search+"%'))" +
			" and rownum<="+(pageIndex+1)*pageSize+") where rn>"+pageIndex*pageSize+")";

		if(socketClient!=null && socketClient!=null && socketClient.isConnected){
			try {
				String uuid=socketClient.send_10H(0, "m,x,y,c,s,cn,en,com", sql);
				sendObjList.add(new sendObj(-1,uuid,"c_"+pageIndex,0,0));
				
				// One page ahead, e.g. pageIndex 2 with pageSize 15 asks for rows 46 to 60.
				sql="select m,x,y,c,s,cn,en,com from( \n"+
				"\t    select * from( \n"+
				"\t        select t.*,rownum rn from( \n"+
				"            select distinct aa.m,aa.x,aa.y,aa.c,aa.s,b.cn,b.en,b.company as com \n"+
				"            from \n"+
				"\t            (select distinct a.MMSI as m,a.LONGITUDE as x, a.LATITUDE as y,\n"+
				"\t                a.course as c,a.speed as s,\n"+
				"\t                '' as cn,'' as en,b.shipname as com from ais_dynamic_data a left join ais_static_data b \n"+
				"                    on (a.mmsi=b.mmsi) where a.pos_type<>412) aa left join ais_cn_ship b on(aa.m=b.mmsi) \n"+
				"\t\t\t\torder by b.cn asc, aa.en asc \n"+
				"            ) t \n"+
				"        where length(t.m)=9 and (t.m like '%"+_search+"%' or upper(t.cn) like upper('%"+_search+"%') or upper(t.en) like upper('%"+_search+"%')) and rownum<="+(pageIndex+2)*pageSize+") where rn>"+(pageIndex+1)*pageSize+")";
				uuid=socketClient.send_10H(0, "m,x,y,c,s,cn,en,com", sql);
				sendObjList.add(new sendObj(-1,uuid,"n_"+(pageIndex+1),0,0));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		
			
		}else{
			notConnectHandler.sendEmptyMessage(999);
			list=null;
		}
		return list;
	}
	
	@Override
	protected void onDestroy() {
		if(this.socketClient!=null)
			this.socketClient.stop();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Code 102 shows the "no data" footer and a connection error toast; code 103 only re-enables
	 * "more".
	 */
	Handler socketErrorHandler=new Handler(){
		@Override
        public void handleMessage(Message msg) {
			switch (msg.what) {
			case 102://socket连接失败，以防远程服务器断开
				timerHandler.sendEmptyMessage(1012);
				shipActivity.this.showToast(shipActivity.this, CONN_ERR);
				break;
			case 103:
				loadMoreButton.setEnabled(true);
				break;
			default:
				break;
			}
		}};
	 
	@Override
	public void socketReceiveData(int stauts, int groupid, String cameraid) {
		synchronized(sendObjList){
		for(int i=0;i<sendObjList.size();i++){
			sendObj sendobj=sendObjList.get(i);
			if(sendobj.getUuid().equals(cameraid)){
				if(sendobj.getObj().toString().contains("c_")){
					searchState=1;
					timerHandler.sendEmptyMessage(1007);
				}else if(sendobj.getObj().toString().contains("n_")){
					if(searchState==1){//没有搜索到记录
						timerHandler.sendEmptyMessage(1007);
					}else{//没有更多记录了
						timerHandler.sendEmptyMessage(1005);
					}
				}
				// Decrementing i after removal keeps the loop on the element that moved into this
				// slot.
				sendObjList.remove(sendobj);i--;
			}
		}
		}
	}

	@Override
	public void socketReceiveData(String uuid, String tname, int count, String contents) {
		String pis[]=null;
		List<ais_ship_po> list=new ArrayList<ais_ship_po>();
		synchronized(sendObjList){
		for(int i=0;i<sendObjList.size();i++){
			sendObj sendobj=sendObjList.get(i);
			if(sendobj!=null&&sendobj.getUuid().equals(uuid)){
				// Entries with any other listIndex are removed without being parsed.
				if(sendobj.getListIndex()==-1||sendobj.getListIndex()==-200){
					list=XMLToObject(contents);
					// The tag's prefix before "_" decides current versus next, e.g. "n_3" splits
					// into "n" and "3".
					pis=sendobj.getObj().toString().split("_");
					if(pis[0].equals("c")&&count>0){
						searchState=2;
						if(sendobj.getListIndex()==-1){
							Message message = timerHandler.obtainMessage();            
							message.obj=list;
							message.what=1006;
							timerHandler.sendMessage(message); 
						}else if(sendobj.getListIndex()==-200){
							Message message = timerHandler.obtainMessage();            
							message.obj=list;
							message.what=1010;
							timerHandler.sendMessage(message); 
						}
					}else if(pis[0].equals("n")&&count>0){
						timerHandler.sendEmptyMessage(1009);
					}
				}
				sendObjList.remove(sendobj);i--;
				// An empty next-page reply removes "more" only for page loads (-1), not for
				// search-button queries (-200).
				if(pis!=null&&pis[0].equals("n")&&count<=0&&sendobj.getListIndex()==-1){
					timerHandler.sendEmptyMessage(1005);
				}
			}
		}
		}
	}
	/**
	 * Builds one companyPO per RECORD match, reading com, onlinenum and shipnum from group(0) of
	 * each GlobalUtil.GetMidValue matcher. Integer.valueOf throws NumberFormatException on
	 * non-numeric counts.
	 */
	private List<companyPO> XMLToCompany(String contents){
		List<companyPO> list=new ArrayList<companyPO>();
		if(contents.length()>0){
			Matcher m=GlobalUtil.GetMidValue("<RECORD>", "</RECORD>", contents);//获得总记录数
			while (m.find()) { 
				companyPO company=new companyPO();
			    MatchResult mr=m.toMatchResult(); 
			    String value=mr.group(0);
			    Matcher com=GlobalUtil.GetMidValue("<com>", "</com>", value);
			    if(com.find()){
			    	company.setName(com.toMatchResult().group(0));
			    }
			    Matcher onlinenum=GlobalUtil.GetMidValue("<onlinenum>", "</onlinenum>", value);
			    if(onlinenum.find()){
			    	company.setOnlinenum(Integer.valueOf(onlinenum.toMatchResult().group(0)));
			    }
			    Matcher shipnum=GlobalUtil.GetMidValue("<shipnum>", "</shipnum>", value);
			    if(shipnum.find()){
			    	company.setShipnum(Integer.valueOf(shipnum.toMatchResult().group(0)));
			    }
			    list.add(company);
			}
		}
		return list;
	}
	
	/**
	 * Builds one ais_ship_po per RECORD match. Coordinates are parsed as float and scaled by
	 * 1,000,000 to int, so "121.5" becomes 121500000, and an empty value becomes 0.
	 */
	private List<ais_ship_po> XMLToObject(String contents){
		List<ais_ship_po> list=new ArrayList<ais_ship_po>();
		if(contents.length()>0){
			Matcher m=GlobalUtil.GetMidValue("<RECORD>", "</RECORD>", contents);//获得总记录数
			while (m.find()) { 
				ais_ship_po po=new ais_ship_po();
			    MatchResult mr=m.toMatchResult(); 
			    String value=mr.group(0);
			    Matcher x=GlobalUtil.GetMidValue("<x>", "</x>", value);
			    if(x.find()){
			    	String strX=x.toMatchResult().group(0);
			    	if(strX==null||strX.length()==0)strX="0";
			    	po.setX((int)(Float.valueOf(strX)*1000000.0));
			    }
			    Matcher y=GlobalUtil.GetMidValue("<y>", "</y>", value);
			    if(y.find()){
			    	String strY=y.toMatchResult().group(0);
			    	if(strY==null||strY.length()==0)strY="0";
			    	po.setY((int)(Float.valueOf(strY)*1000000.0));
			    }
			    Matcher course=GlobalUtil.GetMidValue("<c>", "</c>", value);
			    if(course.find()){
			    	po.setCourse(course.toMatchResult().group(0));
			    }
			    Matcher speed=GlobalUtil.GetMidValue("<s>", "</s>", value);
			    if(speed.find()){
			    	po.setSpeed(speed.toMatchResult().group(0));
			    }
			    Matcher cn=GlobalUtil.GetMidValue("<cn>", "</cn>", value);
			    if(cn.find()){
			    	po.setCn(cn.toMatchResult().group(0));
			    }
			    Matcher en=GlobalUtil.GetMidValue("<en>", "</en>", value);
			    if(en.find()){
			    	po.setEn(en.toMatchResult().group(0));
			    }
			    Matcher mmsi=GlobalUtil.GetMidValue("<m>", "</m>", value);
			    if(mmsi.find()){
			    	po.setMmsi(mmsi.toMatchResult().group(0));
			    }
			    Matcher com=GlobalUtil.GetMidValue("<com>", "</com>", value);
			    if(com.find()){
			    	po.setCompany(com.toMatchResult().group(0));
			    }
			    // A record is skipped when an earlier one has the same MMSI and cn; the first
			    // occurrence is kept.
			    boolean isExist=false;
				for(int i=0;i<list.size();i++){
					if(list.get(i).getMmsi().equals(po.getMmsi())&&list.get(i).getCn().equals(po.getCn())){
						isExist=true;
						break;
					}
				}
				if(!isExist)
					list.add(po);
			}
		}
		return list;
	}


	/**
	 * Errors reported through this overload are ignored; only the single-argument socketError
	 * reaches socketErrorHandler.
	 */
	@Override
	public void socketError(int status, int viewid, SocketClient sc) {
		
	}
	
}
