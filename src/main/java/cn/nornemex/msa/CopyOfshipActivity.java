/*
 * Shows ships grouped by company in an expandable list, plus a search whose matches appear in a
 * context menu on the search button. When mapIndex is "0" the data comes from SQL queries sent
 * through a SocketClient. Each request's uuid is stored in sendObjList with a tag: -1 for company
 * totals, -100 for the ships of an expanded company, -200 for a search. socketReceiveData matches
 * each reply by uuid, parses its RECORD text and posts a code to timerHandler, which updates the
 * lists and the adapter. For any other mapIndex, groups are built locally from
 * demoData.shipCompanys and AisMapView.shipList. A picked ship goes to MainAisBAct or
 * MainAisAct.selectShip.
 */
package cn.nornemex.msa;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.nornemex.msa.db.ais_ship_po;
import cn.nornemex.msa.db.companyPO;
import cn.nornemex.msa.db.sendObj;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.CallBack_Event;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.SocketClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

public class CopyOfshipActivity extends ExpandableListActivity implements CallBack_Event {

	ContactsInfoAdapter adapter;
	/**
	 * Group labels such as "Name(online/total)", kept index-aligned with child; initializeData
	 * resets both and addInfo appends to both together.
	 */
	List<String> group;
	List<List<String>> child;

	protected String activityTag;
	private LinearLayout layoutHome;
	private ImageView imgBack, imgHome;
	private View layoutBack;
	private TextView tvTitle, tvCount;
	private EditText etSearch;
	private ImageView btnSearch, btnBackMap;
	/**
	 * Taken from the "mapIndex" intent extra; only "0" selects the socket path and MainAisBAct,
	 * while null or any other value selects the local path and MainAisAct.
	 */
	private String mapIndex;
	/**
	 * Latest search results; context menu item id i + 1 refers to tmpShips index i.
	 */
	List<ais_ship_po> tmpShips = new ArrayList<ais_ship_po>();
	/**
	 * Row cap for a search, applied through the rownum condition in the SQL.
	 */
	protected int shipSearchListSize = 200;

