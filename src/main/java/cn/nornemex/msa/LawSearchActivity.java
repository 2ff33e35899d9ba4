/*
 * Collects search criteria for the law list from three spinners filled from fixed string arrays
 * and a keyword field. The search button passes the keyword and the selected text of each spinner
 * as extras to LawInfoListActivity, and the other button clears the keyword. bottomMenuClick
 * highlights the touched menu image, restores the previous one and opens mainPageActivity with a
 * title extra.
 */
package cn.nornemex.msa;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.nornemex.msa.util.BaseActivity;

public class LawSearchActivity extends BaseActivity {
	private LinearLayout layoutHome, layoutBack;
	private TextView tvTitle;
	private ImageView imgHome;
	private RelativeLayout layout_bottommenu;
	// 搜索界面
	private Spinner sp_law;
	private Spinner sp_org;
	private Spinner sp_business;
	private EditText et_key;
	private Button btnSearchCrew, btnSearchBack;

	protected View historyBottomMenuView = null; // 上次点击图片
	protected int historyBottomMenuId = 0; // 上次点击下方菜单ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activityTag = "D";
		actList.add(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lawsearch);

		this.layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		// Same rule as in the list screen: the substring test "D,L".contains hides the bottom menu
		// for tag D.
		if (layout_bottommenu != null && "D,L".contains(activityTag)) {
			this.layout_bottommenu.setVisibility(View.GONE);
		}

		// 绑定工具条上主页按钮
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		// The title text is looked up by this activity's class name instead of being fixed here.
		tvTitle.setText(getActivityTitle(this.getClass().getName()));

		imgHome = (ImageView) this.findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(super.homeOnClickListener);

		// 绑定工具条上退回按钮
		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(super.backOnClickListener);

		// 搜索
		sp_law = (Spinner) findViewById(R.id.sp_law);
		sp_org = (Spinner) findViewById(R.id.sp_org);
		sp_business = (Spinner) findViewById(R.id.sp_business);
		et_key = (EditText) findViewById(R.id.et_key);

		// 公文类型搜索
		ArrayAdapter<String> law_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, laws_adapter);
		// 发文
		ArrayAdapter<String> org_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, orgs_adapter);
		// 业务分类
		ArrayAdapter<String> b_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bus_adapter);

		law_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		org_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		b_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sp_law.setAdapter(law_adapter);
		sp_org.setAdapter(org_adapter);
		sp_business.setAdapter(b_adapter);

		btnSearchCrew = (Button) findViewById(R.id.btnSearchCrew);
		btnSearchCrew.setOnClickListener(btnClickListener);
		btnSearchBack = (Button) findViewById(R.id.btnSearchBack);
		btnSearchBack.setOnClickListener(btnClickListener);
	}

	// 公文类型
	public String[] laws_adapter = { "全部", "法律", "行政法规", "地方性法规", "部门规章", "地方政府规章", "国际公约", "其他规范性文件", };

	// 发文组织
	public String[] orgs_adapter = { "全部", "全国人大及其常委会", "国务院", "交通部及其他部委", "中国海事局", "长江海事局", "全国人大", "其他", };
	// 类型
	public String[] bus_adapter = { "全部", "综合管理", "通航管理", "船公司管理", "船舶管理", "危险货物运输管理", "防治船舶污染管理", "船员管理", "船舶检验", "搜寻与救助", "水上交通事故调查与处理", "海事执法", "其他", };

	/**
	 * 事件点击
	 */
	View.OnClickListener btnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnSearchBack:
				// Only the keyword is cleared; the spinner selections are kept.
				et_key.setText("");
				break;
			case R.id.btnSearchCrew:

				String ke = et_key.getText().toString();
				// 跳转
				Intent it = new Intent(LawSearchActivity.this, LawInfoListActivity.class);
				// Spinner values are sent as their displayed text, which initSql places in the
				// query as is.
				it.putExtra("et_key", et_key.getText().toString());
				it.putExtra("sp_law", sp_law.getSelectedItem().toString());
				it.putExtra("sp_org", sp_org.getSelectedItem().toString());
				it.putExtra("sp_business", sp_business.getSelectedItem().toString());
				startActivity(it);

				toActivity(LawSearchActivity.this, activityTag);
				break;
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * 底部菜单
	 */
	View.OnTouchListener bottomMenuClick = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// The previously touched image gets back its normal icon before the new one is
				// highlighted.
				if (historyBottomMenuView != null) {
					((ImageView) historyBottomMenuView).setImageResource(historyBottomMenuId);
				}
				Intent it = new Intent(LawSearchActivity.this, mainPageActivity.class);
				switch (v.getId()) {
				case R.id.layout_zfqz:
					historyBottomMenuId = R.drawable.zfqz;
					((ImageView) v).setImageResource(R.drawable.zfqz_select);
					it.putExtra("title", "2131230812");
					startActivity(it);
					break;
				case R.id.layout_info_search:
					historyBottomMenuId = R.drawable.info_search;
					((ImageView) v).setImageResource(R.drawable.info_search_select);
					it.putExtra("title", "2131230813");
					startActivity(it);
					break;
				case R.id.layout_maritime_business:
					historyBottomMenuId = R.drawable.maritime_business;
					((ImageView) v).setImageResource(R.drawable.maritime_business_select);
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
				// The touched view is recorded even when its id matches no case, and toActivity
				// runs on every release.
				historyBottomMenuView = v;
				toActivity(LawSearchActivity.this, activityTag);
			}

			// Returning true consumes every touch event, so the touched view does not also receive
			// click callbacks.
			return true;
		}
	};
}
