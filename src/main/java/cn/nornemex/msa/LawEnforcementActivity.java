/*
 * Serves as the law-enforcement evidence menu. Two buttons start addlawenActivity with zftype 0 or
 * 1, a third opens SearchlawenActivity, and the list below shows every stored zfqz record. The
 * list is rebuilt in onResume, so a record saved on another screen appears on return.
 * recordAdapter is static and takes a selection, so searchLawEnforcementActivity reuses it to show
 * filtered rows in the same item layout.
 */
package cn.nornemex.msa;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.nornemex.msa.db.DBHelper;
import cn.nornemex.msa.util.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 执法取证: a new record of either type (zftype 0 船舶安检, 1 巡航登轮) opens addlawenActivity, 查询
 * opens SearchlawenActivity, and the list shows the stored zfqz records with their upload state.
 */
public class LawEnforcementActivity extends BaseActivity {
	private ListView lvzfqz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activityTag = "D";
		BaseActivity.actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawenforcement);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getActivityTitle(this.getClass().getName()));
		findViewById(R.id.layoutHome).setOnClickListener(homeOnClickListener);
		findViewById(R.id.layoutBack).setOnClickListener(backOnClickListener);

		findViewById(R.id.btnzfaj).setOnClickListener(btnClickListener);
		findViewById(R.id.btnzfdl).setOnClickListener(btnClickListener);
		findViewById(R.id.btnzfsearch).setOnClickListener(btnClickListener);
		lvzfqz = (ListView) findViewById(R.id.lvzfqz);
	}

	@Override
	protected void onResume() {
		super.onResume();
		lvzfqz.setAdapter(recordAdapter(this, null, null));
	}

	View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnzfaj:
				newRecord(0);
				break;
			case R.id.btnzfdl:
				newRecord(1);
				break;
			case R.id.btnzfsearch:
				startActivity(new Intent(getApplicationContext(), SearchlawenActivity.class));
				break;
			}
		}
	};

	/**
	 * Starts the entry form with the chosen type in a fresh Bundle under the zftype key.
	 */
	private void newRecord(int zftype) {
		Intent intent = new Intent(getApplicationContext(), addlawenActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("zftype", zftype);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * The zfqz records that match the selection, newest first, as lawenforcement_item rows: ship
	 * name, date and the attachments' upload state (fileupstate 1 uploaded, -1 none, else not yet).
	 */
	static SimpleAdapter recordAdapter(Context context, String selection, String[] selectionArgs) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		DBHelper db = new DBHelper(context);
		// Ordering by zid descending puts the highest id first; selection and selectionArgs go
		// straight to the query, so null for both returns all rows.
		Cursor c = db.query("zfqz", null, selection, selectionArgs, null, null, "zid desc");
		while (c.moveToNext()) {
			int state = c.getInt(c.getColumnIndex("fileupstate"));
			Map<String, String> row = new HashMap<String, String>();
			row.put("cn", c.getString(c.getColumnIndex("cn")));
			row.put("createdt", c.getString(c.getColumnIndex("createdt")));
			// Any fileupstate other than 1 or -1, for example 0, reads as not uploaded.
			row.put("state", state == 1 ? "已上传" : state == -1 ? "无附件" : "未上传");
			rows.add(row);
		}
		// The cursor and helper are closed before returning because the adapter holds only the
		// copied maps, not the cursor.
		c.close();
		db.close();
		return new SimpleAdapter(context, rows, R.layout.lawenforcement_item,
				new String[] { "cn", "createdt", "state" }, new int[] { R.id.zfqzcn, R.id.zfqzdt, R.id.zfqzstate });
	}
}
