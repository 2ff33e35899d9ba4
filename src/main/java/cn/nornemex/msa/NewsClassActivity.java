/*
 * Lists seven fixed news categories and opens the chosen one in a detail screen. onCreate shows a
 * blocking dialog and starts a PageTask, which builds the category list off the UI thread into
 * map. onPostExecute then moves map into mData, closes the dialog and refreshes NewsAdapter.
 * NewsAdapter and itemClick both read mData, the one list the screen shows, so it should only
 * change on the UI thread and be followed by notifyDataSetChanged. A tap passes the category's
 * newstype, web and typeid to CommNewsActivity, or to PictureNewsActivity for the picture
 * category.
 */
package cn.nornemex.msa;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.NewsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 海事要闻类别
 *
 */
public class NewsClassActivity extends BaseActivity {

	private ListView commListView;
	
	private TextView tvTitle;
	private ImageView imgBack;
	private ImageView imgHome;
	private LinearLayout layoutBack;
	private LinearLayout layoutHome;
	private RelativeLayout layout_bottommenu;
	private ImageView layout_info_search;
	private ImageView layout_maritime_business;
	private ImageView layout_oa;
	private ImageView layout_zfqz;
	
	private View loadMoreView;        //加载更多按钮布局
	private Button loadMoreButton;    //下拉列表中加载更多项
	
	private String newsType;         //公告类别
	private int pageSize = 20; 
	/**
	 * pageIndex 1 means the first load: onPostExecute then replaces mData, and for any higher page
	 * it appends to it.
	 */
	private int pageIndex = 1; 

	protected View historyBottomMenuView = null;
	protected int historyBottomMenuId = 0;
	
	private ProgressDialog dialog;
	private List<HashMap<String, Object>> mData;  
	
	private PageTask pageTask; 
	private String pidtitle=null;
	private NewsAdapter newAdapter = null;
	private Handler handler = new Handler();
	private boolean flag=false;
	
