/*
 * Shows a paged list of news items of one category, taken from the intent extras "newstype"
 * (title) and "typeid" (code). Each PageTask fetches the page given by pageIndex off the UI thread
 * and merges it into mData on the UI thread. The first page replaces mData and later pages are
 * appended. It then posts messages to myHandler, which reset the footer's "load more" button or
 * remove the footer. NewsAdapter draws rows straight from mData, and a tapped row opens
 * NewsBrowerActivity with that item's "web" content.
 */
package cn.nornemex.msa;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.NewsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 信息通知列表
 */

public class CommNewsActivity extends BaseActivity {

	private ListView commListView;
	private NewsAdapter newAdapter;
	private TextView rsView;
	private TextView tvTitle;

	private Button loadMoreButton;
	private ProgressBar loadBar;
	private View loadMoreView;
	
	private LinearLayout layoutHome;
	private LinearLayout layoutBack;
	private ImageView imgHome;
	private ImageView imgBack;
	
	private String newsType; //新闻标题类别
	private String newsTypeId; //新闻标题类别编码

	/**
	 * Rows asked for per fetch; sent to NewsUtil.getUrlData together with pageIndex.
	 */
	private int pageSize = 20; // 每页条数
	/**
	 * Pages are 1-based; onPostExecute treats page 1 as a replace and any higher page as an
	 * append.
	 */
	private int pageIndex = 1; // 当前页数

	private PageTask pageTask;
	protected  View historyBottomMenuView = null;
	protected int historyBottomMenuId = 0;
	private RelativeLayout layout_bottommenu;
	private String pidtitle=null;
	private Handler handler = new Handler();
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activityTag="L";
		BaseActivity.actList.add(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.commnews);
		layout_bottommenu = (RelativeLayout)this.findViewById(R.id.layout_bottommenu);
		// activityTag was set to "L" just above, so this test always holds and the bottom menu is
		// always hidden here.
		if (layout_bottommenu != null && "D,L".contains(activityTag)) {
			layout_bottommenu.setVisibility(View.GONE);
		}
	
		newsType = getIntent().getStringExtra("newstype"); //标题名称
		newsTypeId = getIntent().getStringExtra("typeid"); //标题类别编码
		commListView = (ListView) this.findViewById(R.id.commListView); //各标题的列表
		
