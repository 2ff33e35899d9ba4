/*
 * Shows the contact groups stored in the usergroup table as a list, each labelled with its member
 * count, and lets the user add, rename, delete and text a group. onStart reloads the list through
 * initDate. initDate reads the groups ordered by sortkey, counts each group's members with
 * queryGroupNum against myaddress and usergrouplink, and stores the result in mData. mData is the
 * one list shared by MyAdapter, the item click, the context menu and the header, and each write to
 * usergroup here is followed by another initDate so the labels stay current. A header view at list
 * position 0 opens the new-group dialog, so list positions are reduced by one before they index
 * mData.
 */
package cn.nornemex.msa;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.nornemex.msa.db.AddressGroupPO;
import cn.nornemex.msa.db.DBHelper;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.PinyinConv;

import java.util.ArrayList;
import java.util.List;

public class AddressGroupActivity extends BaseActivity {

	private RelativeLayout layout_bottommenu;

	private LinearLayout layoutHome;
	private LinearLayout layoutBack;
	private TextView tvTitle;
	private ListView lvadgroup;
	/**
	 * Replaced as a whole by each initDate call; the adapter and all listeners read it at the
	 * moment they run, so they always see the latest load.
	 */
	private List<AddressGroupPO> mData = null;
	MyAdapter adapter;
	private ImageView imgHome;
	private View loadhead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers this activity in the actList inherited from BaseActivity, before the
		// superclass onCreate runs.
		actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addressgroup);
		activityTag = "D";
		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		// activityTag was set to "D" just above, so this check against "D,L" matches and the
		// bottom menu is hidden on this screen.
		if (layout_bottommenu != null && "D,L".contains(activityTag)) {
			layout_bottommenu.setVisibility(View.GONE);
		}
		initControl();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads each time the screen becomes visible, while the adapter is created only once and
		// then reused.
		initDate();
		if (adapter == null) {
			adapter = new MyAdapter(getApplicationContext());
		}
		if (lvadgroup != null) {
			lvadgroup.setAdapter(adapter);
		}
	}

	/**
	 * Builds one AddressGroupPO per usergroup row, in sortkey order, and runs one extra count
	 * query per row through queryGroupNum.
	 */
	private List<AddressGroupPO> initDate() {
		DBHelper dbh = new DBHelper(getApplicationContext());
		Cursor cs = dbh.query("usergroup", null, null, null, null, null,
				"sortkey");
		List<AddressGroupPO> list = new ArrayList<AddressGroupPO>();
		queryGroupNum("-1");
		while (cs.moveToNext()) {
			AddressGroupPO po = new AddressGroupPO();
			// The label carries the count, so a group "Family" with 3 linked contacts is shown as
			// "Family(3)"; the click and menu code later cut the name back at the last "(".
			int count = queryGroupNum(cs.getString(cs.getColumnIndex("id")));

			po.setGname(cs.getString(cs.getColumnIndex("groupname")) + "("
					+ count + ")");
			po.setId(cs.getString(cs.getColumnIndex("id")));
			list.add(po);
		}
		cs.close();
		dbh.close();
		// On the first onStart the adapter is still null here, so no notify happens; onStart then
		// creates the adapter over this list.
		mData = list;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		return list;
	}

	/**
	 * With "-1" it counts myaddress rows linked to no group; with any other id it counts rows
	 * whose id appears as userid for that groupid in usergrouplink. The result is the cursor's row
	 * count.
	 */
	private int queryGroupNum(String orgid) {
		String sql = "";
		if ("-1".equals(orgid)) {
			sql = "select * from myaddress where id not in (select userid from usergrouplink )";
		} else {
			sql = "select * from myaddress where id in (select userid from usergrouplink where groupid = "
					+ orgid + ")";
		}
		DBHelper dbh = new DBHelper(AddressGroupActivity.this);
		Cursor cs = dbh.rawQuery(sql);
		int count = cs.getCount();
		cs.close();
		dbh.close();
		return count;
	}

	private void initControl() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		// The title comes from BaseActivity's getActivityTitle, keyed by this class's full name.
		tvTitle.setText(getActivityTitle(this.getClass().getName()));

		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);

		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);

		layoutHome.setOnClickListener(homeOnClickListener);

		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(backOnClickListener);

		lvadgroup = (ListView) findViewById(R.id.lvadgroup);

		lvadgroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// list positions are shifted by one because of the header view
				if (mData.size() >= position) {
					Intent it = null;
					try {
						AddressGroupPO po = (mData.get(position - 1));
						it = new Intent(AddressGroupActivity.this,
								AddressMyListActivity.class);
						String gname = po.getGname();
						// Strips the count suffix added in initDate, so "Family(3)" gives
						// "Family". The cut is at the last "(".
						gname = gname.substring(0, gname.lastIndexOf("("));
						// AddressMyListActivity receives the group id and the bare name without
						// the count.
						it.putExtra("gid", po.getId());
						it.putExtra("gname", gname);
					} catch (Exception e) {
						e.printStackTrace();
					}
					startActivity(it);
				}
			}

		});
		registerForContextMenu(lvadgroup);

		// Setting this listener replaces the one that registerForContextMenu installed, so this
		// anonymous listener builds the menu.
		lvadgroup.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				int selectedPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
				// The context-menu position also counts the header, hence the minus one. tmpStr is
				// the group name with the "(count)" suffix removed.
				final AddressGroupPO po = mData.get(selectedPosition - 1);
				String tmp = po.getGname();
				final String tmpStr = tmp.substring(0, tmp.lastIndexOf("("));
				// The items are added in the order rename, delete group and group SMS, so
				// getItem(0), getItem(1) and getItem(2) below attach to them in that order.
				menu.add(0, 0, 0, "重命名");
				menu.add(0, 1, 1, "删除群组");
				menu.add(0, 2, 2, "群发短信");
				menu.getItem(0)
						.setOnMenuItemClickListener(
								new MenuItem.OnMenuItemClickListener() {
									@Override
									public boolean onMenuItemClick(MenuItem item) {
										View view = getLayoutInflater()
												.inflate(
														R.layout.address_g_rename,
														null);
										final EditText etgrename = (EditText) view
												.findViewById(R.id.etgrename);
										etgrename.setText(tmpStr);
										final String id_ = po.getId();
										AlertDialog.Builder builder = new AlertDialog.Builder(
												AddressGroupActivity.this);
										builder.setTitle("重命名");
										builder.setView(view);
										builder.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														String tmp = etgrename
																.getText()
																.toString();
														// Empty input is ignored. The dialog has already
														// been dismissed, so nothing changes.
														if (tmp != null
																&& !tmp.equals(""))
															try {
																DBHelper dbh = new DBHelper(
																		getApplicationContext());
																ContentValues cv = new ContentValues();
																cv.put(
																		"groupname",
																		tmp);
																// sortkey comes only from the first character of the
																// new name, for example cn2py("W") for "Work", which
																// keeps the list order in step with initDate's ORDER
																// BY.
																cv.put(
																		"sortkey",
																		PinyinConv
																				.cn2py(tmp
																						.substring(
																								0,
																								1)));
																dbh.update(
																		"usergroup",
																		cv,
																		"id=?",
																		new String[] { id_ });
																dbh.close();
																// initDate assigns mData and notifies the adapter
																// itself, so the assignment and the notify that
																// follow only repeat that work.
																mData.clear();
																mData = (initDate());
																adapter
																		.notifyDataSetChanged();
															} catch (Exception e) {
																e.printStackTrace();
															}
													}
												});
										builder.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												});
										builder.show();
										return false;
									}
								});
				menu.getItem(1)
						.setOnMenuItemClickListener(
								new MenuItem.OnMenuItemClickListener() {
									public boolean onMenuItemClick(
											MenuItem item) {
										View view = getLayoutInflater()
												.inflate(
														R.layout.addressgroupdel,
														null);
										ListView view3 = (ListView) view
												.findViewById(R.id.lvgroupdel);
										AlertDialog.Builder bu2 = new AlertDialog.Builder(
												AddressGroupActivity.this);
										bu2.setTitle("删除");
										bu2.setView(view);
										bu2.setMessage("删除群组\""
												+ tmpStr
												+ "\"");
										bu2
												.setPositiveButton(
														"确定",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int id) {
																dialog
																		.dismiss();
																DBHelper dbh = new DBHelper(
																		AddressGroupActivity.this);
																// Only the usergroup row with this id is deleted in
																// this handler.
																dbh
																		.delete(
																				"usergroup",
																				"id=?",
																				new String[] { po
																						.getId() });
																dbh.close();
																mData.clear();
																mData = (initDate());
																adapter
																		.notifyDataSetChanged();
															}
														})
												.setNegativeButton(
														"取消",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int id) {
																dialog.cancel();
															}
														});
										bu2.show();
										return true;
									}
								});
				menu.getItem(2)
						.setOnMenuItemClickListener(
								new MenuItem.OnMenuItemClickListener() {
									public boolean onMenuItemClick(
											MenuItem item) {
										// Passes the group id on to groupSendSms.
										groupSendSms(po.getId());
										return false;
									}
								});
			}

		});

		// The header row is the entry point for creating a new group; clicking it opens the name
		// dialog below.
		loadhead = this.getLayoutInflater()
				.inflate(R.layout.loadhead, null);
		ImageView view1 = (ImageView) loadhead
				.findViewById(R.id.imghead);
		TextView view2 = (TextView) loadhead
				.findViewById(R.id.tvhead);
		loadhead.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				View view = getLayoutInflater().inflate(
						R.layout.address_g_rename, null);
				final EditText etgname = (EditText) view
						.findViewById(R.id.etgrename);
				AlertDialog.Builder buil = new AlertDialog.Builder(
						AddressGroupActivity.this);
				buil.setTitle("新建群组");
				buil.setView(view);
				buil.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								String str = etgname.getText().toString();
								// Blank names are dropped without any message.
								if (str != null && !str.equals("")) {
									DBHelper dbh = new DBHelper(
											AddressGroupActivity.this);
									// Only an existing name equal to the input counts as a
									// duplicate.
									Cursor cs = dbh.query("usergroup", null,
											"groupname = ?",
											new String[] { str },
											null, null, null);
									// Any existing row with the exact same groupname blocks the
									// insert and shows a toast, and the list is left as it is.
									if (cs != null && cs.getCount() > 0) {
										dbh.close();
										Toast.makeText(AddressGroupActivity.this,
												"该组名已经存在，请重新输入", Toast.LENGTH_SHORT)
												.show();
									} else {
										ContentValues cv = new ContentValues();
										cv.put("groupname", str);
										cv.put("sortkey", PinyinConv
												.cn2py(str.substring(0, 1)));
										dbh.insert("usergroup", null, cv);
										dbh.close();
										Toast.makeText(AddressGroupActivity.this,
												"保存成功!", Toast.LENGTH_SHORT)
												.show();
										mData.clear();
										initDate();
									}
									// The cursor is closed after both branches, after the helper
									// has already been closed.
									cs.close();
								}
							}
						});
				buil.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				buil.show();
			}
		});

		lvadgroup.addHeaderView(loadhead);
	}

	/**
	 * Joins the mobile numbers of every contact linked to the group and opens the platform SMS
	 * view with them as the address extra. If the group has no linked contacts, nothing is
	 * started.
	 */
	private void groupSendSms(String groupid) {
		DBHelper dbh = new DBHelper(AddressGroupActivity.this);
		String sql = "select * from myaddress where id in(select userid from usergrouplink where groupid ='"
				+ groupid + "')";
		Cursor cs = dbh.rawQuery(sql);
		String tmpname = "";
		if (cs != null && cs.getCount() > 0) {
			while (cs.moveToNext()) {
				tmpname += cs.getString(cs.getColumnIndex("mobile")) + ";";
			}
			// Removes the trailing separator, so mobiles "111" and "222" become "111;222" rather
			// than "111;222;".
			tmpname = tmpname.substring(0, tmpname.length() - 1);
			final String tels = tmpname;
			// The intent is started from a new thread rather than from the calling UI handler.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Intent intent = new Intent(
								"android.intent.action.VIEW");
						intent.putExtra("address", tels);
						intent.setType("vnd.android-dir/mms-sms");
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}).start();

		}

		cs.close();
		dbh.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is displayed for this activity.
		return false;
	}

	/**
	 * Adapter over mData only. getItem and getItemId return fixed values, and getView reads mData
	 * directly by position.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private TextView textView;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// When a header is added, ListView wraps this adapter and passes positions that
			// exclude the header, so here position 0 is mData's first group.
			final AddressGroupPO ci = mData.get(position);
			String _name = ci.getGname();
			String _gid = ci.getId();
			// A recycled row already carries its ViewHolder in its tag, so the findViewById
			// lookups run only when a new row is inflated.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.addressgroup_item, null);
				holder.gname = (TextView) convertView.findViewById(R.id.gname);
				holder.ichange = (ImageView) convertView
						.findViewById(R.id.imgmyaddchange);

				holder.idel = (ImageView) convertView
						.findViewById(R.id.imgmyadddel);
				holder.sms = (ImageView) convertView
						.findViewById(R.id.imggroupsms);
				convertView.setTag(holder);
			}
			holder.gname.setText(_name);
			// Each icon's tag holds "gid,label", for example "5,Family(3)", and btnOnClick reads
			// the id back from the part before the first comma.
			holder.ichange.setTag(_gid + "," + _name);
			holder.idel.setTag(_gid + "," + _name);
			holder.sms.setTag(_gid + "," + _name);
			holder.idel.setOnClickListener(btnOnClick);
			holder.ichange.setOnClickListener(btnOnClick);
			holder.sms.setOnClickListener(btnOnClick);
			return convertView;
		}
	}

	/**
	 * Shared by the three row icons. The id is taken as parts[0] of the tag, so "5,Family(3)"
	 * yields group "5".
	 */
	View.OnClickListener btnOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LayoutInflater
					.from(AddressGroupActivity.this);
			// Only the SMS icon's id has a case. Clicks on the change and delete icons match no
			// case and do nothing.
			switch (v.getId()) {
			case R.id.imggroupsms:
				String[] parts = ((ImageView) v).getTag().toString().split(",");
				groupSendSms(parts[0]);
				break;
			}
		}
	};

	public final class ViewHolder {
		public TextView gid;
		public TextView gname;
		public ImageView ichange;
		public ImageView idel;
		public ImageView sms;
	}
}
