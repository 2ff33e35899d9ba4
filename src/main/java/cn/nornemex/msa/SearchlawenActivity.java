/*
 * Collects search criteria (a ship name, a date picked from a dialog, and a third text field) and,
 * on the search button, passes them as extras to searchLawEnforcementActivity. Each button click
 * swaps the button's background, then btnBackChangeMethod waits on a worker thread and posts
 * message 1003 to timerHandler. The handler restores the background and then either clears the
 * fields or starts the search. The date button and its clear button work as a pair: picking a date
 * writes yyyy-MM-dd text and shows the clear button, and clearing empties the text and hides the
 * button. Bottom-menu touches open mainPageActivity with a title extra.
 */
package cn.nornemex.msa;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.GlobalUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * 选择执法人员查询界面 
 */
public class SearchlawenActivity extends BaseActivity {
	/**
	 * Seeds the pickers with the current date or time; it is refreshed each time a dialog that
	 * needs it is created.
	 */
	private Calendar c;
	//底部菜单
	private RelativeLayout layout_bottommenu;
	private ImageView layout_zfqz;   //执法取证
	private ImageView layout_info_search;    //查询
	private ImageView layout_maritime_business;    //海事业务
	private ImageView layout_oa;    //OA事务
	/**
	 * Holds the last bottom-menu icon touched and its normal drawable, so the next touch can
	 * restore that icon before highlighting the new one.
	 */
	protected View historyBottomMenuView = null;
	protected int historyBottomMenuId = 0;
	//标题
	private TextView tvTitle;
    private LinearLayout layoutHome;
    private LinearLayout layoutBack;
    private ImageView imgBack;
    private ImageView imgHome;
    
    //查询、返回按钮
    private Button btnSearchLaw;
    private Button btnSearchBack;
    //被点击的按钮及其恢复用的背景图片
    private int mainBtnResid;
    /**
     * Button pressed last; timerHandler reads its id to choose the action and then sets it back to
     * null.
     */
    private View mainBtnView;
    protected boolean isDialogShow;

    private EditText etcnsearch;
    private Button etdtsearch;
    private EditText etzxhxSearch;
    private Button etdtClear;
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tag is tested below against "D,L" and is passed to toActivity whenever this screen
		// is left.
		activityTag = "D";
		BaseActivity.actList.add(this);

		super.onCreate(savedInstanceState);
        //设置主界面视图
		setContentView(R.layout.lawenforcement_search);
		//隐藏底部菜单
		layout_bottommenu = (RelativeLayout)findViewById(R.id.layout_bottommenu);
		// contains is a substring test, so with the tag fixed to "D" the bottom menu is hidden
		// whenever the layout has one.
		if (layout_bottommenu != null && "D,L". contains(activityTag))
		{
			layout_bottommenu.setVisibility(View.GONE);
		}
		
