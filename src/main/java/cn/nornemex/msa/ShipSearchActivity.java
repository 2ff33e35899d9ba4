/*
 * Shows a ship search form whose six text fields are read when the search button is tapped and
 * passed as string extras to ShipListActivity. The header wires home and back listeners inherited
 * from BaseActivity. A four-icon bottom menu opens mainPageActivity with a per-icon title extra.
 * The bottom menu shares state in historyBottomMenuView and historyBottomMenuId so the last
 * highlighted icon can be reset on the next tap. All views are looked up in onCreate after
 * setContentView, before any listener can fire.
 */
package cn.nornemex.msa;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nornemex.msa.util.BaseActivity;

import java.util.HashMap;
import java.util.List;

public class ShipSearchActivity extends BaseActivity {
	// 首页头部布局定义
	private LinearLayout layoutHome;
	private LinearLayout layoutBack;
	
	private ImageView imgBack; // 返回
	private ImageView imgHome; // 首页
	private TextView tvTitle; // 标题
	private RelativeLayout layout_bottommenu;
	private ImageView layout_zfqz;// 执法权证
	private ImageView layout_info_search;// 信息查询
	private ImageView layout_maritime_business;// 海务业务
	private ImageView layout_oa;// 办公自动化

	/**
	 * Last tapped bottom-menu icon and its unselected drawable; they stay null and zero until the
	 * first tap, so the touch listener skips the reset on that tap.
	 */
	protected View historyBottomMenuView = null;
	protected int historyBottomMenuId = 0;

	

	private EditText et_shipname;
	private EditText et_shiptype;
	private EditText et_shipport;
	private EditText et_shiporg;
	private EditText et_shipnavarea;
	private EditText et_shipmodel;

	
	private Button btnSearchShip;
	private Button btnSearchBack;
	
	private ListView shiplistview = null;
	private LinearLayout shipmainLinearLayout;
	
	private List<HashMap<String, Object>> mData;
	
	private final String[] ship_class = { "全部","个体船东","航运企业","事业单位" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	        // The tag is set before super.onCreate runs; it also drives the bottom-menu check
	        // below and is passed to toActivity after each navigation.
	        activityTag = "L";
	        actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipsearch);
		
		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		// With the tag fixed to "L", the substring check on "D,L" is true, so the bottom menu is
		// hidden whenever the layout contains it; the null check covers layouts without it.
		if (layout_bottommenu != null && "D,L".contains(activityTag)) {
			layout_bottommenu.setVisibility(android.view.View.GONE);
		}
		
		// 头部
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(android.view.View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getActivityTitle(this.getClass().getName()));
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(android.view.View.VISIBLE);
		layoutHome.setOnClickListener(homeOnClickListener);

		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		layoutBack.setOnClickListener(backOnClickListener);
		
		layout_zfqz = (ImageView) findViewById(R.id.layout_zfqz);
		layout_info_search = (ImageView) findViewById(R.id.layout_info_search);
		layout_maritime_business = (ImageView) findViewById(R.id.layout_maritime_business);
		layout_oa = (ImageView) findViewById(R.id.layout_oa);

		// Bottom icons use touch listeners rather than click listeners; see bottomMenuClick for
		// how events are handled.
		layout_info_search.setOnTouchListener(bottomMenuClick);
		layout_maritime_business.setOnTouchListener(bottomMenuClick);
		layout_oa.setOnTouchListener(bottomMenuClick);
		layout_zfqz.setOnTouchListener(bottomMenuClick); 
		
		et_shipname = (EditText) findViewById(R.id.et_shipname);
		et_shiptype = (EditText) findViewById(R.id.et_shiptype);
		et_shipmodel = (EditText) findViewById(R.id.et_shipmodel);
		et_shipport = (EditText) findViewById(R.id.et_shipport);
		et_shipnavarea = (EditText) findViewById(R.id.et_shipnavarea);
		et_shiporg = (EditText) findViewById(R.id.et_shiporg);
		
		btnSearchShip = (Button) findViewById(R.id.btnSearchShip);
		btnSearchBack = (Button) findViewById(R.id.btnSearchBack);
		btnSearchShip.setOnClickListener(btnClickListener);
		btnSearchBack.setOnClickListener(btnClickListener);
		
		shipmainLinearLayout = (LinearLayout) findViewById(R.id.shipmainLinearLayout);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}
	
	View.OnClickListener btnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnSearchShip:// 搜索
				// Fields are read as typed, so an empty field sends an empty string rather than
				// null, and ShipListActivity receives all six keys on every search. shipclass
				// comes from et_shiptype and shipkind comes from et_shipmodel.
				String shipname = et_shipname.getText().toString();
				String shipclass = et_shiptype.getText().toString();
				String shipkind = et_shipmodel.getText().toString();
				String shipport = et_shipport.getText().toString();
				String shipnavarea = et_shipnavarea.getText().toString();
				String shiporg = et_shiporg.getText().toString();
				
				Intent it = new Intent(ShipSearchActivity.this,
						ShipListActivity.class);

				it.putExtra("shipname", shipname);
				it.putExtra("shipclass", shipclass);
				it.putExtra("shipkind", shipkind);
				it.putExtra("shipport", shipport);
				it.putExtra("shipnavarea", shipnavarea);
				it.putExtra("shiporg", shiporg); 

				startActivity(it);
				// Called right after startActivity with this activity and its tag; its effect is
				// defined in BaseActivity.
				toActivity(ShipSearchActivity.this, activityTag);

				break;
			case R.id.btnSearchBack:// 返回
				// 清空搜索栏内容
				et_shipname.setText("");
				et_shiptype.setText("");
				et_shipmodel .setText("");
				et_shipport.setText("");
				et_shipnavarea.setText("");
				et_shiporg.setText("");
				
				break;
			}
		}
	};

	/**
	 * 底部菜单点击事件
	 */
	View.OnTouchListener bottomMenuClick = new View.OnTouchListener() {
		// Returns true for every event so ACTION_DOWN is consumed and the matching ACTION_UP
		// reaches this listener; all work happens on ACTION_UP.
		public boolean onTouch(View v, MotionEvent event) {
			Intent it = null;
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Restores the previous icon's normal image before the new one is highlighted; for
				// example, tapping info search after OA resets the OA icon to R.drawable.oa.
				if (historyBottomMenuView != null) {
					((ImageView) historyBottomMenuView)
							.setImageResource(historyBottomMenuId);
				}
				it = new Intent(ShipSearchActivity.this, mainPageActivity.class);
				switch (v.getId()) {
				case R.id.layout_zfqz:
					historyBottomMenuId = R.drawable.zfqz;
					((ImageView) v).setImageResource(R.drawable.zfqz_select);
					// Each icon sends its own fixed title string to mainPageActivity under the
					// same "title" key.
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
				// Stored after the switch so the next tap can reset this icon's image to the
				// drawable saved in historyBottomMenuId.
				historyBottomMenuView = v;
				toActivity(ShipSearchActivity.this, activityTag);
			}
			return true;
		}
	};

}
