/*
 * Shows a list of users for one workflow step, lets the user tick some of them, and returns the
 * chosen ids to the calling screen. onCreate copies the workflow keys from the intent and starts a
 * thread that fetches the list with NewsUtil.getOAUserList. The thread posts the list to myHandler
 * as message 100, which stores it in mData and attaches a new MyAdapter. The adapter keeps one
 * tick flag per row in mChecked, at the same index as the row in mData. Save reads those flags and
 * finishes with result 999, and every back path finishes with result 1000.
 */
package cn.nornemex.msa;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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

import cn.nornemex.msa.db.DBHelper;
import cn.nornemex.msa.db.UserInfoPO;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.NewsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OAUserSelectActivity extends BaseActivity {

	private LinearLayout layoutHome;
	private ImageView imgHome;
	private LinearLayout layoutBack;
	private ImageView imgBack;
	private TextView tvTitle;
	private Button btnoaback;
	private Button btnoasave;
	private Button btnoareset;

	private ListView lvadgroupselect;
	private RelativeLayout layout_bottommenu;
	/**
	 * Rows from the server, each read by key: "title" for the label and "num" for the id returned
	 * on save; it is an empty list until message 100 replaces it.
	 */
	private List<HashMap<String, Object>> mData;
	/**
	 * Null until message 100 builds it, so the save branch returns early if pressed before the
	 * list arrives.
	 */
	MyAdapter adapter;
	String userid;
	String tel;
	/**
	 * Ids of the ticked rows, rebuilt from scratch on every save press.
	 */
	List<String> listItemID=new ArrayList<String>();

	// 更新列表的方法
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// msg.obj is the user list fetched by the thread started in onCreate. The adapter is
				// rebuilt afterwards because its constructor sizes mChecked from mData.size().
				mData = (List<HashMap<String, Object>>) msg.obj;
				adapter = new MyAdapter(OAUserSelectActivity.this);
				lvadgroupselect.setAdapter(adapter);
				break;
			// Sent by reset after every flag in mChecked is cleared, so the visible check boxes
			// redraw.
			case 101:
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
	// 设置按钮单击事件
	View.OnClickListener btnOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			Intent it=null;
			switch (v.getId()) {
			case R.id.btnoasave:
				if (adapter == null)
					break;
				// Cleared first so a second press does not add the same ids twice.
				listItemID.clear();
				// mChecked and mData share indexes, so a tick at position i maps to the "num" of
				// row i.
				for (int i = 0; i < adapter.mChecked.size(); i++) {
					if (adapter.mChecked.get(i)) {
						String id = (String) mData.get(i).get("num");
						listItemID.add(id);
					}
				}
				// The ids go back as List.toString() under result code 999; for example, ticked
				// ids 12 and 40 give the string "[12, 40]".
				if (listItemID.size() > 0) {
					it=new Intent(OAUserSelectActivity.this,OAOfficeActivity.class);
					it.putExtra("userid", listItemID.toString());
					setResult(999, it);
					finish();
				} else {
					// With nothing ticked, an empty list still returns 999 with an empty userid,
					// while a non-empty list stays open and shows a toast.
					if (adapter.mChecked.size() == 0) {
						it=new Intent(OAUserSelectActivity.this,OAOfficeActivity.class);
						it.putExtra("userid", "");
						setResult(999, it);
						finish();
					} else
						Toast.makeText(getApplicationContext(), "没有选择人员",
								Toast.LENGTH_SHORT).show();
				}
				
				break;
			case R.id.btnoaback:
				backMethod();
				break;
			case R.id.btnoareset:
				// Clears every tick; before the fetch arrives mData is an empty list of size 0, so
				// the adapter is not touched.
				if(mData.size()>0)
				{
					adapter.setMCheck(false);
					myHandler.sendEmptyMessage(101);
				}
				break;
			}
		}
	};
	//保存至离线通讯录
	private synchronized void savelist(DBHelper dbh,UserInfoPO po)
	{
		try
		{
			Cursor cur=null;
			String sql= "insert into myaddress(oid,oname,mobile,departid,orgname) values('"
					+po.getId()+"','"+po.getName()+"','"+po.getTel()+"','"+po.getOrgid()+"','"+po.getOrgname()+"')";
			dbh.execSQL(sql);
			cur = dbh.query("myaddress",new String[]{"id"}, null, null, null, null, "id desc limit 0,1");
			String id="";
			while(cur.moveToNext())
			{
				id=cur.getString(cur.getColumnIndex("id"));
			}
			
			for(int i=0;i<listItemID.size();i++)
			{
				String gid=listItemID.get(i);
				sql="insert into usergrouplink(groupid,userid) values('"+gid+"','"+id+"')";
				dbh.execSQL(sql);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		actList.add(this);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.oauserselect);
		// Tag "D" is contained in "D,L", so the bottom menu is always hidden on this screen.
		this.activityTag = "D";
		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		if (layout_bottommenu != null) {
			if ("D,L".contains(this.activityTag))
				layout_bottommenu.setVisibility(View.GONE);
		}
		// Workflow keys from the caller; several of them are passed to NewsUtil.getOAUserList by
		// the fetch thread.
		PROC_INS_ID = getIntent().getStringExtra("PROC_INS_ID");
		ACT_INS_ID = getIntent().getStringExtra("ACT_INS_ID");
		PROC_DEF_ID = getIntent().getStringExtra("PROC_DEF_ID");
		ACT_DEF_ID = getIntent().getStringExtra("ACT_DEF_ID");
		ASSIGN_ID = getIntent().getStringExtra("ASSIGN_ID");
		ASSIGN_DATE = getIntent().getStringExtra("ASSIGN_DATE");
		OPER_NO = getIntent().getStringExtra("OPER_NO");
		PROC_DEF_NAME = getIntent().getStringExtra("PROC_DEF_NAME");
		EMP_MOBILE = getIntent().getStringExtra("EMP_MOBILE");
		EMP_REAL_NAME = getIntent().getStringExtra("EMP_REAL_NAME");
		nextActId=getIntent().getStringExtra("nextActId");
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getActivityTitle(this.getClass().getName()));
		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		layoutBack.setOnClickListener(backOnClickListener);
		lvadgroupselect = (ListView) findViewById(R.id.lvadgroupselect);
		btnoasave = (Button) findViewById(R.id.btnoasave);
		btnoaback = (Button) findViewById(R.id.btnoaback);
		btnoareset=(Button)findViewById(R.id.btnoareset);
		btnoaback.setOnClickListener(btnOnClick);
		btnoasave.setOnClickListener(btnOnClick);
		btnoareset.setOnClickListener(btnOnClick);

		mData = new ArrayList<HashMap<String, Object>>();
		userid=getIntent().getStringExtra("userid");
		tel=getIntent().getStringExtra("tel");

		// The list is fetched off the main thread and handed to message 100.
		new Thread(new Runnable() {
			public void run() {
				Message msg= myHandler.obtainMessage();
				msg.what = 100;
				msg.obj = NewsUtil.getOAUserList(EMP_MOBILE,nextActId,PROC_INS_ID,ACT_INS_ID,PROC_DEF_ID,ACT_DEF_ID,ASSIGN_ID);
				myHandler.sendMessage(msg);
			}
		}).start();
	}

	public View.OnClickListener backOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			backMethod();
		}

	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // The back key leaves with result 1000 like the back buttons; false is returned for
	        // every key, the back key included.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	backMethod();
	        }
	        return false;
	}

	/**
	 * Result 1000 carries no extras, unlike the 999 that save returns.
	 */
	private void backMethod() {
		Intent it=new Intent(OAUserSelectActivity.this,OAOfficeActivity.class);
		setResult(1000, it);
		finish();
	}

	/**
	 * Draws the mData rows as labelled check boxes; a row's tick lives in mChecked, not in the
	 * view, so it survives view recycling.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		List<Boolean> mChecked;
		HashMap<Integer, View> map = new HashMap<Integer, View>();

		/**
		 * Every row starts unticked, and mChecked has exactly mData.size() entries; nothing else
		 * in this class adds or removes entries.
		 */
		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			mChecked = new ArrayList<Boolean>();
			for (int i = 0; i < mData.size(); i++) {
				mChecked.add(false);
			}
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		/**
		 * Sets every flag to the same value; the caller must then redraw the list, as reset does
		 * with message 101.
		 */
		public void setMCheck(boolean flag) {
			for (int i = 0; i < mData.size(); i++) {
				mChecked.set(i, flag);
			}
		}

		@Override
		public Object getItem(int arg0) {
			// Rows are read from mData by position, so the adapter exposes no item object or id.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int p, View convertView, ViewGroup parent) {
			String name = (String) mData.get(p).get("title");
			final String num = (String) mData.get(p).get("num");
			ViewHolder holder = null;

			// A recycled row keeps its ViewHolder in the tag, so only new rows are inflated.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.addressgroupselect_item, null);
				holder.selected = (CheckBox) convertView.findViewById(R.id.cbaddressgroup);
				holder.name = (TextView) convertView.findViewById(R.id.tvgroupselectname);

				convertView.setTag(holder);
				map.put(p, convertView);
			}
			// Bound on every call, so a recycled row ticks the entry of the row it now shows.
			holder.selected.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;// 发生改变控件
					mChecked.set(p, cb.isChecked());
				}
			});

			holder.name.setText(name);
			// The box is set from mChecked rather than left as the recycled row showed it.
			holder.selected.setChecked(mChecked.get(p));
			return convertView;
		}
	}

	static class ViewHolder {
		TextView name;
		CheckBox selected;
	}

	@Override
	public void socketReceiveData(int stauts, int groupid, String cameraid) {
		super.socketReceiveData(stauts, groupid, cameraid);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	/**
	 * Copied from the launching intent in onCreate.
	 */
	String PROC_INS_ID; 
	String ACT_INS_ID;  
	String PROC_DEF_ID; 
	String ACT_DEF_ID;  
	String ASSIGN_ID;  
	String ASSIGN_DATE; 
	String OPER_NO;    
	String PROC_DEF_NAME;
	String EMP_MOBILE;
	String EMP_REAL_NAME;
	String nextActId;
	private String  act_def_id;
}
