/*
 * Shows a search form that works in one of two modes, company or contact, and starts the matching
 * list screen with the entered values. The company and contact buttons set `flag`, clear both text
 * fields, relabel them and show either the company-type row or the duty row. The search button
 * reads the fields and spinners into an Intent for `CompanyListActivity` or
 * `ContactsListActivity`, sending an empty string in place of "全部". Touching a bottom-menu icon
 * highlights it, restores the previously highlighted icon and opens `mainPageActivity`. Both ways
 * of leaving the screen call `toActivity` with `activityTag` after `startActivity`.
 */
package cn.nornemex.msa;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.nornemex.msa.db.DBHelper;
import cn.nornemex.msa.util.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CompanySearchActivity extends BaseActivity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown for this screen.
		return false;
	}

	/** 企业类型：个体船东、航运企业、事业单位、船代、培训机构 */
	private final String[] company_type = { "全部", "个体船东", "航运企业", "事业单位",
			"船代", "培训机构" };

	/** 船长、三等船长、驾驶员 */
	private final String[] link_duty = { "全部", "船长", "三等船长", "驾驶员" };

	/**
	 * 视图
	 */
	private ImageView layout_zfqz, layout_info_search, layout_maritime_business,
			layout_oa;
	private ImageView imgBack;
	private ImageView imgHome;
	private LinearLayout layoutBack;
	private LinearLayout layoutHome;
	private TextView tvTitle;

	private Button btncompany;
	private Button btncontact;

	private TextView tv_companyname;
	private TextView tv_companyorg;
	private EditText et_companyname;
	private EditText et_companyorg;

	private Button btnSearchCompany;
	private Button btnSearchBack;

	private Spinner sp_companytype;
	private Spinner sp_linkduty;

	private RelativeLayout layout_bottommenu;

	private ArrayAdapter ctypeAdapter;
	private ArrayAdapter ldutyAdapter;

	private LinearLayout comanyTypeLinear;
	private LinearLayout comanylinkLinear;
	private LinearLayout companymainLinearLayout;

	/**
	 * Remember the last touched bottom-menu icon and its normal drawable so the next touch can
	 * restore it; they stay null and 0 until the first touch.
	 */
	protected View historyBottomMenuView = null;
	protected int historyBottomMenuId = 0;

	/**
	 * 企业(T) 联系人(F)
	 */
	private boolean flag = true;

	/**
	 * 选中机构ID
	 */
	private int select_orgid;

	private List<String> deptList;
	private ArrayAdapter deptAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The tag is set before `super.onCreate`, is checked a few lines below and is later passed
		// to `toActivity`.
		activityTag = "L";
		// Registers this screen in the shared `BaseActivity.actList`.
		BaseActivity.actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.companysearch);

		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		// `String.contains` is a substring test, so tag "L" matches "D,L" and the bottom menu is
		// hidden; "D", "," or "D,L" itself would match too.
		if (layout_bottommenu != null && "D,L".contains(activityTag)) {
			layout_bottommenu.setVisibility(View.GONE);
		}

		btncompany = (Button) findViewById(R.id.btncompany);
		btncontact = (Button) findViewById(R.id.btncontact);

		btncontact.setOnClickListener(btnClickListener);
		btncompany.setOnClickListener(btnClickListener);

		tv_companyname = (TextView) findViewById(R.id.tv_companyname);
		tv_companyorg = (TextView) findViewById(R.id.tv_companyorg);

		et_companyname = (EditText) findViewById(R.id.et_companyname);
		et_companyorg = (EditText) findViewById(R.id.et_companyorg);

		sp_companytype = (Spinner) findViewById(R.id.et_companytype);
		sp_linkduty = (Spinner) findViewById(R.id.sp_linkduty);

		comanyTypeLinear = (LinearLayout) findViewById(R.id.comanyTypeLinear);
		comanylinkLinear = (LinearLayout) findViewById(R.id.comanylinkLinear);

		// Each spinner is bound to its fixed array, so position 0, "全部", is the initial selection.
		ctypeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, company_type);
		ctypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_companytype.setAdapter(ctypeAdapter);
		sp_companytype
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		ldutyAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, link_duty);
		ldutyAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_linkduty.setAdapter(ldutyAdapter);
		sp_linkduty
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		// ---------------------------bottom menu------------------------
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		// The title is looked up by this class's fully qualified name.
		tvTitle.setText(getActivityTitle(CompanySearchActivity.this.getClass()
				.getName()));
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(homeOnClickListener);

		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		layoutBack.setOnClickListener(backOnClickListener);

		layout_zfqz = (ImageView) findViewById(R.id.layout_zfqz);
		layout_info_search = (ImageView) findViewById(R.id.layout_info_search);
		layout_maritime_business = (ImageView) findViewById(R.id.layout_maritime_business);
		layout_oa = (ImageView) findViewById(R.id.layout_oa);

		// Touch listeners are used here instead of click listeners; `bottomMenuClick` itself acts
		// only on `ACTION_UP`.
		layout_info_search.setOnTouchListener(bottomMenuClick);
		layout_maritime_business.setOnTouchListener(bottomMenuClick);
		layout_oa.setOnTouchListener(bottomMenuClick);
		layout_zfqz.setOnTouchListener(bottomMenuClick);

		btnSearchCompany = (Button) findViewById(R.id.btnSearchCompany);
		btnSearchBack = (Button) findViewById(R.id.btnSearchBack);

		btnSearchCompany.setOnClickListener(btnClickListener);
		btnSearchBack.setOnClickListener(btnClickListener);
		
		companymainLinearLayout = (LinearLayout)findViewById(R.id.companymainLinearLayout);
	}

	/**
	 * Builds a department list that starts with "全部" and then holds the `name` column of every
	 * `department` row, in descending `deptno` order, and wraps it in a spinner adapter.
	 */
	private void initSpanDate() {
		DBHelper dbh = new DBHelper(CompanySearchActivity.this);
		deptList = new ArrayList<String>();
		deptList.add("全部");

		// No column, selection or grouping filters are passed, so every row and column is read;
		// only the order clause is set.
		Cursor cs = dbh.query("department", null, null, null, null, null, "deptno desc");
		while (cs.moveToNext()) {
			deptList.add(cs.getString(cs.getColumnIndex("name")));
		}
		// The cursor is closed before the helper so the database stays open while rows are read.
		cs.close();
		dbh.close();

		deptAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, deptList);
		deptAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	/**
	 * Button 按钮单击事件
	 */
	View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// One listener serves four buttons, so the view id selects the branch.
			switch (v.getId()) {
			// Company mode clears both fields so text typed in the other mode is not searched with
			// the wrong meaning, relabels them, shows the type row and swaps backgrounds and text
			// colours to mark this tab as selected.
			case R.id.btncompany: {
				flag = true;

				et_companyname.setText("");
				et_companyorg.setText("");

				tv_companyname.setText("名称");
				tv_companyorg.setText("所属机构");

				comanylinkLinear.setVisibility(View.GONE);
				comanyTypeLinear.setVisibility(View.VISIBLE);

				btncontact.setBackgroundResource(R.drawable.btn62_08);
				btncompany.setBackgroundResource(R.drawable.btn62c_07);

				btncontact.setTextColor(Color.parseColor("#ffffff"));
				btncompany.setTextColor(Color.parseColor("#000000"));
				break;
			}
			// Mirror of the company branch: contact mode relabels the fields as person name and
			// company and shows the duty row instead of the type row.
			case R.id.btncontact: {
				flag = false;

				et_companyname.setText("");
				et_companyorg.setText("");

				tv_companyname.setText("姓名");
				tv_companyorg.setText("所属公司");

				comanylinkLinear.setVisibility(View.VISIBLE);
				comanyTypeLinear.setVisibility(View.GONE);

				btncompany.setBackgroundResource(R.drawable.btn62_07);
				btncontact.setTextColor(Color.parseColor("#000000"));
				btncompany.setTextColor(Color.parseColor("#ffffff"));
				btncontact.setBackgroundResource(R.drawable.btn62c_08);
				break;
			}
			case R.id.btnSearchCompany: {

				// All four inputs are read whatever the mode, but only one spinner value is put
				// into the Intent below.
				String cname = et_companyname.getText().toString();
				String corg = et_companyorg.getText().toString();
				String ctype = sp_companytype.getSelectedItem().toString();
				String linkduty = sp_linkduty.getSelectedItem().toString();

				Intent it;

				// For example, with `flag` true and "航运企业" selected, the extras are ctype="航运企业"
				// plus cname and corg; with "全部" selected, ctype is "".
				if (flag) {
					it = new Intent(CompanySearchActivity.this,
							CompanyListActivity.class);
					if ("全部".equals(sp_companytype.getSelectedItem().toString())) {
						ctype = "";
					}
					it.putExtra("ctype", ctype);
				} else {
					it = new Intent(CompanySearchActivity.this,
							ContactsListActivity.class);
					if ("全部".equals(sp_linkduty.getSelectedItem().toString())) {
						linkduty = "";
					}
					it.putExtra("linkduty", linkduty);
				}
				
				// `cname` and `corg` use the same keys for both targets; in contact mode they hold
				// the person's name and company, as the labels show.
				it.putExtra("cname", cname);
				it.putExtra("corg", corg);

				startActivity(it);
				// `toActivity` runs only after the new screen has been started.
				toActivity(CompanySearchActivity.this, activityTag);
				break;
			}

			// Clears only the text fields; the mode flag and spinner selections are kept.
			case R.id.btnSearchBack: {
				et_companyname.setText("");
				et_companyorg.setText("");

				break;
			}

			default:
				break;
			}
		}
	};

	View.OnTouchListener bottomMenuClick = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only a finger lift acts; every event returns true, so the touch is consumed and the
			// view's own click handling does not run.
			if(event.getAction() == MotionEvent.ACTION_UP){
				// Puts back the normal image of the icon highlighted last time, using the drawable
				// saved with it.
				if (historyBottomMenuView != null) {
					((ImageView) historyBottomMenuView)
							.setImageResource(historyBottomMenuId);
				}

				// Every handled icon opens the same screen; only the `title` extra differs.
				Intent it = new Intent(CompanySearchActivity.this, mainPageActivity.class);

				switch (v.getId()) {
				case R.id.layout_zfqz:
					// The normal drawable is saved so the next touch can undo this highlight.
					historyBottomMenuId = R.drawable.zfqz;
					((ImageView) v).setImageResource(R.drawable.zfqz_select);
					// The title is passed as a string of digits, not as an int.
					it.putExtra("title", "2131230812");
					startActivity(it);
					break;
				case R.id.layout_info_search:
					historyBottomMenuId = R.drawable.info_search;
					((ImageView) v)
							.setImageResource(R.drawable.info_search_select);
					it.putExtra("title", "2131230813");
					startActivity(it);
					break;
				case R.id.layout_maritime_business:
					historyBottomMenuId = R.drawable.maritime_business;
					((ImageView) v)
							.setImageResource(R.drawable.maritime_business_select);
					it.putExtra("title", "2131230814");
					startActivity(it);
					break;
				case R.id.layout_oa:
					historyBottomMenuId = R.drawable.oa;
					((ImageView) v).setImageResource(R.drawable.oa_select);
					it.putExtra("title", "2131230815");
					startActivity(it);
					break;
				// An unknown id starts nothing, yet the view is still recorded and `toActivity`
				// still runs; `historyBottomMenuId` keeps its previous value.
				default:
					break;
				}
				// This view becomes the one restored on the next touch.
				historyBottomMenuView = v;
				toActivity(CompanySearchActivity.this, activityTag);
			}
			return true;
		}

	};
}
