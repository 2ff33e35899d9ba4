/*
 * Lets the user pick people from the local address table and either add them to the group given by
 * the intent's "gid" or remove them from it, depending on whether "mtype" is "add" or "sub".
 * onCreate loads the candidates with initDate, keeps a full copy in allData for searching, and
 * binds them through MyAdapter, whose mChecked list runs parallel to mData by index. The save
 * button gathers the checked ids into listItemID and opens a confirmation dialog, which writes or
 * deletes usergrouplink rows and finishes. PageTask and the socket callbacks fetch one
 * department's users from a server, parse the reply and store each person locally, linked to the
 * current group.
 */
package cn.nornemex.msa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.nornemex.msa.db.DBHelper;
import cn.nornemex.msa.db.UserInfoPO;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.CallBack_Event;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.SocketClient;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Also acts as the socket callback target; only the four-argument socketReceiveData does any work,
 * and the two socketError overrides ignore errors.
 */
public class AddressContactSelectActivity extends BaseActivity implements
		CallBack_Event {

	private LinearLayout layoutBack;
	private ImageView imgBack;
	private EditText etAdressConSearch;
	private ImageView btnAddressConSearch;
	private ListView lvadContactselect;
	private RelativeLayout layout_bottommenu;
	private Button btngroupback, btngroupsave;

	private TextView tvTitle;
	private CheckBox cbcontact;
	private View loadhead;

	private ImageView imgHome; // Home按钮

	private LinearLayout layoutHome; // 用于home按钮使用

	// ListView 中要显示的数据
	private List<UserInfoPO> mData = null;
	// 全部可选人员，每次搜索都从中过滤
	private List<UserInfoPO> allData = null;
	String gid;
	/**
	 * Filled only when save is pressed, with the ids of checked rows, and then read by the
	 * confirmation dialogs.
	 */
	List<Integer> listItemID = new ArrayList<Integer>();
	MyAdapter adapter;
	ProgressDialog m_pd;
	String mtype;
	String tel;
	private String gname;// 组名
	private String columns = "id,name,did,tel,org";

	/**
	 * Used to ask for a list refresh: message 1 calls notifyDataSetChanged on the thread this
	 * handler was made on.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Registers this screen in actList, which BaseActivity holds.
		actList.add(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.addresscontactselect);
		// With the tag set to "D", the contains test below holds, so the bottom menu is always
		// hidden here.
		activityTag = "D";
		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		if (layout_bottommenu != null) {
			if ("D,L".contains(activityTag)) {
				layout_bottommenu.setVisibility(View.GONE);
			}
		}
		// gid and mtype must be read before initDate runs, because its query depends on both.
		gid = getIntent().getStringExtra("gid");
		mtype = getIntent().getStringExtra("mtype");
		gname = getIntent().getStringExtra("gname");
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(homeOnClickListener);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(gname);

		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);

		imgBack = (ImageView) findViewById(R.id.imgBack);

		layoutBack.setOnClickListener(backOnClickListener);

		etAdressConSearch = (EditText) findViewById(R.id.etAdressConSearch);

		btnAddressConSearch = (ImageView) findViewById(R.id.btnAddressConSearch);
		lvadContactselect = (ListView) findViewById(R.id.lvadContactselect);
		loadhead = getLayoutInflater().inflate(R.layout.loadcontacthead, null);
		cbcontact = (CheckBox) loadhead.findViewById(R.id.contactcheck);
		// A real touch sets the tag to 1, which marks the next check change as coming from the
		// user.
		cbcontact.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.setTag(1);
				return false;
			}
		});
		cbcontact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// When a row click unchecks the header in code, it first sets the tag to 0, so
				// this branch is skipped and the other rows keep their checks.
				if (cbcontact.getTag().toString().equals("1")) {
					if (mData.size() > 0) {
						for (int i = 0; i < mData.size(); i++) {
							UserInfoPO po = mData.get(i);
							po.setFlag(isChecked);
						}
						adapter.setMCheck(isChecked);
						handler.sendEmptyMessage(1);
					}
				} else {
					return;
				}
			}
		});
		lvadContactselect.addHeaderView(loadhead);
		btnAddressConSearch.setOnClickListener(btnOnClick);
		btngroupsave = (Button) super.findViewById(R.id.btngroupsave);
		btngroupback = (Button) super.findViewById(R.id.btngroupback);
		btngroupback.setOnClickListener(btnOnClick);
		btngroupsave.setOnClickListener(btnOnClick);
		// The data must be loaded before the adapter is built, because the adapter's constructor
		// sizes mChecked from mData.
		mData = initDate();
		// A separate copy, so that searches can narrow mData and still filter against the full
		// candidate set.
		allData = new ArrayList<UserInfoPO>(mData);
		if (adapter == null) {
			adapter = new MyAdapter(getApplicationContext());
		}
		if (lvadContactselect != null) {
			lvadContactselect.setAdapter(adapter);
		}

	}

	View.OnClickListener btnOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnAddressConSearch:
				String str = etAdressConSearch.getText().toString();
				// The match is a case-sensitive substring test on the name, done in memory over
				// allData.
				if (str == null || str.equals("")) {
					Toast toast = Toast.makeText(AddressContactSelectActivity.this, "搜索内容不能为空", 0);
					toast.show();
				} else {
						if (allData.size() > 0) {
							List<UserInfoPO> list = new ArrayList<UserInfoPO>();
							// 勾选状态随人员一起保留，与过滤后的列表逐项对应
							List<Boolean> checked = new ArrayList<Boolean>();
						for (int i = 0; i < allData.size(); i++) {
							UserInfoPO po = allData.get(i);
							if (po.getName().contains(str)) {
								// Finds where the person sits in the list now shown, so that their
								// check state can be carried over. For example, if [A, C] is shown
								// with checks [true, false] and the search matches A and B, the
								// result is [A, B] with [true, false]; B was not shown, so it
								// starts unchecked.
								int shown = mData.indexOf(po);
								list.add(po);
								checked.add(shown >= 0 && adapter.mChecked.get(shown));
							}
						}
						mData.clear();
						mData = list;
						adapter.mChecked = checked;
						handler.sendEmptyMessage(1);
					}
				}
				break;
			case R.id.btngroupsave:
				// mChecked and mData share indexes, so index i gives the person whose box is
				// checked; their id string must parse as an int.
				listItemID.clear();
				for (int i = 0; i < adapter.mChecked.size(); i++) {
					if (adapter.mChecked.get(i)) {// 选中的
						UserInfoPO po = mData.get(i);
						GlobalUtil.Log(null, po.getId() + "保存");
						listItemID.add(Integer.parseInt(po.getId()));
					}// if
				}// for
				if (listItemID.size() > 0) {
					DBHelper dbh = new DBHelper(AddressContactSelectActivity.this);
					// The dialogs run later, on their own, and open their own DBHelper, so the
					// helper made here is closed straight away.
					if ("add".equals(mtype)) {
						savedialog();
					}else if("sub".equals(mtype)){
						deldialog();
					}
					dbh.close();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							"没有选择人员", 0);
					toast.show();
				}

				break;
			case R.id.btngroupback:
				finish();
				break;
			}
		}
	};

	private void savedialog() {
		android.app.AlertDialog.Builder bu2 = new AlertDialog.Builder(
				AddressContactSelectActivity.this);
		// 设置对话框标题
		bu2.setTitle("添加组员");
		// 设置要显示的信息
		bu2.setMessage("加入选中人员至\"" + gname + "\"");
		// 设置确定按钮
		bu2.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				DBHelper dbh = new DBHelper(AddressContactSelectActivity.this);
				// When the header box is checked, every person in mData gets a link, and mData may
				// be a search result rather than the full set.
				if (cbcontact.isChecked()) {// 添加所有

					if (mData.size() > 0) {
						for (int i = 0; i < mData.size(); i++) {
							UserInfoPO po = mData.get(i);
							ContentValues values = new ContentValues();
							values.put("userid", po.getId());
							values.put("groupid",gid);
							dbh
									.insert("usergrouplink",
											null, values);

						}

					}

				} else {
					// Here save is only reached with at least one id collected, so this path runs
					// the insert loop.
					if (listItemID.size() == 0) {
						dbh
								.delete("usergrouplink",
										"groupid=?", new String[] { gid });

					} else
						for (int i = 0; i < listItemID.size(); i++) {
							int uid = listItemID.get(i);

							ContentValues values = new ContentValues();
							values.put("userid", uid);

							values
									.put("groupid", gid);
							dbh.insert("usergrouplink",
									null, values);

						}
				}
				dbh.close();
				finish();
			}

		});

		bu2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		bu2.show();
	}

	private void deldialog() {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(AddressContactSelectActivity.this);
		// 设置对话框标题
		builder.setTitle("移除组员");
		// 设置要显示的信息
		builder.setMessage("从\"" + gname + "\"移除选中人员");
		// 设置确定按钮
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				DBHelper dbh = new DBHelper(AddressContactSelectActivity.this);
				// Same split as in the add dialog: the header box removes the links for everyone
				// shown, otherwise only for the collected ids.
				if (cbcontact.isChecked()) {// 全部删除

					if (mData.size() > 0) {
						for (int i = 0; i < mData.size(); i++) {
							UserInfoPO po = mData.get(i);
							dbh
									.delete("usergrouplink",
											"userid=? and groupid=?",
											new String[] { po.getId(), gid });

						}

					}

				} else {// 根据选择删除
					if (listItemID.size() == 0) {
						dbh
								.delete("usergrouplink",
										"groupid=?", new String[] { gid });

					} else
						for (int i = 0; i < listItemID.size(); i++) {
							int uid = listItemID.get(i);

							dbh
									.delete("usergrouplink",
											"userid=? and groupid=?",
											new String[] { uid + "", gid });

						}
				}
				dbh.close();
				finish();
			}

		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		builder.show();
	}

	/**
	 * For "add", selects address rows with no link to the group; for "sub", only rows that already
	 * have one. Person fields come from the columns oname, id and mobile.
	 */
	private List<UserInfoPO> initDate() {
		DBHelper dbh = new DBHelper(getApplicationContext());
		Cursor cs = null;
		if("add".equals(mtype)){
			cs = dbh.query("myaddress", null,
					"id not in(select userid from usergrouplink where groupid =?)",
					new String[] { gid }, null, null, null);
		}else if("sub".equals(mtype)){
			cs = dbh.query("myaddress", null,
					"id in(select userid from usergrouplink where groupid =?)",
					new String[] { gid }, null, null, null);
		}
		

		List<UserInfoPO> list = new ArrayList<UserInfoPO>();
		while (cs.moveToNext()) {
			UserInfoPO po = new UserInfoPO();
			po.setName(cs.getString(cs.getColumnIndex("oname")));
			String ids = cs.getString(cs.getColumnIndex("id"));
			po.setId(ids);
			po.setTel(cs.getString(cs.getColumnIndex("mobile")));
			list.add(po);

		}
		cs.close();
		dbh.close();
		return list;

	}

	/**
	 * Returns true when at least one usergrouplink row joins the given user id to the current
	 * group.
	 */
	private synchronized boolean checkstate(String id) {
		boolean flag = false;
		DBHelper dbh = new DBHelper(this);
		Cursor cs = dbh.query("usergrouplink", null, "userid=? and groupid=?",
				new String[] { id, gid }, null, null, null);
		if (cs != null && cs.getCount() > 0) {
			flag = true;
		}
		cs.close();
		dbh.close();
		return flag;
	}

	/**
	 * mChecked is what save reads, and setMCheck writes every entry. Rows that scroll out of view
	 * keep their state because getView rebuilds each row from mChecked.
	 */
	public class MyAdapter extends BaseAdapter {
		HashMap<Integer, View> map = new HashMap<Integer, View>();
		private LayoutInflater mInflater;
		List<Boolean> mChecked;

		/**
		 * Starts every row unchecked; search replaces this list with one rebuilt to match the
		 * filtered data.
		 */
		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mChecked = new ArrayList<Boolean>();
			for (int i = 0; i < mData.size(); i++) {
				mChecked.add(false);
			}
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		public void setMCheck(boolean flag) {
			for (int i = 0; i < mData.size(); i++) {
				mChecked.set(i, flag);
			}
		}

		/**
		 * Items and ids are not used; getView reads mData directly by position.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final UserInfoPO si = mData.get(position);
			String _name = si.getName();
			String _tel = si.getTel();
			si.isFlag();
			si.getId();

			ViewHolder holder;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.addresscontactselect_item, null);
				holder.selected = (CheckBox) convertView
						.findViewById(R.id.cbaddressgroup);
				holder.name = (TextView) convertView
						.findViewById(R.id.tvcontactname);
				holder.tel = (TextView) convertView
						.findViewById(R.id.tvcontacttel);
				convertView.setTag(holder);// 绑定ViewHolder对象
			}
			// A new listener is attached on every bind so that it captures this row's position; it
			// is a click listener, so the setChecked below does not fire it.
			holder.selected.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					mChecked.set(position, cb.isChecked());
					GlobalUtil.Log(null, position + "_" + si.getId() + "_"
							+ si.getName() + "_" + cb.isChecked());
					// Unchecking a single row clears the select-all box, with tag 0 so that box
					// does not reset every row.
					if (cbcontact.isChecked()) {
						cbcontact.setTag(0);
						cbcontact.setChecked(false);
					}
				}
			});
			holder.name.setText(_name);
			holder.selected.setChecked(mChecked.get(position));
			holder.tel.setText(_tel);
			return convertView;
		}

	}

	static class ViewHolder {
		TextView name;
		TextView tel;
		CheckBox selected;
	}

	/**
	 * Message 999 comes from PageTask's background thread when no socket can be made; the dialog
	 * is then shown from this handler instead.
	 */
	Handler notConnectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 999:
				BaseActivity.notConnectDialog(AddressContactSelectActivity.this, false, false);
				break;
			}

			super.handleMessage(msg);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returning false means the options menu is never shown.
		return false;
	}

	@Override
	public void socketError(int status, int viewid, SocketClient sc) {
	}

	@Override
	public void socketError(int status) {
	}

	@Override
	public void socketReceiveData(int stauts, int groupid, String cameraid) {
		super.socketReceiveData(stauts, groupid, cameraid);
	}

	/**
	 * Parses the server reply, storing the people it contains, then closes the socket; any error
	 * is printed and ignored.
	 */
	@Override
	public void socketReceiveData(String uuid, String tname, int count,
			String contents) {

		try {
			XMLToObject(contents);
			sc.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each <RECORD> match is searched for the id, name, did, tel and org tags; a missing tag
	 * leaves that field unset. Every record is stored by savelist as it is read, and the returned
	 * list is not used by the caller here.
	 */
	private List<UserInfoPO> XMLToObject(String contents) {
		List<UserInfoPO> list = new ArrayList<UserInfoPO>();
		DBHelper dbh = new DBHelper(this);
		if (contents.length() > 0) {
			Matcher m = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>",
					contents);
			while (m.find()) {
				UserInfoPO po = new UserInfoPO();
				String value = m.toMatchResult().group(0);

				Matcher id = GlobalUtil.GetMidValue("<id>", "</id>", value);
				if (id.find()) {
					po.setId(id.toMatchResult().group(0));
				}
				Matcher name = GlobalUtil
						.GetMidValue("<name>", "</name>", value);
				if (name.find()) {
					po.setName(name.toMatchResult().group(0));
				}
				Matcher did = GlobalUtil.GetMidValue("<did>", "</did>", value);
				if (did.find()) {
					po.setOrgid(did.toMatchResult().group(0));

				}
				Matcher tel = GlobalUtil.GetMidValue("<tel>", "</tel>", value);
				if (tel.find()) {
					po.setTel(tel.toMatchResult().group(0));
				}
				Matcher org = GlobalUtil.GetMidValue("<org>", "</org>", value);
				if (org.find()) {
					po.setOrgname(org.toMatchResult().group(0));
				}
				list.add(po);
				savelist(dbh, po);

			}

		}
		dbh.close();
		return list;
	}

	/**
	 * The new row's local id is not returned by insert here, so it is read back as the highest id
	 * in myaddress, which is taken to be the row just inserted. If nothing is found, the id stays
	 * empty. That id is then linked to the current group.
	 */
	private synchronized void savelist(DBHelper dbh, UserInfoPO po) {
		try {
			ContentValues values = new ContentValues();
			values.put("oid", po.getId());
			values.put("oname", po.getName());
			values.put("mobile", po.getTel());
			values.put("departid", po.getOrgid());
			values.put("orgname", po.getOrgname());
			dbh.insert("myaddress", null, values);
			String sql = null;
			// The limit is added to the order-by argument, so the query returns at most one row,
			// the one with the largest id.
			Cursor cur = dbh.query("myaddress", new String[] { "id" }, null,
					null, null, null, "id desc limit 0,1");
			String id = "";
			while (cur.moveToNext()) {
				id = cur.getString(cur.getColumnIndex("id"));
			}
			cur.close();
			sql = "insert into usergrouplink(groupid,userid) values('" + gid
					+ "','" + id + "')";
			dbh.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shared by PageTask, which reconnects as needed, and socketReceiveData, which closes it after
	 * each reply.
	 */
	private SocketClient sc = null;

	/**
	 * params[0] is the department number to query. The reply arrives later through
	 * socketReceiveData, not through the task's result.
	 */
	class PageTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {

			String s = null;

			try {
				// A new client is made when there is none yet or the old one has dropped.
				if (sc == null || !sc.isConnected) {
					sc = checkSocketClient(AddressContactSelectActivity.this, -1);
				}
				if (sc == null) {
					notConnectHandler
							.sendEmptyMessage(999);
				} else {
					try {
						// 转义单引号，避免部门编号破坏查询语句
						String department = String.valueOf(params[0]).replace("'", "''");
						// The aliases id, name, did, tel and org match the columns string and the
						// tags that XMLToObject reads.
						String sql = "select user_id as id,user_name_display as name,department as did,user_mobile as tel ,b.name as org from THS_security_user a left join tblDepartMent b on a.department = b.DeptNo "
								+ "      where a.department = '"
								+ department
								+ "'";
						sc.send_10H(1, columns, sql);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// s is never assigned, so the task always returns null, and onPostExecute does nothing
			// with it.
			return s;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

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