	/**
	 * Written by PageTask on the worker thread and read in onPostExecute; after the first load it
	 * is also the very list object held in mData.
	 */
	List<HashMap<String, Object>> map = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Message 100 fetches a page through NewsUtil.getUrlData on the UI thread. A true Boolean in
	 * msg.obj appends the rows to the adapter and refreshes it, while false replaces mData with
	 * them.
	 */
	Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			   switch (msg.what) {
				   case 100:	
					  map=NewsUtil.getUrlData(newsType, pageSize, pageIndex);
					  Boolean _flag=(Boolean)msg.obj;
					  if(_flag){
						  if(map.size()>0){
								for(int i=0;i<map.size();i++){
									newAdapter.addNewsItem(map.get(i));
								}
								newAdapter.notifyDataSetChanged();
							}
					  }else{
						  mData = map;
		              }
					  break;
				   default:
					   break;
			   }
		}
	};
	
	/**
	 * The size check skips positions that have no data row behind them, such as a footer view.
	 */
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

	    public void onItemClick(AdapterView<?> parentView, View v, int position, long id) {
	    	
	    	if(mData.size() > position){
	    		String newstype =(String) mData.get(position).get("newstype");
	    		String webcontent = (String) mData.get(position).get("web");
	    		// typeid is an Integer from getNewsClass and is sent as text, so 294 becomes
	    		// "294".
	    		Integer typeid = (Integer) mData.get(position).get("typeid");
	    		
	    		Intent it = null;
	    		// Only the exact picture type, the first entry in getNewsClass, goes to
	    		// PictureNewsActivity; every other category goes to CommNewsActivity.
	    		if(!"图片新闻".equals(newstype)){
	    			it = new Intent(NewsClassActivity.this,CommNewsActivity.class);	
	    		}else{
	    			it = new Intent(NewsClassActivity.this,PictureNewsActivity.class);
	    		}
			    it.putExtra("newstype", newstype); //新闻类别
			    it.putExtra("webcontent", webcontent); //url
			    // An empty url extra makes the detail screen use webcontent, which getNewsClass
			    // leaves empty for every category.
			    it.putExtra("url", ""); //url
			    it.putExtra("typeid", ""+typeid); //typeid
				startActivity(it);
	    	}
	    }

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Tag "L" makes the check below true, so the bottom menu is hidden whenever the layout has
		// one.
		activityTag="L";
		BaseActivity.actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commnews);
		
	    layout_bottommenu = (RelativeLayout) this.findViewById(R.id.layout_bottommenu);
	    if(layout_bottommenu !=null && "D,L".contains(activityTag)){
	    	layout_bottommenu.setVisibility(layout_bottommenu.GONE);
	    }
	    
		newsType = getIntent().getStringExtra("newstype"); //公告类别
		commListView = (ListView) findViewById(R.id.commListView);
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getActivityTitle(getClass().getName()));
	    
	    //菜单icon显示
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(LinearLayout.VISIBLE);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(ImageView.VISIBLE);
		layoutHome.setOnClickListener(homeOnClickListener);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(backOnClickListener);
		
        // The dialog is shown before the task starts; PageTask.onPostExecute cancels it.
        dialog = ProgressDialog.show(this, "数据加载中...", "请您稍候");
		
		// mData stays empty until the task finishes, so the adapter first reports zero rows.
		mData = new ArrayList<HashMap<String,Object>>();
		
		newAdapter = new NewsAdapter(this);  //配置适配器  
		
		initData(newsType,false);   
	    
	    // Attaching the adapter after execute works because onPostExecute runs later on this same
	    // UI thread, after onCreate has returned.
	    commListView.setAdapter(newAdapter);  
	    commListView.setOnItemClickListener(itemClick);
	}
	
	/**
	 * 初始化ListView
	 */
	private void initListView() {
		
		//为ListView加载更多按钮
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmorenews, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		//为按钮添加事件
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				loadMoreButton.setText("正在加载中...");
				
				//模拟网络加载，设置两秒后加载完成
				handler.postDelayed(new Runnable() {
					public void run() {
						pageIndex++;
						initData(newsType, true);
						if(mData.size() > 0){
							//界面调整
							newAdapter.notifyDataSetChanged();
							loadMoreButton.setEnabled(true);		
							loadMoreButton.setVisibility(Button.VISIBLE);
						}else{
							loadMoreButton.setEnabled(false);		
							loadMoreButton.setVisibility(Button.GONE);
						}
					}
				}, 2000);
			}
		});
	
		//添加底部加载更多按钮布局
		commListView.addFooterView(loadMoreView);
	}
	
	/**
	 * The rewrite of ntype stays local to this method; PageTask reads the newsType field and
	 * rewrites that itself. flag is not passed on, because the task picks replace or append from
	 * pageIndex.
	 */
	private void initData(String ntype, boolean flag){
		if("新闻动态,通知公告".contains(ntype)){
			if(ntype.equals("新闻动态")){
				ntype = "政务公告";
			}
			if(ntype.equals("通知公告")){
			}
		}
		
		// A new PageTask is built for each load because an AsyncTask instance can only be executed
		// once.
		pageTask = new PageTask();
		pageTask.execute();   
	}
	
	/**
	 * 异步加载更多信息
	 *
	 */
	class PageTask extends AsyncTask<String, Integer, String> {
		public PageTask() {
			super();
		}	 
		@Override
		protected String doInBackground(String... params) {
			try {
				
				if(newsType.equals("新闻动态")){
					newsType = "政务公告";
				}
				if(map == null || map.size()==0){
					map = getNewsClass();
				}
				return null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * 更新进度
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
	 		super.onProgressUpdate(values);
		};

		/**
		 * 任务结束后更新UI
		 */
		@Override
		protected void onPostExecute(String result) {
			// The list changes here, on the UI thread, just before the adapter is told.
			if(pageIndex > 1){//加载更多新闻
				if(map.size()>0){
					for(int i=0;i<map.size();i++){
						mData.add(map.get(i));
					}
				}
			}else{
				mData = map;
			}
			// Closes the dialog opened in onCreate before the list is redrawn.
			dialog.cancel();
			newAdapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	/**
	 * Builds seven category rows in a fixed order. Each row has an empty tvtime and web, isread
	 * set to false, a title equal to its newstype, and its own typeid. The order matters because
	 * getView picks icons n01 to n07 by position, so row 0 always gets n01.
	 */
	public List<HashMap<String, Object>> getNewsClass(){
		//取出类别新闻
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> m;
		for(int i=0;i<7;i++){
			 m = new HashMap<String, Object>();
			 m.put("tvtime","");
			 m.put("web","");
			 m.put("isread",false);//默认未读
			 switch(i){
				 case 0:
					 m.put("title", "图片新闻");
					 m.put("newstype", "图片新闻");
					 m.put("typeid", 294);
					 break;
				 case 1:
					 m.put("title", "基层动态");
					 m.put("newstype", "基层动态");
					 m.put("typeid", 81);
					 break;
				 case 2:
					 m.put("title", "机关动态");
					 m.put("newstype", "机关动态");
					 m.put("typeid", 83);
					 break;
				 case 3:
					 m.put("title", "局务公开");
					 m.put("newstype", "局务公开");
					 m.put("typeid", 197);
					 break;
				 case 4:
					 m.put("title", "公文在线");
					 m.put("newstype", "公文在线");
					 m.put("typeid", 274);
					 break;
				 case 5:
					 m.put("title", "情况通报");
					 m.put("newstype", "情况通报");
					 m.put("typeid", 293);
					 break;
				 case 6:
					 m.put("title", "领导讲话");
					 m.put("newstype", "领导讲话");
					 m.put("typeid", 371);
					 break;
			}	
			list.add(m);
		}
		return list;
	}
	
	/**
	 * 对ListView里图标的数据进行添加
	 *
	 */
    public  class NewsAdapter extends BaseAdapter{
    	private LayoutInflater mInflater;
    	public NewsAdapter(Context context) {
	 			this.mInflater = LayoutInflater.from(context);
    	}

		/**
		 * The row count comes from the shared mData list, so any change to that list needs
		 * notifyDataSetChanged.
		 */
		public int getCount() {
			return mData.size();
		}

		/**
		 * getItem and getItemId return fixed placeholders; callers read rows through mData
		 * instead.
		 */
		public Object getItem(int position) {
			return null;
		}
		
		/**
		 * Appends to mData without notifying; the caller calls notifyDataSetChanged after adding a
		 * batch.
		 */
		public void addNewsItem(HashMap<String, Object> newsitem){
			mData.add(newsitem);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
		    ViewHolder holder = null;
		    String filename = (String)mData.get(position).get("title");
		    boolean isfileread = (Boolean)mData.get(position).get("isread");
		    if(convertView != null){
		    	holder = (ViewHolder)convertView.getTag();
		    }
		    // A recycled view is reused only if it already shows the same title; otherwise a fresh
		    // row is inflated. For example, if row 3 gets the view that held row 0, the titles
		    // differ and a new view is built.
		    if(null == holder || !holder.title.getText().toString().equals(filename)){
			    holder = new ViewHolder();
			    convertView = mInflater.inflate(R.layout.newsclassitem,null); 
			    holder.img = (ImageView)convertView.findViewById(R.id.newsimg);
			    holder.title = (TextView)convertView.findViewById(R.id.newstitle);
			  	convertView.setTag(holder);
		    }
	
		  	// The icons follow the seven positions of getNewsClass; a position above 6 would keep
		  	// whatever image the view already showed.
		  	switch(position){
			 	case 0:
			 		holder.img.setImageResource(R.drawable.n01);
			 		break;
			 	case 1:
			 		holder.img.setImageResource(R.drawable.n02);
			 		break;
			 	case 2:
			 		holder.img.setImageResource(R.drawable.n03);
			 		break;
			 	case 3:
			 		holder.img.setImageResource(R.drawable.n04);
			 		break;
			 	case 4:
			 		holder.img.setImageResource(R.drawable.n05);
			 		break;
			 	case 5:
			 		holder.img.setImageResource(R.drawable.n06);
			 		break;
			 	case 6:
			 		holder.img.setImageResource(R.drawable.n07);
			 		break;
			 }
			 
		  	holder.title.setText(filename);
			return convertView;
		}

    }
	    
	/**
	 * Holds the row's icon and title views in the view tag, so getView does not have to look them
	 * up again.
	 */
	public final class ViewHolder{
		  	 public ImageView img;
			 public TextView title;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu.
		return false;
	}
}