		tvTitle = (TextView)this.findViewById(R.id.tvTitle);
		tvTitle.setText(newsType);
		layoutHome = (LinearLayout)this.findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView)this.findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(homeOnClickListener);
		
		imgBack = (ImageView)this.findViewById(R.id.imgBack);
		layoutBack = (LinearLayout) this.findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(backOnClickListener);
		// Must exist before the adapter is built and the first task runs, as getCount and
		// onPostExecute both read mData.
		mData = new ArrayList<HashMap<String, Object>>();
		initListView();
		
		newAdapter = new NewsAdapter(this);
		// The first fetch starts before the adapter is attached; its result arrives on the UI
		// thread later, after setAdapter has run.
		initData(newsTypeId, false); //获取第一页数据
		commListView.setAdapter(newAdapter);
		commListView.setOnItemClickListener(itemClick);

	}

	// 初始化list列表
	private void initListView() {
		// 在listView上加上加载的进度框
		
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmorenews, null);
		// 在底部做一个“加载”的Button
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);

		if (loadBar == null) {
			this.loadBar = (ProgressBar) loadMoreView.findViewById(R.id.loadBar);
		}
		// 为Button注册回调函数

		loadMoreButton.setOnClickListener(moreclick);
		// The whole footer and its button share one listener, so a tap anywhere on the footer
		// loads the next page.
		loadMoreView.setOnClickListener(moreclick);
		// 在listView下面添加一个Button
		
		commListView.addFooterView(loadMoreView);
	}
	
	// 加载更多按钮 

	View.OnClickListener moreclick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// The disabled button marks a fetch in flight, which blocks a second tap from loading
			// the same page twice; message 1 enables it again.
			if (!loadMoreButton.isEnabled())
				return;
			loadMoreButton.setEnabled(false);
			loadBar.setVisibility(View.VISIBLE);
			loadMoreButton.setText("正在加载中...");
			
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// The task reads the pageIndex field, so the increment must come before the
					// fetch starts. From page 1, the first tap fetches page 2 and appends it.
					pageIndex ++;
					initData(newsType, true);
				}
			}, 2000);
		}
	};

	// 下载数据
	List<HashMap<String,Object>> map = new ArrayList<HashMap<String,Object>>();  
	Handler myHandler = new Handler() {  
		public void handleMessage(Message msg) {  
			switch (msg.what) {
			// Sent after every fetch. An empty mData means even page 1 had no rows, so the footer
			// becomes the "no data" text.
			case 1: // 刷新列表
				newAdapter.notifyDataSetChanged();
				loadBar.setVisibility(ProgressBar.INVISIBLE);
				loadMoreButton.setEnabled(true);
				if (mData.size() > 0) {
					loadMoreButton.setText("更    多");
				} else {
					noDataMsg();
				}
				break;
			// Sent only when a page after the first comes back empty; it is queued ahead of
			// message 1 from the same onPostExecute.
			case 2: // 没有更多数据
				commListView.removeFooterView(loadMoreView);
				break;
		    case 100:
				map = NewsUtil.getUrlData(newsType, pageSize, pageIndex);
				Boolean _flag = (Boolean)msg.obj;
				if(_flag){
					if (map.size() > 0) {
						for (int i = 0; i < map.size(); i++) {
							newAdapter.addNewsItem(map.get(i));
						}
						newAdapter.notifyDataSetChanged();
					}	
				}else{
					mData = map;
				}
				break;
			}
		}
	};

	private void noDataMsg() {
		// The footer is rebuilt only once: its button and progress bar are removed and a centred
		// TextView takes their place. This needs the root of the loadmorenews layout to be a
		// LinearLayout, or the cast fails.
		if (rsView == null) {
			((LinearLayout) loadMoreView).removeAllViews();
			rsView = new TextView(getApplicationContext());
			rsView.setTextSize(20);
			rsView.setGravity(Gravity.CENTER);
			rsView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
			((LinearLayout) loadMoreView).addView(rsView);
		}
		rsView.setText("没有搜索到相关数据!");
	}

	private void initData(String ntype, boolean flag) {
		pageTask = new PageTask();
		pageTask.execute();
	}

	/**
	 * The fetched rows travel through the outer field map, which is written on the background
	 * thread and read in onPostExecute; the String result is always null.
	 */
	class PageTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			
				String result = null;
				try {
					// Only the fetch runs here; onPostExecute puts the page into the list on the UI
					// thread. On an exception the page is taken as empty, and onPostExecute still
					// sends message 1.
					map = NewsUtil.getUrlData(newsTypeId, pageSize, pageIndex);
				} catch (Exception e) {
					e.printStackTrace();
					map = new ArrayList<HashMap<String,Object>>();
				}
				return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// Page 1 replaces mData with the fetched list; later pages are appended. An empty later
			// page sends message 2, which removes the footer. The list is told at once, as its
			// data changes on this thread.
			if (pageIndex > 1)
			{
				if (map.size() > 0) {
					for (int i = 0; i < map.size(); i++) {
						mData.add(map.get(i));
					}
					} else{
					myHandler.sendEmptyMessage(2);
				}
			}
			else
			{
				mData = map;
			}
			newAdapter.notifyDataSetChanged();
			myHandler.sendEmptyMessage(1);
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

	private List<HashMap<String, Object>> mData;  


	
	/**
	 * Every call reads the outer mData directly, so swapping or growing that list shows up on the
	 * next notifyDataSetChanged.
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
		public Object getItem(int position) {
			// No item objects are handed out; the click listener indexes mData by position
			// instead.
			return null;
		}
		
		/**
		 * Appends without notifying; the caller must call notifyDataSetChanged afterwards.
		 */
		public void addNewsItem(HashMap<String, Object> newsitem) {

			mData.add(newsitem);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			String filename = (String)mData.get(position).get("title");
			String type=(String)mData.get(position).get("org"); // 发布单位
		
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// A recycled row is kept only when its title already matches. For example, a view
			// showing "A" asked to show "B" is replaced by a newly inflated row.
			if (holder==null || !holder.title.getText().toString().equals(filename)) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.news_itemlist2,null);
				holder.img = (ImageView) convertView.findViewById(R.id.newsimg);
	
				holder.title = (TextView) convertView.findViewById(R.id.newstitle);
				holder.org = (TextView) convertView.findViewById(R.id.newsorg);
				convertView.setTag(holder);
			}

			holder.title.setText(filename);
			
			// The text is cleared first so a reused row keeps no old value; only the two named
			// types show the issuing organisation.
			holder.org.setText("");
			//机关新闻与基层新闻，用行政机关做类别，其他的则直接显示新闻标题
			if ("机关动态".equals(newsType) || "基层动态".equals(newsType)) {
				// Only these two categories make the organisation line visible; for others it
				// stays as the row layout defines it, with empty text.
				holder.org.setVisibility(View.VISIBLE);
				holder.org.setText(type);
			} 
	
			return convertView;
		}
	}
	/**
	 * Stored as the tag of each row view so getView can find the row's children again without
	 * searching.
	 */
	final public class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView org;
	}
	
	/**
     * ListView监听事件
     */
    AdapterView.OnItemClickListener itemClick=new AdapterView.OnItemClickListener(){
    	
    	@Override
    	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    		// No header views are added, so the position is the mData index. The footer sits at
    		// position mData.size() and fails this test; its own listener handles it.
    		if(mData.size()>arg2){
    			String url="";
    			String s = (String)mData.get(arg2).get("newstype");
    			String webcontent = (String)mData.get(arg2).get("web");
    			
    			Intent it = new Intent(CommNewsActivity.this, NewsBrowerActivity.class); 
    			it.putExtra("newstype", newsType);
    			it.putExtra("webcontent",webcontent);
    			// The url extra is always the empty string here; the page content goes in
    			// "webcontent".
    			it.putExtra("url",url);

    			startActivity(it); //启动新闻浏览器
    		}
    	}
    };
    
	//=====================选项菜单================
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown for this screen.
		return false;
	}
}
