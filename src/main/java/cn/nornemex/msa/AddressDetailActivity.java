/*
 * Shows one contact passed in through the launching intent and lets the user call it, text it, or
 * add it to or remove it from the local "myaddress" table. Database lookups and label changes go
 * through a main-thread Handler keyed by message code: 1 and 4 load the contact's group names, 2
 * shows given group text after adding, and 3 clears it after removing. The contact's flag holds
 * the state, where true means not yet saved, so the button offers adding. On exit the flag picks
 * result code 1000 or 999, and the list position is sent back to the caller.
 */
package cn.nornemex.msa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.nornemex.msa.db.DBHelper;
import cn.nornemex.msa.db.UserInfoPO;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.PinyinConv;
import cn.nornemex.msa.util.SocketClient;

public class AddressDetailActivity extends Activity {
	String id;
	UserInfoPO po = null;
	private RelativeLayout layout_bottommenu;
	private LinearLayout layoutBack;
	private LinearLayout layoutHome;
	private ImageView imgBack;
	private ImageView imgHome;
	private TextView tvTitle;
	private TextView tvContractsName;
	private TextView tvContractsPhone;
	private TextView tvContractstel;
	private TextView tvContractsFax;
	private TextView tvContractsEmail;
	private TextView tvContractsVnumber;
	private TextView tvContractsOrg;
	private Button btnsendmail;
	private Button btncall;
	private Button btndelcol;
	private LinearLayout llContractsGroup;
	private TextView tvContractsGroup;
	private ImageView btnAddressSearch;
	/**
	 * Row index in the calling list, echoed back on exit; it is -1 when the caller sent no
	 * "positions" extra.
	 */
	private int positions;
	/**
	 * The value "more" switches both the group lookup and the group-link delete to go through
	 * myaddress.oid instead of matching usergrouplink.userid directly.
	 */
	String type = "";
	String orgname;
ProgressDialog m_pd;
SocketClient sc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		BaseActivity.actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addressdetail);
		id = this.getIntent().getStringExtra("id");
		po = (UserInfoPO) this.getIntent().getSerializableExtra("po");
		type = this.getIntent().getStringExtra("type");
		positions=this.getIntent().getIntExtra("positions",-1);
		initControls();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 初始化控件
	 */
	private void initControls() {
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(homeOnClickListener);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("联系人详情");
		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		layoutBack.setOnClickListener(backOnClickListener);

		tvContractsName = (TextView) findViewById(R.id.tvContractsName);
		tvContractsPhone = (TextView) findViewById(R.id.tvContractsPhone);
		tvContractstel = (TextView) findViewById(R.id.tvContractstel);
		tvContractsFax = (TextView) findViewById(R.id.tvContractsFax);
		tvContractsEmail = (TextView) findViewById(R.id.tvContractsEmail);
		tvContractsVnumber = (TextView) findViewById(R.id.tvContractsVnumber);
		tvContractsOrg = (TextView) findViewById(R.id.tvContractsOrg);
		btnsendmail = (Button) findViewById(R.id.btnsendmail);
		btncall = (Button) findViewById(R.id.btncall);

		btndelcol = (Button) findViewById(R.id.btndelcol);
		llContractsGroup = (LinearLayout) findViewById(R.id.llContractsGroup);
		tvContractsGroup = (TextView) findViewById(R.id.tvContractsGroup);

		// A true flag means the contact is not saved, so the button offers adding and no group
		// lookup runs. Otherwise its groups are loaded, by direct user id (message 1) or through
		// myaddress for "more" entries (message 4).
		if (po.isFlag()) {
			btndelcol.setText("加入收藏");
		} else {
		
			if(!"more".equals(type)){
				handler.sendEmptyMessage(1);
			}else{
				handler.sendEmptyMessage(4);
			}
			
		}
		btncall.setOnClickListener(btnOnClick);
		btnsendmail.setOnClickListener(btnOnClick);
		btndelcol.setOnClickListener(btnOnClick);
		if (po != null) {
			tvContractsName.setText(po.getName());
			tvContractsPhone.setText(po.getTel());
			// Landline, fax and email are blanked because the contact record supplies only name,
			// mobile, org id and org name.
			tvContractstel.setText("");
			tvContractsFax.setText("");
			tvContractsEmail.setText("");
			tvContractsVnumber.setText(po.getOrgid());
			tvContractsOrg.setText(po.getOrgname());
		}
	}

	public View.OnClickListener homeOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent iintent = new Intent(getApplicationContext(),
					newHomePageAcitivity.class);
			startActivity(iintent);
			AddressDetailActivity.this.finish();			
		}
	};

	/**
	 * Same exit path as the hardware back key: result 1000 when the contact is unsaved, 999 when
	 * saved, each carrying the list position so the caller can refresh that row.
	 */
	public View.OnClickListener backOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent aintent = new Intent(AddressDetailActivity.this,
					AddressListActivity.class);
				if(po.isFlag()){
					aintent.putExtra("positions", positions);
					AddressDetailActivity.this.setResult(1000,
							aintent);
				}else{	
					aintent.putExtra("positions", positions);
						AddressDetailActivity.this.setResult(999,
								aintent);
					}
			finish();
		}
	};
	
	
	/**
	 * Runs on the main thread, so every label update and the group queries happen there; each
	 * query case opens its own DBHelper and closes it with the cursor.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			DBHelper dbh = new DBHelper(AddressDetailActivity.this);
			String sql = "";
			Cursor cs = null;
			switch (msg.what) {
			case 1:
				sql = " select groupname from usergroup where id in(select groupid from usergrouplink where userid ="
						+ DatabaseUtils.sqlEscapeString(String.valueOf(po.getId())) + ")";
				cs = dbh.rawQuery(sql);
				String gn = "";
				// Names are joined with a trailing comma that is then trimmed, so rows "A" and "B"
				// give "A,B", and no rows leave an empty label.
				while (cs.moveToNext()) {
					gn += cs.getString(cs.getColumnIndex("groupname")) + ",";
				}
				if (!gn.equals("")) {
					gn = gn.substring(0, gn.length() - 1);
				}
				tvContractsGroup.setText(gn);
				cs.close();
				dbh.close();
				break;
			case 2:
				// The message text is shown as the group list, and the button label is recomputed
				// from the flag as it stands when the message is handled.
				String str = (String) msg.obj;
				tvContractsGroup.setText(str);
				if (po.isFlag()) {
					btndelcol.setText("加入收藏");
				} else {
					btndelcol.setText("取消收藏");
				}
				break;

			case 3:
				if (po.isFlag()) {
					btndelcol.setText("加入收藏");
				} else {
					btndelcol.setText("取消收藏");
				}
				tvContractsGroup.setText("");
				break;
			case 4:
				// The contact id is matched against myaddress.oid to find the saved row ids, and
				// those ids are then looked up in usergrouplink.
				sql = " select groupname from usergroup where id in(select groupid from usergrouplink where userid in (select id from myaddress where oid ="
						+ DatabaseUtils.sqlEscapeString(String.valueOf(po.getId())) + "))";
				 cs = dbh.rawQuery(sql);
				String gname = "";
				while (cs.moveToNext()) {
					gname += cs.getString(cs.getColumnIndex("groupname")) + ",";
				}
				if (!gname.equals("")) {
					gname = gname.substring(0, gname.length() - 1);
				}
				tvContractsGroup.setText(gname);
				cs.close();
				dbh.close();
				break;

			}
		}
	};

	View.OnClickListener btnOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnsendmail:
				try {
					new Thread(new Runnable() {
						public void run() {
							// Opens the messaging app addressed to the contact's mobile number
							// through an smsto: URI.
							Uri smsToUri = Uri.parse("smsto:" + po.getTel());
							Intent itent = new Intent(
									Intent.ACTION_SENDTO, smsToUri);
							startActivity(itent);
						}
					}).start();

				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			case R.id.btncall:
				try {
					Intent intent = new Intent();
					// ACTION_CALL dials immediately rather than opening the dialer; a refused call
					// lands in the catch and is reported to the user.
					intent.setAction(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:" + po.getTel()));// 指定要呼出的电话号码
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(AddressDetailActivity.this, "操作失败!", Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}
				break;
			case R.id.btndelcol:
				
				try {
					DBHelper dbh = new DBHelper(AddressDetailActivity.this);
					if (po.isFlag()) {

						// When at least one group exists, the user picks groups in
						// AddressSelectGroupActivity and onActivityResult finishes the update.
						// With no groups, the contact is inserted directly here.
						Cursor csr = dbh.query("usergroup");
						if (csr != null && csr.getCount() > 0) {
							Intent mIntent = new Intent(
									AddressDetailActivity.this,
									AddressSelectGroupActivity.class);
							mIntent.putExtra("userInfoPO", po);
							startActivityForResult(mIntent, 999);
						} else {
							try {
								ContentValues values = new ContentValues();
								values.put("oid", po.getOid());
								values.put("oname", po.getName());
								values.put("orgname", po.getOrgname());
								values.put("departid", po.getOrgid());
								values.put("mobile", po.getTel());
								// The sort key is the pinyin of the first character only. An empty
								// name throws here, the inner catch reports it, and nothing is
								// inserted or changed.
								values.put("sortkey", PinyinConv.cn2py(po
										.getName().substring(0, 1)));
								dbh.insert("myaddress", null, values);
								Toast.makeText(AddressDetailActivity.this,
										"加入到  我的通讯录  成功!", Toast.LENGTH_SHORT)
										.show();
								// Message 2 with empty text shows no groups. The flag is cleared
								// right after, so the queued label update and later taps both see
								// the contact as saved.
								Message msg = handler.obtainMessage();
								msg.what = 2;
								msg.obj = "";
								handler.sendMessage(msg);
								po.setFlag(false);
							} catch (Exception e) {
								Toast.makeText(AddressDetailActivity.this, "操作失败!",
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();

							}
						}
						csr.close();
					} else {

						// Removal clears both the address row (by oid) and its group links (by
						// id, or through myaddress for the "more" entry), so no group keeps
						// pointing at the removed contact.
						if ("more".equals(type)) {
							dbh.delete("usergrouplink",
									"userid in (select id from myaddress where oid=?)",
									new String[] { po.getId() });
						} else {
							dbh.delete("usergrouplink", "userid=?",
									new String[] { po.getId() });
						}
						dbh.delete("myaddress", "oid=?",
								new String[] { po.getOid() });
						Toast.makeText(AddressDetailActivity.this,
								"移出   我的通讯录   成功!", Toast.LENGTH_SHORT).show();
						// The flag is set back to unsaved before message 3 is sent, so the handler
						// relabels the button to offer adding again.
						po.setFlag(true);
						handler.sendEmptyMessage(3);
					}
					dbh.close();

					
				} catch (Exception e) {
					Toast.makeText(AddressDetailActivity.this, "操作失败!", Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
					
				}
				break;

			}
		}

	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * Mirrors the back-button listener, so the caller gets the same result code and position
	 * whichever way the user leaves.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent aintent = new Intent(AddressDetailActivity.this,
					AddressListActivity.class);
				if(po.isFlag()){
					aintent.putExtra("positions", positions);
					this.setResult(1000,
							aintent);
				}else{	
					aintent.putExtra("positions", positions);
					this.setResult(999,
							aintent);
					
				}
			
			finish();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String gname = "";
		Message msg = null;
		switch (resultCode) {
		case 999:

			gname = data.getExtras().getString("gname");
			msg = handler.obtainMessage();
			msg.what = 2;
			msg.obj = gname;
			po.setFlag(false);
			handler.sendMessage(msg);
			break;
		case 1000:
			po.setFlag(true);
			break;
		}
	}

}
