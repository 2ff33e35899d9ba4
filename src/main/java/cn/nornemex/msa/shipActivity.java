/*
 * Searches ships by MMSI, Chinese name or English name on a remote server and lists them page by
 * page, with a "more" footer. onCreate starts a SocketClientNew thread. A delayed 1004 message or
 * the search button then sends two SQL queries at once, one for the current page and one for the
 * next, and records each request's uuid, origin and "c_"/"n_" tag in sendObjList. The socket
 * callbacks match replies by uuid, parse the record text into ais_ship_po objects and post codes
 * to timerHandler, which changes the list and footer on the main thread. pageIndex, hc, shipList
 * and the static search keyword are shared by the UI thread, background request threads and
 * callbacks, and a tapped row or context menu entry is handed to a map activity.
 */
package cn.nornemex.msa;

import android.annotation.SuppressLint;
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

import cn.nornemex.msa.db.ais_ship_po;
import cn.nornemex.msa.db.companyPO;
import cn.nornemex.msa.db.sendObj;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.CallBack_Event;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.SocketClientNew;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

/**
 * Results and errors from the socket arrive through the overridden socketReceiveData overloads and
 * socketError; none of them touches views directly, they post message codes to handlers created on
 * the main thread.
 */
public class shipActivity extends BaseActivity implements CallBack_Event
{
	/**
	 * Starts out wrapping shipList itself, so rows appended to shipList show after
	 * notifyDataSetChanged; message 1010 replaces it with a new adapter over the new list.
	 */
	MyAdapter adapter;
	private ImageView imgHome;
	private LinearLayout layoutHome;
	private ImageView imgBack;
	private LinearLayout layoutBack;
	private TextView tvTitle;
	private ImageView btnSearch;
	private EditText etSearch;
	private TextView tvCount;
	/**
	 * Static, so the keyword outlives this instance; it is seeded from the "search" extra,
	 * overwritten from etSearch by commSearch and reused by every 1004 page load.
	 */
	public static String search= "";

	private ListView flv;
	private RelativeLayout layout_bottommenu;

	// 分页
	int pageSize = 15;
	/**
	 * Zero-based page number; page p covers query rows p*pageSize+1 to (p+1)*pageSize, e.g. with
	 * pageSize 17 page 1 is rows 18 to 34. commSearch resets it to 0 and the footer click
	 * increments it.
	 */
	int pageIndex = 0;
	private View loadMoreView;
	private Button loadMoreButton;
	private ProgressBar loadBar;
	// 分页结束

	private String mapIndex;

	/**
	 * group holds expandable-list header labels and child the matching per-group name lists,
	 * filled by addInfo and read by both expandable adapters at the same index.
	 */
	List<String> group;
	List<List<String>> child;

	protected boolean isDialogShow;
	/**
	 * Drawable restored on the last clicked button by message 1001; it is set just before the
	 * pressed look is applied and mainBtnView is recorded.
	 */
	protected int mainBtnResid;
	protected TextView rsView;
	/**
	 * Button whose pressed background is waiting to be restored; 1001 clears it so the restore
	 * happens once per click.
	 */
	protected View mainBtnView;

	private ImageView btnBackMap;

	private int dmwidth;

	private int dmheight;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The socket client is created with this activity as its callback and runs on its own
		// thread, started before the layout is built.
		scn = new SocketClientNew(this); //实例化scn对象
		new Thread(scn).start();

		activityTag = "L";
		actList.add(this);
		super.onCreate(savedInstanceState);

		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		// activityTag was just set to "L", so this contains test is true and the bottom menu is
		// hidden whenever that view is found.
		if (layout_bottommenu != null && "D,L".contains(activityTag))
			layout_bottommenu.setVisibility(View.GONE);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		dmwidth = metric.widthPixels; // 屏幕宽度（像素）
		dmheight = metric.heightPixels; // 屏幕高度（像素）
		float density = metric.density; // 屏幕密度
		int densityDpi = metric.densityDpi; // 屏幕密度DPI

		// Only the screen size picks the page size: 600x976 in either orientation gets 17 rows,
		// 480x800 in either orientation keeps the default 15, any other size gets 17; all three
		// use the same layout.
		if ((dmwidth == 600 && dmheight == 976) || (dmwidth == 976 && dmheight == 600))
		{
			pageSize = 17;
			setContentView(R.layout.shiplist);
		}
		else if ((dmwidth == 480 && dmheight == 800) || (dmwidth == 800 && dmheight == 480))
		{
			setContentView(R.layout.shiplist);
		}
		else
		{
			pageSize = 17;
			setContentView(R.layout.shiplist);
		}

		// 初始化各个控件
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(homeOnClickListener);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(backOnClickListener);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		String title = getActivityTitle(this.getClass().getName());
		tvTitle.setText(title);

		tvCount = (TextView) findViewById(R.id.tvCount);

		etSearch = (EditText) findViewById(R.id.etSearch);
		btnSearch = (ImageView) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(btnClickListener);

		btnBackMap = (ImageView) findViewById(R.id.btnBackMap);
		btnBackMap.setOnClickListener(btnClickListener);

		// The search button's context menu lists tmpShips; message 1008 opens it in code.
		registerForContextMenu(btnSearch);

		// 获取bundle值
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// A mapIndex of "0" makes row taps and menu picks go to MainAisBAct; any other value
			// or none sends menu picks to MainAisAct and makes row taps do nothing.
			mapIndex = extras.getString("mapIndex");
			search = extras.getString("search");

