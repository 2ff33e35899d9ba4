/*
 * Collects four crew search fields and opens CrewListActivity with them as extras, and a second
 * button empties the fields. onCreate binds the views and wires three kinds of listener. One click
 * listener serves both form buttons. The shared home and back listeners come from the base class.
 * A touch listener on four bottom icons highlights the pressed icon and opens mainPageActivity
 * with a fixed title value. Both navigation paths start the next screen first and then call
 * toActivity with this activity's tag.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nornemex.msa.util.BaseActivity;

public class CrewSearchActivity extends BaseActivity {

	private RelativeLayout layout_bottommenu;
	private LinearLayout layoutHome;
	private LinearLayout layoutBack;
	private ImageView imgHome;
	private ImageView imgBack;
	private TextView tvTitle;
	private EditText et_crewname;
    private EditText et_crewidcard;
    private EditText et_crewfwbhm;
    private EditText et_crewcompany;
    
	private Button btnSearchCrew;
	private Button btnSearchBack;
	
	 private ImageView layout_zfqz;
     private ImageView layout_info_search;
     private ImageView layout_maritime_business;
     private ImageView layout_oa;
     
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tag is assigned and the instance added to actList before the base onCreate runs.
		activityTag="D";
    	actList.add(this);
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.crewsearch);
		
		layout_bottommenu=(RelativeLayout)findViewById(R.id.layout_bottommenu);
		// activityTag is always "D" here, so the contains check passes and the bottom menu is
		// hidden whenever the layout has it; its icons still get touch listeners below.
		if(layout_bottommenu!=null&&"D,L".contains(activityTag)) {
			layout_bottommenu.setVisibility(View.GONE);
		}
		
		layoutHome=(LinearLayout)findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		// The title is looked up by the fully qualified class name.
		tvTitle.setText(this.getActivityTitle(this.getClass().getName()));
		imgHome=(ImageView)findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(homeOnClickListener);

		layoutBack=(LinearLayout)findViewById(R.id.layoutBack);
		imgBack=(ImageView) findViewById(R.id.imgBack);
		layoutBack.setOnClickListener(backOnClickListener);
		
		layout_zfqz= (ImageView) findViewById(R.id.layout_zfqz);
	     layout_info_search=(ImageView) findViewById(R.id.layout_info_search);
	     layout_maritime_business=(ImageView) findViewById(R.id.layout_maritime_business);
	     layout_oa=(ImageView) findViewById(R.id.layout_oa);
	     layout_info_search.setOnTouchListener(bottomMenuClick);
	     layout_maritime_business.setOnTouchListener(bottomMenuClick);
	     layout_oa.setOnTouchListener(bottomMenuClick);
	     layout_zfqz.setOnTouchListener(bottomMenuClick);
		
	     et_crewname=(EditText)findViewById(R.id.et_crewname);
		 et_crewidcard=(EditText)findViewById(R.id.et_crewidcard);
		 et_crewfwbhm=(EditText)findViewById(R.id.et_crewfwbhm);
		 et_crewcompany=(EditText)findViewById(R.id.et_crewcompany);
		 
		 btnSearchCrew=(Button)findViewById(R.id.btnSearchCrew);
		 btnSearchCrew.setOnClickListener(btnClickListener);
		 btnSearchBack=(Button)findViewById(R.id.btnSearchBack);
		 btnSearchBack.setOnClickListener(btnClickListener);
		
	}
    /**
     * Returning false keeps the options menu from being shown.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
    
    /**
     * Both form buttons share this listener and are told apart by view id; any other id does
     * nothing.
     */
    View.OnClickListener btnClickListener = new View.OnClickListener(){
    	public void onClick(View v) {
    		switch(v.getId()) {
    		case R.id.btnSearchBack:
    			// The back button only empties the four fields and stays on this screen.
    			et_crewname.setText("");
    			et_crewidcard.setText("");
    			et_crewfwbhm.setText("");
    			et_crewcompany.setText("");
    		break;
    		case R.id.btnSearchCrew:
    			// Values are passed unchanged, so a blank field arrives as an empty string under
    			// its key.
    			String crewname=et_crewname.getText().toString();
    			String idcard=et_crewidcard.getText().toString();
    			String fwbhm=et_crewfwbhm.getText().toString();
    			String company=et_crewcompany.getText().toString();
    			
    			Intent it = new Intent(CrewSearchActivity.this,CrewListActivity.class);
    			it.putExtra("crewname",crewname);
    			it.putExtra("idcard", idcard);
    			it.putExtra("fwbhm", fwbhm);
    			it.putExtra("company", company);
    			startActivity(it);
    			// toActivity runs only after the list screen has been started, with the tag "D".
    			toActivity(CrewSearchActivity.this,activityTag);
    		break;
    		default:
    		break;
    		}
    	}
    };
    
    /**
     * Holds the last pressed bottom icon and its unselected drawable, so that the next press can
     * put its normal image back.
     */
    protected View historyBottomMenuView = null;
	protected int historyBottomMenuId =0;
	/**
	 * Acts only on ACTION_UP but returns true for every event, so the icons consume all their
	 * touches and never reach click handling.
	 */
	View.OnTouchListener bottomMenuClick = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_UP)
			{
				// On the first press there is no earlier icon, so nothing is restored.
				if(historyBottomMenuView!=null)
				{
					((ImageView)historyBottomMenuView).setImageResource(historyBottomMenuId);
				}
				// All four icons open the same activity and differ only in the title extra and the
				// drawables they swap.
				Intent it=new Intent(CrewSearchActivity.this,mainPageActivity.class);
				switch(v.getId()) {
				case R.id.layout_zfqz:
					// Saves the unselected image for the later reset, then shows the selected one.
					historyBottomMenuId = R.drawable.zfqz;
					((ImageView) v).setImageResource(R.drawable.zfqz_select);
					// The title is passed as a fixed string value.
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
				// The current icon becomes the one to reset on the next press.
				historyBottomMenuView=v;
				toActivity(CrewSearchActivity.this,activityTag);
			}
			return true;
		}
	};
}
