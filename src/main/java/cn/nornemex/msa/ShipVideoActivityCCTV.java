/*
 * Shows the cameras of one selected bureau as an expandable list, grouped by sub-unit, and starts
 * playback when a camera is tapped. The radio bar in onCreate sets orgindex. Message 1004 on
 * viewHandler starts a background thread that runs initOrgList and getorgList, which read a
 * properties file and then one camera file per sub-unit from cctvHost. The results are posted back
 * to the UI thread into the shared group and child lists that the adapter renders. Message 1005
 * then checks for data and retries until the attempt limit is reached. Socket callbacks update
 * camera online status through message 1, and a child click picks a player according to orgindex.
 */
package cn.nornemex.msa;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.nornemex.cameraTool.VideoMonitor;
import cn.nornemex.msa.db.camera;
import cn.nornemex.msa.db.orgs;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.CallBack_Event;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.SocketClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

/**
 * Implements CallBack_Event so that a SocketClient created in sendVideoRequest can report camera
 * status back through socketReceiveData.
 */
public class ShipVideoActivityCCTV extends ExpandableListActivity implements  CallBack_Event{
	/**
	 * Static, so it is shared by every instance; onContextItemSelected indexes it with the menu
	 * item id minus one, so item ids are expected to start at 1.
	 */
	public static List<camera> tmpCameraList = new ArrayList<camera>();
	/**
	 * Set to "L" in onCreate; onKeyDown matches it by substring against "H" and "M,L".
	 */
	protected String activityTag ;
	private TextView tvCount,tvTitle;
	private RadioGroup channelBar;
	private View imgBack;
	private LinearLayout layoutBack,layoutHome;	
	private ImageView imgHome;	
	private Button videoBtnFocus;
	/**
	 * group and child are parallel: group.get(i) is the sub-unit name whose cameras are
	 * child.get(i). Both are replaced together on the UI thread in getorgList's posted runnable.
	 */
	List<String> group;
	List<List<camera>> child;
	ContactsInfoAdapter adapter;
	protected int historyBottomMenuId = 0;
	protected View historyBottomMenuView = null;
	/**
	 * Reset to 0 in getChildView whenever it is called without a recycled view.
	 */
	int count=0;
	public boolean setApnOk=false;
	/**
	 * A name's position in this array is the orgindex value and the matching radio button's
	 * position. Index 9 uses a different camera file layout and the hikplayer player, and indexes
	 * 0 and 4 only show a toast on click.
	 */
	private String[] org={"重庆局","宜昌局","荆州局","岳阳局","长江局","武汉局","黄石局","九江局","安庆局","芜湖局"};
	/**
	 * Replaced by the checked radio button's position in registListener, or by 9 when the
	 * launching intent carries orgIndex "9".
	 */
	private int orgindex = 4;//默认长江局
	/**
	 * Appended to each camera file name as "_0" or "_1", so the two titles load different camera
	 * lists for the same sub-unit.
	 */
	private int cctvtype=0;  //cctvtype=0== 指挥中心 cctvtype= 1== 值班室
	boolean setApnState = false;
    public camera selectCamera=null;
    /**
     * File paths are appended to this base directly, so it has to end with a slash.
     */
    private String cctvHost = BaseActivity.serverUrl("http://203.0.113.50:2013/");
    private String orgInfo;
    private ProgressDialog mProgress = null;
    /**
     * Set in onDestroy so that a 1004 message sent by a load thread that is still running does not
     * start another fetch after the activity is gone.
     */
    private boolean destroyed = false;
	@Override
	protected void onStart() {
		Log.e("onStart", "OnStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		Log.e("onResume", "onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.e("onPause", "onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.e("onStop", "onStop");
		super.onStop();
	}

	 /**
	  * Reads group and child live, without a copy, so any change to those lists needs
	  * notifyDataSetChanged on the UI thread before the list is redrawn.
	  */
	 class ContactsInfoAdapter extends BaseExpandableListAdapter {
		
		//以下为子项处理部分
	  		@Override
	  		public Object getChild(int groupPosition, int childPosition) {
	  			return child.get(groupPosition).get(childPosition);
	  		}
	
	  		@Override
	  		public long getChildId(int groupPosition, int childPosition) {
	  			// Ids are just positions, which is consistent with hasStableIds returning false.
	  			return childPosition;
	  		}
	
	  		@Override
	  		public int  getChildrenCount(int groupPosition) {
	  			
	  			return child.get(groupPosition).size();
	  		}
	
	  		@Override
	  		public void onGroupExpanded(int groupPosition) {
	  			super.onGroupExpanded(groupPosition);
	  		}
	  		@Override
		  	public View getChildView(int groupPosition, int childPosition,
		  			boolean isLastChild, View convertView, ViewGroup parent) {
	  			// A new row is always inflated, and convertView is only used as the signal to
	  			// reset count and viewList.
	  			if (convertView == null) {
                 count = 0;
                 viewList.clear();
	  			}
	  			
	  			LayoutInflater inflate = LayoutInflater.from(ShipVideoActivityCCTV.this);
		  			View view = inflate.inflate(R.layout.monitoreachildlayout,null);
	  		
	  			
	  			try {
	  			camera cpo = (camera)child.get(groupPosition).get(childPosition);

	  			//子项文字描述
	  			TextView name = (TextView) view.findViewById(R.id.childdescription);
	  			name.setText(cpo.getcameraName());
	  		
	  			ImageView mycursor = (ImageView) view.findViewById(R.id.mychildCursor);
	  			// For index 9 every camera is drawn online; elsewhere status "0" means online,
	  			// which matches the mapping socketReceiveData produces.
	  			if(orgindex==9){
	  				mycursor.setImageResource(R.drawable.online);
	  			}else {
		  			mycursor.setImageResource(cpo.getcameraStatus().equals("0") ? R.drawable.online:R.drawable.offline);
				}
	  			
	  		final String st=cpo.getcameraRtsp();
	  		final String cameraid=cpo.getcameraID();
	  		// Integer.valueOf throws on a non-numeric status; the catch below then returns the row
	  		// without the icon click listener.
	  		final int cpostatus=Integer.valueOf(cpo.getcameraStatus());
	  		
				  final String cameraID=cpo.getcameraID();
				  final String cameraName=cpo.getcameraName();
				  final String cameraRtsp=cpo.getcameraRtsp();
				  final String cameraC=cpo.getcameraC();
				  final String cameraCP=cpo.getcameraCP();
				  final String cameraStatus = cpo.getcameraStatus();

	  			// Tapping the status icon is turned into an ordinary item click, so it runs the
	  			// same OnChildClickListener that onCreate installs.
	  			mycursor.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// the row's tap: the list's child click listener plays this camera
						ExpandableListView list = getExpandableListView();
						// The group/child pair is packed and then converted to a flat list
						// position, which depends on which groups are currently expanded.
						list.performItemClick(view, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition)),
								getChildId(groupPosition, childPosition));
					}
				});
	  			}catch (Exception e) {
					e.printStackTrace();
				}
	  			return view;
	  		}
	
	  		@Override
	  		public Object getGroup(int groupPosition) {
	  			return group.get(groupPosition);
	  		}
	
	  		@Override
	  		public long getGroupId(int groupPosition) {
	  			return groupPosition;
	  		}
	
	  		@Override
	  		public int getGroupCount() {
	  			return group.size();
	  		}
	
	  		@Override
	  		public boolean hasStableIds() {
	  			return false;
	  		}
	
	  		@Override
	  		public View getGroupView(int groupPosition, boolean isExpanded,
	  				View convertView, ViewGroup parent) {
	  			LayoutInflater fa = LayoutInflater.from(ShipVideoActivityCCTV.this);
	  			// The indicator shows lt_norml2 while the group is expanded and lt_open2 while it
	  			// is collapsed.
	  			View view = fa.inflate(R.layout.eagrouplayout, null);
	  			ImageView mgroupimage = (ImageView) view.findViewById(R.id.imgIndicator);
	  			mgroupimage.setImageResource(R.drawable.lt_norml2);
	  			if(!isExpanded){
	  				mgroupimage.setImageResource(R.drawable.lt_open2);
		  		}
	
	  			TextView groupName = (TextView) view.findViewById(R.id.groupName);
	  			groupName.setText(group.get(groupPosition));
	
	  			return view;
	  		}
	
	  		/**
	  		 * Builds a plain full-width text row; the 50-pixel left padding indents the text.
	  		 */
	  		public TextView getGenericView(String s) {
	  			// Layout parameters for the ExpandableListView
	  			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	
	  			TextView text = new TextView(ShipVideoActivityCCTV.this);
	  			text.setLayoutParams(lp);
	  			text.setTextSize(18.0F);
	  			// Center the text vertically
	  			text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	  			// Set the text starting position
	  			text.setPadding(50, 10, 10, 10);
	  			text.setText(s);
	  			return text;
	  		}
	
	  		@Override
	  		public boolean isChildSelectable(int groupPosition, int childPosition) {
	  			return true;
	  		}
	  }

	/**
	 * Extras are read before any load is scheduled, because orgindex and cctvtype decide which
	 * files are fetched.
	 */
	@Override
	public void onCreate( Bundle savedInstanceState) {
			activityTag = "L";
		BaseActivity.actList.add(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shipvideocctv);
		tvCount = (TextView) this.findViewById(R.id.tvCountcctv);
		Intent intent = getIntent();
		String tile = intent.getStringExtra("cctv");
		// The extra is compared as a string, so only the exact value "9" switches to the index-9
		// mode.
		if ("9".equals(intent.getStringExtra("orgIndex"))) {
			orgindex = 9;
		}
		this.layoutHome =(LinearLayout) findViewById(R.id.layoutHome);
		this.layoutHome.setVisibility(View.VISIBLE);
		this.imgHome =(ImageView) findViewById(R.id.imgHome);
		this.imgHome.setVisibility(View.VISIBLE);
		this.layoutHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Drops the last entry of actList, which assumes this activity is still the last
				// one added, as in onCreate.
				BaseActivity.actList.remove(BaseActivity.actList.size() - 1);
				ShipVideoActivityCCTV.this.startActivity(new Intent(ShipVideoActivityCCTV.this
						.getApplicationContext(), newHomePageAcitivity.class));
				ShipVideoActivityCCTV.this.finish();
				
			}
		});
		this.imgBack = (ImageView) findViewById(R.id.imgBack);
		this.layoutBack = (LinearLayout)findViewById(R.id.layoutBack);
		this.layoutBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseActivity.actList.remove(BaseActivity.actList.size() - 1);
				
				ShipVideoActivityCCTV.this.finish();	
			}
		});
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(tile);
		// Only the exact title "指挥中心" selects type 0; any other title, including a null extra,
		// selects type 1.
		if ("指挥中心".equals(tile)) {
			cctvtype = 0;
		}else {
			cctvtype = 1;
		}
		channelBar = (RadioGroup) findViewById(R.id.channelBar);
		
		// The lists must exist before registListener, whose listener clears them, and before the
		// adapter reads them.
		group = new ArrayList<String>();
		child = new ArrayList<List<camera>>();
		init();	
		registListener();	
		setProgressDialogVisibility(true);
		// The load message is handled only after onCreate returns on the same looper, so the
		// adapter assigned just below exists by then.
		viewHandler.sendEmptyMessageDelayed(1004, BaseActivity.SendThreadSleep);
		//初始化并绑定数据到控件
		adapter = new ContactsInfoAdapter(); 
		getExpandableListView().setAdapter(adapter);
	
		//点击监控，跳转到监控视频播放Activity
		getExpandableListView().setCacheColorHint(0);//预设颜色为透明色
	
		// Dispatches by bureau. Index 9 parses the camera's rtsp and C fields as integers for
		// hikplayer, indexes 0 and 4 only show a toast, and every other index goes through
		// commCheck. Any parse failure is caught and the click does nothing.
		getExpandableListView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,long id) {
				//groupPosition=组别,childPosition=子项
				try {
					camera cpo = (camera)child.get(groupPosition).get(childPosition);
					
					final String st=cpo.getcameraRtsp();
					final String cameraid=cpo.getcameraID();
					final int cpostatus=Integer.valueOf(cpo.getcameraStatus());

					if(orgindex==9){//海康播放摄像头
						hikplayer(cpo.getcameraID(), cpo.getcameraName(), Integer.valueOf(cpo.getcameraRtsp()),
								Integer.valueOf(cpo.getcameraC()), cpo.getcameraCP(), cpo.getcameraStatus());
					}else if (orgindex == 0) {
						Toast.makeText(ShipVideoActivityCCTV.this, "暂不支持重庆局视频预览！", 
								Toast.LENGTH_LONG).show();
					}else if (orgindex == 4) {
						Toast.makeText(ShipVideoActivityCCTV.this, "暂不支持长江局视频预览！", 
								Toast.LENGTH_LONG).show();
					}else {
						commCheck(st,cpostatus,cameraid);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
		
		// Posted with a 100 ms delay, so the channel strip is scrolled after onCreate has
		// returned.
		new Handler().postDelayed(new Runnable(){
			public void run() {
				HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
				scrollView.smoothScrollTo(290, 0);
			}
		}, 100);
	}
    
	/**
	 * Labels the first min(names, buttons) radio buttons and tags each with its position. For
	 * example, 10 names and 8 buttons label buttons 0 to 7, and extra buttons keep their layout
	 * visibility.
	 */
	private void init(){
		List<String> list = new ArrayList<String>();
		for (int i=0;i<org.length;i++){
			list.add(org[i]);
		}
		// Returns early only when org is empty, leaving all buttons unlabeled.
		if (list == null || list.size() == 0) {
			return;
		}
		int i = 0;
		i = list.size() < channelBar.getChildCount() ? list.size() : channelBar.getChildCount();
		for (int j = 0; j < i; j++) {
			RadioButton rb = (RadioButton) channelBar.getChildAt(j);
			rb.setText(list.get(j));
			rb.setTag(j);
			rb.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * On a selection change, every button is colored black and the checked one white, orgindex
	 * becomes that button's position (-1 if none matches), the current data is cleared, and a
	 * reload is scheduled. For example, checking the third button loads "2/office.txt".
	 */
	private void registListener(){
		channelBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int idx = -1;
				for (int i = 0; i < group.getChildCount(); i++) {
					RadioButton rd = (RadioButton) group.getChildAt(i);
					rd.setTextColor(Color.BLACK);
					if (rd.getId() == checkedId) {
						idx = i;
						rd.setTextColor(Color.WHITE);
					}
				}
				// orgindex changes before the reload, so an older fetch that is still running
				// fails the loadIndex check in getorgList and its results are dropped.
				orgindex = idx;
				ShipVideoActivityCCTV.this.group.clear();
				child.clear();
				adapter.notifyDataSetChanged();
				setProgressDialogVisibility(true);
				viewHandler.sendEmptyMessageDelayed(1004, BaseActivity.SendThreadSleep);
			}
		});
	}
	
	@Override
	protected  void onDestroy() {
		// removeCallbacksAndMessages only clears what is already queued; a load thread can still
		// send 1005, which may send 1004 again, and the destroyed flag stops that chain.
		destroyed = true;
		viewHandler.removeCallbacksAndMessages(null);
		setProgressDialogVisibility(false);
		super.onDestroy();	
	}
	public void setApn(String msg) {
		// The prompt appears only when the global apnSet flag is on; setApnState stays true until
		// a button is pressed.
		if (BaseActivity.apnSet) {
			setApnState = true;
			new AlertDialog.Builder(ShipVideoActivityCCTV.this)
				.setTitle("提示")
				.setMessage(msg)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setApnState = false;
					}
				})
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setApnOk = true;
						openApnActivity();
						setApnState = false;
				 }}).show();
		}
	
	}
	/**
	 * The spinner is created lazily and is cancelable. Hiding it cancels it and drops the
	 * reference, so the next show builds a new one. A user cancel keeps the reference, so the same
	 * dialog is reshown.
	 */
	private void setProgressDialogVisibility(boolean isVisible) {
		if (isVisible) {
			if (mProgress == null) {
				mProgress =  new ProgressDialog(ShipVideoActivityCCTV.this);
				mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgress.setTitle("提示");
				mProgress.setMessage("正在加载数据。。。");
				mProgress.setIndeterminate(false);
                mProgress.setCancelable(true);
			}
			if (! mProgress.isShowing()) mProgress.show();
		} else {
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.cancel();
				mProgress = null;
			}
		}
	}
	/**
	 * Opens APN settings, then scans up to 10 running tasks. If a base activity's class name
	 * contains "ApnSettings", its package is force-stopped and the settings screen is started
	 * again.
	 */
	private void openApnActivity() {
		 Intent intent = new Intent(Settings.ACTION_APN_SETTINGS);
		 startActivity(intent);
		 ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		 List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(10);
		 for (ActivityManager.RunningTaskInfo taskInfo : list) {
		 if (taskInfo.baseActivity.getClassName().contains("ApnSettings")) {
		 killProcessByPkg(taskInfo.baseActivity.getPackageName());
		 Intent intent2 = new Intent(Settings.ACTION_APN_SETTINGS);
		 startActivity(intent2);
		 break;
		 }
		 }
	}
	
	/**
	 * Calls forceStopPackage through reflection on ActivityManagerNative.getDefault(). Every
	 * reflection failure is printed and swallowed, and the method returns true in every case.
	 */
	private boolean killProcessByPkg(String pkgName) {
		try {
			Class<?> c = Class.forName("android.app.ActivityManagerNative");
			Method getDefaultMethod = c.getMethod("getDefault");
			getDefaultMethod.setAccessible(true);
			Object nativeManager = getDefaultMethod.invoke(null);
			c = nativeManager.getClass();
			Method forceStopPackageMethod = c.getMethod("forceStopPackage", String.class);
			forceStopPackageMethod.setAccessible(true);
			forceStopPackageMethod.invoke(nativeManager, pkgName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With activityTag "L", "H".contains("L") is false and "M,L".contains("L") is true, so
		// Back opens the home page and finishes this screen. The method returns false whatever the
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("H".contains(activityTag)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this.getApplicationContext());
				builder.setTitle("提示");
				builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BaseActivity.closeSockets();
						dialog.dismiss();	
						BaseActivity.exitApp(true, true);
					}
				});
				builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setMessage("确认要退出吗？");
				builder.show();
			}else {
				if ("M,L".contains(activityTag)) {
					startActivity(new Intent(this.getApplicationContext(), newHomePageAcitivity.class));
				}
				this.finish();
			}
		}
		return false;
	}
	
													
	/**
	 * 扩展的菜单点击事件
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Menu item ids are 1-based positions into tmpCameraList.
		selectCamera = tmpCameraList.get(item.getItemId() - 1);
		commCheck(selectCamera.getcameraRtsp(),Integer.valueOf(selectCamera.getcameraStatus()),selectCamera.getcameraID());
		return super.onContextItemSelected(item);
	}
	/**
	 * Status must be 0 and the address must contain "rtsp:" before the player intent is sent. A
	 * null address fails the check instead of throwing. A duration of 0 is Toast.LENGTH_SHORT.
	 */
	private void commCheck(String addr,int status,String cameraid){
		if (status != 0) {
			Toast.makeText(ShipVideoActivityCCTV.this, "您选择的摄像头不可用,请重新选择", 0).show();											
		}else {		
			if (addr==null || !addr.contains("rtsp:")) {
				Toast.makeText(ShipVideoActivityCCTV.this, "您选择的摄像头地址不全,请重新选择", 0).show();
			}else {
				// Implicit intent action; the stream address travels in the "url" extra.
				Intent in = new Intent("com.minovo.ui.VideoPlayer");
				Bundle localBundle = new Bundle();
				localBundle.putString("url", addr);						
				in.putExtras(localBundle);
				startActivity(in);
			}
		}
	}
	private void rtspplayer(String url){
		
		// The address travels in the "rtsp" extra, under a different key from the one commCheck
		// uses.
		Intent intent = new Intent("cn.nornemex.cameraTool.VideoRtspPlayActivity");
		Bundle localBundle = new Bundle();
		localBundle.putString("rtsp", url);
		intent.putExtras(localBundle);
		startActivity(intent);
	}
	//海康。播放器
	private void hikplayer(String arg1,String arg2,int arg3,int arg4,String arg5,String arg6){
		VideoMonitor videoMonitor = new VideoMonitor(arg2,arg1,arg3,arg4,arg5,arg6);
		Intent intent = new Intent("cn.nornemex.cameraTool.VideoMonitorPlayActivity");
		Bundle bundle = new Bundle();
		bundle.putSerializable("videoMonitor", videoMonitor);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	/**
	 * Recurses depth first so that a directory's contents are deleted before the directory itself,
	 * since a non-empty directory cannot be deleted.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {// 判断文件是否存在
			if (file.isFile()) {// 判断是否是文件
				file.delete();// 删除文件
			} else if (file.isDirectory()) {// 否则如果它是一个目录
				File[] files = file.listFiles();// 声明目录下所有的文件 files[];
				for (int i = 0; i < files.length; i++) {// 遍历目录下所有的文件
					deleteFile(files[i]);// 把每个文件用这个方法进行迭代
				}
			}
			file.delete();// 删除文件夹
		}
	}
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread and may touch the adapter and lists. tmpInt counts consecutive load
	 * attempts.
	 */
	Handler viewHandler = new Handler() {
		private int tmpInt ;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by socketReceiveData. A camera is updated when its ID is a substring of the
			// received id.
			case 1:
				int status = msg.arg1;//0 在线  1 离线
				int groupindex = msg.arg2;//组序号
				String  cameraid =(String) msg.obj;
				for (int i=0;i<child.get(groupindex).size();i++){
					camera po = child.get(groupindex).get(i);
					if(cameraid.contains(po.getcameraID())){
						po.setcameraStatus(String.valueOf(status));
						GlobalUtil.Log("----------deere--------", new StringBuilder(String.valueOf(status)).toString());
						child.get(groupindex).set(i, po);
					}
				}
				adapter.notifyDataSetChanged();
				break;
				
			case 2:
				adapter.notifyDataSetChanged();
				break;
			
			// tmpInt runs from 0 to 10, so 11 fetches are started. The next 1004, with tmpInt at
			// 11, gives up, resets the counter and shows the failure toast.
			case 1004:
				if (destroyed) break;
				if (tmpInt > 10) {
					tmpInt = 0;
					setProgressDialogVisibility(false);
					Toast.makeText(ShipVideoActivityCCTV.this, "数据加载失败,请返回主界面重试", Toast.LENGTH_LONG).show();
				}else {
					tmpInt ++;
					// The network work runs off the UI thread. getorgList's post is queued before
					// 1005 is sent, so the data is already in child when 1005 is handled.
					new Thread(new Runnable() {
						public void run() {
							initOrgList();//加载listView数据
							viewHandler.sendEmptyMessage(1005);
						}
					}).start();
				}
				break;
			// Non-empty data ends the cycle; otherwise another attempt is scheduled 1 s later.
			case 1005:
				if (child != null && child.size() != 0) {
					tmpInt = 0;
					setProgressDialogVisibility(false);
				}else {
					viewHandler.sendEmptyMessageDelayed(1004, 1000);
				}
				break;
				
			default:
				break;
			}
		}
	};
	/**
	 * Cleared together with count in getChildView.
	 */
	List<ImageView> viewList = new ArrayList<ImageView> ();
    /**
     * Loads the properties file at cctvHost+strName. "Root" names a key whose value is a comma
     * list of sub-unit names, and root+"_ids" holds their ids, paired by position. The list is
     * sorted by numeric id and the largest is moved to the front, so ids 3,1,2 become 1,2,3 and
     * then 3,1,2. Any failure leaves the displayed lists unchanged, so 1005 retries.
     */
    private List<orgs> getorgList(String strName){
    	List<orgs> org = new ArrayList<orgs>();
    	Properties props = new Properties();		
		InputStream is = null;
		if("".equals(strName))
		{
			return org;
		}
		String path = new StringBuilder(String.valueOf(cctvHost)).append(strName).toString();
		StringBuffer sb = new StringBuffer();
		try {
			URL url = new URL(path);
			is = url.openConnection().getInputStream();
			BufferedReader br=new BufferedReader(new InputStreamReader(is,"utf-8"));

			do {					
				try {
					// Loads once; a read error is rethrown with a message and then swallowed by
					// the outer catch, leaving props empty.
					props.load(br);
					is.close();
					br.close();
				} catch (IOException e) {
					throw new IOException("没有找到指定的配置文件:load");
				}
			} while (false);
		} catch (Exception e) {
		} finally {
			if (is != null) try { is.close(); } catch (IOException e) {}
		}
		String orgroot = getRoot(props);
		try {
			String orginfo = getOrgInfo(orgroot, props);
			String[] orgsa = orginfo.split(",");
			String orgroot_ids = getOrgInfo(new StringBuilder(String.valueOf(orgroot)).append("_ids").toString(), props);					
			String[] orgids = orgroot_ids.split(",");
			for(int i = 0;i<orgsa.length;i++){
				orgs o = new orgs(orgids[i],orgsa[i]);
	        	org.add(o);
			}
			Collections.sort(org,new ComparatorValues());
			// 排序后把最后一项移到最前
			orgs s = new orgs(org.get(org.size()-1).getorgID(),org.get(org.size()-1).getorgName());
			org.remove(org.size()-1);
			org.add(0, s);
			// Keeps the prefix through the first slash: "5/office.txt" gives "5/", and the camera
			// files become "5/<id>_<cctvtype>.txt".
			final String loadIndex = strName.substring(0, strName.indexOf("/") + 1);
			final List<String> groupitems = new ArrayList<String>();
			final List<List<camera>> childitems = new ArrayList<List<camera>>();
			for(int i = 0;i<org.size();i++)
			{
				groupitems.add(org.get(i).getorgName());
				List <camera> childitem = getcameraProp(new StringBuilder(loadIndex).append(org.get(i).getorgID()).append("_").append(String.valueOf(cctvtype)).append(".txt").toString());
				childitems.add(childitem);
			}
			// Posted to the UI thread because the adapter's lists are only changed there. Results
			// for a bureau that is no longer selected are discarded.
			viewHandler.post(new Runnable() {
				public void run() {
					if (!loadIndex.equals(orgindex + "/")) return;
					group.clear();
					group.addAll(groupitems);
					child.clear();
					child.addAll(childitems);
					adapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
		}
		return org;
    } 
    
    private void initOrgList() {	
    	  // orgindex is read on the load thread at call time; with orgindex 7 the path is
    	  // "7/office.txt".
    	  getorgList(new StringBuilder(String.valueOf(orgindex)).append("/").append("office.txt").toString());
    }
    
    /**
     * Orders by orgID parsed as an integer, ascending. A non-numeric id throws, which aborts
     * getorgList's list building.
     */
    public static final class ComparatorValues implements Comparator<orgs>{

		@Override
		public int compare(orgs arg0, orgs arg1) {
			int m1 = Integer.valueOf(arg0.getorgID());
			int m2 = Integer.valueOf(arg1.getorgID());
			int result = 0;
			if (m1 > m2) {
				result = 1;
			}
			if (m1 < m2) {
				result = -1;
			}
			return result;
		}
    	
    }
	/**
	 * Reads all lines joined with "#", then splits each one on commas and skips lines with fewer
	 * than 6 fields. Files under "9/" take the id from field 1 and the name from field 0. Other
	 * files take the id from field 0, the name from field 1, and as the third argument "f2&f4&f3",
	 * so a,b,c,d,e,f gives "c&e&d". The substrings 政务大厅, 指挥中心 and 值班室 are stripped from names. On
	 * a failure the returned list is empty or partial.
	 */
	private List<camera> getcameraProp(String strName){
		List <camera> listpo = new ArrayList <camera>();
		if("".equals(strName))
		{
		return listpo;
		}
		String path = new StringBuilder(String.valueOf(cctvHost)).append(strName).toString();
		StringBuffer sb = new StringBuffer();
		InputStream is = null;
		try {
			
			URL url = new URL(path);
			is = url.openConnection().getInputStream();
			BufferedReader br=new BufferedReader(new InputStreamReader(is,"utf-8"));
		
			String tmp;
            while ((tmp = br.readLine()) != null)
                sb.append(tmp + "#");
         String str = sb.toString();
         is.close();
         br.close();
         String[] cameraarry= str.split("\\#");
         for(int i = 0;i<cameraarry.length;i++){
        	 String[] cameraproperty = cameraarry[i].split(",");
        	 if (cameraproperty.length < 6) continue;
        	 camera po  ;
        	 if(strName.startsWith("9/")){
        	    po = new camera(cameraproperty[1],cameraproperty[0].replace("政务大厅", "").replace("指挥中心", "").replace("值班室", ""),cameraproperty[2],cameraproperty[3],cameraproperty[4],cameraproperty[5]);
        	 }
        	 else {
        		String c =new StringBuilder(String.valueOf(cameraproperty[2])).append("&").append(cameraproperty[4]).append("&").append(cameraproperty[3]).toString();
				 po = new camera(cameraproperty[0],cameraproperty[1].replace("政务大厅", "").replace("指挥中心", "").replace("值班室", ""),c,cameraproperty[3],cameraproperty[4],cameraproperty[5]);
   			}
        	 listpo.add(po);
         }	
		} catch (Exception e) {
		} finally {
			if (is != null) try { is.close(); } catch (IOException e) {}
		}
		return listpo;
	}
	
	/**
	 * A missing key yields null; "" is returned only when getProperty throws.
	 */
	private String getRoot(Properties props){
		String str="";
		try {
			str =props.getProperty("Root");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	/**
	 * Like getRoot but with the key supplied by the caller; a missing key also yields null.
	 */
	private String getOrgInfo(String info,Properties props){
		String str="";
		try {
			str =props.getProperty(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * 发送06H请求指令
	 */
	public void sendVideoRequest(int groupPosition){
		// Each camera with a non-empty id gets one 06H request over a new SocketClient tagged with
		// the group position. The client is registered in BaseActivity.scList, and replies arrive
		// through socketReceiveData with that group id.
		List <camera> listpo = child.get(groupPosition);
		SocketClient sc = new SocketClient(this, groupPosition);
		BaseActivity.scList.add(sc);
		sc.connect();
		if (!sc.isConnected) return;
		for(int i = 0;i<listpo.size();i++){
			String cid = listpo.get(i).getcameraID();
			if(cid!=null && !"".equals(cid) && sc.isConnected){
				sc.send_06H(cid);
			}
		}
		return;
	}
	
	@Override
	public void socketError(int status, int viewid, SocketClient sc) {
	}
	@Override
	public void socketError(int status) {
	}
	@Override
	public void socketReceiveData(int status, int groupid, String cameraid) {
		// Maps socket status 1 to 0 (online) and anything else to 1 (offline), then hands the
		// update to the UI thread as message 1.
		Message msg =viewHandler.obtainMessage();
		msg.what = 1;
		msg.arg1 = status == 1 ? 0 : 1;
		msg.arg2 = groupid;
		msg.obj = cameraid;
		viewHandler.sendMessage(msg);
	}
	@Override
	public void socketReceiveData(String versionServer, String downloadAddr,
			int updateType, String verDescription) {
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}
	@Override
	protected void onRestart() {
		// When the global exit flag is set, returning to this screen shuts the app down instead.
		if (BaseActivity.sysExit) {
			BaseActivity.exitApp(true, true);
		}
		super.onRestart();
	}
}
