/*
 * Shows a four-tab navigation screen whose grid lists entries of a NavigationList. onCreate reads
 * the intent extras "pid", "pidtitle" and "title" to pick the starting list and tab. Tapping a
 * bottom tab calls menuClick, and a horizontal fling over the grid calls toIntentData; each swaps
 * tmplist for the chosen top-level entry's children and rebuilds the grid through loadGridData.
 * The handlers share state: title holds the selected tab's view id as a decimal string, while
 * historyBottomMenuView and historyBottomMenuId remember the highlighted icon and its plain
 * drawable so the next selection can undo it. Grid taps hand the row's map to OperationChoice.
 */
package cn.nornemex.msa;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.nornemex.msa.db.NavigationList;
import cn.nornemex.msa.db.NavigationListItem;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.viewConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Tabs map to top-level menu entries by position: zfqz is nls index 0, info search 1, maritime
 * business 2 and oa 3. The navigation list therefore needs at least four entries, or the tab
 * handlers throw IndexOutOfBoundsException.
 */
public class mainPageActivity extends BaseActivity 
	implements View.OnTouchListener, GestureDetector.OnGestureListener {
	
	private ImageView layout_info_search;
	private ImageView layout_maritime_business;
	private ImageView layout_oa;
	private ImageView layout_zfqz;
	
	private TextView tvTitle;
	private ImageView imgHome;
	private LinearLayout layoutHome;
	private ImageView imgBack;
	private LinearLayout layoutBack;
	
	private String title;
	
	private GridView InfoGridView;
	
	/**
	 * nls is the full top-level navigation list; tmplist is the list currently shown in the grid,
	 * either nls itself or one entry's children.
	 */
	private List<NavigationListItem> nls;
	private List<NavigationListItem> tmplist;
	
	private String pid = null;
	
	/**
	 * The highlighted tab's view and the unselected drawable to put back on it when another tab is
	 * chosen; null and 0 until a first selection.
	 */
	protected View historyBottomMenuView = null;
	protected int historyBottomMenuId = 0;
	
	private String pidtitle = null;
	
	/**
	 * Created in onCreate with this activity as its listener, so recognised gestures arrive at
	 * onFling and the other callbacks below.
	 */
	GestureDetector mGestureDetector;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Tag and registration are set before super.onCreate; the same tag is passed to toActivity
		// when leaving for the home page.
		activityTag = "M";
		actList.add(this);
		super.onCreate(savedInstanceState);
		
		DisplayMetrics metric = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(metric); 
		int width = metric.widthPixels; // 屏幕宽度（像素） 
		int height = metric.heightPixels; // 屏幕高度（像素） 
		float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5） 
		int densityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）
		// Layout is chosen by exact pixel size in either orientation: 600x976 and any unlisted
		// size get mainpage, 480x800 gets mainpage480800, and 480x854 gets mainpage480.
		if ((width == 600 && height == 976)
				|| (width == 976 && height == 600)) {
			setContentView(R.layout.mainpage);
		} else if ((width == 480 && height == 800)
				|| (width == 800 && height == 480)) {
			setContentView(R.layout.mainpage480800);
		} else if ((width == 480 && height == 854)
				|| (width == 854 && height == 480)) {
			setContentView(R.layout.mainpage480);
		}else{
			setContentView(R.layout.mainpage);
		}
		
		layout_info_search = (ImageView)findViewById(R.id.layout_info_search);
		layout_maritime_business = (ImageView)findViewById(R.id.layout_maritime_business);
		layout_oa = (ImageView)findViewById(R.id.layout_oa);
		layout_zfqz = (ImageView)findViewById(R.id.layout_zfqz);
			
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		
		//返回主页
		imgHome = (ImageView)findViewById(R.id.imgHome);
		layoutHome = (LinearLayout)findViewById(R.id.layoutHome);
		layoutHome.setOnClickListener(homeOnClickListener);
		
		//返回上级
		imgBack = (ImageView)findViewById(R.id.imgBack);
		layoutBack = (LinearLayout)findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(backOnClickListener);
		
		//判断标题
		title = this.getIntent().getStringExtra("title");
		
		// A non-empty pidtitle replaces the header text; otherwise the layout's own text stays
		// until a tab is selected.
		pidtitle = this.getIntent().getStringExtra("pidtitle");
		if (pidtitle != null && !"".equals(pidtitle)) {
			tvTitle.setText(pidtitle);
		}
		//初始化菜单
		nls = new NavigationList().getNavigationList();
		
		//初始化GrideView
		pid = this.getIntent().getStringExtra("pid");
		// A missing or empty pid is treated as "-1", which shows the top-level list itself. Any
		// other value selects the children of the entry whose id, as a string, equals it; if no
		// entry matches, tmplist stays null and loadGridData shows nothing.
		if (pid == null || "".equals(pid)) {
			pid = "-1"; 
		}
		if (!"-1".equals(pid)) {
			for (NavigationListItem n : nls) {
				if (pid.equals(n.getId()+"")) {
					tmplist = n.getItems();
					break;
				}
			}
		} else {
			tmplist = nls;
		}
				
        //设置菜单响应事件
		layout_info_search.setOnTouchListener(bottomMenuClick);
		layout_maritime_business.setOnTouchListener(bottomMenuClick);
		layout_oa.setOnTouchListener(bottomMenuClick);
		layout_zfqz.setOnTouchListener(bottomMenuClick);
        
		//通用模块-滑动事件
		mGestureDetector = new GestureDetector(this);
		
		//初始化GridView
		InfoGridView = (GridView) findViewById(R.id.InfoGridView);
		
		// Grid touches go to onTouch, which feeds the gesture detector so that flings switch tabs.
		InfoGridView.setOnTouchListener(this);
		InfoGridView.setLongClickable(true);
		initGridView();
		
		 // A title extra holds a tab's view id as a decimal string, and Integer.valueOf throws
		 // NumberFormatException on a non-numeric value. A number that is not one of the four tab
		 // ids falls back to the info search tab. With no title, the grid keeps the list chosen
		 // from pid and no tab is highlighted.
		 if (title != null && !"".equals(title)) {
        	 switch(Integer.valueOf(title)) {
        	 	case R.id.layout_zfqz:
				case R.id.layout_info_search:
				case R.id.layout_maritime_business:
				case R.id.layout_oa:
					menuClick((View)findViewById(Integer.valueOf(title)));
	        		break;
				default:
					menuClick(layout_info_search);
					break;
        	 }
         }
		
	}
	
	//菜单事件单击事件
	View.OnTouchListener bottomMenuClick = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_UP selects the tab, so a press and release fires once; returning true
			// consumes every event on the tab.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				menuClick(v);
			}
			return true;
		}
	};
	
	private void menuClick(View v) {
		//重置选择菜单
		if (historyBottomMenuView != null) {
			// Home views carry their drawable as a background and tab icons as an image, so the
			// restore uses the matching setter.
			if (historyBottomMenuView.getId() == R.id.imgHome
					|| historyBottomMenuView.getId() == R.id.layoutHome) {
				historyBottomMenuView.setBackgroundResource(historyBottomMenuId);
			} else {
				((ImageView)historyBottomMenuView).setImageResource(historyBottomMenuId);
			}
		}
		// Home starts the home activity and returns before history is updated, so the icon just
		// restored stays unselected.
		if (v.getId() == R.id.imgHome
				|| v.getId() == R.id.layoutHome) {
			Intent it = new Intent(this.getApplicationContext(), newHomePageAcitivity.class);
			startActivity(it);
			toActivity(this, activityTag);
			return;
		}
		//刷新菜单
		switch (v.getId()) {
			// Each tab stores its id as title, sets the header, remembers its plain icon for the
			// next restore, shows the selected icon and reloads the grid with that tab's children.
			// A view id outside these cases changes nothing here but still becomes
			// historyBottomMenuView.
			case R.id.layout_zfqz:
				title = R.id.layout_zfqz+"";
				tvTitle.setText(R.string.zfqz_title);
				historyBottomMenuId = R.drawable.zfqz;
				((ImageView)v).setImageResource(R.drawable.zfqz_select);
				initGridView(nls.get(0).getId()+"");
				break;
			case R.id.layout_info_search:
				title = R.id.layout_info_search+"";
				tvTitle.setText(R.string.info_search_title);
				historyBottomMenuId = R.drawable.info_search;
				((ImageView)v).setImageResource(R.drawable.info_search_select);
				initGridView(nls.get(1).getId()+"");
				break;
			case R.id.layout_maritime_business:
				title = R.id.layout_maritime_business+"";
				tvTitle.setText(R.string.maritime_business_title);
				historyBottomMenuId = R.drawable.maritime_business;
				((ImageView)v).setImageResource(R.drawable.maritime_business_select);
				initGridView(nls.get(2).getId()+"");
				break;
			case R.id.layout_oa:
				title = R.id.layout_oa+"";
				tvTitle.setText(R.string.oa_title);
				historyBottomMenuId = R.drawable.oa;
				((ImageView)v).setImageResource(R.drawable.oa_select);
				initGridView(nls.get(3).getId()+"");
				break;
		}
		// The view is kept so the next selection can restore its plain drawable.
		historyBottomMenuView = v;
		
		// Home controls become visible once any tab has been selected.
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setVisibility(View.VISIBLE);
	}
	
	
	/* 加载GridView数据 */
	private void loadGridData() {
		// With tmplist null, the grid keeps its current adapter. Each item becomes a map, but
		// SimpleAdapter binds only itemImage and itemText to the griditem views. The other keys
		// (id, url, pid, img, and isEnabled as 1 or 0) stay in the map, which is what onItemClick
		// gets back from getItem.
		if (tmplist != null) {
			ArrayList<HashMap<String, Object>> lst = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < tmplist.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("itemImage", tmplist.get(i).getImg());
				map.put("itemText", tmplist.get(i).getTitle());
				map.put("id",tmplist.get(i).getId());
				map.put("url",tmplist.get(i).getUrl());
				map.put("pid",tmplist.get(i).getPid());
				map.put("img",tmplist.get(i).getImg());
				map.put("isEnabled",tmplist.get(i).isEnabled()?1:0);
				lst.add(map);
			}
			SimpleAdapter adpter = new SimpleAdapter(
					mainPageActivity.this, lst,
					R.layout.griditem,
					new String[] { "itemImage", "itemText" }, new int[] {
							R.id.imageView_ItemImage,
							R.id.textView_ItemText });

			// The item listener is set again on every load, each time as a new instance.
			InfoGridView.setAdapter(adpter);
			InfoGridView
					.setOnItemClickListener(new gridView1OnClickListener());
		}
	}
	
	//初始化
	private void initGridView() {
		loadGridData();
	}
	//菜单切换使用
	private void initGridView(String pid) {
		// Matches pid against each top-level id as a string; with no match, tmplist keeps its
		// previous list and the grid redraws it.
		for (NavigationListItem n : nls) {
			if (pid.equals(n.getId()+"")) {
				tmplist = n.getItems();
				break;
			}
		}
		loadGridData();
	}
	
	/* Item单击事件监听器 */
	class gridView1OnClickListener implements AdapterView.OnItemClickListener {
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The position is checked against the adapter count before the row is fetched; getItem
			// returns the HashMap built in loadGridData, which is what the unchecked cast relies
			// on.
			if (InfoGridView.getAdapter().getCount() > position) {
			Object obj = InfoGridView.getAdapter().getItem(position);
			HashMap<String,Object> map = (HashMap<String,Object>)obj;
			OperationChoice(map);
			}
		}
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int lr = 0;
        // Only horizontal travel counts. A fling ending more than the minimum distance left of its
        // start, with horizontal speed above the minimum, gives lr 1 (next tab); the mirror case
        // gives -1 (previous tab). For example, starting at x 500 and ending at x 150, 500 - 150 =
        // 350 must exceed getFlingMinDistance for lr to become 1.
        if (e1.getX() - e2.getX() > viewConstant.getFlingMinDistance()
        		&& Math.abs(velocityX) > viewConstant.getFlingMinVelocity()) { 
                // 切换界面效果 
        	lr = 1;
        } else if (e2.getX() - e1.getX() > viewConstant.getFlingMinDistance()
                && Math.abs(velocityX) > viewConstant.getFlingMinVelocity()) { 
                // 切换到上一个 
        	lr = -1;
        }
        if (lr != 0) {
        	toIntentData(lr);
        }
		// Returning false leaves the fling unconsumed by this callback.
		return false;
	}
	
	public void toIntentData (int lr) {
		// Until some tab has been selected, flings do nothing.
		if (title == null || "".equals(title)) {
			return;
		}
		//重置选择菜单
		if (historyBottomMenuView != null) {
			((ImageView)historyBottomMenuView).setImageResource(historyBottomMenuId);
		}
		//刷新菜单
		ImageView SImg = null;
		// Tabs cycle in the order zfqz, info search, maritime business, oa and back to zfqz; lr 1
		// steps forward and -1 steps back, each step doing the same updates as menuClick. For
		// example, from oa with lr 1 the title becomes the zfqz id and nls entry 0 is loaded. If
		// title matches no tab, SImg stays null and so does historyBottomMenuView.
		switch (Integer.valueOf(title)) {
			case R.id.layout_zfqz:
				switch (lr) {
					case -1://上一个
						title = R.id.layout_oa+"";
						SImg = (ImageView)findViewById(R.id.layout_oa);
						tvTitle.setText(R.string.oa_title);
						historyBottomMenuId = R.drawable.oa;
						SImg.setImageResource(R.drawable.oa_select);
						initGridView(nls.get(3).getId()+"");
						break;
					case 1://下一个
						title = R.id.layout_info_search+"";
						SImg = (ImageView)findViewById(R.id.layout_info_search);
						tvTitle.setText(R.string.info_search_title);
						historyBottomMenuId = R.drawable.info_search;
						SImg.setImageResource(R.drawable.info_search_select);
						initGridView(nls.get(1).getId()+"");
						break;
				}
				break;
			case R.id.layout_info_search:
				switch (lr) {
					case -1://上一个
						title = R.id.layout_zfqz+"";
						SImg = (ImageView)findViewById(R.id.layout_zfqz);
						tvTitle.setText(R.string.zfqz_title);
						historyBottomMenuId = R.drawable.zfqz;
						SImg.setImageResource(R.drawable.zfqz_select);
						initGridView(nls.get(0).getId()+"");
						break;
					case 1://下一个
						title = R.id.layout_maritime_business+"";
						SImg = (ImageView)findViewById(R.id.layout_maritime_business);
						tvTitle.setText(R.string.maritime_business_title);
						historyBottomMenuId = R.drawable.maritime_business;
						SImg.setImageResource(R.drawable.maritime_business_select);
						initGridView(nls.get(2).getId()+"");
						break;
				}
				break;
			case R.id.layout_maritime_business:
				switch (lr) {
					case -1://上一个
						title = R.id.layout_info_search+"";
						SImg = (ImageView)findViewById(R.id.layout_info_search);
						tvTitle.setText(R.string.info_search_title);
						historyBottomMenuId = R.drawable.info_search;
						SImg.setImageResource(R.drawable.info_search_select);
						initGridView(nls.get(1).getId()+"");
						break;
					case 1://下一个
						title = R.id.layout_oa+"";
						SImg = (ImageView)findViewById(R.id.layout_oa);
						tvTitle.setText(R.string.oa_title);
						historyBottomMenuId = R.drawable.oa;
						SImg.setImageResource(R.drawable.oa_select);
						initGridView(nls.get(3).getId()+"");
						break;
				}
				break;
			case R.id.layout_oa:
				switch (lr) {
					case -1://上一个
						title = R.id.layout_maritime_business+"";
						SImg = (ImageView)findViewById(R.id.layout_maritime_business);
						tvTitle.setText(R.string.maritime_business_title);
						historyBottomMenuId = R.drawable.maritime_business;
						SImg.setImageResource(R.drawable.maritime_business_select);
						initGridView(nls.get(2).getId()+"");
						break;
					case 1://下一个
						title = R.id.layout_zfqz+"";
						SImg = (ImageView)findViewById(R.id.layout_zfqz);
						tvTitle.setText(R.string.zfqz_title);
						historyBottomMenuId = R.drawable.zfqz;
						SImg.setImageResource(R.drawable.zfqz_select);
						initGridView(nls.get(0).getId()+"");
						break;
				}
				break;
		}
		historyBottomMenuView = SImg;
		
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setVisibility(View.VISIBLE);
		
		// Logs the step and the new title, for example "1|" followed by the new tab's id.
		GlobalUtil.Log(null, lr+"|"+title);
	}
	
	/**
	 * Uses the same cycle as toIntentData, but starts a fresh mainPageActivity whose "title" extra
	 * names the target tab, then finishes this one and returns the intent. If lr is neither 1 nor
	 * -1, nothing is started, yet finish still runs. A null or non-numeric title makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public Intent toIntentActivity (int lr) {
		Intent it = new Intent(this, mainPageActivity.class);
		switch (Integer.valueOf(title)) {
			case R.id.layout_zfqz:
				switch (lr) {
					case -1://上一个
						it.putExtra("title", R.id.layout_oa+"");
						startActivity(it);
						break;
					case 1://下一个
						it.putExtra("title", R.id.layout_info_search+"");
						startActivity(it);
						break;
				}
				break;
			case R.id.layout_info_search:
				switch (lr) {
					case -1://上一个
						it.putExtra("title", R.id.layout_zfqz+"");
						startActivity(it);
						break;
					case 1://下一个
						it.putExtra("title", R.id.layout_maritime_business+"");
						startActivity(it);
						break;
				}
				break;
			case R.id.layout_maritime_business:
				switch (lr) {
					case -1://上一个
						it.putExtra("title", R.id.layout_info_search+"");
						startActivity(it);
						break;
					case 1://下一个
						it.putExtra("title", R.id.layout_oa+"");
						startActivity(it);
						break;
				}
				break;
			case R.id.layout_oa:
				switch (lr) {
					case -1://上一个
						it.putExtra("title", R.id.layout_maritime_business+"");
						startActivity(it);
						break;
					case 1://下一个
						it.putExtra("title", R.id.layout_zfqz+"");
						startActivity(it);
						break;
				}
				break;
		}
		finish();
		return it;
	}
	
	/**
	 * Long press, scroll, show press and single tap take no action, and the false returns leave
	 * those events unconsumed.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {		
		return false;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every grid touch is fed to the detector, which calls onFling above; the detector's
		// result is returned as the consumed flag.
		return mGestureDetector.onTouchEvent(event);
	}
	
	
}
