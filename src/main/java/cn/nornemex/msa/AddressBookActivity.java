/*
 * Shows two address books, switched by buttons. One is a public directory read from the local
 * "department" table as a three-level tree, shown in an ExpandableListView through
 * SuperTreeViewAdapter. The other is a personal list of collected contacts from the "myaddress"
 * table, shown in a ListView through MyAddressAdapter. The static flag records which view is
 * active so onStart rebuilds the same one. Row icons carry comma-joined tags that the click
 * listeners split to dial, text, open list or detail screens, or add and remove collected entries,
 * while background work reports back to the UI thread through timerHandler messages.
 */
package cn.nornemex.msa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.nornemex.msa.db.ContractsPO;
import cn.nornemex.msa.db.DBHelper;
import cn.nornemex.msa.db.UserInfoPO;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.CallBack_Event;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.SocketClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

/**
 * 通讯录
 */
public class AddressBookActivity extends BaseActivity implements
		CallBack_Event {

	private Button btnmyaddress;// 我的通讯录按钮
	private ImageView btnGroup;// 联系人分组按钮
	private ExpandableListView addressExpandableList;// 通讯录主框
	private Button btncommaddress;// 公共通讯录按钮
	private Button btndelcol;
	private Button btncallcol;
	private LinearLayout commaddressLinearLayout;// 公共通讯录主框
	private LinearLayout viewaddressLinearLayout;// 我的通讯录主框
	private ListView lvmyaddress;// 我的通讯录列表
	private MyAddressAdapter myAddressAdapter;// 我的通讯录适配器
	private List<UserInfoPO> myAddressDateList;// 我的通讯录数据列表
	private ImageView btnAddressBSearch;// 查询按钮
	/**
	 * Adapter for the public directory tree; recreated in initControls and emptied by btnListener
	 * before every tab switch.
	 */
	private SuperTreeViewAdapter superAdapter;
	/**
	 * Scratch reference to the root currently being filled by initDate or SetList; it is
	 * reassigned for each root, so after a build it points at the last root added.
	 */
	private SuperTreeViewAdapter.SuperTreeNode superNode;
	// 菜单集合
	public String parent[] = new String[] { "长江海事局" };
	// 子菜单
	public String child_grandson[][][] = {
			{
					{ "武汉海事局" },
					{ "汨口海事处", "港区海事处", "金口海事处", "局机关", "青山海事处",
							"咸宁海事处", "新滩海事处", "阳逻海事处" } },
			{ { "信息中心" } },
			{ { "培训中心" }, { "上海培训中心", "武汉培训中心" }, } };
	public String groups[] = new String[] { "xxxx好友", "xxxx同学", "xxxxx女人" };
	public String child[][] = {
			{ "A君", "B君", "C君", "D君" },
			{ "同学甲", "同学乙", "同学丙" },
			{ "御姐", "萝莉", "同学乙", "同学丙", "同学乙", "同学丙", "同学乙",
					"同学丙", "同学乙", "同学丙" } };

	private LinearLayout layoutBack, layoutHome;
	private ImageView imgHome;

	/**
	 * Static, so every initControls call replaces it with a fresh adapter bound to
	 * collectOnClickListener.
	 */
	public static TreeViewAdapter adapter;
	private boolean globaBoolean = true;
	private TextView tvTitle;
	protected View historyBottomMenuView = null;
	private RelativeLayout layout_bottommenu;

	/**
	 * Static, so the chosen tab outlives this activity instance; true selects the public directory
	 * and false the personal list when onStart rebuilds the screen.
	 */
	public static boolean flag = true;
	protected int historyBottomMenuId = 0;
	/**
	 * Name split from the most recently clicked row tag; reset to the root name on the public tab
	 * and to empty on the personal tab.
	 */
	String orgname = "长江海事局";
	/**
	 * Id (first tag field) of the organization last opened through strOnClickListener.
	 */
	String gid = "";// 用户组ID
	private String tem_id = "";
	private String tem_tel = "";
	private String columns = "id,name,did,tel,org";// 接口字段


	View.OnClickListener btnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			adapter.RemoveAll();
			adapter.notifyDataSetChanged();
			superAdapter.RemoveAll();
			superAdapter.notifyDataSetChanged();
			// Both adapters are emptied first, so whichever tab is picked starts from a blank
			// tree; initDate appends to the adapter's existing node list.
			switch (v.getId()) {
			case R.id.btncommaddress:
				viewaddressLinearLayout.setVisibility(View.GONE);
				commaddressLinearLayout.setVisibility(View.VISIBLE);
				// Recording the tab in flag makes onStart rebuild this same view when the user
				// comes back from another screen.
				flag = true;
				globaBoolean = true;
				orgname = "长江海事局";
				initDate();
				setCommAddressBk();
				// Group 0 is the first root that initDate added (lowest deptno among rows with
				// parentid 0).
				addressExpandableList.expandGroup(0);
				break;
			case R.id.btnmyaddress:
				viewaddressLinearLayout.setVisibility(View.VISIBLE);
				commaddressLinearLayout.setVisibility(View.GONE);
				flag = false;
				globaBoolean = false;
				orgname = "";
				setMyAddressBK();
				// initMyAddressDate appends with addAll, so without this clear every switch would
				// duplicate the personal list.
				myAddressDateList.clear();
				initMyAddressDate();
				break;
			case R.id.btnGroup:
				new Thread(new Runnable() {

					@Override
					public void run() {
						Intent mit = new Intent(getApplicationContext(),
								AddressGroupActivity.class);
						startActivity(mit);
					}
				}).start();

				break;
			case R.id.btnAddressBSearch:
				Intent it = new Intent(getApplicationContext(),
						AddressListActivity.class);
				// AddressListActivity is opened in search mode with a fixed title instead of an
				// organization name.
				it.putExtra("type", "search");
				it.putExtra("orgname", "搜索");
				startActivity(it);
				break;
			}
		}
	};

	View.OnClickListener strOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String[] org = null;
			if (v instanceof View) {
				// Tags are comma-joined; the four-field form matches the third-level strings built
				// in initDate: deptno, name, chief (or deptno when chief is "NULL"), parentid.
				org = v.getTag().toString().split(",");
			} else if (v instanceof ImageView) {
				org = v.getTag().toString().split(",");
			}
			orgname = org[1];
			gid = org[0];
			Intent it = new Intent(getApplicationContext(),
					AddressListActivity.class);
			it.putExtra("orgname", org[1]);
			// With four fields, orgid is the third field unless it has fewer than six characters,
			// in which case the fourth field (the parent id) replaces it. Example:
			// "12,Office,345,7" gives otype 345 and orgid 7, while "12,Office,123456,7" gives
			// orgid 123456. Shorter tags use the first field for both otype and orgid.
			if (org.length == 4) {
				it.putExtra("otype", org[2]);
				it.putExtra("orgid", org[2]);
				if (org[2].length() < 6) {
					it.putExtra("orgid", org[3]);
				}
			} else {
				it.putExtra("otype", org[0]);
				it.putExtra("orgid", org[0]);
			}
			it.putExtra("type", "more");
			startActivity(it);
		}
	};
	/**
	 * Created on the main thread, so its handleMessage runs there; worker threads and dialogs post
	 * here to touch views. 1 toasts a finished collection, 2 rebuilds the tree from socket data,
	 * 100 appends to the personal list, 99 removes one personal row.
	 */
	Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int action = msg.what;
			switch (action) {
			case 1:
				Toast.makeText(AddressBookActivity.this, "通讯录收藏成功",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				@SuppressWarnings("unchecked")
				List<UserInfoPO> ulist = (List<UserInfoPO>) msg.obj;
				SetList(ulist);
				break;
			case 100:
				@SuppressWarnings("unchecked")
				List<UserInfoPO> list = (List<UserInfoPO>) msg.obj;
				myAddressDateList.addAll(list);
				myAddressAdapter.notifyDataSetChanged();
				break;
			case 99:// 取消收藏
				// The index is the list position stored in the row tag by MyAddressAdapter; -1
				// means there is nothing to remove.
				int index = (Integer) msg.obj;
				if (index != -1) {
					myAddressDateList.remove(index);
					myAddressAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/**
	 * Shared by the icons of both the personal list and the group tree; each case reads the tag
	 * fields in the layout its own row builder used.
	 */
	View.OnClickListener collectOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ImageView tv = (ImageView) v;
			// For personal rows the uncollect icon tag is "name,id,position" and the call icon tag
			// is "tel,id,position", as set in MyAddressAdapter.getView.
			final String[] org = tv.getTag().toString().split(",");
			orgname = org[1];
			// A local gid, separate from the field, taken from the first tag field; for group rows
			// it is the group id, and "-1" is the unassigned group built in myaddressDate.
			final String gid = org[0];
			DBHelper dbh = new DBHelper(AddressBookActivity.this);
			switch (v.getId()) {
			case R.id.imgmycall:
				try {
					Intent intent = new Intent();
					// ACTION_CALL places the call directly instead of only opening the dialer;
					// failures such as a refused start are printed and ignored.
					intent.setAction(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:" + org[0]));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case R.id.imgmysms:// 多人发短信
				Cursor cs;
				// Group "-1" has no usergroup row, so its members are found as contacts with no
				// link in usergrouplink, the same rule myaddressDate uses.
				if ("-1".equals(gid)) {
					String sql = " select mobile from myaddress where id not in(select userid from usergrouplink)";
					cs = dbh.rawQuery(sql);
				} else {
					cs = dbh.query("myaddress", null,
							"id in(select userid from usergrouplink where groupid = ?)",
							new String[] { gid }, null, null, null);
				}
				// Numbers are joined with a trailing comma and empty mobiles are skipped; mobiles
				// a and b yield "smsto:a,b,".
				String tel = "";
				if (cs != null && cs.getCount() > 0) {
					try {
						while (cs.moveToNext()) {
							String str = cs.getString(cs.getColumnIndex("mobile"));
							if (str != null && !str.equals("")) {
								tel += str + ",";
							}
						}
						Uri smsToUri = Uri.parse("smsto:" + tel);
						Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
						startActivity(mIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getApplicationContext(), "没有联系人信息", Toast.LENGTH_SHORT).show();
				}
				// The cursor and helper are closed whether or not any contact was found.
				cs.close();
				dbh.close();
				break;
			case R.id.imgmycsms:
				// Single-recipient SMS; org[0] is the phone number at the head of the tag.
				Uri smsToUri = Uri.parse("smsto:"+org[0]);   
		          Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);   
		         startActivity(mIntent); 
				break;
			case R.id.imgmycol:// 取消收藏群组
				if (gid != null && !gid.equals("")) {
					// 提示信息
					AlertDialog.Builder builder = new AlertDialog.Builder(
							AddressBookActivity.this);
					builder.setTitle("提示");
					builder.setMessage("您确定取消收藏吗?");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// 取消收藏
									DBHelper dbh = new DBHelper(
											AddressBookActivity.this);
									// Only the group links are deleted, so the contacts stay in
									// myaddress and count as unassigned afterwards.
									dbh.delete("usergrouplink", "groupid =?",
											new String[] { gid });
									dbh.close();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.show();
				}
				break;
			case R.id.imgmycollect:
				// org[1] is the contact id from the "name,id,position" tag.
				if (org[1] != null && !org[1].equals("")) {
					// 提示信息
					AlertDialog.Builder builder = new AlertDialog.Builder(
							AddressBookActivity.this);
					builder.setTitle("提示");
					builder.setMessage("您确定取消收藏吗?");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// 取消收藏
									DBHelper dbh = new DBHelper(
											AddressBookActivity.this);
									// The contact and all its group links are removed together so
									// usergrouplink keeps no rows for a missing user.
									dbh.delete("myaddress", "id=?",
											new String[] { org[1] });
									dbh.delete("usergrouplink", "userid=?",
											new String[] { org[1] });
									dbh.close();
									Message msg = timerHandler.obtainMessage();
									msg.what = 99;
									// org[2] is the list position; message 99 drops that row from
									// myAddressDateList and refreshes the list.
									msg.obj = Integer.parseInt(org[2]);
									timerHandler.sendMessage(msg);
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.show();
				}
				break;
			}

		}
	};
	/**
	 * Shows the raw tag, then collects every user of the department named by its first field.
	 */
	View.OnClickListener SecondOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ImageView tv = (ImageView) v;
			Toast.makeText(AddressBookActivity.this, tv.getTag().toString(),
					Toast.LENGTH_SHORT).show();
			String[] org = tv.getTag().toString().split(",");
			orgname = org[1];
			final String str = tv.getTag().toString();
			// The insert runs on a worker thread; saveContactsInfo reports completion with message
			// 1, which the handler turns into a toast.
			new Thread(new Runnable() {

				@Override
				public void run() {
					saveContactsInfo(str);

				}
			}).start();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tag marks this screen for BaseActivity; the activity also registers itself in the
		// shared actList.
		activityTag = "L";
		BaseActivity.actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commaddress);

		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		// With activityTag "L" this check succeeds, so the bottom menu is hidden whenever the
		// layout contains one.
		if (layout_bottommenu != null && "D,L".contains(activityTag)) {
			layout_bottommenu.setVisibility(View.GONE);
		}
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		float density = metric.density; // 屏幕密度
		int densityDpi = metric.densityDpi; // 屏幕密度DPI
	}

	@Override
	protected void onStart() {
		// initControls runs on every start, creating new adapters and a new myAddressDateList, so
		// data is always reread from the database on return.
		initControls();
		if (flag) {
			try {
				initDate();

			} catch (Exception e) {
				e.printStackTrace();
			}
			// initDate has just set the adapter, so the first root is opened once its rows exist.
			addressExpandableList.expandGroup(0);
			setCommAddressBk();
		} else {
			setMyAddressBK();
			viewaddressLinearLayout.setVisibility(View.VISIBLE);
			commaddressLinearLayout.setVisibility(View.GONE);
			// The list is fresh from initControls, but clearing keeps the addAll in
			// initMyAddressDate from stacking on old entries.
			myAddressDateList.clear();
			try {
				initMyAddressDate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onStart();
	}

	private void initControls() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getActivityTitle(this.getClass().getName()));
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(homeOnClickListener);
		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(backOnClickListener);
		addressExpandableList = (ExpandableListView) findViewById(R.id.addressExpandableList);

		// collectOnClickListener receives the icon clicks from this adapter's rows.
		adapter = new TreeViewAdapter(AddressBookActivity.this,
				18, null, collectOnClickListener);
		
		// The star on a department row collects that department's people (SecondOnClickListener).
		superAdapter =new SuperTreeViewAdapter(AddressBookActivity.this, strOnClickListener, SecondOnClickListener);
			
		btnmyaddress = (Button) findViewById(R.id.btnmyaddress);
		btnGroup = (ImageView) findViewById(R.id.btnGroup);
		btncommaddress = (Button) findViewById(R.id.btncommaddress);
		commaddressLinearLayout = (LinearLayout) findViewById(R.id.commaddressLinearLayout);
		viewaddressLinearLayout = (LinearLayout) findViewById(R.id.viewaddressLinearLayout);
		lvmyaddress = (ListView) findViewById(R.id.lvmyaddress);
		btnAddressBSearch = (ImageView) findViewById(R.id.btnAddressBSearch);

		// The adapter reads this field directly in getCount and getView, so it must be assigned
		// before the adapter is attached.
		myAddressDateList = new ArrayList<UserInfoPO>();
		myAddressAdapter = new MyAddressAdapter(this);
		lvmyaddress.setAdapter(myAddressAdapter);

		lvmyaddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards against a position outside the list, for example a click arriving after
				// the list was cleared.
				if (myAddressDateList.size() > position) {
					UserInfoPO po = myAddressDateList.get(position);
					Intent mIt = new Intent(AddressBookActivity.this,
							AddressDetailActivity.class);
					mIt.putExtra("po", po);
					mIt.putExtra("type", "my");
					startActivity(mIt);
				}
			}

		});
		btnmyaddress.setOnClickListener(btnListener);
		btncommaddress.setOnClickListener(btnListener);
		btnGroup.setOnClickListener(btnListener);
		btnAddressBSearch.setOnClickListener(btnListener);


	}

	/**
	 * 公共通讯录背景
	 */
	private void setCommAddressBk() {
		btnmyaddress.setBackgroundResource(R.drawable.btn62_08);
		btncommaddress.setBackgroundResource(R.drawable.btn62c_07);
		btnmyaddress.setTextColor(Color.parseColor("#ffffff"));
		btncommaddress.setTextColor(Color.parseColor("#000000"));
	}

	/**
	 * 我的通讯录背景
	 */
	private void setMyAddressBK() {
		btnmyaddress.setTextColor(Color.parseColor("#000000"));
		btncommaddress.setTextColor(Color.parseColor("#ffffff"));
		btnmyaddress.setBackgroundResource(R.drawable.btn62c_08);
		btncommaddress.setBackgroundResource(R.drawable.btn62_07);
	}

	/**
	 * Reads every collected contact ordered by the sortkey column and appends them; oname maps to
	 * name, mobile to tel and departid to orgid.
	 */
	private void initMyAddressDate() {
		DBHelper dbh = new DBHelper(this);
		Cursor cursor = dbh.query("myaddress", null, null, null, null, null,
				"sortkey");

		List<UserInfoPO> list = new ArrayList<UserInfoPO>();
		while (cursor.moveToNext()) {
			UserInfoPO po = new UserInfoPO();
			po.setName(cursor.getString(cursor.getColumnIndex("oname")));
			po.setTel(cursor.getString(cursor.getColumnIndex("mobile")));
			po.setOid(cursor.getString(cursor.getColumnIndex("oid")));
			po.setId(cursor.getString(cursor.getColumnIndex("id")));
			po.setOrgname(cursor.getString(cursor.getColumnIndex("orgname")));
			po.setOrgid(cursor.getString(cursor.getColumnIndex("departid")));
			list.add(po);
		}
		cursor.close();
		dbh.close();
		myAddressDateList.addAll(list);
		myAddressAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the group tree for TreeViewAdapter. The first node is a synthetic "unassigned" group
	 * with orgid -1 listing contacts linked to no group, followed by one node per usergroup row
	 * with its members. Each child is the string "mobile,name,id". The label shows the member
	 * count, e.g. a group with three members reads "name(3)".
	 */
	private void myaddressDate() {
		DBHelper dbh = new DBHelper(this);
		// 查询未分配的
		List<TreeViewAdapter.TreeNode> treeNode = adapter.GetTreeNode();
		TreeViewAdapter.TreeNode node = new TreeViewAdapter.TreeNode();
		node.orgid = "-1";
		Cursor cursor = dbh
				.rawQuery("select * from myaddress where id not in (select userid from usergrouplink )");
		node.parent = "未分配" + "(" + cursor.getCount() + ")";
		node.name = "未分配";
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex("oname"));
			String tel = cursor.getString(cursor.getColumnIndex("mobile"));
			String id = cursor.getString(cursor.getColumnIndex("id"));
			// The id is the third field, which the child click handler below uses to reload the
			// full row.
			node.childs.add(tel + "," + name + "," + id);
		}
		treeNode.add(node);
		cursor.close();
		// 查询已分配的
		Cursor cs = dbh.query("usergroup");
		while (cs.moveToNext()) {
			TreeViewAdapter.TreeNode node1 = new TreeViewAdapter.TreeNode();
			node1.name = cs.getString(cs.getColumnIndex("groupname"));
			node1.orgid = cs.getString(cs.getColumnIndex("id"));
			// 查询用户信息
			DBHelper dbh1 = new DBHelper(this);
			Cursor cs1 = dbh1.query("myaddress", null,
					"id in (select userid from usergrouplink where groupid = ?)",
					new String[] { node1.orgid }, null, null, null);
			node1.parent = cs.getString(cs.getColumnIndex("groupname")) + "("
					+ cs1.getCount() + ")";
			if (cs != null && cs.getCount() > 0) {
				while (cs1.moveToNext()) {
					String name = cs1.getString(cs1.getColumnIndex("oname"));
					String tel = cs1.getString(cs1.getColumnIndex("mobile"));
					String id = cs1.getString(cs1.getColumnIndex("id"));
					node1.childs.add(tel + "," + name + "," + id);
				}
				cs1.close();
			} else {
				node1.childs.add(new ArrayList<String>());
			}
			dbh1.close();
			treeNode.add(node1);
		}

		adapter.UpdateTreeNode(treeNode);
		addressExpandableList.setAdapter(adapter);
		addressExpandableList
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Splits the child string "mobile,name,id" and looks the contact up again
						// by id, so the detail screen gets every column, not just the three in the
						// string.
						String str = (String) adapter.treeNodes.get(groupPosition).childs
								.get(childPosition);
						if (str != null && !str.equals("")) {
							String[] tmp = str.split(",");
							UserInfoPO po = null;
							DBHelper dbh = new DBHelper(
									AddressBookActivity.this);
							Cursor cs = dbh.query("myaddress", null, "id=?",
									new String[] { tmp[2] }, null, null, null);
							while (cs.moveToNext()) {
								po = new UserInfoPO();
								po.setName(cs.getString(cs
										.getColumnIndex("oname")));
								po.setOrgname(cs.getString(cs
										.getColumnIndex("orgname")));
								po.setOrgid(cs.getString(cs
										.getColumnIndex("departid")));
								po.setTel(cs.getString(cs
										.getColumnIndex("mobile")));
								po.setId(cs.getString(cs.getColumnIndex("id")));
								po.setOid(cs.getString(cs.getColumnIndex("oid")));
							}
							if (po != null) {
								Intent it = new Intent(AddressBookActivity.this,
										AddressDetailActivity.class);
								it.putExtra("po", po);
								it.putExtra("type", "my");
								startActivity(it);
							} else {
								Toast.makeText(AddressBookActivity.this, "没有数据",
										Toast.LENGTH_SHORT).show();
							}

							cs.close();
							dbh.close();
						}
						// Returning false leaves default child-click handling in place.
						return false;
					}
				});

		cs.close();
		dbh.close();
	}

	/**
	 * Builds the public tree from the local department table in three levels: roots with parentid
	 * 0 ordered by deptno, their children ordered by deptno, and grandchildren ordered by dmid. It
	 * runs one query per root and one per child, so the query count grows with the number of
	 * departments.
	 */
	private void initDate() {
		DBHelper dbh = new DBHelper(this);
		// 构造数据
		Cursor cs = dbh.query("department", null, "parentid = ?",
				new String[] { "0" }, null, null, "deptno asc");
		// Appends to the adapter's existing list; callers rely on it having been emptied by
		// btnListener or freshly created in initControls.
		List<SuperTreeViewAdapter.SuperTreeNode> superTreeNode = superAdapter.GetTreeNode();
		while (cs.moveToNext()) {
			ContractsPO po = new ContractsPO();
			po.setOname(cs.getString(cs.getColumnIndex("name")));
			po.setParentid(cs.getInt(cs.getColumnIndex("parentid")));
			po.setOid(cs.getInt(cs.getColumnIndex("deptno")));
			superNode = new SuperTreeViewAdapter.SuperTreeNode();
			superNode.parent = cs.getString(cs.getColumnIndex("name"));
			superNode.orgid = cs.getString(cs.getColumnIndex("deptno"));
			superNode.pid = cs.getString(cs.getColumnIndex("parentid"));
			superNode.itemtype = superNode.orgid;
			String chief = cs.getString(cs.getColumnIndex("chief"));
			// The chief column holds the literal text "NULL" when absent; only then does itemtype
			// stay as the deptno.
			if (!("NULL".equals(chief))) {
				superNode.itemtype = chief;
			}
			Cursor cursor;
			cursor = dbh.query("department", null, "parentid = ?",
					new String[] { cs.getInt(cs.getColumnIndex("deptno")) + "" },
					null, null, "deptno asc");
			while (cursor.moveToNext()) {
				TreeViewAdapter.TreeNode node = new TreeViewAdapter.TreeNode();
				node.parent = cursor.getString(cursor.getColumnIndex("name"));
				node.orgid = cursor.getString(cursor.getColumnIndex("deptno"));
				node.name = cursor.getString(cursor.getColumnIndex("name"));
				node.pid = cursor.getString(cursor.getColumnIndex("parentid"));
				node.itemtype = node.orgid;
				chief = cursor.getString(cursor.getColumnIndex("chief"));
				if (!("NULL".equals(chief))) {
					node.itemtype = chief;
				}

				// 获取第三层
				Cursor cursor2 = dbh.query(
						"department",
						null,
						"parentid = ?",
						new String[] { cursor.getInt(cursor
								.getColumnIndex("deptno")) + "" }, null, null,
						"dmid asc");
				// Each grandchild becomes "deptno,name,chief-or-deptno,parentid", the four-field
				// layout strOnClickListener decodes.
				List<Object> arraylist = new ArrayList<Object>();
				while (cursor2.moveToNext()) {
					String chief2 = cursor2.getString(cursor2
							.getColumnIndex("chief"));
					String ppid = cursor2.getString(cursor2
							.getColumnIndex("parentid"));
					if ("NULL".equals(chief2)) {
						chief2 = cursor2.getString(cursor2
								.getColumnIndex("deptno"));
					}
					arraylist
							.add(cursor2.getString(cursor2
									.getColumnIndex("deptno"))
									+ ","
									+ cursor2.getString(cursor2
											.getColumnIndex("name"))
									+ ","
									+ chief2
									+ "," + ppid);
				}
				node.childs = arraylist;
				superNode.childs.add(node);
				cursor2.close();
			}
			superTreeNode.add(superNode);
			cursor.close();
		}// 第二层完成
		superAdapter.UpdateTreeNode(superTreeNode);
		addressExpandableList.setAdapter(superAdapter);
		
		cs.close();
		dbh.close();
	}

	/**
	 * Rebuilds the public tree from socket rows. A row with orgid "0" is a root and pid remembers
	 * the latest root id; a later row whose orgid equals that id is second level, and any other
	 * row is third level. The split therefore depends on input order: rows (1, pid 0), (5, pid 1),
	 * (9, pid 5) give root 1, child 5 and grandchild 9 under 5. A null or empty list leaves the
	 * tree unchanged.
	 */
	private void SetList(List<UserInfoPO> list) {
		if (list != null && list.size() > 0) {
			List<UserInfoPO> firstList = new ArrayList<UserInfoPO>();
			List<UserInfoPO> secondList = new ArrayList<UserInfoPO>();
			List<UserInfoPO> thirdList = new ArrayList<UserInfoPO>();
			String pid = "";
			for (int i = 0; i < list.size(); i++) {
				UserInfoPO po = list.get(i);
				String parentid = po.getOrgid();
				if ("0".equals(parentid)) {
					firstList.add(po);
					pid = po.getId();
				} else {
					if (pid.equals(parentid)) {
						secondList.add(po);
					} else {
						thirdList.add(po);
					}
				}
			}

			List<SuperTreeViewAdapter.SuperTreeNode> superTreeNode = superAdapter.GetTreeNode();
			for (int i = 0; i < firstList.size(); i++) {
				UserInfoPO po = firstList.get(i);
				String parentid = po.getOrgid();
				String id = po.getId();
				superNode = new SuperTreeViewAdapter.SuperTreeNode();
				superNode.parent = po.getName();
				superNode.itemtype = po.getUtype();
				superNode.orgid = po.getId();
				// Each root receives only the second-level nodes whose orgid equals its id.
				// Third-level rows are matched to their parent, by orgid equal to the
				// second-level id.
				for (int j = 0; j < secondList.size(); j++) {
					UserInfoPO po1 = secondList.get(j);
					if (!po1.getOrgid().equals(id)) {
						continue;
					}
					TreeViewAdapter.TreeNode node = new TreeViewAdapter.TreeNode();
					node.parent = po1.getName();
					node.orgid = po1.getId();
					node.name = po1.getName();
					node.itemtype = po1.getUtype();
					List<Object> arraylist = new ArrayList<Object>();
					for (int k = 0; k < thirdList.size(); k++) {
						UserInfoPO po2 = thirdList.get(k);
						if (po2.getOrgid().equals(po1.getId())) {
							// Leaf strings here have three fields, "id,name,utype".
							arraylist.add(po2.getId() + "," + po2.getName()+","+po2.getUtype());
						}
					}
					node.childs = arraylist;
					superNode.childs.add(node);
				}
				superTreeNode.add(superNode);
			}
			superAdapter.UpdateTreeNode(superTreeNode);
			addressExpandableList.setAdapter(superAdapter);
			// Opens the first root so the rebuilt tree is shown expanded.
			addressExpandableList.expandGroup(0);
			return;
		}
	}

	/**
	 * Same three-way split, but roots are rows with an empty orgid, every second-level row is
	 * attached to every root without matching ids, and leaves are only "id,name".
	 */
	private void SetList2(List<UserInfoPO> list) {
		if (list != null || list.size() > 0) {
			List<UserInfoPO> firstList = new ArrayList<UserInfoPO>();
			List<UserInfoPO> secondList = new ArrayList<UserInfoPO>();
			List<UserInfoPO> thirdList = new ArrayList<UserInfoPO>();
			String pid = "";
			for (int i = 0; i < list.size(); i++) {
				UserInfoPO po = list.get(i);
				String parentid = po.getOrgid();
				if ("".equals(parentid)) {
					firstList.add(po);
					pid = po.getId();
				} else {
					if (pid.equals(parentid)) {
						secondList.add(po);
					} else {
						thirdList.add(po);
					}
				}
			}

			List<SuperTreeViewAdapter.SuperTreeNode> superTreeNode = superAdapter.GetTreeNode();
			for (int i = 0; i < firstList.size(); i++) {
				UserInfoPO po = firstList.get(i);
				String parentid = po.getOrgid();
				String id = po.getId();
				superNode = new SuperTreeViewAdapter.SuperTreeNode();
				superNode.parent = po.getName();
				superNode.orgid = po.getId();
				for (int j = 0; j < secondList.size(); j++) {
					UserInfoPO po1 = secondList.get(j);
					TreeViewAdapter.TreeNode node = new TreeViewAdapter.TreeNode();
					node.parent = po1.getName();
					node.orgid = po1.getId();
					node.name = po1.getName();
					List<Object> arraylist = new ArrayList<Object>();
					for (int k = 0; k < thirdList.size(); k++) {
						UserInfoPO po2 = thirdList.get(k);
						if (po2.getOrgid().equals(po1.getId())) {
							arraylist.add(po2.getId() + "," + po2.getName());
						}
					}
					node.childs = arraylist;
					superNode.childs.add(node);
				}
				superTreeNode.add(superNode);
			}
			superAdapter.UpdateTreeNode(superTreeNode);
			addressExpandableList.setAdapter(superAdapter);
			return;
		}
	}

	/**
	 * 通讯录收藏
	 */
	public void saveContactsInfo(String str) {
		String[] org = str.split(",");
		DBHelper dbh = new DBHelper(this);
		Cursor cs = dbh.query("userinfo", null, "department=?",new String[] { org[0] }, null, null,
				null);

		String department = DatabaseUtils.sqlEscapeString(org[0]);
		String sql = "insert into myaddress(oid,oname,duty,mobile,departid) select user_id,user_name_display,position,user_mobile,department from userinfo where department="
				+ department;
		dbh.execSQL(sql);
		String sql2 = "update userinfo set iscol = 1 where department="+department;
		dbh.execSQL(sql2);
		cs.close();
		dbh.close();
		timerHandler.sendEmptyMessage(1);
	}

	/**
	 * 数据绑定
	 */
	private List<UserInfoPO> XMLToObject(String str) {
		List<UserInfoPO> list = new ArrayList<UserInfoPO>();
		if (str.length() > 0) {
			Matcher m = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>", str);
			while (m.find()) {
				UserInfoPO po = new UserInfoPO();
				MatchResult mr = m.toMatchResult();
				String value = mr.group(0);// 获取总表
				// 获取标示位ID
				Matcher idMatcher = GlobalUtil.GetMidValue("<id>", "</id>", value);
				if (idMatcher.find()) {
					MatchResult mr2 = idMatcher.toMatchResult();
					po.setId(mr2.group(0));
				}
				Matcher nameMatcher = GlobalUtil.GetMidValue("<na>", "</na>", value);
				if (nameMatcher.find()) {
					MatchResult mr2 = nameMatcher.toMatchResult();
					po.setName(mr2.group(0));
				}
				Matcher pidMatcher = GlobalUtil.GetMidValue("<pid>", "</pid>", value);
				if (pidMatcher.find()) {
					MatchResult mr2 = pidMatcher.toMatchResult();
					po.setOrgid(mr2.group(0));
				}
				Matcher ityMatcher = GlobalUtil.GetMidValue("<ity>", "</ity>", value);
				if (ityMatcher.find()) {
					MatchResult mr2 = ityMatcher.toMatchResult();
					po.setUtype(mr2.group(0));
				}
				list.add(po);
			}
		}
		return list;
	}

	@Override
	public void socketError(int type, int cmdt, SocketClient sc) {

	}

	@Override
	public void socketError(int cmdt) {

	}

	@Override
	public void socketReceiveData(int type, int cmdt, String values) {
		super.socketReceiveData(type, cmdt, values);
	}

	/**
	 * Parses on the calling thread and hands the list to timerHandler as message 2, so SetList
	 * touches views only on the main thread; a parse failure is printed and no message is sent.
	 */
	@Override
	public void socketReceiveData(String cmdt, String tag, int len, String data) {
		try {
			List<UserInfoPO> list = XMLToObject(data);
			Message msg = timerHandler.obtainMessage();
			msg.what = 2;
			msg.obj = list;
			timerHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	/**
	 * Displays the outer myAddressDateList directly; getItem returns null and getItemId 0, so
	 * clicks are resolved by position in the ListView's item listener.
	 */
	public class MyAddressAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAddressAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return myAddressDateList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		public void addNewsItem(UserInfoPO newsitem) {
			myAddressDateList.add(newsitem);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			UserInfoPO ci = myAddressDateList.get(position);
			String _name = ci.getName(); // 得到名称用于显示
			String _id = ci.getId() + "";
			String _tel = ci.getTel();
			// Recycled rows reuse their ViewHolder; tags and listeners are still set on every bind
			// so the stored position matches the current row.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {

				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.address_item, null);

				holder.name = (TextView) convertView
						.findViewById(R.id.tvmyname);
				holder.tel = (TextView) convertView.findViewById(R.id.tvmytel);
				convertView.setTag(holder);
				holder.icol = (ImageView) convertView
						.findViewById(R.id.imgmycollect);
				holder.icall = (ImageView) convertView
						.findViewById(R.id.imgmycall);

			}
			// The position in these tags is what collectOnClickListener sends as message 99 to
			// remove the row.
			holder.icol.setTag(_name + "," + _id + "," + position);
			holder.icol.setOnClickListener(collectOnClickListener);

			holder.icall.setTag(_tel + "," + _id + "," + position);
			holder.icall.setOnClickListener(collectOnClickListener);
			holder.name.setText(_name);
			holder.tel.setText(_tel);
			return convertView;
		}

	}

	/**
	 * Caches a row's views so findViewById runs only when a row is inflated.
	 */
	public final class ViewHolder {
		public TextView name;
		public TextView tel;
		public ImageView icol;
		public ImageView icall;

	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

	/**
	 * Shows the not-connected dialog on the main thread when PageTask posts 999.
	 */
	Handler notConnectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 999:
				notConnectDialog(AddressBookActivity.this, false, false);
				break;
			}

			super.handleMessage(msg);
		}
	};
	/**
	 * Kept across PageTask runs and replaced only when null or disconnected.
	 */
	private SocketClient sc = null;

	/**
	 * 请求网络
	 * 
	 */
	class PageTask extends AsyncTask<String, Integer, String> {

		/**
		 * 这里的String参数对应AsyncTask<String, Integer, String>中第一个参数
		 * 这里的String返回值对应AsyncTask<String, Integer, String>中第三个参数 Integer 对应第二个参数
		 * 在doInBackground方法当中，作用是在后台执行，比较耗时的操作
		 */
		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread. It reuses the socket when it is still connected and
			// otherwise asks checkSocketClient for a new one; with no client, message 999 raises a
			// dialog on the main thread. The method always returns null, so the reply is not
			// delivered through onPostExecute.
			try {
				if (sc == null || !sc.isConnected) {
					sc = checkSocketClient(AddressBookActivity.this, -1);
				}
				if (sc == null) {
					notConnectHandler.sendEmptyMessage(999);
				} else {
					try {
						// Column aliases id, na, pid and ity match both the field list sent with
						// the query and the tags XMLToObject reads; deptno > 0 leaves out rows
						// with a zero or negative department number.
						String sql = "select deptno as id,name as na,parentid as pid,chief as ity from dbo.tblDepartMent where deptno >0 order by deptno";
						sc.send_10H(1, "id,na,pid,ity", sql);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * 在doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用
		 */
		@Override
		protected void onPostExecute(String result) {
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

}
