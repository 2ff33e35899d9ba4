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
import cn.nornemex.msa.util.AppAdapter;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.CallBack_Event;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.NewsUtil;
import cn.nornemex.msa.util.ScrollLayout;
import cn.nornemex.msa.util.SocketClient;

import conf.CameraConf;
import conf.OrgConf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class HomePageAcitivity extends BaseActivity implements CallBack_Event {
	private LinearLayout layoutBack;
	private ImageView imgBack;
	private ImageView imgHome;
	private LinearLayout layoutHome;
	private TextView tvTitle;
	private Context mContext;

	private List<NavigationListItem> tmplist1;
	private ScrollLayout InfoGridView1;
	private LinearLayout InfoLinearLayout1;

	private LinearLayout InfoLinearLayout2;
	private GridView InfoGridView2;
	private ArrayList<NavigationListItem> tmplist2;
	private ArrayList<NavigationListItem> tmplist3;

	private ListView homeNewsListView;
	private ImageView layout_zfqz;
	private ImageView layout_info_search;
	private ImageView layout_maritime_business;
	private ImageView layout_oa;
	private Button btnNewsNotice;
	private Button btnNeswDynamic;
	private ImageButton imgBtnRefreshNews;
	public static int srs = 0;
	private SimpleAdapter gridadpter;
	private SimpleAdapter gridadpter1;
	private TextView grouptitle;
	private ArrayList<HashMap<String, Object>> lst;

	private ArrayList<HashMap<String, Object>> lst1;

	private NewsAdapter newAdapter;

	private List<HashMap<String, Object>> mData;
	private PageTask pageTask;

	String _type;

	private static int APP_PAGE_SIZE = 3;

	private int pageSize = 10;
	private int pageIndex = 1;

	/**
	 * 返回组织状态查询回调的常量
	 */
	private final String tempStrQueryOrgNew = "QueryOrgStatus";

	/**
	 * 返回摄像头状态查询回调的常量
	 */
	private final String tempStrQueryCameraNew = "QueryCameraStatus";

	/**
	 * 返回组织结构查询回调的常量
	 */
	private final String QueryOrg = "QueryOrg";

	/**
	 * 返回摄像头结构查询回调的常量
	 */
	private final String QueryCamera = "QueryCamera";

	/**
	 * 存储uri和对应查询的状态，和uri对应查询的状态的类型
	 */
	private List<HashMap<String, Object>> uriList = Collections.synchronizedList(new ArrayList<HashMap<String, Object>>());
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.arg1 == 1) {
					String uri = UUID.randomUUID().toString();

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("uri", uri);
					map.put("ctype", QueryOrg);
					map.put("isclose", false);
					uriList.add(map);

					scn.send_04H(0, uri);
				}
				break;
			case 2:
				if (msg.arg1 == 1) {
					String uri = UUID.randomUUID().toString();

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("uri", uri);
					map.put("ctype", QueryCamera);
					map.put("isclose", true);
					uriList.add(map);
					scn.send_04H(1, uri);
				}
				break;
			}
		}
	};

	public final class ViewHolder {
		public ImageView img;
		public ImageView delimg;

		public TextView title;
	}

	public class NewsAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public NewsAdapter(Context context) {
			mInflater = LayoutInflater.from(context);

		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public void addNewsItem(HashMap<String, Object> newsitem) {
			mData.add(newsitem);
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			String filename = (String) mData.get(position).get("title");
			boolean type = (Boolean) mData.get(position).get("isread");
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			}
			if (holder == null || !holder.title.getText().toString().equals(filename)) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.news_itemlist, null);
				holder.img = (ImageView) convertView.findViewById(R.id.newsimg);
				holder.title = (TextView) convertView.findViewById(R.id.newstitle);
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

	public void socketError(int status, int viewid, SocketClient sc) {

	}

	public void socketError(int status) {

	}

	public void socketReceiveData(String uuid, String tname, int count, String contents) {
	}

	protected void onDestroy() {
		if (scn != null)
			scn.stop();

		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onCreate(Bundle savedInstanceState) {

		activityTag = "H";

		BaseActivity.actList.add(this);

		super.onCreate(savedInstanceState);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		float density = metric.density; // 屏幕密度
		int densityDpi = metric.densityDpi; // 屏幕密度DPI

		// 不同分辨率的情况下，按钮大小不同
		if ((width == 600 && height == 976) || (width == 976 && height == 600)) {
			topGridItemPadding = 10;
			topGridItemSize = 9;
			setContentView(R.layout.homepage480);
		} else if ((width == 480 && height == 800) || (width == 800 && height == 480)) {
			setContentView(R.layout.homepage480);
		} else {
			setContentView(R.layout.homepage480);
		}

		iniVideo();

		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		imgBack = (ImageView) findViewById(R.id.imgBack);

		layoutBack.setVisibility(View.GONE);
		imgBack.setVisibility(View.GONE);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getActivityTitle(getClass().getName()));
		imgHome = (ImageView) findViewById(R.id.imgHome);
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);

		layoutHome.setVisibility(View.GONE);
		imgHome.setVisibility(View.GONE);

		homeNewsListView = (ListView) findViewById(R.id.homenewslistView);
		btnNewsNotice = (Button) findViewById(R.id.btnNewsNotice);
		btnNeswDynamic = (Button) findViewById(R.id.btnNeswDynamic);
		imgBtnRefreshNews = (ImageButton) findViewById(R.id.imgBtnRefreshNews);
		btnNewsNotice.setOnClickListener(btnListener);
		btnNeswDynamic.setOnClickListener(btnListener);
		imgBtnRefreshNews.setOnClickListener(btnListener);
		homeNewsListView.setOnItemClickListener(itemClick);
		initDate(globalNews, false);

		layout_zfqz = (ImageView) findViewById(R.id.layout_zfqz);
		layout_info_search = (ImageView) findViewById(R.id.layout_info_search);
		layout_maritime_business = (ImageView) findViewById(R.id.layout_maritime_business);
		layout_oa = (ImageView) findViewById(R.id.layout_oa);
		layout_info_search.setOnTouchListener(bottomMenuClick);
		layout_maritime_business.setOnTouchListener(bottomMenuClick);
		layout_oa.setOnTouchListener(bottomMenuClick);
		layout_zfqz.setOnTouchListener(bottomMenuClick);
		mContext = this;
		grouptitle = (TextView) findViewById(R.id.grouptitle);
		InfoLinearLayout1 = (LinearLayout) findViewById(R.id.InfoLinearLayout1);
		tmplist1 = new ArrayList<NavigationListItem>();
		InfoGridView1 = (ScrollLayout) findViewById(R.id.InfoGridView1);
		initGridView1();
		InfoLinearLayout2 = (LinearLayout) findViewById(R.id.InfoLinearLayout2);
		tmplist2 = new ArrayList<NavigationListItem>();
		InfoGridView2 = (GridView) findViewById(R.id.InfoGridView2);
		initGridView2();
		
		if ((width == 600 && height == 976) || (width == 976 && height == 600)) {
			InfoLinearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 220));
			InfoGridView2.setPadding(0, 45, 0, 8);
		} else if ((width == 480 && height == 800) || (width == 800 && height == 480)) {
			grouptitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 70));
		} else if ((width == 480 && height == 854) || (width == 854 && height == 480)) {
			grouptitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 58));
			InfoLinearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 220));
			InfoGridView2.setPadding(0, 45, 0, 8);
		} else {
			InfoLinearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 220));
			InfoGridView2.setPadding(0, 45, 0, 8);
		}

		tmplist3 = new ArrayList<NavigationListItem>();
		initKJData();
	}

	/**
	 * 初始化摄像机集合和摄像机，组织结构集合和组织结构
	 */
	private void iniVideo() {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					
					if (scn != null && scn.isConnected) {
						// 发送组织结构的查询
						String uri = UUID.randomUUID().toString();
						if (OrgConf.getOrgInfo("Level") == null || "".equals(OrgConf.getOrgInfo("Level"))) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("uri", uri);
							map.put("ctype", QueryOrg);
							map.put("isclose", false);
							uriList.add(map);
							scn.send_04H(0, uri);
						} else {

							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("uri", uri);
							map.put("isclose", false);
							map.put("ctype", tempStrQueryOrgNew);
							uriList.add(map);
							scn.send_05H(0, OrgConf.getOrgInfo("Level"), uri);
						}
						uri = UUID.randomUUID().toString();
						// 发送摄像机的查询
						if (CameraConf.getCamerasInfo("Level") == null || "".equals(CameraConf.getCamerasInfo("Level"))) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("uri", uri);
							map.put("ctype", QueryCamera);
							map.put("isclose", true);
							uriList.add(map);
							scn.send_04H(1, uri);
						} else {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("uri", uri);
							map.put("isclose", false);
							map.put("ctype", tempStrQueryCameraNew);
							uriList.add(map);
							scn.send_05H(1, CameraConf.getCamerasInfo("Level"), uri);
						}

					} else {
						notConnectHandler.sendEmptyMessage(999);
					}
				} catch (Exception e) {
					GlobalUtil.Log("-----iniVideo error:-----", e.getMessage());
				}
			}
		}).start();
	}

	Handler notConnectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 999:
				notConnectDialog(HomePageAcitivity.this, false, false);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	int topGridItemPadding = 0;
	int topGridItemSize = 6;

	private void initKJData() {
		tmplist3.clear();
		DBHelper db = new DBHelper(getApplicationContext());
		Cursor c = db.rawQuery("select * from quickfunc where qftype=0 and pid != -1 and id not in(select id from quickfunc where qftype=1)");

		if (c != null) {
			while (c.moveToNext()) {
				NavigationListItem nli = new NavigationListItem(c.getInt(c.getColumnIndex("id")), c.getInt(c.getColumnIndex("pid")), c.getString(c.getColumnIndex("title")), c.getInt(c.getColumnIndex("img")),
						c.getInt(c.getColumnIndex("isEnabled")) == 1 ? true : false, c.getString(c.getColumnIndex("url")));
				tmplist3.add(nli);
			}
			c.close();
		}
		db.close();
	}

	private void initGridView2() {
		tmplist2.clear();
		DBHelper db = new DBHelper(getApplicationContext());

		Cursor c = db.rawQuery("select * from quickfunc where qftype=1 order by id desc limit 0," + topGridItemSize);

		if (c != null) {
			while (c.moveToNext()) {
				NavigationListItem nli = new NavigationListItem(c.getInt(c.getColumnIndex("id")), c.getInt(c.getColumnIndex("pid")), c.getString(c.getColumnIndex("title")), c.getInt(c.getColumnIndex("img")),
						c.getInt(c.getColumnIndex("isEnabled")) == 1 ? true : false, c.getString(c.getColumnIndex("url")));
				tmplist2.add(nli);
			}
			c.close();
		}
		db.close();
		loadGridData2();
	}

	private void loadGridData2() {
		if (tmplist2 != null) {
			lst1 = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> map = null;
			for (int i = 0; i < tmplist2.size(); i++) {
				map = new HashMap<String, Object>();
				map.put("itemImage", tmplist2.get(i).getImg());
				map.put("itemText", tmplist2.get(i).getTitle());
				map.put("id", tmplist2.get(i).getId());
				map.put("url", tmplist2.get(i).getUrl());
				lst1.add(map);
			}

			if (tmplist2.size() < topGridItemSize) {
				map = new HashMap<String, Object>();
				map.put("itemImage", R.drawable.add);
				map.put("itemText", "添加");
				map.put("id", -1);
				map.put("url", "");
				lst1.add(map);
			}

			gridadpter1 = new gridItemAdapter(this, lst1, R.layout.griditem, new String[] { "itemImage", "itemText" },
					new int[] { R.id.imageView_ItemImage, R.id.textView_ItemText });
			InfoGridView2.setAdapter(gridadpter1);
			if (!iseditgrid) {
				InfoGridView2.setOnItemClickListener(new gridView1OnClickListener1());
			}
			InfoGridView2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					editGrid();
					return false;
				}
			});
			InfoLinearLayout2.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					editGrid();
					return false;
				}
			});
		}
	}

	boolean iseditgrid = false;

	private void editGrid() {
		iseditgrid = !iseditgrid;
		initGridView2();
	}

	private void initGridView1() {
		DBHelper db = new DBHelper(getApplicationContext());
		Cursor c = db.rawQuery("select * from quickfunc where qftype=0 order by clickcount desc limit 0,9");

		if (c != null) {
			while (c.moveToNext()) {
				NavigationListItem nli = new NavigationListItem(c.getInt(c.getColumnIndex("id")), c.getInt(c.getColumnIndex("pid")), c.getString(c.getColumnIndex("title")), c.getInt(c.getColumnIndex("img")),
						c.getInt(c.getColumnIndex("isEnabled")) == 1 ? true : false, c.getString(c.getColumnIndex("url")));
				tmplist1.add(nli);
			}
			c.close();
		}
		db.close();
		loadGridData1();
	}

	private void loadGridData1() {
		if (tmplist1 != null) {

			lst = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> map = null;
			for (int i = 0; i < tmplist1.size(); i++) {
				map = new HashMap<String, Object>();
				map.put("itemImage", tmplist1.get(i).getImg());
				map.put("itemText", tmplist1.get(i).getTitle());
				map.put("id", tmplist1.get(i).getId());
				map.put("url", tmplist1.get(i).getUrl());
				lst.add(map);
			}

			int PageCount = (int) Math.ceil(lst.size() / APP_PAGE_SIZE);
			if (lst.size() % APP_PAGE_SIZE != 0) {
				PageCount++;
			}

			InfoGridView1.removeAllViews();
			for (int i = 0; i < PageCount; i++) {
				GridView appPage = new GridView(this);
				appPage.setVerticalSpacing(4);
				appPage.setAdapter(new AppAdapter(this, lst, i, APP_PAGE_SIZE));
				appPage.setNumColumns(3);
				appPage.setOnItemClickListener(new gridView1OnClickListener());
				if (InfoGridView1.getChildCount() < PageCount)
					InfoGridView1.addView(appPage);
			}
		}
	}

	class gridItemAdapter extends SimpleAdapter {
		private LayoutInflater mInflater;
		int resource;
		ArrayList<HashMap<String, Object>> data = null;

		public gridItemAdapter(Context context, ArrayList<HashMap<String, Object>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.resource = resource;
			mInflater = LayoutInflater.from(context);
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int _position = position;
			ViewHolder holder = null;

			String itemText = (String) data.get(position).get("itemText");
			String itemImage = (String) data.get(position).get("itemImage").toString();

			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			}
			if (holder == null || !holder.title.getText().toString().equals(itemText)) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(resource, null);
				holder.img = (ImageView) convertView.findViewById(R.id.imageView_ItemImage);
				holder.delimg = (ImageView) convertView.findViewById(R.id.griditemdel);
				holder.title = (TextView) convertView.findViewById(R.id.textView_ItemText);
				convertView.setTag(holder);
			}

			if (iseditgrid && !itemText.equals("添加")) {
				holder.delimg.setVisibility(View.VISIBLE);
			} else {
				holder.delimg.setVisibility(View.GONE);
			}

			holder.delimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NavigationListItem nli = tmplist2.get(_position);
					DBHelper db = new DBHelper(getApplicationContext());
					db.delete("quickfunc", "qftype=1 and id = ?", new String[] { nli.getId() + "" });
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

	class ListItemAdapter extends BaseAdapter {
		private ArrayList<NavigationListItem> tmplist3;

		public ListItemAdapter(ArrayList<NavigationListItem> _tmplist3) {
			tmplist3 = _tmplist3;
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
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			String text = tmplist3.get(position).getTitle();
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, -2);
			CheckBox cb = new CheckBox(getApplicationContext());
			cb.setText(text);
			cb.setTextSize(24.0F);
			cb.setLayoutParams(layoutParams);
			cb.setGravity(16);
			cb.setMinHeight(65);
			cb.setTextColor(-16777216);
			cb.setPadding(85, 0, 15, 0);
			cb.setCompoundDrawablePadding(15);
			// 用tag记录该项在列表中的位置
			cb.setTag(position);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						checkList.add(Integer.valueOf(buttonView.getTag().toString()));
					} else {
						checkList.remove(Integer.valueOf(buttonView.getTag().toString()));
					}
				}
			});
			return cb;
		}
	}

	protected View historyBottomMenuView = null;
	protected int historyBottomMenuId = 0;

	private String pidtitle = null;

	CharSequence[] cbitems;
	boolean[] cbitemsChecked; // 初始全为false
	List<Integer> checkList = new ArrayList<Integer>();

	protected Dialog showAddDialog() {
		checkList.clear();

		cbitems = new CharSequence[tmplist3.size()];
		cbitemsChecked = new boolean[tmplist3.size()];

		for (int i = 0; i < tmplist3.size(); i++) {
			NavigationListItem nli = tmplist3.get(i);
			cbitems[i] = nli.getTitle();
			cbitemsChecked[i] = false;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("快捷功能选择");
		// 最后一个参数checkedItem指定哪几个应选中。如果没有，就传null
		builder.setMultiChoiceItems(cbitems, cbitemsChecked, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				if (isChecked) {
					checkList.add(which);
				} else {
					checkList.remove(Integer.valueOf(which));
				}
			}

		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if ((tmplist2.size() + checkList.size()) <= topGridItemSize) {
					List<NavigationListItem> tmpnlilist = new ArrayList<NavigationListItem>();
					for (Integer checkedIndex : checkList) {
						NavigationListItem nli = tmplist3.get(checkedIndex);
						tmpnlilist.add(nli);

						DBHelper db = new DBHelper(getApplicationContext());
						Cursor c = db.rawQuery("select * from quickfunc where qftype=1 and title = '" + String.valueOf(nli.getTitle()).replace("'", "''") + "'");
						if (c == null || c.getCount() <= 0) {
							tmplist2.add(nli);

							ContentValues values = new ContentValues();
							values.put("id", nli.getId());
							values.put("pid", nli.getPid());
							values.put("title", nli.getTitle());
							values.put("img", nli.getImg());
							values.put("isEnabled", nli.isEnabled() ? 1 : 0);
							values.put("url", nli.getUrl());
							values.put("qftype", 1);
							values.put("clickcount", 0);
							db.insert("quickfunc", null, values);
						}
						if (c != null)
							c.close();
						db.close();
					}
					loadGridData2();
					for (NavigationListItem navigationListItem : tmpnlilist) {
						tmplist3.remove(navigationListItem);
					}

					dialog.dismiss();
				} else {
					Toast.makeText(getApplicationContext(), "数量超出最大范围值，请重新选择。。。", Toast.LENGTH_SHORT).show();
				}
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		return builder.create();
	}

	class gridView1OnClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (parent.getCount() > position) {
				Object appInfo = parent.getItemAtPosition(position);
				HashMap<String, Object> map = (HashMap<String, Object>) appInfo;

				OperationChoice(map);
			}
		}
	}

	class gridView1OnClickListener1 implements AdapterView.OnItemClickListener {
		private Dialog kjdialog;

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			if (lst1.size() > position) {
				HashMap<String, Object> map = lst1.get(position);
				if (map != null && !((String) map.get("itemText")).equals("添加")) {
					if (!iseditgrid)
						OperationChoice(map);
				} else {
					if (tmplist3.size() != 0) {
						kjdialog = showAddDialog();
						kjdialog.show();
					}
				}
			}
		}
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {

			if (mData.size() > position) {
				String newstype = (String) mData.get(position).get("newstype");
				String webcontent = (String) mData.get(position).get("web");

				Intent it = new Intent(HomePageAcitivity.this, NewsBrowerActivity.class);
				it.putExtra("newstype", newstype);
				it.putExtra("webcontent", webcontent);
				startActivity(it);

				toActivity(HomePageAcitivity.this, activityTag);
			}
		}
	};

	View.OnTouchListener bottomMenuClick = new View.OnTouchListener()

	{
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (historyBottomMenuView != null) {
					((ImageView) historyBottomMenuView).setImageResource(historyBottomMenuId);
				}

				Intent it = new Intent(HomePageAcitivity.this, mainPageActivity.class);
				switch (v.getId()) {
				case R.id.layout_zfqz:
					historyBottomMenuId = R.drawable.zfqz;
					((ImageView) v).setImageResource(R.drawable.zfqz_select);
					it.putExtra("title", "2131230812");
					startActivity(it);
					break;
				case R.id.layout_info_search:
					historyBottomMenuId = R.drawable.info_search;
					((ImageView) v).setImageResource(R.drawable.info_search_select);
					it.putExtra("title", "2131230813");
					startActivity(it);
					break;
				case R.id.layout_maritime_business:
					historyBottomMenuId = R.drawable.maritime_business;
					((ImageView) v).setImageResource(R.drawable.maritime_business_select);
					it.putExtra("title", "2131230814");
					startActivity(it);
					break;
				case R.id.layout_oa:
					historyBottomMenuId = R.drawable.oa;
					((ImageView) v).setImageResource(R.drawable.oa_select);
					it.putExtra("title", "2131230815");
					startActivity(it);
					break;
				}

				historyBottomMenuView = v;
				toActivity(HomePageAcitivity.this, activityTag);

			}
			return true;
		}
	};

	private String globalNews = "通知提醒";

	View.OnClickListener btnListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnNewsNotice:// 通知提醒+政务公告
				pageIndex = 1;
				globalNews = "通知提醒";
				mData = new ArrayList<HashMap<String, Object>>();
				initDate(globalNews, false);
				btnNeswDynamic.setBackgroundResource(R.drawable.homerbtn);
				btnNewsNotice.setBackgroundResource(R.drawable.homelbtn_select);
				btnNeswDynamic.setTextColor(Color.parseColor("#ffffff"));
				btnNewsNotice.setTextColor(Color.parseColor("#000000"));
				break;
			case R.id.btnNeswDynamic:// 局内动态+水运新闻
				pageIndex = 1;
				globalNews = "局内动态";
				mData = new ArrayList<HashMap<String, Object>>();
				initDate(globalNews, false);
				btnNewsNotice.setBackgroundResource(R.drawable.homelbtn);
				btnNeswDynamic.setTextColor(Color.parseColor("#000000"));
				btnNewsNotice.setTextColor(Color.parseColor("#ffffff"));
				btnNeswDynamic.setBackgroundResource(R.drawable.homerbtn_select);
				break;
			case R.id.imgBtnRefreshNews:// 刷新操作
				imgBtnRefreshNews.setBackgroundResource(R.drawable.homebkrefresh_select);
				pageIndex += 1;
				initDate(globalNews, true);
				imgBtnRefreshNews.setBackgroundResource(R.drawable.homebkrefresh);

				break;
			default:
				break;
			}
		}
	};

	/**
	 * 加载数据
	 * 
	 * @param type
	 *            list数据的标示
	 * @param flag
	 *            加载的更多数据
	 */
	private void initDate(String type, boolean flag) {
		if (type.equals("通知提醒")) {
			type = "政务公告";
		} else if ("局内动态".equals(type)) {
			type = "水运新闻";
		}
		_type = type;
		if (flag == false) {
			mData = map;
			newAdapter = new NewsAdapter(this);
			homeNewsListView.setAdapter(newAdapter);
		} else { // 如果是刷新操作
			if (map.size() > 0) {// 如果有更多的数据，则实际操作
				newAdapter.notifyDataSetChanged();
				for (HashMap<String, Object> item : new ArrayList<HashMap<String, Object>>(map))
					if (!mData.contains(item))
						newAdapter.addNewsItem(item);
			}
		}
		pageTask = new PageTask();
		pageTask.execute();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onRestart() {
		tmplist1.clear();
		initGridView1();
		super.onRestart();
	}

	List<HashMap<String, Object>> map = new ArrayList<HashMap<String, Object>>();

	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				newAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 异步加载新闻列表内容
	 * 
	 */
	class PageTask extends AsyncTask<String, Integer, String> {
		private final boolean append = pageIndex > 1;
		private List<HashMap<String, Object>> page;

		protected String doInBackground(String... params) {

			String ret = null;
			try {
				page = NewsUtil.getUrlData(_type, pageSize, pageIndex);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPostExecute(String result) {
			if (page != null) {
				map = page;
				if (append) {
					for (HashMap<String, Object> item : page)
						newAdapter.addNewsItem(item);
				} else {
					mData = page;
				}
			}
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

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (menu.findItem(Menu.FIRST + 2) == null) {
			// 添加操作
			menu.add(Menu.NONE, Menu.FIRST + 2, 3, "测试菜单增加");
		}
		return super.onPrepareOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST + 2:
			Toast.makeText(HomePageAcitivity.this.getApplicationContext(), "测试菜单点击", Toast.LENGTH_SHORT).show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void socketReceiveData(int stauts, int groupid, String cameraid) {
		super.socketReceiveData(stauts, groupid, cameraid);
		int index = -1;
		String s = cameraid.replace("\u0000", "");

		Message msg = myHandler.obtainMessage();
		synchronized (uriList) {
		for (int i = 0; i < uriList.size(); i++) {
			HashMap<String, Object> map = uriList.get(i);
			if (s.equals(map.get("uri"))) {
				index = i;
				boolean isclose = (Boolean) map.get("isclose");
				String _str = (String) map.get("ctype");
				if (tempStrQueryOrgNew.equals(_str)) {
					msg.what = 1;
					msg.arg1 = stauts;
					myHandler.sendMessage(msg);
					break;
				} else if (tempStrQueryCameraNew.equals(_str)) {
					msg.what = 2;
					msg.arg1 = stauts;
					myHandler.sendMessage(msg);
					break;
				} else if (QueryOrg.equals(_str)) {
					break;
				} else if (QueryCamera.equals(_str)) {
					break;
				}

			}

		}

		if (index != -1) {
			HashMap<String, Object> tmpmap = uriList.get(index);
			uriList.remove(index);

		}
		}
	}
}