			etSearch.setText(search);
		}

		flv = (ListView) findViewById(R.id.flv);
		initListView(flv);

		// The first page is requested one second later rather than at once; if the connection
		// callback 103 has already run a search by then, 1004 sees the page filled and sends
		// nothing.
		timerHandler.sendEmptyMessageDelayed(1004, 1000); // 初始化的数据
	}

	/**
	 * Inflates the footer and finds its bar and button only once, then attaches the footer before
	 * setting the adapter, the order ListView needs for footers on older Android versions.
	 */
	private void initListView(ListView flv)
	{
		if (loadMoreView == null)
			loadMoreView = getLayoutInflater().inflate(R.layout.loadmorenews, null);
		if (loadBar == null)
			loadBar = (ProgressBar) loadMoreView.findViewById(R.id.loadBar);
		if (loadMoreButton == null)
			loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);

		// Both the footer row and the button inside it run the same load-more handler, so a tap
		// anywhere on the footer counts.
		loadMoreView.setOnClickListener(moreclick);
		loadMoreButton.setOnClickListener(moreclick);
		flv.addFooterView(loadMoreView);

		if (adapter == null)
			adapter = new MyAdapter(this.getApplicationContext(), shipList);
		if (flv != null)
			flv.setAdapter(adapter);

		flv.setOnItemClickListener(itemClick);
	}

	/**
	 * A disabled button marks a load in progress, so repeated taps are ignored until a handler
	 * code enables it again (1009, 1007, 1012, 999 or 103).
	 */
	View.OnClickListener moreclick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (!loadMoreButton.isEnabled())
				return;
			loadMoreButton.setEnabled(false);
			loadBar.setVisibility(View.VISIBLE);
			loadMoreButton.setText("正在加载中...");

			Handler handler = new Handler();
			// After two seconds pageIndex moves on and 1004 requests the new page; e.g. with 15
			// rows loaded and pageSize 15, pageIndex becomes 1 and rows 16 to 30 plus 31 to 45 are
			// asked for. The loading text is reset here while the button stays disabled.
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					pageIndex++;
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							timerHandler.sendEmptyMessage(1004);
						}
					}).start();
					
					loadBar.setVisibility(View.INVISIBLE);
					loadMoreButton.setText("更  多");
				}
			}, 2000);
		}
	};

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			// The footer row sits at position shipList.size(), so this check keeps a footer tap
			// from indexing past the list.
			if (shipList.size() > position)
			{
				if (mapIndex != null && mapIndex.equals("0")) // 显示总代表船的地图
				{
					ais_ship_po po = shipList.get(position);
					if (po != null)
						MainAisBAct.selectShip(shipActivity.this, po);
				}
			}
		}
	};

	/**
	 * Handles the not-connected signal posted from request code; it re-enables the more button so
	 * the user can retry and shows the shared dialog.
	 */
	Handler notConnectHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case 999: // 未连接
				loadMoreButton.setEnabled(true);
				BaseActivity.notConnectDialog(shipActivity.this, false, false);
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Rows on screen; 1006 appends a page to it and 1010 replaces it with a fresh search result.
	 */
	List<ais_ship_po> shipList = new ArrayList<ais_ship_po>();
	/**
	 * Source of the search button's context menu entries, indexed by menu item id minus one.
	 */
	List<ais_ship_po> tmpShips = new ArrayList<ais_ship_po>();
	protected int shipSearchListSize = 200;

	/**
	 * The only place the list, adapter and footer are changed from socket replies; every
	 * background thread posts a code here. An exception in any case is caught and dropped, so that
	 * case simply stops at the step that threw.
	 */
	Handler timerHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			try
			{
				switch (msg.what)
				{
				case 1001:
					// Restores the clicked button's normal background about 100 ms after the
					// click.
					if (mainBtnResid != -1 && mainBtnView != null)
					{
						mainBtnView.setBackgroundResource(mainBtnResid);
						mainBtnView = null;
						isDialogShow = false;
					}
					break;
				case 1003:
					loadBar.setVisibility(View.VISIBLE);
					loadMoreButton.setText("正在加载中...");
					break;

				// The next page came back empty: the button is hidden and disabled and the footer
				// row removed, so no further page can be requested.
				case 1005:
					loadMoreButton.setEnabled(false);
					loadMoreButton.setVisibility(View.GONE);

					if (loadMoreButton.getVisibility() == View.GONE && flv.getFooterViewsCount() > 0)
						flv.removeFooterView(loadMoreView);
					break;

				// Current page failed: the adapter is pointed at an empty list (shipList itself is
				// left as is) and the footer's content is swapped for a no-data message; removing
				// and re-adding the footer refreshes it.
				case 1007:
					loadMoreButton.setEnabled(true);
					adapter.setList(new ArrayList<ais_ship_po>());
					adapter.notifyDataSetChanged();

					rsView = new TextView(getApplicationContext());
					rsView.setTextSize(20);
					rsView.setGravity(Gravity.CENTER);

					rsView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.MATCH_PARENT));
					LinearLayout tmpLayout = (LinearLayout) loadMoreView;
					tmpLayout.removeAllViews();
					tmpLayout.addView(rsView);

					rsView.setText("没有搜索到相关数据!");
					flv.removeFooterView(loadMoreView);
					flv.addFooterView(loadMoreView); // 没有找到数据，仅显示提示文字
					break;
					
				case 1006:
					// A page from a 1004 load: rows are appended to shipList and the adapter is
					// pointed back at shipList, since 1007 may have swapped in an empty list.
					List<ais_ship_po> list =( List<ais_ship_po>)msg.obj;
					shipList.addAll(list);
					adapter.setList(shipList);
					adapter.notifyDataSetChanged();
					break;

				case 1010:
					// A new search needs the normal footer back: 1007 and 1012 strip the button
					// out of the footer and 1005 removes the footer row, so both are undone before
					// the new rows are shown.
					if (loadMoreView != null && loadMoreButton.getParent() == null)
					{
						((LinearLayout) loadMoreView).removeAllViews();
						((LinearLayout) loadMoreView).addView(loadMoreButton);
					}
					if (flv.getFooterViewsCount() == 0)
						flv.addFooterView(loadMoreView);

					list = (List<ais_ship_po>) msg.obj;
					// The received list becomes shipList, so later 1006 appends add to this
					// search's rows.
					shipList = list;

					if (shipList != null && shipList.size() != 0)
					{
						loadMoreButton.setVisibility(View.VISIBLE);
					}
					else
						loadMoreButton.setVisibility(View.GONE);

					adapter = new MyAdapter(getApplicationContext(), shipList);
					if (flv != null)
						flv.setAdapter(adapter);

					flv.setOnItemClickListener(itemClick);
					break;

				// The next page has rows, so the button is shown and enabled for another load.
				case 1009:
					loadBar.setVisibility(View.INVISIBLE);
					loadMoreButton.setText("更  多");
					loadMoreButton.setEnabled(true);

					loadMoreButton.setVisibility(View.VISIBLE);
					break;

				case 1011:
					loadBar.setVisibility(View.INVISIBLE);
					loadMoreButton.setText("更  多");
					break;

				// Same no-data footer as 1007, but the rows already listed are kept; posted when
				// the server can't be reached.
				case 1012:
					loadMoreButton.setEnabled(true);
					adapter.notifyDataSetChanged();

					rsView = new TextView(getApplicationContext());
					rsView.setTextSize(20);
					rsView.setGravity(Gravity.CENTER);

					rsView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.MATCH_PARENT));
					tmpLayout = (LinearLayout) loadMoreView;
					tmpLayout.removeAllViews();
					tmpLayout.addView(rsView);

					rsView.setText("没有搜索到相关数据!");
					flv.removeFooterView(loadMoreView);
					flv.addFooterView(loadMoreView); // 没有找到数据，仅显示提示文字
					break;

				case 1004: // 初始化 数据
					// Skips the request when shipList already covers the page, e.g. pageIndex 0
					// with rows already loaded by a 103 search.
					if (shipList.size() > pageIndex * pageSize)
						break; // 连接成功时(103)的搜索已载入本页
					loadBar.setVisibility(View.VISIBLE);
					loadMoreButton.setText("正在加载中...");

					// A new load starts with hc back at 0, so an earlier page's error state does
					// not decide how this load's next-page reply is shown.
					hc = 0;
					listDataInit(search);
					break;

				case 1008:
					btnSearch.showContextMenu();
					break;
				}
			}
			catch (Exception ex)
			{
			}
		};
	};

	/**
	 * Each button gets a pressed background at once and has mainBtnResid restored 100 ms later
	 * through 1001; the back-to-map button closes the activity.
	 */
	View.OnClickListener btnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			ImageView view = (ImageView) v;
			switch (view.getId())
			{
			case R.id.btnSearch:
				v.setBackgroundResource(R.drawable.btn62b_11);
				mainBtnResid = R.drawable.btn0_13;
				// Clears the error state of the previous search before commSearch sends new
				// requests.
				hc = 0;
				commSearch();
				break;

			case R.id.btnBackMap:
				v.setBackgroundResource(R.drawable.btn62b_12);
				mainBtnResid = R.drawable.btn0_14;
				shipActivity.this.finish(); 
				break;
			}
			mainBtnView = v;
			btnBackChangeMethod();
		}
	};

	protected final int btnBackChangeNum = 100;

	/**
	 * Sleeps btnBackChangeNum milliseconds on a worker thread, then posts 1001 so the restore runs
	 * on the main thread without blocking it.
	 */
	protected void btnBackChangeMethod()
	{
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					Thread.sleep(btnBackChangeNum);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				timerHandler.sendEmptyMessage(1001);
			}
		});
		t.start();
	}

	public ais_ship_po selectAis_ship = null;

	@Override
	public void onContextMenuClosed(Menu menu)
	{
		super.onContextMenuClosed(menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// Item ids start at 1 and equal index plus one into tmpShips; each label is the Chinese
		// name, or the English name when that is null or empty, followed by the MMSI in brackets.
		menu.setHeaderTitle("搜索结果");
		for (int i = 0; i < tmpShips.size(); i++)
		{
			String title = tmpShips.get(i).getCn();
			if (title == null || title.length() == 0)
				title = tmpShips.get(i).getEn();
			menu.add(0, i + 1, 0, title + "(" + tmpShips.get(i).getMmsi() + ")");
		}

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Turns the item id back into a tmpShips index; the list must not change between building
		// and picking the menu.
		selectAis_ship = tmpShips.get(item.getItemId() - 1);

		if (mapIndex != null && mapIndex.equals("0"))
			MainAisBAct.selectShip(shipActivity.this, selectAis_ship);
		else
		{
			// For the non-"0" map only a name is passed on: the Chinese name if non-empty,
			// otherwise the English one.
			ais_ship po = new ais_ship(0,
					selectAis_ship.getCn() != null && selectAis_ship.getCn().length() > 0 ? selectAis_ship.getCn() : selectAis_ship.getEn());

			MainAisAct.selectShip(shipActivity.this, po);
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning false keeps the options menu from being shown.
		return false;
	}

	/**
	 * Fills group and child in one of two ways depending on mapIndex: for "0" it sends a query for
	 * all dynamic positions joined with ship and company names, tagged -1 with no tag object;
	 * otherwise it counts ships per known company locally.
	 */
	private void initializeData()
	{
		int onlineShipNum = 0;
		group = new ArrayList<String>();
		child = new ArrayList<List<String>>();
		if (mapIndex != null && mapIndex.equals("0"))
		{
			if (scn != null && scn.isConnected)
			{
				String sql = "select a.mmsi as m,b.LONGITUDE as x,b.LATITUDE as y ,"
						+ "\t\tb.course as c,b.speed as s,"
						+ "\t\ta.cn as cn,a.en as en,c.com as com from AIS_DYNAMIC_DATA b\n" + "   left join ais_cn_ship a on a.mmsi = b.mmsi\n"
						+ "   left join ais_ship_com c on a.com_id = c.com_id\n";
				try
				{
					String uuid = scn.send_10H(0, "m,x,y,c,s,cn,en,com", sql);
					sendObjList.add(new sendObj(-1, uuid, null, 0, 0));

				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
			else
				notConnectHandler.sendEmptyMessage(999);
		}
		else
		{
			// One row per company: name, online count, total count and a comma-joined list of
			// online ship names, all starting at zero or empty.
			List<List<Object>> nums = new ArrayList<List<Object>>();
			for (int i = 0; i < demoData.shipCompanys.length; i++)
			{
				nums.add(new ArrayList<Object>());
				nums.get(i).add(demoData.shipCompanys[i]);
				nums.get(i).add(0);
				nums.get(i).add(0);
				nums.get(i).add("");
			}

			for (int i = 0; i < AisMapView.shipList.size(); i++)
			{
				ais_ship ship = AisMapView.shipList.get(i);
				// A ship is counted only under the first company whose name equals its company,
				// and offline ships raise only the total.
				for (int j = 0; j < demoData.shipCompanys.length; j++)
				{
					String company = demoData.shipCompanys[j];
					if (company.equals(ship.getCompany()))
					{
						if (ship.isOnline())
						{
							onlineShipNum++;
							nums.get(j).set(1, (int) nums.get(j).get(1) + 1);

							nums.get(j).set(3, (((String) nums.get(j).get(3)).length() > 0 ? (String) nums.get(j).get(3) + "," : "") + ship.getShipName());
						}
						nums.get(j).set(2, (int) nums.get(j).get(2) + 1);
						break;
					}
				}
			}
			tvCount.setText("船舶总数" + AisMapView.shipList.size() + "/当前在线" + onlineShipNum);

			for (List<Object> row : nums)
				addInfo(row.get(0).toString() + "(" + row.get(1) + "/" + row.get(2) + ")", ((String) row.get(3)).split(","));
		}
	}

	private ProgressDialog mpDialog;

	/**
	 * Creates the dialog lazily on first show and shows it only when not already showing; hiding
	 * dereferences mpDialog, so it expects an earlier call with true.
	 */
	private void setProgressDialogVisibility(boolean isVisible)
	{
		if (isVisible)
		{
			if (mpDialog == null)
			{
				mpDialog = new ProgressDialog(this);
				mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置 ProgressDialog 的样式为圆形进度条
				mpDialog.setTitle("提示");
				mpDialog.setMessage("正在加载数据。。。");
				mpDialog.setIndeterminate(false); // 设置 ProgressDialog 的进度条是否不明确 false.
				mpDialog.setCancelable(true); // 设置 ProgressDialog 是否可以按退回按键取消
			}

			if (!mpDialog.isShowing())
			{
				mpDialog.show();
			}
		}
		else
		{
			if (mpDialog.isShowing())
			{
				mpDialog.cancel();
			}
		}
	}

	private void addInfo(String name, String[] children)
	{
		// 父列表添加
		group.add(name);
		// A null children array adds the group label without a child list, which leaves group and
		// child with different sizes and shifts later indices apart.
		if (children != null)
		{
			List<String> childitem = new ArrayList<String>();
			for (int i = 0; i < children.length; i++)
			{
				// 把子列表中的每一项添加
				childitem.add(children[i]);
			}
			child.add(childitem);
		}
		else
		{
			return;
		}
	}

	/**
	 * Replaces the children of an existing group; groupIndex must be below child.size() or
	 * child.get throws.
	 */
	private void setInfo(int groupIndex, String[] children)
	{
		if (child.get(groupIndex) != null)
		{
			List<String> childitem = new ArrayList<String>();
			for (int i = 0; i < children.length; i++)
			{
				// 把子列表中的每一项添加
				childitem.add(children[i]);
			}
			child.set(groupIndex, childitem);
		}
		else
			return;
	}

	/**
	 * Resolves a tapped child name to a ship: for map "0" the first company whose findShip returns
	 * a ship wins, otherwise the first map ship whose name is equal is used; no match does
	 * nothing.
	 */
	private void childClick(int groupPosition, int childPosition)
	{
		if (mapIndex != null && mapIndex.equals("0"))
		{
			// 显示总代表船的地图
			for (int i = 0; i < CompanyList.size(); i++)
			{
				companyPO company = CompanyList.get(i);
				ais_ship_po po = company.findShip(child.get(groupPosition).get(childPosition));
				if (po != null)
				{
					MainAisBAct.selectShip(shipActivity.this, po);
					return;
				}
			}
		}
		else
		{
			// 显示单个代表船的地图
			for (int i = 0; i < AisMapView.shipList.size(); i++)
			{
				ais_ship ship = AisMapView.shipList.get(i);
				if (ship.getShipName().equals(child.get(groupPosition).get(childPosition)))
				{
					MainAisAct.selectShip(shipActivity.this, ship);
					break;
				}
			}
		}
	}

	/**
	 * Group labels and child counts come from group and child, but each child row is drawn from
	 * CompanyList's ship at the same positions, so those lists must line up index by index.
	 */
	public class Adapter1 extends BaseExpandableListAdapter
	{
		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return child.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			return child.get(groupPosition).size();
		}

		@SuppressLint("InflateParams")
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			// A new row is inflated on every call; its tag is true for ships that can be shown on
			// the map.
			View view = LayoutInflater.from(shipActivity.this).inflate(R.layout.eachildlayout, null);
			view.setTag(true);
			TextView name = (TextView) view.findViewById(R.id.name);

			if (CompanyList.get(groupPosition).getShipList() != null)
			{
				ais_ship_po po = (ais_ship_po) CompanyList.get(groupPosition).getShipList().get(childPosition);
				if (po != null)
				{
					// Each fallback applies only when the text so far is empty: Chinese name, then
					// English name, then MMSI, then company name plus the child position and the
					// "号船" suffix.
					name.setText(po.getCn());

					if ("".equals(name.getText().toString()))
						name.setText(po.getEn());

					if ("".equals(name.getText().toString()))
						name.setText(po.getMmsi());

					if ("".equals(name.getText().toString()))
						name.setText(po.getCompany() + childPosition + "号船");

					// 经纬度不存在的船只颜色变灰显示
					if (po.getX() == 0 || po.getY() == 0)
					{
						name.setTextColor(Color.GRAY);
						view.setTag(false);
					}
				}
			}

			return view;
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return group.get(groupPosition);
		}

		@Override
		public int getGroupCount()
		{
			return group.size();
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			View view = LayoutInflater.from(shipActivity.this).inflate(R.layout.eagrouplayout, null);
			ImageView mgroupimage = (ImageView) view.findViewById(R.id.imgIndicator);
			// Starts with the normal indicator and switches to the lt_open2 image when the group
			// is collapsed.
			mgroupimage.setImageResource(R.drawable.lt_norml2);
			if (!isExpanded)
			{
				mgroupimage.setImageResource(R.drawable.lt_open2);
			}
			TextView groupName = (TextView) view.findViewById(R.id.groupName);
			groupName.setText(group.get(groupPosition));
			return view;
		}

		@Override
		public boolean hasStableIds()
		{
			return true;
		}

		@SuppressWarnings("unused") @Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

	}

	/**
	 * Shows group and child strings as plain text rows built by getGenericView; children can't be
	 * selected and ids are not stable.
	 */
	class ContactsInfoAdapter extends BaseExpandableListAdapter
	{
		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return child.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			return child.get(groupPosition).size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			String string = child.get(groupPosition).get(childPosition);
			return getGenericView(string);
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return group.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public int getGroupCount()
		{
			return group.size();
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			String string = group.get(groupPosition);
			return getGenericView(string);
		}

		@SuppressWarnings("unused") @Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return false;
		}

		/**
		 * Builds a full-width text row at size 18, centred vertically and indented 50 pixels on
		 * the left.
		 */
		public TextView getGenericView(String s)
		{
			// Layout parameters for the ExpandableListView
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			TextView text = new TextView(shipActivity.this);
			text.setLayoutParams(lp);
			text.setTextSize(18);
			// Center the text vertically
			text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			text.setPadding(50, 10, 10, 10);
			text.setText(s);
			return text;
		}
	}

	@Override
	protected void onDestroy()
	{
		// Stops the socket client started in onCreate so its thread does not outlive the activity.
		if (scn != null)
			scn.stop();

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * Set to 1 when the current-page request reports back through the status callback and to 2
	 * when it returns rows; a next-page status report then shows the no-data message if hc is 1,
	 * otherwise it just ends the list.
	 */
	int hc = 0; // 搜索结果状态：0 初始，1 当前页请求出错，2 当前页已有数据

	/**
	 * Status callback: cameraId holds the request uuid. Each matching pending request is resolved
	 * and removed; a "c_" tag marks the current page as failed, and an "n_" tag ends the list or
	 * shows no data depending on hc.
	 */
	@Override
	public void socketReceiveData(int status, int groupId, String cameraId)
	{
		super.socketReceiveData(status, groupId, cameraId);

		synchronized (sendObjList)
		{
		for (int i = 0; i < sendObjList.size(); i++)
		{
			sendObj sendobj = sendObjList.get(i);
			if (sendobj.getUuid().equals(cameraId))
			{
				if (sendobj.getObj().toString().contains("c_"))
				{
					hc = 1;
					timerHandler.sendEmptyMessage(1007);
				}
				else if (sendobj.getObj().toString().contains("n_"))
				{
					if (hc == 1)
						timerHandler.sendEmptyMessage(1007);
					else
						timerHandler.sendEmptyMessage(1005);
				}
				sendObjList.remove(sendobj);
				// Stepping i back after the removal keeps the loop from skipping the entry that
				// moved into slot i.
				i--;
			}
		}
		}

	}

	/**
	 * Pending requests, one per sent query: list index -1 for listDataInit (rows are appended) or
	 * -200 for commSearch (rows replace the list), with a "c_page" or "n_page" tag. Iteration is
	 * wrapped in synchronized blocks because a synchronized list does not lock while it is being
	 * looped over.
	 */
	public List<sendObj> sendObjList = Collections.synchronizedList(new ArrayList<sendObj>());

	/**
	 * Data callback: matches the reply's uuid, parses the contents, and posts the outcome. A
	 * current page with rows sets hc to 2 and posts 1006 or 1010 by origin; a next page with rows
	 * posts 1009; a next page with count 0 or less posts 1005 after removal. A current page with
	 * count 0 posts nothing.
	 */
	@Override
	public void socketReceiveData(String uuid, String tname, int count, String contents)
	{
		String[] pis = null;
		List<ais_ship_po> list = new ArrayList<ais_ship_po>();
		
		synchronized (sendObjList)
		{
		for (int i = 0; i < sendObjList.size(); i++)
		{
			sendObj sendobj = sendObjList.get(i);
			if (sendobj != null && sendobj.getUuid().equals(uuid))
			{
				if (sendobj.getListIndex() == -1 || sendobj.getListIndex() == -200)
				{
					list = XMLToObject(contents);
					// The tag before "_" tells the current page ("c") from the next one ("n");
					// e.g. "n_1" splits to ["n", "1"].
					pis = sendobj.getObj().toString().split("_");
					if (pis[0].equals("c"))
					{
						if (count > 0)
						{
							hc = 2;
							if (sendobj.getListIndex() == -1)
							{
								Message message = timerHandler.obtainMessage();
								message.obj = list;
								message.what = 1006;
								timerHandler.sendMessage(message);
							}
							else if (sendobj.getListIndex() == -200)
							{
								Message message = timerHandler.obtainMessage();
								message.obj = list;
								message.what = 1010;
								timerHandler.sendMessage(message);
							}
						}
					}
					else if (pis[0].equals("n"))
					{
						if (count > 0)
						{
							timerHandler.sendEmptyMessage(1009);
						}
					}
				}

				sendObjList.remove(sendobj);
				i--;

				if (pis != null && pis[0].equals("n") && count <= 0 && (sendobj.getListIndex() == -1 || sendobj.getListIndex() == -200))
					timerHandler.sendEmptyMessage(1005);
			}
		}
		}
	}

	private List<companyPO> CompanyList = new ArrayList<companyPO>();
	/**
	 * Splits the reply into RECORD blocks and reads each field from its own tag; a missing tag
	 * leaves the field unset. Records with the same MMSI and Chinese name as an earlier one are
	 * dropped, so the first copy wins.
	 */
	private List<ais_ship_po> XMLToObject(String contents)
	{
		List<ais_ship_po> list = new ArrayList<ais_ship_po>();
		if (contents.length() > 0)
		{
			Matcher m = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>", contents); // 匹配出每条RECORD记录
			while (m.find())
			{
				ais_ship_po po = new ais_ship_po();

				MatchResult mr = m.toMatchResult();
				String value = mr.group(0);

				Matcher x = GlobalUtil.GetMidValue("<x>", "</x>", value);
				if (x.find())
				{
					String strX = x.toMatchResult().group(0);
					if (strX == null || strX.length() == 0)
						strX = "0";
					// Coordinates are stored as integer millionths of a degree, e.g. "121.5"
					// becomes 121500000; an empty value counts as 0, and text that is not a number
					// makes Float.valueOf throw.
					po.setX((int) (Float.valueOf(strX) * 1E06));
				}

				Matcher y = GlobalUtil.GetMidValue("<y>", "</y>", value);
				if (y.find())
				{
					String strY = y.toMatchResult().group(0);
					if (strY == null || strY.length() == 0)
						strY = "0";
					po.setY((int) (Float.valueOf(strY) * 1E06));
				}

				Matcher course = GlobalUtil.GetMidValue("<c>", "</c>", value);
				if (course.find())
				{
					po.setCourse(course.toMatchResult().group(0));
				}

				Matcher speed = GlobalUtil.GetMidValue("<s>", "</s>", value);
				if (speed.find())
				{
					po.setSpeed(speed.toMatchResult().group(0));
				}

				Matcher cn = GlobalUtil.GetMidValue("<cn>", "</cn>", value);
				if (cn.find())
				{
					po.setCn(cn.toMatchResult().group(0));
				}

				Matcher en = GlobalUtil.GetMidValue("<en>", "</en>", value);
				if (en.find())
				{
					po.setEn(en.toMatchResult().group(0));
				}

				Matcher mmsi = GlobalUtil.GetMidValue("<m>", "</m>", value);
				if (mmsi.find())
				{
					po.setMmsi(mmsi.toMatchResult().group(0));
				}

				Matcher com = GlobalUtil.GetMidValue("<com>", "</com>", value);
				if (com.find())
				{
					po.setCompany(com.toMatchResult().group(0));
				}

				boolean isExist = false;
				for (int i = 0; i < list.size(); i++)
				{
					if (list.get(i).getMmsi().equals(po.getMmsi()) && list.get(i).getCn().equals(po.getCn()))
					{
						isExist = true;
						break;
					}
				}

				if (!isExist)
					list.add(po);
			}
		}

		return list;
	}

	/**
	 * Reads one company per RECORD block with name, online count and ship count; every record is
	 * kept, and a count that is not an integer makes Integer.valueOf throw.
	 */
	private List<companyPO> XMLToCompany(String contents)
	{
		List<companyPO> list = new ArrayList<companyPO>();
		if (contents.length() > 0)
		{
			Matcher m = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>", contents); // 匹配出每条RECORD记录
			while (m.find())
			{
				companyPO po = new companyPO();

				MatchResult mr = m.toMatchResult();
				String value = mr.group(0);

				Matcher com = GlobalUtil.GetMidValue("<com>", "</com>", value);
				if (com.find())
				{
					po.setName(com.toMatchResult().group(0));
				}

				Matcher onlinenum = GlobalUtil.GetMidValue("<onlinenum>", "</onlinenum>", value);
				if (onlinenum.find())
				{
					po.setOnlinenum(Integer.valueOf(onlinenum.toMatchResult().group(0)));
				}

				Matcher shipnum = GlobalUtil.GetMidValue("<shipnum>", "</shipnum>", value);
				if (shipnum.find())
				{
					po.setShipnum(Integer.valueOf(shipnum.toMatchResult().group(0)));
				}

				list.add(po);
			}
		}
		return list;
	}

	/**
	 * Runs on a new thread and starts a fresh search. Clearing sendObjList first means replies to
	 * older requests find no entry and are ignored. Both queries are tagged -200, so their rows
	 * replace the list through 1010.
	 */
	public void commSearch()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				sendObjList.clear();
				if (scn != null && scn.isConnected)
				{
					// A new search always starts at page 0.
					pageIndex = 0;
					search = etSearch.getText().toString();
					// 转义单引号，避免拼接SQL时被注入
					String keyword = search.replace("'", "''");

					// Oracle rownum paging: the inner query numbers matching rows (nine-character
					// MMSI, pos_type not 412, keyword within the MMSI or, ignoring case, within
					// the Chinese or English name), and the outer filter keeps rows above
					// pageIndex*pageSize; with pageSize 17 and page 0 that is rows 1 to 17.
					String sql = "select m,x,y,c,s,cn,en,com from( \n"
							+ "\t    select * from( \n"
							+ "\t        select t.*,rownum rn from( \n"
							+ "            select distinct aa.m,aa.x,aa.y,aa.c,aa.s,b.cn,b.en,b.company as com \n"
							+ "            from \n"
							+ "\t            (select distinct a.MMSI as m,a.LONGITUDE as x, a.LATITUDE as y,\n"
							+ "\t                a.course as c,a.speed as s,\n"
							+ "\t                '' as cn,'' as en,b.shipname as com from ais_dynamic_data a left join ais_static_data b \n"
							+ "                    on (a.mmsi=b.mmsi) where a.pos_type<>412) aa left join ais_cn_ship b on(aa.m=b.mmsi) \n"
							+ "\t\t\t\torder by b.cn asc, aa.en asc \n"
							+ "            ) t \n"
							+ "        where length(t.m)=9 and (t.m like '%"
							+ keyword
							+ "%' or upper(t.cn) like upper('%"
							+ keyword
							+ "%') or upper(t.en) like upper('%"
							+ keyword
							+ "%')) and rownum<="
							+ ((pageIndex + 1) * pageSize)
							+ ") where rn>"
							+ (pageIndex * pageSize) + ")";
					try
					{
						timerHandler.sendEmptyMessage(1003);
						String uuid = scn.send_10H(0, "m,x,y,c,s,cn,en,com", sql);
						sendObjList.add(new sendObj(-200, uuid, "c_" + pageIndex, 0, 0));
						GlobalUtil.Log(null, "搜索当前页请求发送");

						// The same query one page further, e.g. rows 18 to 34; only its row count
						// is used, to decide whether the more button stays.
						sql = "select m,x,y,c,s,cn,en,com from( \n"
								+ "\t    select * from( \n"
								+ "\t        select t.*,rownum rn from( \n"
								+ "            select distinct aa.m,aa.x,aa.y,aa.c,aa.s,b.cn,b.en,b.company as com \n"
								+ "            from \n"
								+ "\t            (select distinct a.MMSI as m,a.LONGITUDE as x, a.LATITUDE as y,\n"
								+ "\t                a.course as c,a.speed as s,\n"
								+ "\t                '' as cn,'' as en,b.shipname as com from ais_dynamic_data a left join ais_static_data b \n"
								+ "                    on (a.mmsi=b.mmsi) where a.pos_type<>412) aa left join ais_cn_ship b on(aa.m=b.mmsi) \n"
								+ "\t\t\t\torder by b.cn asc, aa.en asc \n"
								+ "            ) t \n"
								+ "        where length(t.m)=9 and (t.m like '%"
								+ keyword
								+ "%' or upper(t.cn) like upper('%"
								+ keyword
								+ "%') or upper(t.en) like upper('%"
								+ keyword
								+ "%')) and rownum<="
								+ ((pageIndex + 2) * pageSize)
								+ ") where rn>"
								+ ((pageIndex + 1) * pageSize) + ")";
						uuid = scn.send_10H(0, "m,x,y,c,s,cn,en,com", sql);
						sendObjList.add(new sendObj(-200, uuid, "n_" + (pageIndex + 1), 0, 0));
						GlobalUtil.Log(null, "搜索下一页请求发送");
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
				}
				else
					notConnectHandler.sendEmptyMessage(999);
			}
		}).start();
	}

	/**
	 * Handles socket status codes on the main thread: 102 shows the no-data footer and a toast,
	 * and 103 re-enables loading and runs a search only when nothing is listed yet.
	 */
	Handler socketErrorHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case 102: // 连接不上服务器
				timerHandler.sendEmptyMessage(1012);
				showToast(shipActivity.this, "无法连接远程服务器，请稍候重试或者联系管理员");
				break;

			case 103:
				loadMoreButton.setEnabled(true);
				if (adapter.getCount() == 0)
					commSearch();
				break;
			}
		};
	};

	@Override
	public void socketError(int status)
	{
		// Forwards the status through a handler bound to the main thread, since socketErrorHandler
		// touches views.
		socketErrorHandler.sendEmptyMessage(status);
	}

	/**
	 * Sends the current-page and next-page queries for pageIndex, tagged -1 so current-page rows
	 * are appended. It returns an empty list when connected and null when not; the 1004 caller
	 * ignores the result.
	 */
	private List<Map<String, Object>> listDataInit(String keyword)
	{
		// Pending requests from any earlier load or search are dropped, so their late replies are
		// ignored.
		sendObjList.clear();
		if (keyword == null)
			keyword = "";

		GlobalUtil.Log(null, "查询:" + keyword);

		// 转义单引号，避免拼接SQL时被注入
		keyword = keyword.replace("'", "''");

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String sql = "select m,x,y,c,s,cn,en,com from( \n"
				+ "\t    select * from( \n"
				+ "\t        select t.*,rownum rn from( \n"
				+ "            select distinct aa.m,aa.x,aa.y,aa.c,aa.s,b.cn,b.en,b.company as com \n"
				+ "            from \n"
				+ "\t            (select distinct a.MMSI as m,a.LONGITUDE as x, a.LATITUDE as y,\n"
				+ "\t                a.course as c,a.speed as s,\n"
				+ "\t                '' as cn,'' as en,b.shipname as com from ais_dynamic_data a left join ais_static_data b \n"
				+ "                    on (a.mmsi=b.mmsi) where a.pos_type<>412) aa left join ais_cn_ship b on(aa.m=b.mmsi) \n"
				+ "\t\t\t\torder by b.cn asc, aa.en asc \n"
				+ "            ) t \n"
				+ "        where length(t.m)=9 and (t.m like '%"
				+ keyword
				+ "%' or upper(t.cn) like upper('%"
				+ keyword
				+ "%') or upper(t.en) like upper('%"
				+ keyword
				+ "%')) and rownum<="
				+ ((pageIndex + 1) * pageSize)
				+ ") where rn>"
				+ (pageIndex * pageSize) + ")";

		if (scn != null && scn.isConnected)
		{
			try
			{
				String uuid = scn.send_10H(0, "m,x,y,c,s,cn,en,com", sql);
				// "c_" plus the page number marks the current page, whose rows are appended to
				// shipList through 1006.
				sendObjList.add(new sendObj(-1, uuid, "c_" + pageIndex, 0, 0));

				sql = "select m,x,y,c,s,cn,en,com from( \n"
						+ "\t    select * from( \n"
						+ "\t        select t.*,rownum rn from( \n"
						+ "            select distinct aa.m,aa.x,aa.y,aa.c,aa.s,b.cn,b.en,b.company as com \n"
						+ "            from \n"
						+ "\t            (select distinct a.MMSI as m,a.LONGITUDE as x, a.LATITUDE as y,\n"
						+ "\t                a.course as c,a.speed as s,\n"
						+ "\t                '' as cn,'' as en,b.shipname as com from ais_dynamic_data a left join ais_static_data b \n"
						+ "                    on (a.mmsi=b.mmsi) where a.pos_type<>412) aa left join ais_cn_ship b on(aa.m=b.mmsi) \n"
						+ "\t\t\t\torder by b.cn asc, aa.en asc \n"
						+ "            ) t \n"
						+ "        where length(t.m)=9 and (t.m like '%"
						+ keyword
						+ "%' or upper(t.cn) like upper('%"
						+ keyword
						+ "%') or upper(t.en) like upper('%"
						+ keyword
						+ "%')) and rownum<="
						+ ((pageIndex + 2) * pageSize)
						+ ") where rn>"
						+ ((pageIndex + 1) * pageSize) + ")";
				uuid = scn.send_10H(0, "m,x,y,c,s,cn,en,com", sql);
				// The next-page check, e.g. pageIndex 1 with pageSize 15 asks for rows 31 to 45
				// and only decides whether the footer stays.
				sendObjList.add(new sendObj(-1, uuid, "n_" + (pageIndex + 1), 0, 0));
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			notConnectHandler.sendEmptyMessage(999);
			list = null;
		}
		return list;
	}

	/**
	 * Draws one text row per ship from the list it holds; setList only swaps the reference, so
	 * callers follow it with notifyDataSetChanged. getItem and getItemId return placeholders, and
	 * row taps read shipList by position instead.
	 */
	public class MyAdapter extends BaseAdapter
	{

		private LayoutInflater mInflater;
		List<ais_ship_po> mData;

		public MyAdapter(Context context, List<ais_ship_po> data)
		{
			this.mData = data;
			mInflater = LayoutInflater.from(context);
		}

		public void setList(List<ais_ship_po> list)
		{
			mData = list;
		}

		@Override
		public int getCount()
		{
			return mData.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		private TextView textView;

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// 初始化项布局文件,首次加项,否则使用缓存布局文件
			if (convertView == null)
			{
				// Recycled rows are reused as they are; only the name text is rewritten below.
				convertView = (LinearLayout) mInflater.inflate(R.layout.shipitem, null);
			}

			String mmsi = mData.get(position).getMmsi();
			String shipname = mData.get(position).getCn();
			// The label is the Chinese name, else the English name, with the MMSI in brackets;
			// e.g. an empty Chinese name and English name "ABC" give "ABC(mmsi)". With neither
			// name the MMSI alone is shown.
			if (shipname == null || "".equals(shipname))
				shipname = mData.get(position).getEn();
			if (shipname == null || "".equals(shipname))
				shipname = mmsi;
			else
				shipname += "(" + mmsi + ")";

			textView = (TextView) convertView.findViewById(R.id.shipname);
			textView.setText(shipname);

			return convertView;
		}
	}

	public final class ViewHolder
	{
		public ImageView img, imgup;
		public TextView title;
		public TextView info;
		public TextView zid;
	}
}
