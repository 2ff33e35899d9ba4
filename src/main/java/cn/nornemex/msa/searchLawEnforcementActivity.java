/*
 * Builds a SQL selection from the three search extras, passes it with bound arguments to
 * LawEnforcementActivity.recordAdapter, and shows the matching rows and their count in the crew
 * list layout.
 */
package cn.nornemex.msa;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.nornemex.msa.util.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 执法取证 search result: the local zfqz records whose ship name and zxh contain SearchlawenActivity's
 * etcn and etzxhx and whose date is etdt (yyyy-MM-dd); an empty extra does not filter.
 */
public class searchLawEnforcementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activityTag = "D";
		BaseActivity.actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crewlistview);
		findViewById(R.id.layout_bottommenu).setVisibility(View.GONE);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getActivityTitle(this.getClass().getName()));
		findViewById(R.id.layoutHome).setOnClickListener(homeOnClickListener);
		findViewById(R.id.layoutBack).setOnClickListener(backOnClickListener);

		String etcn = getIntent().getStringExtra("etcn");
		String etdt = getIntent().getStringExtra("etdt");
		String etzxhx = getIntent().getStringExtra("etzxhx");
		// The always-true 1=1 lets each filter be appended with "and"; with no filters the query
		// returns every record.
		String selection = "1=1";
		List<String> args = new ArrayList<String>();
		if (etcn != null && etcn.length() > 0) {
			selection += " and cn like ?";
			// The value is passed as a bound argument rather than written into the SQL text, and
			// the surrounding % makes it match anywhere in the name.
			args.add("%" + etcn + "%");
		}
		if (etdt != null && etdt.length() > 0) {
			selection += " and createdt like ?";
			// A prefix match, so a day given as yyyy-MM-dd matches every createdt that begins with
			// it, whatever time follows.
			args.add(etdt + "%");
		}
		if (etzxhx != null && etzxhx.length() > 0) {
			selection += " and zxh like ?";
			args.add("%" + etzxhx + "%");
		}
		// The count line reads the adapter's row count, so it always agrees with the list shown.
		SimpleAdapter adapter = LawEnforcementActivity.recordAdapter(this, selection, args.toArray(new String[0]));
		((ListView) findViewById(R.id.crew_listview)).setAdapter(adapter);
		((TextView) findViewById(R.id.crewnumber)).setText("共有" + adapter.getCount() + "条执法取证记录");
	}
}
