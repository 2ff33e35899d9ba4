/*
 * Builds a search form for hazardous goods, where a field spinner chooses which column the typed
 * keyword is matched against and two more spinners give a category and a second filter. On search,
 * the click listener turns the chosen field, the quote-escaped keyword and the category into a SQL
 * condition fragment. It hands that fragment, with the raw spinner labels, to
 * DangerousListActivity through intent extras. The reset button returns the form to its first
 * entries, and touch listeners on the bottom menu icons swap icon images and open mainPageActivity
 * with a title extra.
 */
package cn.nornemex.msa;

import android.content.Intent;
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

import cn.nornemex.msa.util.BaseActivity;

/**
 * 危险品查询
 */
public class DangerousSearchActivity extends BaseActivity {

	private LinearLayout layoutHome;
	private TextView tvTitle;
	private ImageView imgHome;
	private LinearLayout layoutBack;
	private ImageView imgBack;
	private RelativeLayout layout_bottommenu;
	private ImageView layout_zfqz;
	private ImageView layout_info_search;
	private ImageView layout_maritime_business;
	private ImageView layout_oa;
	private Spinner sp_dkeyword;
	private EditText et_dkeyword;
	private Spinner sp_dgj;
	private Spinner sp_dgn;
	private Button btnSearchDanger;
	private Button btnSearchBack;
	private EditText et_crewname;
	private EditText et_crewcompany;
	private EditText et_crewfwbhm;
	private EditText et_crewidcard;

	private ArrayAdapter<String> searchAdapter;
	private ArrayAdapter<String> gnAdapter;
	private ArrayAdapter<String> gjAdapter;

	protected View historyBottomMenuView = null;
	protected int historyBottomMenuId = 0;

	/**
	 * These labels must match the literal strings compared in btnClickListener; if one changes
	 * without the other, that field produces an empty condition.
	 */
	private final String[] searchstrs = { "ICSC_NO", "中文名称", "英文名称",
			"国际危险编号", "水路危险编号" };

	/**
	 * The first entry "全部" means no category filter; any other entry adds a like clause on a.gn.
	 */
	private String[] gnstr = { "全部", "易燃气体", "不燃气体", "有毒气体", "毒害品", "易燃液体",
			"腐蚀品" };
	/**
	 * Only one entry exists, so sp_dgj always yields "全部".
	 */
	private String[] gjstr = { "全部" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before the bottom-menu check below; because "D,L" contains "L", the bottom menu is
		// hidden whenever the layout has one.
		activityTag = "L";
		actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dangeroussearch);
		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		if (layout_bottommenu != null && "D,L".contains(activityTag)) {
			layout_bottommenu.setVisibility(View.GONE);
		}
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		// The title is looked up through BaseActivity using this class's full name.
		tvTitle.setText(getActivityTitle(this.getClass().getName()));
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
		layout_info_search.setOnTouchListener(bottomMenuClick);
		layout_maritime_business.setOnTouchListener(bottomMenuClick);
		layout_oa.setOnTouchListener(bottomMenuClick);
		layout_zfqz.setOnTouchListener(bottomMenuClick);

		sp_dkeyword = (Spinner) findViewById(R.id.sp_dkeyword);
		et_dkeyword = (EditText) findViewById(R.id.et_dkeyword);
		sp_dgj = (Spinner) findViewById(R.id.sp_dgj);

		searchAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, searchstrs);
		searchAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_dkeyword.setAdapter(searchAdapter);
		// The selection listeners do nothing; the spinner values are read only when search is
		// clicked.
		sp_dkeyword
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		sp_dgn = (Spinner) findViewById(R.id.sp_dgn);

		gnAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, gnstr);
		gnAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_dgn.setAdapter(gnAdapter);
		sp_dgn.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		gjAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, gjstr);
		gjAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_dgj.setAdapter(gjAdapter);
		sp_dgj.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		btnSearchDanger = (Button) findViewById(R.id.btnSearchDanger);
		btnSearchDanger.setOnClickListener(btnClickListener);

		btnSearchBack = (Button) findViewById(R.id.btnSearchBack);
		btnSearchBack.setOnClickListener(btnClickListener);

	}

	View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnSearchBack: // 重置查询条件
				et_dkeyword.setText("");
				// Each spinner goes back to its first entry, so the keyword field becomes ICSC_NO
				// and both filters become "全部".
				sp_dkeyword.setSelection(0);
				sp_dgj.setSelection(0);
				sp_dgn.setSelection(0);
				break;
			case R.id.btnSearchDanger: // 危险品查询
				// Selecting a field only picks the column name; the text typed in et_dkeyword
				// supplies the value.
				String spdkeyword = sp_dkeyword.getSelectedItem().toString();
				String kw = et_dkeyword.getText().toString();
				// 转义单引号，防止关键字破坏 SQL 语句
				kw = kw.replace("'", "''");
				String gj = sp_dgj.getSelectedItem().toString();
				String gn = sp_dgn.getSelectedItem().toString();
				Intent it = new Intent(DangerousSearchActivity.this,
						DangerousListActivity.class);

				String sql = "";
				// For example, field 中文名称, keyword 苯 and category 毒害品 give " a.zwname like '%苯%'
				// and a.gn like '%毒害品%'". An empty keyword gives like '%%', which matches every
				// non-null value.
				if ("ICSC_NO".equals(spdkeyword)) {
					sql = " a.icsc like '%" + kw + "%'";
				} else if ("中文名称".equals(spdkeyword)) {
					sql = " a.zwname like '%" + kw + "%'";
				} else if ("英文名称".equals(spdkeyword)) {
					sql = " a.ywname like '%" + kw + "%'";
				} else if ("国际危险编号".equals(spdkeyword)) {
					sql = " a.gjbh like '%" + kw + "%'";
				} else if ("水路危险编号".equals(spdkeyword)) {
					sql = " a.shbh like '%" + kw + "%'";

				}
				// gn is not escaped because it always comes from the fixed gnstr entries, none of
				// which contain a quote.
				if (!"全部".equals(gn)) {
					sql = sql + " and a.gn like '%" + gn + "%'";
				}
				// The list screen receives the condition under "sql", and the gj and gn labels
				// separately.
				it.putExtra("sql", sql);

				it.putExtra("gj", gj);
				it.putExtra("gn", gn);
				startActivity(it);
				// Called after startActivity, passing this activity and its tag to
				// BaseActivity.toActivity.
				toActivity(DangerousSearchActivity.this, activityTag);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Acts only on ACTION_UP. Returning true consumes every touch event on these icons, so the
	 * views' own touch handling never runs.
	 */
	View.OnTouchListener bottomMenuClick = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {

				// 由于历史menu会有不同的資料，所以用historyBottomMenu记录之前所单击的menu。
				if (historyBottomMenuView != null) {
					((ImageView) historyBottomMenuView)
							.setImageResource(historyBottomMenuId);
				}
				// The previously tapped icon has already been reset to its stored unselected
				// image, so only the icon tapped now shows its selected image.
				Intent it = new Intent(DangerousSearchActivity.this,
						mainPageActivity.class);
				switch (v.getId()) {
				case R.id.layout_zfqz:
					// Stores the unselected drawable so the next tap can restore this icon.
					historyBottomMenuId = R.drawable.zfqz;
					((ImageView) v).setImageResource(R.drawable.zfqz_select);
					// mainPageActivity receives the title as a string of digits, with one distinct
					// value for each menu icon.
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
				}
				// Recorded after the switch so that the next ACTION_UP can reset this view's icon.
				historyBottomMenuView = v;
				toActivity(DangerousSearchActivity.this, activityTag);
			}
			return true;
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}
}
