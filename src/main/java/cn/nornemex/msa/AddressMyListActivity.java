/*
 * Shows the contacts of one group, chosen by the "gid" and "gname" extras, in a list backed by the
 * shared mDate list. Each onStart empties that list and posts message 4 to the handler. Message 4
 * loads the group's members from the database, appends them, and posts message 1, which refreshes
 * the adapter and switches between the list and the empty view. Tapping a row opens
 * AddressDetailActivity with that record. The options menu opens AddressContactSelectActivity to
 * add or remove members, or passes every member's mobile number to an SMS composer.
 */
package cn.nornemex.msa;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.nornemex.msa.db.DBHelper;
import cn.nornemex.msa.db.UserInfoPO;
import cn.nornemex.msa.util.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AddressMyListActivity extends BaseActivity {
	private LinearLayout layoutBack, layoutHome;
	private ImageView imgBack, imgHome;
	private TextView tvTitle;
	private ListView lvaddress;
	/**
	 * Rows that MyAdapter draws. It is created in initcontrol, so onStart relies on onCreate
	 * having run first, which the activity lifecycle ensures.
	 */
	private List<UserInfoPO> mDate = null;
	private MyAdapter myAdapter = null;
	private TextView emptyid, tvbottom;
	private View loadbottom;
	ProgressDialog m_pd;
	String gname = "";
	String gid = "";
	private int pageIndex = 1;
	private int pageSize = 20;
	private RelativeLayout layout_bottommenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers this activity in the shared BaseActivity list before the base class runs its
		// own onCreate.
		BaseActivity.actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_my_list);
		activityTag = "D";
		layout_bottommenu = (RelativeLayout)findViewById(R.id.layout_bottommenu);
		if(layout_bottommenu != null){
			// activityTag is always "D" here, and "D,L" contains it, so the bottom menu is hidden
			// whenever the layout includes one.
			if("D,L".contains(activityTag)){
				layout_bottommenu.setVisibility(View.GONE);
			}
		}
		Intent mIt = getIntent();
		gname = mIt.getStringExtra("gname");
		gid = mIt.getStringExtra("gid");
		initcontrol();
	}
	
	@Override
	protected void onStart() {
		// Message 4 appends with addAll rather than replacing, so the list is cleared first to
		// avoid duplicate rows. Because this runs on every start, returning from the add or remove
		// screen reloads the membership.
		mDate.clear();
		myAdapter.notifyDataSetChanged();
		handler.sendEmptyMessage(4);
		super.onStart();
	}

	private void initcontrol() {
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
		lvaddress = (ListView) findViewById(R.id.addresslistview);
		emptyid = (TextView) findViewById(R.id.emptyid);
		mDate = new ArrayList<UserInfoPO>();
		myAdapter = new MyAdapter(AddressMyListActivity.this);
		lvaddress.setAdapter(myAdapter);
		lvaddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Handles only taps on a position that has a record in mDate.
				if (mDate.size() > position) {
					UserInfoPO po=mDate.get(position);
					Intent mIt = new Intent(AddressMyListActivity.this,
							AddressDetailActivity.class);
					mIt.putExtra("po", po);
					mIt.putExtra("type", "my");
					startActivity(mIt);
				}
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		menu.add(0, 88, 88, "添加人员");
		menu.add(0, 89, 89, "移除人员");
		menu.add(0, 90, 90, "群发短信");
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A helper is opened for every menu selection and closed below, even for item 90, which
		// does not use it.
		DBHelper dbh = new DBHelper(AddressMyListActivity.this);
		Cursor cs=null;
		switch (item.getItemId()) {
		case 88:
			cs = dbh.query("myaddress");
			// Adding members is offered only when the myaddress table has at least one contact to
			// pick from.
			if (cs != null && cs.getCount() > 0) {
				Intent mIntent = new Intent(AddressMyListActivity.this,
						AddressContactSelectActivity.class);
				mIntent.putExtra("gid", gid);
				mIntent.putExtra("gname", gname);
				mIntent.putExtra("mtype", "add");
				startActivity(mIntent);
			} else {
				Toast.makeText(AddressMyListActivity.this, "通讯录没有数据", Toast.LENGTH_SHORT).show();
			}
			break;
		case 89:
			// Removing members is offered only when usergrouplink has at least one row for this
			// group.
			cs = dbh.query("usergrouplink", null, "groupid =?",
					new String[] { gid }, null, null, null);
			if (cs != null && cs.getCount() > 0) {
				Intent mIntent = new Intent(AddressMyListActivity.this,
						AddressContactSelectActivity.class);
				mIntent.putExtra("gid", gid);
				mIntent.putExtra("gname", gname);
				mIntent.putExtra("mtype", "sub");
				startActivity(mIntent);
			} else {
				Toast.makeText(AddressMyListActivity.this, "该群组没有数据", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case 90:
			groupSendSms(gid);
			break;
		default:
			break;
		}
		
		// cs is still null after item 90 or an unknown id, so only a cursor actually opened is
		// closed.
		if(cs!=null)
			cs.close();
		if(dbh!=null)
			dbh.close();
		return super.onOptionsItemSelected(item);
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {

			return mDate.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public void addNewsItem(UserInfoPO newsitem) {
			mDate.add(newsitem);
		}

		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * The row view is reused only when its holder already shows the same name. For example, a
		 * recycled row showing "A" that is bound to a contact named "B" is discarded and a fresh
		 * row is inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			String _name;
			String _tel;
			UserInfoPO ci = mDate.get(position);
			_name = ci.getName();
			ci.getId();
			_tel = ci.getTel();

			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rebuild the row when it cannot be reused for this contact
			if (holder == null || !holder.name.getText().toString().equals(_name)) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.addresslist_my_item, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.tvaddresslistname);
				holder.tel = (TextView) convertView
						.findViewById(R.id.tvaddresslisttel);
				convertView.setTag(holder);
				holder.icall = (ImageView) convertView
						.findViewById(R.id.img_my_call);

			}
			// The click listener is set again on every bind, so the call button dials the number
			// of the contact currently shown, captured in _tel.
			holder.icall.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_CALL);
					// ACTION_CALL places the call directly instead of opening the dialer.
					intent.setData(Uri.parse("tel:" + _tel));
					startActivity(intent);
				}
			});
			holder.name.setText(_name);
			holder.tel.setText(_tel);

			return convertView;
		}
	}

	public final class ViewHolder {
		public TextView name;
		public TextView tel;
		public ImageView icol;
		public ImageView imail;
		public ImageView icall;
	}
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 4 loads the data, then 1 refreshes the view; 2 shows the progress dialog and
			// 3 reports an empty result. Cases 1 and 3 dismiss the dialog only if one has been
			// shown.
			switch (msg.what) {
			case 1:
				myAdapter.notifyDataSetChanged();
				if (m_pd != null) {
					m_pd.dismiss();
				}
				// An empty group hides the ListView and shows the emptyid text instead.
				if (mDate.size() == 0) {
					emptyid.setVisibility(View.VISIBLE);
					lvaddress.setVisibility(View.GONE);
				}else{
					emptyid.setVisibility(View.GONE);
					lvaddress.setVisibility(View.VISIBLE);
				}
				
				break;
			case 2:
				m_pd = ProgressDialog.show(AddressMyListActivity.this, "提示",
						"数据加载中.......", true);
				break;
			case 3:

				Toast.makeText(AddressMyListActivity.this, "没有结果",
						Toast.LENGTH_SHORT).show();
				if (m_pd != null) {
					m_pd.dismiss();
				}
				break;
			case 4:
				DBHelper bh = new DBHelper(AddressMyListActivity.this);
				// The subquery limits myaddress rows to those whose id is linked to this group in
				// usergrouplink.
				Cursor cs = bh.query("myaddress", null,
						"id in(select userid from usergrouplink where groupid =?)",
						new String[] { String.valueOf(gid) }, null, null, null);
				List<UserInfoPO> list = new ArrayList<UserInfoPO>();
				while (cs.moveToNext()) {
					UserInfoPO po = new UserInfoPO();
					// Columns are mapped to the record like this: oname becomes the name, departid
					// becomes the org id, and mobile becomes the tel.
					po.setId(cs.getString(cs.getColumnIndex("id")));
					po.setOid(cs.getString(cs.getColumnIndex("oid")));
					po.setName(cs.getString(cs.getColumnIndex("oname")));
					po.setOrgname(cs.getString(cs.getColumnIndex("orgname")));
					po.setOrgid(cs.getString(cs.getColumnIndex("departid")));
					po.setTel(cs.getString(cs.getColumnIndex("mobile")));
					list.add(po);
				}
				cs.close();
				bh.close();
				// Appends to the list emptied in onStart.
				mDate.addAll(list);
				// Message 1 is queued, so the adapter refresh runs after this handler call
				// returns.
				handler.sendEmptyMessage(1);
				break;
			}
		}
	};

	private void groupSendSms(String groupid) {
		DBHelper dbh = new DBHelper(AddressMyListActivity.this);
		Cursor cs = dbh.query("myaddress", null,
				"id in(select userid from usergrouplink where groupid =?)",
				new String[] { String.valueOf(groupid) }, null, null, null);
		String tmpname = "";
		// With no members, the user sees a toast and no composer is started.
		if (cs != null && cs.getCount() > 0) {
			while (cs.moveToNext()) {
				// Builds a semicolon-terminated list of the mobile numbers, for example
				// "111;222;".
				tmpname += cs.getString(cs.getColumnIndex("mobile")) + ";";
			}
			// Removes the trailing semicolon, so "111;222;" becomes "111;222". The count check
			// above ensures the string is never empty here.
			final String tels = tmpname.substring(0, tmpname.length() - 1);
		
			new Thread(new Runnable() {

				public void run() {
					try {
						// The "address" extra together with the mms-sms type opens a message
						// composer with every member as a recipient.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.putExtra("address", tels);
						intent.setType("vnd.android-dir/mms-sms");
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			Toast.makeText(AddressMyListActivity.this, "该群组没有数据", Toast.LENGTH_SHORT).show();
		}
		// The cursor and helper are closed on both branches, once the numbers have been copied
		// into tels.
		cs.close();
		dbh.close();
	}
}
