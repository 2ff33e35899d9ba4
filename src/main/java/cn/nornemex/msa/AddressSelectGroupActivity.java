/*
 * Lets the user pick local address-book groups for one contact passed in the intent and saves that
 * contact with its group links. Group rows come from the "usergroup" table into mData, and the
 * adapter keeps a parallel mChecked list of the same size, so list index i means mData.get(i) in
 * both. On save, the checked group ids go into listItemID and the contact is inserted into
 * "myaddress". The newest "myaddress" id is then read back and linked to each chosen group in
 * "usergrouplink", and the activity returns result 999 with the joined group names. Socket data
 * parsed by XMLToObject goes through savelist, which reuses the listItemID left by the last save.
 */
package cn.nornemex.msa;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.nornemex.msa.db.AddressGroupPO;
import cn.nornemex.msa.db.DBHelper;
import cn.nornemex.msa.db.UserInfoPO;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.CallBack_Event;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.PinyinConv;
import cn.nornemex.msa.util.SocketClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

public class AddressSelectGroupActivity extends BaseActivity implements CallBack_Event {

	private ListView lvadgroupselect;
	private Button btngroupsave;
	private Button btngroupback;
	private UserInfoPO userInfoPO ;
	private List<AddressGroupPO> mData = null;
	List<Integer> listItemID = new ArrayList<Integer>();
	private int positions;
	private LinearLayout layoutBack; 
	private ImageView imgBack; 
	private LinearLayout layoutHome; 
	private ImageView imgHome;
	private TextView tvTitle; 
	private RelativeLayout layout_bottommenu; 
	private String columns="id,name,did,tel,org";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		BaseActivity.actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addressgroupselect);
		activityTag = "D";
		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		if (layout_bottommenu != null) {
			// activityTag was just set to "D", which is contained in "D,L", so this screen always
			// hides the bottom menu when the layout has one.
			if ("D,L".contains(activityTag)) {
				layout_bottommenu.setVisibility(View.GONE);
			}
		}
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome); 
		layoutHome.setVisibility(View.VISIBLE); 
		imgHome = (ImageView) findViewById(R.id.imgHome); 
		imgHome.setVisibility(View.VISIBLE); 
		layoutHome.setOnClickListener(homeOnClickListener); 
		tvTitle = (TextView) findViewById(R.id.tvTitle); 
		tvTitle.setText(getActivityTitle(getClass().getName())); 
		layoutBack = (LinearLayout) findViewById(R.id.layoutBack); 
		imgBack = (ImageView)findViewById(R.id.imgBack); 
		layoutBack.setOnClickListener(backOnClickListener); 
		lvadgroupselect = (ListView)findViewById(R.id.lvadgroupselect);
		btngroupsave = (Button)this.findViewById(R.id.btngroupsave);
		btngroupback = (Button)this.findViewById(R.id.btngroupback);
		btngroupback.setOnClickListener(btnOnClick);
		btngroupsave.setOnClickListener(btnOnClick);
		userid = getIntent().getStringExtra("userid");
		tel = getIntent().getStringExtra("tel");
		userInfoPO = (UserInfoPO) getIntent().getSerializableExtra("userInfoPO");
		// Without a "position" extra this stays -1. It is only passed back unchanged in the save
		// result.
		positions = Integer.valueOf(getIntent().getIntExtra("position", -1));
		// mData must be filled before the adapter is built, because the adapter's constructor
		// sizes mChecked from mData.size().
		mData = initDate();
		if(adapter == null){
			adapter = new MyAdapter(getApplicationContext());
		}
		if(lvadgroupselect != null){
			lvadgroupselect.setAdapter(adapter);
		}
	}
	/**
	 * Reads every "usergroup" row into a group object holding only its id and name, and closes the
	 * cursor and helper before returning.
	 */
	private List<AddressGroupPO> initDate() {
		DBHelper dbh = new DBHelper(getApplicationContext());
		Cursor cs = dbh.query("usergroup");
		List<AddressGroupPO> list = new ArrayList<AddressGroupPO>();
		while (cs.moveToNext()) {
			AddressGroupPO po = new AddressGroupPO();
			po.setGname(cs.getString(cs.getColumnIndex("groupname")));
			po.setId(cs.getString(cs.getColumnIndex("id")));
			list.add(po);
		}
		cs.close();
		dbh.close();
		return list;
	}

	/**
	 * Each RECORD match from contents becomes one record, even when inner tags are missing; absent
	 * fields stay unset. Each record is also stored through savelist. Empty contents give an empty
	 * list, but the helper is still opened and closed.
	 */
	private List<UserInfoPO> XMLToObject(String contents) {
		List<UserInfoPO> list = new ArrayList<UserInfoPO>();
		DBHelper dbh = new DBHelper(this);
		if (contents.length() > 0) {
			
			Matcher tm = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>",
					contents);
			while (tm.find()) {
				UserInfoPO po = new UserInfoPO();
				String value = tm.toMatchResult().group(0);
				Matcher m = GlobalUtil.GetMidValue("<id>", "</id>", value);
				if (m.find()) {
					po.setId(m.toMatchResult().group(0));
				}
				Matcher m2 = GlobalUtil.GetMidValue("<name>", "</name>", value);
				if (m2.find()) {
					po.setName(m2.toMatchResult().group(0));
				}
				Matcher m3 = GlobalUtil.GetMidValue("<did>", "</did>", value);
				if (m3.find()) {
					// The did tag feeds the org id and the org tag feeds the org name.
					po.setOrgid(m3.toMatchResult().group(0));
				}
				Matcher mtel = GlobalUtil.GetMidValue("<tel>", "</tel>", value);
				if (mtel.find()) {
					po.setTel(mtel.toMatchResult().group(0));
				}
				Matcher mname = GlobalUtil.GetMidValue("<org>", "</org>",
						value);
				if (mname.find()) {
					po.setOrgname(mname.toMatchResult().group(0));
				}
				
				list.add(po);
				savelist(dbh,po);
			}
		}
		dbh.close();
		return list;
	}
	View.OnClickListener btnOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btngroupback:{
				Intent aintent = new Intent(AddressSelectGroupActivity.this,AddressDetailActivity.class);
				// Result code 1000 marks a plain return; a successful save uses 999.
				setResult(1000, aintent);
				AddressSelectGroupActivity.this.finish();
				break;
			}
			case R.id.btngroupsave:{
				try {
					listItemID.clear();
					String gnames = "";
					for (int i = 0; i < adapter.mChecked.size(); i++) {
						
						if (adapter.mChecked.get(i)==true) {
							AddressGroupPO po = (AddressGroupPO) mData.get(i);
							// A group id that is not an integer throws here, before any insert or
							// setResult. The catch below then skips finish(), so the screen stays
							// open.
							listItemID.add(Integer.parseInt(po.getId()));
						}
					}
					// With no contact in the intent, nothing is written and the activity finishes
					// without setting a result.
					if(userInfoPO != null){
						DBHelper dbh = new DBHelper(AddressSelectGroupActivity.this);
						ContentValues values = new ContentValues();
						values.put("oid", userInfoPO.getOid());
						values.put("oname", userInfoPO.getName());
						values.put("orgname", userInfoPO.getOrgname());
						values.put("departid", userInfoPO.getOrgid());
						values.put("mobile", userInfoPO.getTel());
						// The sort key comes from the name's first character only; an empty name
						// gets no sort key.
						if (userInfoPO.getName().length() > 0) {
							values.put("sortkey", PinyinConv.cn2py(userInfoPO.getName().substring(0, 1)));
						}
						dbh.insert("myaddress", null, values);
						if(listItemID.size()==0){
							gnames = "";
						}else{
							String userid = "";
							// Rows are ordered by id descending and only the first is taken, so
							// userid ends as the largest id, treated as the row inserted just
							// above.
							Cursor csr = dbh.query("myaddress", null, null, null, null, null, "id desc limit 0,1");
							if(csr != null){
								if(csr.getCount()>0){
									while(csr.moveToNext()){
										userid=csr.getString(csr.getColumnIndex("id"));
									}
								}
							}
							csr.close();
							for(int i=0;i<listItemID.size();i++){
								int gid = listItemID.get(i);
								// Ids equal to -1 are skipped and get neither a link row nor a
								// name.
								if(-1!=gid){
									ContentValues cv = new ContentValues();
									// Looks up the name for this id so the toast can list it.
									// Example: checked groups 2 "A" and 5 "B" build "A,B,", which
									// the trailing-comma trim below turns into "A,B".
									for(int j=0;j<mData.size();j++){
										AddressGroupPO po = (AddressGroupPO)mData.get(j);
										if((po != null)&&(po.getId().equals(gid+""))){
											gnames += (po.getGname()+",");
										}
									}
									cv.put("userid", userid);
									cv.put("groupid", gid);
									dbh.insert("usergrouplink", null, cv);
									
								}
							}
						}
						// An empty gnames means no group was checked, so the message reports only
						// that the contact was added to the address book.
						if("".equals(gnames)){
							Toast.makeText(AddressSelectGroupActivity.this, "加入到   我的通讯录   成功!", Toast.LENGTH_SHORT).show();
						}else{
							gnames = gnames.substring(0, gnames.length()-1);
							Toast.makeText(AddressSelectGroupActivity.this, "加入到分组："+gnames+" 成功!", Toast.LENGTH_SHORT).show();
						}
						Intent aIntent = new Intent(AddressSelectGroupActivity.this,AddressDetailActivity.class);
						aIntent.putExtra("gname", gnames);
						aIntent.putExtra("positions", positions);
						// The caller gets the joined group names and the position it passed in,
						// under result code 999.
						setResult(999, aIntent);
						dbh.close();
					}
					AddressSelectGroupActivity.this.finish();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				break;
			}
			default:
				break;
			}
		}
	};
	/**
	 * Inserts one parsed record into "myaddress", then reads the highest id back as that row's id
	 * and links it to every id in listItemID. That list is only filled by a save, so before any
	 * save no links are written. Unlike the save path, -1 ids are not skipped. Any failure is
	 * printed and swallowed.
	 */
	private synchronized void savelist(DBHelper dbh,UserInfoPO po){
		try {
			ContentValues values = new ContentValues();
			values.put("oid", po.getId());
			values.put("oname", po.getName());
			values.put("mobile", po.getTel());
			values.put("departid", po.getOrgid());
			values.put("orgname", po.getOrgname());
			dbh.insert("myaddress", null, values);
			Cursor cur = dbh.query("myaddress",new String[]{"id"},null,null,null,null,"id desc limit 0,1");
			String id = "";
			while (cur.moveToNext()) {
				id = cur.getString(cur.getColumnIndex("id"));
			}
			cur.close();
			for(int i=0;i<listItemID.size();i++){
				int gid = (Integer) listItemID.get(i);
				ContentValues cv = new ContentValues();
				cv.put("groupid", String.valueOf(gid));
				cv.put("userid", id);
				dbh.insert("usergrouplink", null, cv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	MyAdapter adapter;
	/**
	 * getItem and getItemId return placeholders, so callers index mData and mChecked directly by
	 * position.
	 */
	public class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		/**
		 * One flag per group, set from checkbox clicks and read back at save time by the same
		 * index as mData.
		 */
		List<Boolean> mChecked;
		HashMap<Integer,View> map = new HashMap<Integer,View>();
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			mChecked = new ArrayList<Boolean>();//对应的list中各个现实项的选择状况
			for(int i=0;i<mData.size();i++){
				mChecked.add(false);
			}

		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			String _name,_id;
			AddressGroupPO si = mData.get(position);
			_name = si.getGname();
			_id = si.getId();
			if(convertView != null){
				holder = (ViewHolder) convertView.getTag();
			}else {
				holder = null;
			}
			// A recycled row is reused only if it already shows this group's name; otherwise a new
			// row is inflated. The click listener is therefore bound to the position the row was
			// built for.
			if ((holder == null)||(!holder.name.getText().toString().equals(_name))) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.addressgroupselect_item, null);
				holder.selected = (android.widget.CheckBox) convertView.findViewById(R.id.cbaddressgroup);
				holder.name = (TextView) convertView.findViewById(R.id.tvgroupselectname);
				convertView.setTag(holder);
				// 记载下点击的条目,方便在点击事件中使用
				final int p = position;
				// Stores each newly inflated row under its position, replacing any earlier row for
				// that position.
				map.put(position, convertView); // 把每个条目缓存
				holder.selected.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						// Only user clicks reach this listener, so the setChecked call below
						// restores the stored state without writing back into mChecked.
						mChecked.set(p, cb.isChecked());
					}
				});
			}
			holder.name.setText(_name);
			// Reapplying the stored flag keeps a checkbox correct after its row scrolls away and
			// back.
			holder.selected.setChecked(mChecked.get(position));
			return convertView;
		}
	}
	static class ViewHolder{
		TextView name;
		CheckBox selected;
	}

	/**
	 * Message code 999 shows the shared not-connected dialog for this activity; other codes go
	 * only to the base handler.
	 */
	Handler notConnectHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 999:
				BaseActivity.notConnectDialog(AddressSelectGroupActivity.this,
						false, false);
				break;
			}
			super.handleMessage(msg);
		}
	};


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}
	private SocketClient sc = null;
	String userid;
	String tel;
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
	
	@Override
	public void socketReceiveData(String uuid, String tname, int count,
			String contents) {
		// The parsed list is discarded; the records matter only for the rows XMLToObject writes
		// through savelist. Any exception, including one from closing the client, is printed and
		// swallowed.
		try {
			@SuppressWarnings("unused")
			List<UserInfoPO> list = XMLToObject(contents);
			sc.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