	View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The cast holds because both buttons registered with this listener are ImageViews.
			switch (((ImageView) v).getId()) {
			case R.id.btnSearch:
				// A blank or whitespace-only query sends nothing and shows no dialog.
				if (etSearch.getText().toString().trim().length() > 0) {
					// Reconnects lazily; a null result from checkSocketClient means no connection,
					// so code 999 is posted to show the not-connected dialog.
					if ((socketClient == null)
							|| !socketClient.isConnected)
						socketClient = BaseActivity.checkSocketClient(CopyOfshipActivity.this, -1);
					if (socketClient == null)
						notConnectHandler.sendEmptyMessage(999);
					else {
						// The trimmed term is inserted three times with single quotes doubled and
						// matched as a substring of the MMSI, Chinese name and English name. The
						// aliases m,x,y,c,s,cn,en,com match the field list passed to send_10H and
						// the tags that XMLToObject reads back.
						String sql = "select a.MMSI as m,a.LONGITUDE as x, a.LATITUDE as y,"
								+ "\t\ta.course as c,a.speed as s,"
								+ "\t\tb.cn_name as cn,b.en_name as en,c.com_name as com from AIS_DYNAMIC_DATA a inner join AIS_SHIP b on a.mmsi=b.mmsi"
								+ " and     (B.MMSI like '%"
								+ etSearch.getText().toString().trim().replace("'", "''")
								+ "%' or b.cn_name like '%"
								+ etSearch.getText().toString().trim().replace("'", "''")
								+ "%' or b.en_name like '%"
								+ etSearch.getText().toString().trim().replace("'", "''")
								+ "%') and rownum<="
								+ shipSearchListSize
								+ " left join AIS_SHIP_COM c on b.com_id=c.com_id ";
						try {
							setProgressDialogVisibility(true);
							String uuid = socketClient.send_10H(0,
									"m,x,y,c,s,cn,en,com", sql);
							// Tag -200 makes socketReceiveData treat the reply with this uuid as a
							// search result.
							sendObjList
									.add(new sendObj(-200, uuid, null, 0, 0));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

					}
				}
				break;
			case R.id.btnBackMap:
				finish();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Created on first use and reused for every later request.
	 */
	private ProgressDialog mpDialog;
	/**
	 * Requests still awaiting a reply; once it empties, the socket is closed.
	 */
	public List<sendObj> sendObjList = new ArrayList<sendObj>();
	private SocketClient socketClient = null;

	/**
	 * Shows the not-connected dialog through a posted message instead of opening it directly from
	 * the caller.
	 */
	Handler notConnectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 999:
				BaseActivity.notConnectDialog(CopyOfshipActivity.this, false, false);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Codes: 1006 builds groups from CompanyList, 1007 redraws after one company's ships are
	 * replaced, 1008 opens the search result menu, 1009 shows a "no data found" toast. The socket
	 * reply handler posts these codes instead of touching the views itself.
	 */
	Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1006:
				int onlineShipNum = 0, ShipNum = 0;

				for (int i = 0; i < CompanyList.size(); i++) {
					onlineShipNum += CompanyList.get(i).getOnlinenum();
					ShipNum += CompanyList.get(i).getShipnum();
					// For example, a company with 3 of 10 ships online gets the label
					// "Name(3/10)". Groups are appended, and the list is not cleared first.
					addInfo(
							CompanyList.get(i).getName() + "("
									+ CompanyList.get(i).getOnlinenum() + "/"
									+ CompanyList.get(i).getShipnum() + ")",
							CompanyList.get(i).shipListToString().split(","));

				}
				// Text reads total ships and currently online, summed over every company.
				tvCount.setText("船舶总数:" + ShipNum + "   当前在线:" + onlineShipNum);
				listAdapter.notifyDataSetChanged();
				break;
			case 1007:
				listAdapter.notifyDataSetChanged();
				break;
			case 1008:
				btnSearch.showContextMenu();
				break;
			case 1009:
				Toast.makeText(getApplicationContext(), "没有搜索到相关数据!",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Replaced as a whole by each -1 reply; index i here matches group i because 1006 adds the
	 * groups in this order.
	 */
	private List<companyPO> CompanyList = new ArrayList<companyPO>();
	private Adapter1 listAdapter;
	private int dmwidth;
	private int dmheight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// With tag "L", both the back and home actions open newHomePageAcitivity before finishing.
		activityTag = "L";
		BaseActivity.actList.add(this);
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mapIndex = extras.getString("mapIndex");
		}

		// Must run before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		dmwidth = dm.widthPixels;
		dmheight = dm.heightPixels;
		float density = dm.density;
		int densityDpi = dm.densityDpi;

		// Only a 600x976 screen, in either orientation, gets shiplist7; every other size gets
		// shiplist4.
		if ((dmwidth == 600 && dmheight == 976)
				|| (dmwidth == 976 && dmheight == 600))
			setContentView(R.layout.shiplist7);
		else if ((dmwidth == 480 && dmheight == 800)
				|| (dmwidth == 800 && dmheight == 480)) {
			setContentView(R.layout.shiplist4);
		} else
			setContentView(R.layout.shiplist4);

		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);

		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),
						newHomePageAcitivity.class));
				finish();
			}
		});

		imgBack = (ImageView) findViewById(R.id.imgBack);
		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is a substring test on "M,L", so it is true for the "L" tag set in
				// onCreate.
				if (("M,L").contains(activityTag))
					startActivity(new Intent(getApplicationContext(),
							newHomePageAcitivity.class));
				finish();
			}
		});

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(BaseActivity.getActivityTitle(getClass().getName()));
		tvCount = (TextView) findViewById(R.id.tvCount);
		etSearch = (EditText) findViewById(R.id.etSearch);
		btnSearch = (ImageView) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(btnClickListener);
		btnBackMap = (ImageView) findViewById(R.id.btnBackMap);
		btnBackMap.setOnClickListener(btnClickListener);
		// Registration is required so the showContextMenu call from code 1008 builds the menu
		// through onCreateContextMenu.
		registerForContextMenu(btnSearch);

		// In the socket path the lists stay empty here until the -1 reply is handled by code 1006.
		initializeData();

		listAdapter = new Adapter1();
		setListAdapter(listAdapter);

		getExpandableListView().setCacheColorHint(0);

		getExpandableListView().setOnChildClickListener(
				new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// The tag comes from Adapter1.getChildView; it is false for ships without
						// a position, so those clicks do nothing.
						if((Boolean)v.getTag())
							childClick(groupPosition, childPosition);
						return false;
					}
				});
		getExpandableListView().setOnGroupExpandListener(
				new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						// On the local path, groups come from demoData rather than CompanyList, so
						// a position with no matching company entry sends no query.
						if (groupPosition >= CompanyList.size())
							return;
						if ((socketClient == null)
								|| !socketClient.isConnected)
							socketClient = BaseActivity.checkSocketClient(CopyOfshipActivity.this, -1);
						if (socketClient == null)
							notConnectHandler.sendEmptyMessage(999);
						else {
							// Lists every ship of the company, with position data from a left
							// join. Ships without dynamic data return empty x and y, which
							// XMLToObject turns into 0 and getChildView greys out.
							String sql = "select a.mmsi,b.LONGITUDE as x,b.LATITUDE as y ,"
									+ "\t\tb.course as c,b.speed as s,"
									+ "\t\ta.cn_name as cn,a.en_name as en,c.com_name from ais_ship a\n"
									+ "   left join AIS_DYNAMIC_DATA b on a.mmsi = b.mmsi\n"
									+ "   left join ais_ship_com c on a.com_id = c.com_id\n"
									+ "where c.com_name = '";
							// The company name is matched exactly, with single quotes doubled.
							sql += String.valueOf(CompanyList.get(groupPosition).getName()).replace("'", "''")
									+ "'";

							try {
								String uuid = socketClient.send_10H(0,
										"m,x,y,c,s,cn,en,com", sql);
								// Tag -100 makes the reply replace this company's ship list.
								sendObjList.add(new sendObj(-100, uuid, null,
										0, 0));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The method returns false in every case; for Back, the activity is finished here or the
		// exit dialog is shown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// This is a substring test on "H"; with tag "L" it is false, so Back takes the else
			// branch.
			if (("H").contains(activityTag)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getApplicationContext());
				builder.setTitle("提示");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								BaseActivity.closeSockets();
								dialog.dismiss();
								BaseActivity.exitApp(true, true);
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});

				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setMessage("确认要退出吗？");
				builder.show();

			} else {
				if (("M,L").contains(activityTag))
					startActivity(new Intent(getApplicationContext(),
							newHomePageAcitivity.class));
				finish();
			}
		}

		return false;
	}

	/**
	 * Socket path: every company is asked, through findShip, for the child label, and the first
	 * hit is passed on. Local path: the first ship whose name exactly equals the label is passed
	 * on.
	 */
	private void childClick(int groupPosition, int childPosition) {
		if ((mapIndex != null) && mapIndex.equals("0")) {
			List<companyPO> allCompanyList = CompanyList;
			for (int i = 0; i < allCompanyList.size(); i++) {
				companyPO c = allCompanyList.get(i);
				ais_ship_po s = c.findShip(child.get(groupPosition).get(
						childPosition));
				if (s != null) {
					MainAisBAct.selectShip(CopyOfshipActivity.this, s);
					return;
				}
			}
		} else {
			for (int i = 0; i < AisMapView.shipList.size(); i++) {
				ais_ship aship = AisMapView.shipList.get(i);
				if (aship.getShipName().equals(
						child.get(groupPosition).get(childPosition))) {
					MainAisAct.selectShip(CopyOfshipActivity.this, aship);
					break;
				}
			}
		}
	}

	/**
	 * Counts and group labels come from group and child, but child text comes from CompanyList
	 * ship objects at the same indices, so both must stay the same length.
	 */
	public class Adapter1 extends BaseExpandableListAdapter {
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return CopyOfshipActivity.this.child.get(groupPosition).get(
					childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return CopyOfshipActivity.this.child.get(groupPosition).size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A new view is inflated on every call and convertView is ignored, so the clickable
			// tag always starts as true.
			View view = LayoutInflater.from(CopyOfshipActivity.this).inflate(
					R.layout.eachildlayout, null);
			// 标记该子项是否可点击
			view.setTag(true);
			TextView name = (TextView) view.findViewById(R.id.name);

			// Name fallback order is Chinese name, English name, MMSI, and last the company plus
			// the child index and "号船", for example "Name2号船".
			if (groupPosition < CompanyList.size()
					&& CompanyList.get(groupPosition).getShipList() != null) {
				ais_ship_po s = CompanyList.get(groupPosition).getShipList()
						.get(childPosition);
				if (s != null) {
					name.setText(s.getCn());
					if ("".equals(name.getText().toString()))
						name.setText(s.getEn());
					if ("".equals(name.getText().toString()))
						name.setText(s.getMmsi());
					if("".equals(name.getText().toString()))
						name.setText(s.getCompany()+childPosition+"号船");
					// A zero longitude or latitude means the ship has no position, which
					// XMLToObject produces from empty values.
					if (s.getX() == 0 || s.getY() == 0) {
						name.setTextColor(Color.GRAY);
						// 无位置数据的船舶标记为false，点击时不处理
						view.setTag(false); 
					}
				}
			}

			return view;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return CopyOfshipActivity.this.group.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return CopyOfshipActivity.this.group.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(CopyOfshipActivity.this).inflate(
					R.layout.eagrouplayout, null);
			ImageView mgroupimage = (ImageView) view
					.findViewById(R.id.imgIndicator);
			// Shows lt_norml2 when the group is expanded and lt_open2 when it is collapsed.
			mgroupimage.setImageResource(R.drawable.lt_norml2);

			if (!isExpanded) {
				mgroupimage.setImageResource(R.drawable.lt_open2);
			}

			TextView groupName = (TextView) view.findViewById(R.id.groupName);
			groupName.setText(CopyOfshipActivity.this.group.get(groupPosition));
			return view;

		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// A label containing "(0/" means the company has no ship online, so the collapse handler
		// is called instead of the expand handler.
		if (group.get(groupPosition).contains("(0/")) {
			super.onGroupCollapse(groupPosition);
		} else {
			super.onGroupExpand(groupPosition);
		}
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
	}

	/**
	 * Items get ids 1..n in tmpShips order, titled with the Chinese name (or the English name if
	 * empty) plus the MMSI, for example "Name(123)".
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("搜索结果");
		for (int i = 0; i < tmpShips.size(); i++) {
			String title = tmpShips.get(i).getCn();
			if (title == null || title.length() == 0)
				title = tmpShips.get(i).getEn();
			menu.add(0, i + 1, 0,
					title + "(" + tmpShips.get(i).getMmsi() + ")");
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	public ais_ship_po selectAis_ship = null;

	@Override
	public boolean onContextItemSelected(MenuItem item) {// 上下文菜单项单击事件处理逻辑
		// Reverses the id offset from onCreateContextMenu.
		selectAis_ship = tmpShips.get(item.getItemId() - 1);

		if ((mapIndex != null) && mapIndex.equals("0"))
			MainAisBAct.selectShip(CopyOfshipActivity.this, selectAis_ship);
		else {
			// On the local path, only a display name is carried, using the Chinese name or else
			// the English name.
			ais_ship po = new ais_ship(
					0,
					(selectAis_ship.getCn() != null && selectAis_ship.getCn()
							.length() > 0) ? selectAis_ship.getCn()
							: selectAis_ship.getEn());

			MainAisAct.selectShip(CopyOfshipActivity.this, po);
		}
		return super.onContextItemSelected(item);// 继续向下传递该事件
	}

	private void initializeData() {
		group = new ArrayList<String>();
		child = new ArrayList<List<String>>();

		if ((mapIndex != null) && mapIndex.equals("0")) {
			if ((socketClient == null)
					|| !socketClient.isConnected)
				socketClient = BaseActivity.checkSocketClient(CopyOfshipActivity.this, -1);
			if (socketClient == null)
				notConnectHandler.sendEmptyMessage(999);
			else {
				// For each company, onlinenum counts ships that have dynamic data and shipnum
				// counts all its ships; companies where both are zero are left out.
				String sql = "select * from "
						+ "( select com_name as com, "
						+ "(select count(0) from AIS_SHIP b,AIS_DYNAMIC_DATA c where b.mmsi=c.mmsi and b.com_id=a.com_id) as onlinenum,"
						+ " (select count(0) from AIS_SHIP b where b.com_id=a.com_id) as shipnum "
						+ "from AIS_SHIP_COM a)" + " where onlinenum+shipnum>0 ";
				try {
					setProgressDialogVisibility(true);

					String uuid = socketClient.send_10H(0,
							"com,onlinenum,shipnum", sql);
					// Tag -1 makes the reply fill CompanyList and trigger code 1006.
					sendObjList.add(new sendObj(-1, uuid, null, 0, 0));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
		} else {
			int onlineShipNum = 0;
			// Each row holds the company name, online count, total count and comma-joined names of
			// its online ships.
			List<List<Object>> nums = new ArrayList<List<Object>>();

			for (int i = 0; i < demoData.shipCompanys.length; i++) {
				nums.add(new ArrayList<Object>());
				nums.get(i).add(demoData.shipCompanys[i]);
				nums.get(i).add(0);
				nums.get(i).add(0);
				nums.get(i).add("");
			}
			for (int i = 0; i < AisMapView.shipList.size(); i++) {
				ais_ship aship = AisMapView.shipList.get(i);

				for (int j = 0; j < demoData.shipCompanys.length; j++) {
					String shipCompany = demoData.shipCompanys[j];
					// A ship is counted only under the first company equal to its company; ships
					// of unlisted companies get no group.
					if (shipCompany.equals(aship.getCompany())) {
						if (aship.isOnline()) {
							onlineShipNum++;
							nums.get(j).set(1, (Integer) nums.get(j).get(1) + 1);
							// Joins names with commas, for example "" then "A" then "A,B".
							nums.get(j).set(
									3,
									((String) nums.get(j).get(3)).length() > 0 ? (String) nums
											.get(j).get(3)
											+ ","
											+ aship.getShipName()
											: (String) nums.get(j).get(3)
													+ aship.getShipName());

						}

						nums.get(j).set(2, (Integer) nums.get(j).get(2) + 1);

						break;
					}
				}
			}

			// The total is the size of the whole shipList, including ships whose company is not
			// listed.
			tvCount.setText("船舶总数" + AisMapView.shipList.size() + "/当前在线"
					+ onlineShipNum);
			for (List<Object> num : nums) {
				// Splitting an empty name string yields one empty string, so a company with no
				// online ship still gets one empty child.
				addInfo(num.get(0).toString() + "(" + num.get(1) + "/"
						+ num.get(2) + ")", ((String) num.get(3)).split(","));

			}
			return;
		}
	}

	/**
	 * Shows the dialog if it is hidden, or cancels it if it is showing; repeated calls are
	 * harmless.
	 */
	private void setProgressDialogVisibility(boolean isVisible) {
		if (isVisible) {
			if (mpDialog == null) {
				mpDialog = new ProgressDialog(this);
				mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mpDialog.setTitle("提示");
				mpDialog.setMessage("正在加载数据。。。");
				mpDialog.setIndeterminate(false);
				mpDialog.setCancelable(true);

			}
			if (!mpDialog.isShowing()) {
				mpDialog.show();
			}

		} else {
			if (mpDialog != null && mpDialog.isShowing()) {
				mpDialog.cancel();
			}
		}

	}

	private void addInfo(String groupName, String[] children) {
		group.add(groupName);
		List<String> childitem = new ArrayList<String>();
		for (int i = 0; i < children.length; i++) {
			childitem.add(children[i]);
		}

		child.add(childitem);
	}

	/**
	 * Replaces the children of an existing group in place, which keeps its position aligned with
	 * group and CompanyList; a null entry is left as it is.
	 */
	private void setInfo(int groupPosition, String[] children) {
		List<String> childitem;
		if (child.get(groupPosition) == null)
			return;
		else {
			childitem = new ArrayList<String>();
			for (int i = 0; i < children.length; i++) {
				childitem.add(children[i]);
			}
			child.set(groupPosition, childitem);
		}

	}

	/**
	 * Renders both levels as plain indented TextViews, and children are not selectable.
	 */
	class ContactsInfoAdapter extends BaseExpandableListAdapter {

		public Object getChild(int groupPosition, int childPosition) {
			String childName = CopyOfshipActivity.this.child.get(groupPosition).get(
					childPosition);
			return childName;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			return child.get(groupPosition).size();
		}

		// methods to set and get child view
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			String childName = child.get(groupPosition).get(childPosition);
			return getGenericView(childName);
		}

		// methods to get and set group view
		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public int getGroupCount() {
			return group.size();
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			String groupName = group.get(groupPosition);
			return getGenericView(groupName);
		}

		public TextView getGenericView(String value) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView text = new TextView(CopyOfshipActivity.this);
			text.setLayoutParams(lp);
			text.setTextSize(18);
			text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			// The left padding of 50 px indents the text.
			text.setPadding(50, 10, 10, 10);
			text.setText(value);
			return text;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}

	@Override
	public void socketError(int status, int viewid, SocketClient socketClient) {

	}

	@Override
	public void socketError(int status) {

	}

	@Override
	public void socketReceiveData(int stauts, int groupid, String cameraid) {
		// Drops every pending entry whose uuid equals cameraid; i-- compensates for the shift
		// after each removal.
		for (int i = 0; i < sendObjList.size(); i++) {
			sendObj sendobj = sendObjList.get(i);
			if (sendobj.getUuid().equals(cameraid)) {
				sendObjList.remove(sendobj);
				i--;
			}
		}
		if (sendObjList.size() == 0)
			if (socketClient != null && socketClient.isConnected)
				socketClient.close();
	}

	@Override
	protected void onDestroy() {
		// Closes the socket and clears the reference, so a later request would reconnect through
		// checkSocketClient.
		if (socketClient != null && socketClient.isConnected)
			socketClient.close();
		socketClient = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The socket is closed on pause; the next request reopens it through checkSocketClient.
		if (socketClient != null && socketClient.isConnected)
			socketClient.close();

		super.onPause();
	}

	@Override
	public void socketReceiveData(String uuid, String tname, int count,
			String contents) {
		for (int i = 0; i < sendObjList.size(); i++) {
			sendObj sendobj = sendObjList.get(i);
			if (sendobj == null)
				continue;
			// Any tag other than -1, -100 or -200 is simply removed without processing.
			if (sendobj.getUuid().equals(uuid)) {
				if (sendobj.getListIndex() == -1) {
					CompanyList = XMLToCompany(contents);

					timerHandler.sendEmptyMessage(1006);					
				} else if (sendobj.getListIndex() == -100) {
					List<ais_ship_po> shippo = XMLToObject(contents);
					if ((CompanyList != null) && CompanyList.size() > 0) {
						for (int j = 0; j < CompanyList.size(); j++) {
							companyPO company = CompanyList.get(j);
							// The owning company is found by the company name of the first
							// returned ship.
							if (company.getName().equals(
									shippo.get(0).getCompany())) {
								CompanyList.get(j).setShipList(shippo);
								// Uses the same index j because groups were added in CompanyList
								// order by code 1006.
								setInfo(j,company.shipListToString().split(","));
								timerHandler.sendEmptyMessage(1007);	
								break;
							}

						}
					}
				}
                else if (sendobj.getListIndex() == -200) {
					List<ais_ship_po> shippo = XMLToObject(contents);
                    // A non-empty result replaces the previous search results entirely; an empty
                    // one keeps them and shows the toast.
                    if (shippo != null && shippo.size()>0) {
                        tmpShips.clear();
                        tmpShips.addAll(shippo);
                        timerHandler.sendEmptyMessage(1008);	
                    } else{
                        timerHandler.sendEmptyMessage(1009);
                    }
                }

				// Removed only after processing; i-- keeps the loop from skipping the next entry.
				sendObjList.remove(sendobj);
				i--;
			}
		}
		if (sendObjList.size() == 0) {
			if (socketClient != null && socketClient.isConnected)
				socketClient.close();
		}
		// Hidden after every reply, even if other requests are still pending.
		setProgressDialogVisibility(false);
	}

	/**
	 * Each RECORD block becomes one companyPO; a missing tag leaves that field at its default. The
	 * onlinenum and shipnum values are parsed with Integer.valueOf, so they must be whole numbers.
	 */
	private List<companyPO> XMLToCompany(String contents) {
		List<companyPO> list = new ArrayList<companyPO>();
		if (contents.length() > 0) {

			Matcher m = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>",
					contents);

			while (m.find()) {
				companyPO po = new companyPO();
				MatchResult mr = m.toMatchResult();
				String value = mr.group(0);

				Matcher com = GlobalUtil.GetMidValue("<com>", "</com>", value);
				if (com.find()) {
					MatchResult comMR = com.toMatchResult();
					po.setName(comMR.group(0));
				}
				Matcher onlinenum = GlobalUtil.GetMidValue("<onlinenum>",
						"</onlinenum>", value);
				if (onlinenum.find()) {
					MatchResult onlinenumMR = onlinenum.toMatchResult();
					po.setOnlinenum(Integer.valueOf(onlinenumMR.group(0)));
				}

				Matcher shipnum = GlobalUtil.GetMidValue("<shipnum>",
						"</shipnum>", value);
				if (shipnum.find()) {
					MatchResult shipnumMR = shipnum.toMatchResult();
					po.setShipnum(Integer.valueOf(shipnumMR.group(0)));
				}

				list.add(po);
			}
			return list;

		} else
			return list;
	}

	private List<ais_ship_po> XMLToObject(String contents) {
		List<ais_ship_po> list = new ArrayList<ais_ship_po>();
		if (contents.length() > 0) {

			Matcher m = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>",
					contents);
			while (m.find()) {
				ais_ship_po po = new ais_ship_po();
				MatchResult mr = m.toMatchResult();
				String value = mr.group(0);

				Matcher x = GlobalUtil.GetMidValue("<x>", "</x>", value);
				if (x.find()) {
					MatchResult xRM = x.toMatchResult();
					String strX = xRM.group(0);
					if (strX == null || strX.length() == 0)
						strX = "0";
					// Stores degrees times 1e6 as an int, for example "121.5" becomes 121500000;
					// an empty value gives 0, which marks the ship as having no position.
					po.setX((int) (Float.valueOf(strX) * 1e6));
				}

				Matcher y = GlobalUtil.GetMidValue("<y>", "</y>", value);
				if (y.find()) {
					MatchResult yRM = y.toMatchResult();
					String strY = yRM.group(0);
					if (strY == null || strY.length() == 0)
						strY = "0";
					// Same scaling as x; an empty value gives 0 and greys the ship out.
					po.setY((int) (Float.valueOf(strY) * 1e6));
				}

				Matcher course = GlobalUtil.GetMidValue("<c>", "</c>", value);
				if (course.find()) {
					MatchResult courseMR = course.toMatchResult();
					po.setCourse(courseMR.group(0));
				}

				Matcher speed = GlobalUtil.GetMidValue("<s>", "</s>", value);
				if (speed.find()) {
					MatchResult speedMR = speed.toMatchResult();
					po.setSpeed(speedMR.group(0));
				}

				Matcher cnName = GlobalUtil.GetMidValue("<cn>", "</cn>", value);
				if (cnName.find()) {
					MatchResult cn = cnName.toMatchResult();
					po.setCn(cn.group(0));
				}
				
				Matcher en = GlobalUtil.GetMidValue("<en>", "</en>", value);
				if (en.find()) {
					MatchResult enn = en.toMatchResult();
					po.setEn(enn.group(0));
				}
				
				// The MMSI is kept as text, as returned by the reply.
				Matcher mmsi = GlobalUtil.GetMidValue("<m>", "</m>", value);
				if (mmsi.find()) {
					MatchResult mmsiiii = mmsi.toMatchResult();
					po.setMmsi(mmsiiii.group(0));
				}
				
				Matcher com = GlobalUtil.GetMidValue("<com>", "</com>", value);
				if (com.find()) {
					MatchResult comm = com.toMatchResult();
					po.setCompany(comm.group(0));
				}

				list.add(po);
			}
			return list;

		} else
			return list;
	}

	@Override
	protected void onRestart() {
		// A global exit flag set elsewhere makes a restarted screen exit the app instead of
		// showing itself.
		if (BaseActivity.sysExit)
			BaseActivity.exitApp(true, true);
		super.onRestart();
	}

}
