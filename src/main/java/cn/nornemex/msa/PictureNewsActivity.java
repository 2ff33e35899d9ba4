/*
 * Shows one news category as a paged list of titles under a WebView that displays a focus image
 * page from newsHost. onCreate picks a width for that page from the screen size and starts
 * PageTask for page 1. Each PageTask fetches one page into map in the background, then on the UI
 * thread sets or extends mData and posts newPageTask to myHandler to reset the footer. The footer
 * button raises pageIndex and starts a new PageTask after a delay. Tapping a row opens
 * NewsBrowerActivity, and a 999 result carrying a row position marks that row as read.
 */
package cn.nornemex.msa;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

//图片新闻
public class PictureNewsActivity extends BaseActivity{

	private LinearLayout layoutHome;
	private ImageView imgHome;
	private LinearLayout layoutBack;
	private ImageView imgBack;
	private TextView tvTitle;
	private RelativeLayout layout_bottommenu;
	private String newsType;
	private String newsTypeId;
	private ListView picture_listview;
	private ProgressBar loadBar;
	private TextView rsView;
	private Button loadMoreButton;
	private View loadMoreView;
	private WebView webViewPicture;
	
	/**
	 * The rows shown by NewsAdapter; page 1 replaces it, later pages append to it, and both the
	 * adapter and the item click listener read it by position.
	 */
	private List<HashMap<String, Object>> mData=null;
	/**
	 * The latest fetched page, written on the background thread and read in onPostExecute.
	 */
	List<HashMap<String, Object>> map = new ArrayList<HashMap<String, Object>>();
	private Handler handler = new Handler();
	private NewsAdapter newAdapter;
	private PageTask pageTask;
	private int pageSize = 15;
	/**
	 * One-based page number; the load-more button raises it before each later fetch.
	 */
	private int pageIndex = 1;
	/**
	 * Message codes handled by myHandler.
	 */
	private  final static  int newPageTask=1004;
	private final static int newImgFocus=1000;
	private final static int readedNews=109;
	
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long id) {
			// The footer row has a position equal to mData.size(), so with 15 rows a tap on the
			// footer (position 15) fails this test and opens nothing.
			if(mData.size()>position)//必须，加载更多的时候出错
			{
				String newstype=(String)mData.get(position).get("newstype");
				String webcontent =(String)mData.get(position).get("web");
				String newsid =(String)mData.get(position).get("newsid");
				 // Sends the category title, the row's web content and its position; that position
				 // can come back as the "positions" extra in onActivityResult.
				 Intent it=new Intent(PictureNewsActivity.this,NewsBrowerActivity.class);
				 it.putExtra("newstype", newsType);
				 it.putExtra("webcontent",webcontent);
				 it.putExtra("positions", position+"");
				 it.putExtra("url", "");
				 startActivity(it);
			}
		}
	};
	
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Hides the progress bar (4 is View.INVISIBLE) and re-enables the button that
			// moreclick disabled; if no rows exist, the footer becomes the no-data message.
			case newPageTask:
				newAdapter.notifyDataSetChanged();
				loadBar.setVisibility(4);
				loadMoreButton.setEnabled(true);
				if (mData.size() > 0) {
					loadMoreButton.setText("更  多");
				} else {
					noDataMsg();
				}
				break;
			case newImgFocus:
				setWebView(newsHost+"imgFocus.aspx");
				break;
			// obj holds the row position as a string; that row gets "isread" set to true and the
			// list redraws.
			case readedNews:
				String pt=(String)msg.obj;
				int p=Integer.parseInt(pt);
				if(mData!=null&&mData.size()>0&&!"".equals(pt))
				{
					HashMap<String,Object> map=mData.get(p) ;
					map.put("isread", true);  
					mData.set(p, map);
					newAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.activityTag = "L";
		actList.add(this);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.picturenews);
		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		if (layout_bottommenu != null) {
			// Tag "L" is contained in "D,L", so the bottom menu is always hidden here.
			if ("D,L".contains(this.activityTag))
				layout_bottommenu.setVisibility(View.GONE);
		}
		newsType = this.getIntent().getStringExtra("newstype");
		newsTypeId = this.getIntent().getStringExtra("typeid");
		initControl();	
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		int densityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）
		String tmpWidth = null;
		// Maps a few exact screen sizes in either orientation to a width string; for example,
		// 800x480 gives "301", 600x976 gives "590", and any other size gives "701".
		if ((width == 600 && height == 976) || (width == 976 && height == 600))
			tmpWidth = "590";
		else if ((width == 480 && height == 800)
				|| (width == 800 && height == 480))
			tmpWidth = "301";
		else if ((width == 480 && height == 854)
				|| (width == 854 && height == 480))
			tmpWidth = "301";
		else
			tmpWidth = "701";
		
		// The chosen width is sent to the focus page as the w query parameter.
		setWebView(newsHost+"imgFocus.aspx?w="+tmpWidth);
		initData();	
	}
	private void initControl() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(this.newsType);
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(homeOnClickListener);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(backOnClickListener);
		webViewPicture=(WebView)findViewById(R.id.webViewPicture);
		webViewPicture.setHorizontalScrollBarEnabled(false);//水平不显示
		webViewPicture.setVerticalScrollBarEnabled(false);//垂直不显示
		picture_listview=(ListView)findViewById(R.id.picture_listview);
		// Created before the adapter so that getCount has a list to size before the first page
		// arrives.
		mData = new ArrayList<HashMap<String, Object>>();
		
		// The footer is added before setAdapter, which ListView required on older platform
		// versions.
		initListView();
		newAdapter = new NewsAdapter(PictureNewsActivity.this);
		picture_listview.setAdapter(newAdapter);
		picture_listview.setOnItemClickListener(itemClick);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		int positions=-1;
		switch (resultCode) {
		// The detail screen returns 999 with the row position as a string; "-1" means no row to
		// mark.
		case 999:
			try{
				String str=data.getExtras().getString("positions");
				if(!"-1".equals(str)){
					Message msg= myHandler.obtainMessage();
					msg.what = readedNews;
					msg.arg1 = positions;
					msg.obj=str;
					myHandler.sendMessage(msg);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
	 private void initListView() {

	    	loadMoreView = getLayoutInflater().inflate(R.layout.loadmorenews, null);
			loadMoreButton = (Button) loadMoreView
					.findViewById(R.id.loadMoreButton);
			if (loadBar == null) {
				loadBar = (ProgressBar) loadMoreView.findViewById(R.id.loadBar);
			}
			loadMoreView.setOnClickListener(moreclick);
			loadMoreButton.setOnClickListener(moreclick);
			picture_listview.addFooterView(loadMoreView);
			
			
		}
	 /**
	  * Disabling the button makes a second tap during loading return early, so only one fetch is
	  * queued; the next page starts 2000 ms after the tap.
	  */
	 View.OnClickListener moreclick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!loadMoreButton.isEnabled())
					return;
				loadMoreButton.setEnabled(false);
				loadBar.setVisibility(View.VISIBLE);
				loadMoreButton.setText("正在加载中...");
				new Handler().postDelayed(new Runnable() {
					public void run() {
						pageIndex++;
						initData();
					}
				}, 2000);
			}

		};
	 /**
	  * A new task is made each time because an AsyncTask instance can be executed only once.
	  */
	 private void initData() {
			pageTask = new PageTask();
			pageTask.execute();

		}
	 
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
			return null;
		}

		/**
		 * 增加数据
		 * */
		public void addNewsItem(HashMap<String, Object> newsitem) {
			mData.add(newsitem);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			String filename = (String) mData.get(position).get("title");
			Boolean isread=(Boolean)mData.get(position).get("isread");
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			}
			if (holder == null||!holder.title.getText().toString().equals(filename)) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.picture_news_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.imgpicture);
				holder.title = (TextView) convertView.findViewById(R.id.tvpicturetitle);
				convertView.setTag(holder);
			}
			holder.title.setText(filename);
			return convertView;
		}
	}
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
	}
	/**
	 * JavaScript is enabled for the focus page, and the client routes its link taps to
	 * HelloWebViewClient.
	 */
	public void setWebView(String url) {
		webViewPicture.getSettings().setJavaScriptEnabled(true);// 是否可以执行js，默认为false
		webViewPicture.loadUrl(url);
		webViewPicture.setWebViewClient(new HelloWebViewClient());
	}
	/**
	 * Every navigation started inside the focus page opens NewsBrowerActivity with that url;
	 * returning true stops the WebView from loading the url itself.
	 */
	public class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent it=new Intent(PictureNewsActivity.this,NewsBrowerActivity.class);
			 it.putExtra("newstype", "图片新闻");
			 it.putExtra("webcontent", "");
			 it.putExtra("url", url);
			 startActivity(it);
			return true;
		}
	}
	
	/**
	 * Fetches one page of rows for newsTypeId into map; the String result is always null and is
	 * not used.
	 */
	class PageTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				// Only the fetch runs off the UI thread; onPostExecute puts the page into the list.
				map=NewsUtil.getUrlData(newsTypeId, pageSize, pageIndex);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
				// On failure the page is empty, so page 1 clears the list and later pages add
				// nothing.
				map = new ArrayList<HashMap<String, Object>>();
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// Page 1 replaces mData with the fetched list, and later pages append to it, e.g.
			// pageSize 15 with pageIndex 2 adds the second 15. The adapter is told at once, as the
			// list changes on this thread.
			if(pageIndex>1)
			{
				if(map.size()>0)
				{
					for (int i = 0; i < map.size(); i++) {
						mData.add(map.get(i));
					}
				}
			}else
			{
				mData=map;
			}
			newAdapter.notifyDataSetChanged();
			// The handler resets the footer and shows the no-data text if the list is empty.
			myHandler.sendEmptyMessage(newPageTask);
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
	//当集合为空时的视图
	private void noDataMsg() {
		// The first call replaces the footer's contents with a centered text view; later calls
		// only reset its text.
		if (rsView == null) {
			((LinearLayout) loadMoreView).removeAllViews();
			rsView = new TextView(getApplicationContext());
			rsView.setTextSize(20);
			rsView.setGravity(Gravity.CENTER);
			rsView.setLayoutParams(new WindowManager.LayoutParams(
					WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));
			((LinearLayout) loadMoreView).addView(rsView);
		}
		rsView.setText("没有搜索到相关数据!");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
}