		//初始化
		//船舶名称
		etcnsearch = (EditText) findViewById(R.id.etcnsearch);
		etdtClear = (Button) findViewById(R.id.etdtClear);
		etdtClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empties the chosen date; the clear button hides itself because there is nothing
				// left to clear.
				etdtsearch.setText("");
				//删除日期按钮隐藏
				v.setVisibility(View.GONE);
			}
		});
		//开始日期
		etdtsearch = (Button) findViewById(R.id.etdtsearch);

		etdtsearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// A new dialog is built on every tap, so the picker is seeded from the
					// button's current label each time.
					onCreateDialog(DATE_DIALOG).show();				
			}
		});

		//执行号校
		etzxhxSearch = (EditText)findViewById(R.id.etzxhxSearch);
		//顶部菜单
		//初始化页面顶部的控件并赋值
		//顶部Home按钮
        layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
        layoutHome.setVisibility(View.VISIBLE);
        imgHome = (ImageView) findViewById(R.id.imgHome);
        imgHome.setVisibility(View.VISIBLE);
        layoutHome.setOnClickListener(homeOnClickListener);
        
        //顶部BACK按钮
        imgBack = (ImageView) findViewById(R.id.imgBack);
        layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
        layoutBack.setOnClickListener(backOnClickListener);
        
        //顶部Title
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getActivityTitle(this.getClass().getName()));
        
        //查询按钮
        btnSearchLaw = (Button)findViewById(R.id.btnSearchLaw);
        btnSearchLaw.setOnClickListener(btnClickListener);
        //返回按钮
        btnSearchBack = (Button)findViewById(R.id.btnSearchBack);
        btnSearchBack.setOnClickListener(btnClickListener);
       
        //底部菜单
        layout_zfqz   = (ImageView) findViewById(R.id.layout_zfqz);
        layout_info_search    = (ImageView) findViewById(R.id.layout_info_search);
        layout_maritime_business     = (ImageView) findViewById(R.id.layout_maritime_business);
        layout_oa     = (ImageView) findViewById(R.id.layout_oa);
  
        layout_info_search.setOnTouchListener(bottomMenuClick);
        layout_maritime_business.setOnTouchListener(bottomMenuClick);
        layout_oa.setOnTouchListener(bottomMenuClick);
        layout_zfqz.setOnTouchListener(bottomMenuClick);
	}

	/* 日期、时间   
	 *         
	 */   
	final int  DATE_DIALOG  = 1;   
	final int   TIME_DIALOG =2;   
	@Override  
	protected Dialog onCreateDialog(int id) {   
		// Stays null for any id other than the two handled below.
		Dialog dialog = null;   
		switch(id)   
		{   
			// The listener below adds 1 to the zero-based monthOfYear and pads month and day under
			// 10 with a zero, so month index 4 and day 7 are written as "-05-07". It then shows
			// the clear button.
			case DATE_DIALOG:   
				int year;   
				int month;   
				int day;  
				
				//如果已选择日期，则跳到下面进行选择
				if(etdtsearch.getText().equals("")){
					//日期框为空时，获取当前的年月日   
					c = Calendar.getInstance();   
					// Calendar.MONTH is zero-based, which is what DatePickerDialog expects for its
					// month argument.
					year = c.get(Calendar.YEAR);   
					month = c.get(Calendar.MONTH);   
					day = c.get(Calendar.DAY_OF_MONTH);   
				}
				else{
					//如果当前日期框体中已输入日期，则在选择日期时显示为之前输入的日期
					java.util.Date date= GlobalUtil.strToDate(etdtsearch.getText().toString());
					// Date.getYear counts from 1900, so 1900 is added back; getMonth is already
					// zero-based and passes unchanged to the picker.
					year= date.getYear()+1900;
					month = date.getMonth();
					day= date.getDate();

				}
				//根据用户保存在日期框内的内容动态显示时间；
				dialog=new DatePickerDialog(   
						this,   
						new DatePickerDialog.OnDateSetListener() {   
							//重写监听   
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {						
								//设置包含选择得到的内容的Text框
								etdtsearch.setText(year + "-" + ((monthOfYear+1)>9?(monthOfYear+1):("0"+(monthOfYear+1))) + "-"   
										+ (dayOfMonth>9?dayOfMonth:("0"+dayOfMonth)));  
								//显示删除按钮
								etdtClear.setVisibility(View.VISIBLE);
							} // end onDateSet   
						},
						year,
						month,
						day );   
				break;
			case TIME_DIALOG:   
				// 获取当前屏幕中的时间，包含：年、月、星期、小时、分钟、秒   
				c = Calendar.getInstance();   
				// Seeded with the current hour and minute in 12-hour mode (false); the chosen time
				// overwrites the date button's label.
				dialog=new TimePickerDialog(   
						this,    
						new TimePickerDialog.OnTimeSetListener() {   			  
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {   			
								//set one string   
								etdtsearch.setText("您选择了："+hourOfDay+"时"+minute+"分");   
							} // end onTimeSet   
							//获取当前屏幕时间   
						},c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE),false);   
				break;   
		} // end switch   
		return dialog;   
	}

	//查询、返回按钮点击事件：切换背景图片后延时处理
	View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both buttons get the same pressed background and the same resource to restore;
			// timerHandler tells them apart later by view id.
			switch (v.getId()) {
				case R.id.btnSearchBack:
					v.setBackgroundResource(R.drawable.btn062b_07);
					mainBtnResid = R.drawable.btn062a_07;
					break;
				case R.id.btnSearchLaw:
					v.setBackgroundResource(R.drawable.btn062b_07);
					mainBtnResid = R.drawable.btn062a_07;
					break;
			}
			mainBtnView = v;
			// The button's action does not run here but after the delay, in timerHandler.
			btnBackChangeMethod();
		}
	};
	
	//button的改变方法
	long btnBackChangeNum = 100;   //ms

    //设置一个handle，处理“后退按钮”需要延时才提供监听的事件
	Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created with the activity, so it runs on the UI thread, where the
			// views below can be changed.
			switch (msg.what) {
			case 1003:  //按钮延时结束
				// After handling, mainBtnView is reset to null, so a repeated message does nothing
				// until another button is pressed.
				if(mainBtnResid != -1&&mainBtnView!=null){
					switch(mainBtnView.getId()){
							case R.id.btnSearchBack:
            				
							//背景图片恢复
                            mainBtnView.setBackgroundResource(mainBtnResid);
                            //清空已检索信息
							etcnsearch.setText("");
							// Resets every criterion, including hiding the date's clear button, so
							// the form returns to its empty state.
							etdtsearch.setText("");
							etzxhxSearch.setText("");
							etdtClear.setVisibility(View.GONE);
							
							break;           
							case R.id.btnSearchLaw:
            			      
								//背景图片恢复
                                mainBtnView.setBackgroundResource(mainBtnResid);
								//对输入框中的信息进行解析
								String etcn=etcnsearch.getText().toString();
								// Sent as shown on the button: a yyyy-MM-dd date, or empty when
								// none was picked.
								String etdt=etdtsearch.getText().toString();
								String etzxhx=etzxhxSearch.getText().toString();
		
								//向searchlawEnforcementActivity传递选定信息
                        	    Intent	intent2 = new Intent(getApplicationContext(),searchLawEnforcementActivity.class);
                        	    // Keys "etcn", "etdt" and "etzxhx" must match what the receiving
                        	    // screen reads.
                        	    intent2.putExtra("etcn",etcn);
                        	    intent2.putExtra("etdt",etdt);
                        	    intent2.putExtra("etzxhx",etzxhx);
                        	    startActivity(intent2);
                        		toActivity(SearchlawenActivity.this, activityTag);
                        	break;
                        }
		             
                    // Marks the pending press as handled.
                    mainBtnView  = null;
                    isDialogShow = false;
				}
				break;
			 default:
				break;
			}
		}
	};

	// 延时后发送消息，恢复按钮背景并执行按钮操作
	protected void btnBackChangeMethod(){   
        // The worker thread sleeps btnBackChangeNum (100 ms) so the pressed background stays
        // visible. It then hands off to timerHandler, because views may only be changed on the UI
        // thread. A new thread is started for each click.
        Thread t = new Thread(new Runnable(){   
            @Override
            public void run() {   
                try {   
                    Thread.sleep(btnBackChangeNum);   
                } catch (InterruptedException e) {   
                    // If the sleep is interrupted, the message is still sent, only sooner.
                    e.printStackTrace();   
                }   
                timerHandler.sendEmptyMessage(1003);
            }   
                  
        });   
        t.start();   
	} 

    //底部菜单点击事件
	View.OnTouchListener bottomMenuClick = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the finger-up event acts; returning true for every event keeps this view
			// receiving the rest of the gesture.
			if (event.getAction() == MotionEvent.ACTION_UP){
				
				 //切换图片
				 if (historyBottomMenuView != null)
				 {
					 ((ImageView)historyBottomMenuView).setImageResource(historyBottomMenuId);
		
				 }
				 //转向mainPageActivity
				 Intent it = new  Intent(SearchlawenActivity.this,mainPageActivity.class);
				
				 // Each case records the icon's normal drawable for the next restore, shows its
				 // selected drawable, and sends a different title value to mainPageActivity. An id
				 // matching no case still records the view and leaves the screen.
				 switch(v.getId())
				 {
					 case R.id.layout_zfqz:
						 historyBottomMenuId = R.drawable.zfqz;
						 ((ImageView)v).setImageResource( R.drawable.zfqz_select);	
						 it.putExtra("title", "2131230812");
						 startActivity(it);
						 break;
					 case R.id.layout_info_search:
						 historyBottomMenuId = R.drawable.info_search;
						 ((ImageView)v).setImageResource( R.drawable.info_search_select);
						 it.putExtra("title", "2131230813");
						 startActivity(it);
						 break;
					 case R.id.layout_maritime_business:
						 historyBottomMenuId = R.drawable.maritime_business;
						 ((ImageView)v).setImageResource( R.drawable.maritime_business_select);
						 it.putExtra("title", "2131230814");
						 startActivity(it);
						 break;
					 case R.id.layout_oa:
						 historyBottomMenuId = R.drawable.oa;
						 ((ImageView)v).setImageResource(R.drawable.oa_select);
						 it.putExtra("title", "2131230815");
						 startActivity(it);
						 break;
				 }	
				 // Remembered so the next touch can restore this icon.
				 historyBottomMenuView =v ;
				 toActivity(SearchlawenActivity.this, activityTag);
			}
			return true;
		}

	};	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

}
