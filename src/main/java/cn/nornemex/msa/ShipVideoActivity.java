/*
 * Shows cameras grouped by organisation in an expandable list, lets the user search for a camera
 * or tap one to play its stream, and updates each camera's online state from socket replies.
 * Loading starts in onCreate: a delayed 1004 message makes viewHandler call initializeData, which
 * parses OrgConf and CameraConf into the parallel group and child lists, retrying every second
 * until data appears or the tries run out. Expanding a group starts a thread that opens a
 * SocketClient and sends one request per camera id. Replies reaching socketReceiveData are posted
 * to viewHandler as message 1, so the list is changed only on the handler's thread. Search, the
 * context menu, row taps and status-icon taps all end in commCheck, which checks the status and
 * address, rewrites the address and starts a player.
 */
package cn.nornemex.msa;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.ContextMenu;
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
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.nornemex.msa.db.camerapo;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.CallBack_Event;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.SocketClient;

import conf.CameraConf;
import conf.OrgConf;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements CallBack_Event so the SocketClient created in sendVideoRequest can be handed this
 * activity; activityTag drives the back and home navigation.
 */
public class ShipVideoActivity extends ExpandableListActivity implements CallBack_Event {
	protected String activityTag;
	protected int historyBottomMenuId = 0;
	protected View historyBottomMenuView = null;

	/**
	 * Holds the results of the latest search. It is static, so it outlives this instance and other
	 * classes can reach it. The context menu is built from it and onContextItemSelected indexes
	 * into it, so it must not change between building the menu and choosing an item.
	 */
	public static List<camerapo> tmpCameraList = new ArrayList<camerapo>();;
	private TextView tvCount, tvTitle;
	private EditText videoEtSearch;
	private ImageView videoBtnSearch, imgHome;
	private View imgBack;
	private Button videoBtnFocus;
	ContactsInfoAdapter adapter;
	/**
	 * group and child are kept parallel: group.get(k) is the title of the organisation whose
	 * cameras are child.get(k). addInfo appends to both lists, one item each.
	 */
	List<String> group;
	List<List<camerapo>> child;
	private String[] orgs;
	private String[] orgids;
	private String orgInfo;
	int count = 0;
	public boolean setApnOk = false;
	boolean setApnState = false;
	View.OnClickListener btnClickListener = new View.OnClickListener() { // 查询事件
		@Override
		public void onClick(View v) {
			// The cast holds because this listener is attached only to videoBtnSearch.
			switch (((ImageView) v).getId()) {// 判断按钮上监听事件
			case R.id.videoBtnSearch:
				String strSearch = videoEtSearch.getText().toString();
				// Cleared before the empty check, so an empty query also drops earlier results
				// from the context menu.
				tmpCameraList.clear();
				if (strSearch == null || strSearch.equals("")) {
					Toast.makeText(ShipVideoActivity.this, "摄像头信息不能为空!", Toast.LENGTH_SHORT).show();
				} else {

					for (int i = 0; i < child.size(); i++) {
						List<camerapo> temlist = child.get(i);
						for (int j = 0; j < temlist.size(); j++) {
							camerapo po = temlist.get(j);
							// A match is a case-sensitive substring of the camera name, and only
							// cameras with status 0 are kept. For example, the query "2" with
							// "Deck 2" (status 0) and "Bow 2" (status 1) keeps only "Deck 2".
							if (po.getCameraname().contains(strSearch)) {
								if (po.getCamerastatus() == 0) {
									tmpCameraList.add(po);
								}
							}
						}
					}
					if (tmpCameraList.size() > 0) {
						// 跳转界面
						Intent mIntent = new Intent(ShipVideoActivity.this, ShipVideoSearchActivity.class);
						ShipVideoActivity.this.startActivity(mIntent);
					} else {
						Toast.makeText(ShipVideoActivity.this, "没有信息", Toast.LENGTH_SHORT).show();
						videoEtSearch.setText("");
					}
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate. "L" is contained in "M,L", so both back paths open the home
		// page before finishing.
		activityTag = "L";
		BaseActivity.actList.add(this);
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shipvideo);
		tvCount = (TextView) findViewById(R.id.tvCount);
		videoEtSearch = (EditText) findViewById(R.id.videoEtSearch);
		videoBtnSearch = (ImageView) findViewById(R.id.videoBtnSearch);
		videoBtnSearch.setOnClickListener(btnClickListener);

		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				startActivity(new Intent(getApplicationContext(), newHomePageAcitivity.class));
				finish();
			}
		});

		// 返回按钮
		imgBack = (ImageView) findViewById(R.id.imgBack);
		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				if ("M,L".contains(activityTag)) {
					startActivity(new Intent(getApplicationContext(), newHomePageAcitivity.class));
				}
				finish();
			}
		});
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(BaseActivity.getActivityTitle(this.getClass().getName()));
		registerForContextMenu(videoBtnSearch);

		group = new ArrayList<String>();
		child = new ArrayList<List<camerapo>>();
		// The spinner stays up until a 1004 load attempt finds data or the attempts are used up.
		setProgressDialogVisibility(true);

		// The first load attempt comes after BaseActivity.SendThreadSleep ms; later retries are
		// rescheduled by the handler every 1000 ms.
		viewHandler.sendEmptyMessageDelayed(1004, BaseActivity.SendThreadSleep);
		adapter = new ContactsInfoAdapter();
		// The adapter reads group and child directly, so it starts empty and is refreshed with
		// notifyDataSetChanged as data arrives.
		getExpandableListView().setAdapter(adapter);
		getExpandableListView().setCacheColorHint(0);
		getExpandableListView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
						try {
							camerapo cpo = child.get(groupPosition).get(childPosition);
							String st = cpo.getVideoaddress();
							String cameraid = cpo.getCameraid();
							int cpostatus = cpo.getCamerastatus();
							commCheck(st, cpostatus, cameraid);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Returning false leaves the click unconsumed, so the list's default
						// handling still runs.
						return false;
					}
				});

	}

	protected void onDestroy() {
		// Drops pending 1004 retries and status messages, so handleMessage does not touch the list
		// or the dialog after destruction.
		viewHandler.removeCallbacksAndMessages(null);
		// The null check is needed because the hide branch dereferences mProgress.
		if (mProgress != null)
			setProgressDialogVisibility(false);
		super.onDestroy();
	};

	/**
	 * Prompts only when BaseActivity.apnSet is true. setApnState is true while the dialog is open
	 * and is cleared by either button; the positive button also sets setApnOk before opening the
	 * settings.
	 */
	public void setApn(String msg) {
		if (BaseActivity.apnSet) {
			setApnState = true;
			new AlertDialog.Builder(this).setTitle("提示").setMessage(msg).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setApnState = false;
				}
			}).setPositiveButton("设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setApnOk = true;
					openApnActivity();
					setApnState = false;
				}
			}).show();
		}
	}

	private android.app.ProgressDialog mProgress = null;

	/**
	 * Reuses one dialog. Show creates it on first use; hide cancels it and forgets it only if it
	 * is showing. Because the dialog is cancelable, a user-cancelled dialog stays in mProgress,
	 * and the next show reopens that same instance.
	 */
	private void setProgressDialogVisibility(boolean isVisible) {

		if (isVisible) {
			if (mProgress == null) {
				mProgress = new android.app.ProgressDialog(this);
				mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgress.setTitle("提示");
				mProgress.setMessage("正在加载数据。。。");
				mProgress.setIndeterminate(false);
				mProgress.setCancelable(true);

			}
			if (!mProgress.isShowing()) {
				mProgress.show();
			}
		} else {
			if (mProgress.isShowing()) {
				mProgress.cancel();
				mProgress = null;
			}

		}

	}

	/**
	 * Opens the system APN settings, then scans at most ten running tasks. The first task whose
	 * base activity class name contains "ApnSettings" has its package force-stopped, and the
	 * settings screen is started again.
	 */
	private void openApnActivity() {
		Intent intent = new Intent(Settings.ACTION_APN_SETTINGS);
		startActivity(intent);

		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(10);
		for (ActivityManager.RunningTaskInfo taskInfo : runningTasks) {
			String className = taskInfo.baseActivity.getClassName();
			if (className.contains("ApnSettings")) {
				String packageName = taskInfo.baseActivity.getPackageName();
				killProcessByPkg(packageName);
				Intent intent_1 = new Intent(Settings.ACTION_APN_SETTINGS);
				startActivity(intent_1);
				break;
			}
		}
	}

	/**
	 * Reaches ActivityManagerNative.getDefault and forceStopPackage through reflection. Each
	 * listed reflective or security exception is printed and swallowed, and the method returns
	 * true in every case that returns normally.
	 */
	private boolean killProcessByPkg(String pkgName) {
		try {
			Class c = Class.forName("android.app.ActivityManagerNative");
			Method getDefaultMethod = c.getMethod("getDefault");

			getDefaultMethod.setAccessible(true);

			Object nativeManager = getDefaultMethod.invoke(null);

			// forceStopPackage is looked up on the runtime class of the returned manager, not on
			// ActivityManagerNative.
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

	private LinearLayout layoutBack, layoutHome;

	// 返回物理按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A plain substring test against activityTag; with tag "L" this is false, so the else
			// branch runs.
			if ("H".contains(activityTag)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
				builder.setTitle("提示");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BaseActivity.closeSockets();
						dialog.dismiss();
						BaseActivity.exitApp(true, true);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setMessage("确认要退出吗？");
				builder.show();
			} else {
				if ("M,L".contains(activityTag)) {
					startActivity(new Intent(getApplicationContext(), newHomePageAcitivity.class));
				}
				finish();
			}
		}
		// Reports the key as not consumed, even when it was handled above.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
		// One item per stored search result, with ids starting at 1; onContextItemSelected
		// subtracts 1 to index tmpCameraList. For example, the third result gets id 3 and maps
		// back to index 2.
		menu.setHeaderTitle("搜索结果");
		for (int i = 0; i < tmpCameraList.size(); i++) {
			menu.add(0, i + 1, 0, tmpCameraList.get(i).getCameraname());
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	public camerapo selectCamera = null;

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		// Kept in the public field selectCamera as well as passed on to commCheck.
		selectCamera = tmpCameraList.get(item.getItemId() - 1);
		commCheck(selectCamera.getVideoaddress(), selectCamera.getCamerastatus(), selectCamera.getCameraid());
		return super.onContextItemSelected(item);
	}

	private void commCheck(String addr, int status, String cameraid) {
		if (status == 1) {
			Toast.makeText(ShipVideoActivity.this, "您选择的摄像头不可用,请重新选择", Toast.LENGTH_SHORT).show();
		} else if (addr == null || "".equals(addr)) {
			Toast.makeText(ShipVideoActivity.this, "您选择的摄像头地址不全,请重新选择", Toast.LENGTH_SHORT).show();
		} else {
			if (!addr.contains(":554")) {
				addr = "rtsp://203.0.113.10:554" + addr.substring(8, addr.length()) + "5061";
			}
			// Unless BaseActivity.twoLevel is set, the fixed host is replaced with
			// BaseActivity.msAddress; this also applies to addresses that already contained
			// ":554".
			if (!BaseActivity.twoLevel) {
				addr = addr.replaceAll("203.0.113.10", BaseActivity.msAddress);
			}

			// The HTC path sends only the url through an action intent; the other path also passes
			// the camera id and then calls BaseActivity.toActivity.
			if (BaseActivity.isHtcVersion) {
				Intent in = new Intent("com.minovo.ui.VideoPlayer");
				Bundle localBundle = new Bundle();
				localBundle.putString("url", addr);
				in.putExtras(localBundle);
				startActivity(in);
			} else {
				Intent iten = new Intent();
				iten.setClass(ShipVideoActivity.this, VideoMonitorActivity.class);
				iten.putExtra("url", addr);
				iten.putExtra("cameraid", cameraid);
				startActivity(iten);
				BaseActivity.toActivity(this, activityTag);
			}
		}
	}

	/**
	 * Reads group and child by position. Group and child ids are plain positions, and hasStableIds
	 * returns false.
	 */
	class ContactsInfoAdapter extends BaseExpandableListAdapter {
		public Object getChild(int groupPosition, int childPosition) {
			return child.get(groupPosition).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			return (child.get(groupPosition).size());
		}

		@Override
		public void onGroupExpanded(final int groupPosition) {
			super.onGroupExpanded(groupPosition);
			new Thread(new Runnable() {
				public void run() {
					sendVideoRequest(groupPosition);
				}
			}).start();
		}

		/**
		 * Always inflates a fresh row instead of reusing convertView; a null convertView also
		 * resets count and viewList. The status icon's listener captures the camera's values at
		 * bind time, so a status change reaches it only after the row is rebound.
		 */
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				count = 0;
				viewList.clear();
			}
			View lt_view = LayoutInflater.from(ShipVideoActivity.this).inflate(R.layout.monitoreachildlayout, null);
			try {
				final camerapo cpo = child.get(groupPosition).get(childPosition);
				TextView name = (TextView) lt_view.findViewById(R.id.childdescription);
				name.setText(cpo.getCameraname());
				final ImageView mycursor = (ImageView) lt_view.findViewById(R.id.mychildCursor);
				mycursor.setImageResource(cpo.getCamerastatus() == 0 ? R.drawable.online : R.drawable.offline);
				final String st = cpo.getVideoaddress();
				final String cameraid = cpo.getCameraid();
				final int cpostatus = cpo.getCamerastatus();
				mycursor.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						commCheck(st, cpostatus, cameraid);
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
			return lt_view;
		}

		public Object getGroup(int groupPosition) {
			return (group.get(groupPosition));
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public int getGroupCount() {
			return group.size();
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View lt_view = LayoutInflater.from(ShipVideoActivity.this).inflate(R.layout.eagrouplayout, null);
			ImageView mgroupimage = (ImageView) lt_view.findViewById(R.id.imgIndicator);
			mgroupimage.setImageResource(R.drawable.lt_norml2);
			// The indicator shows lt_norml2 when the group is expanded and lt_open2 when it is
			// collapsed.
			if (!isExpanded) {
				mgroupimage.setImageResource(R.drawable.lt_open2);
			}
			TextView groupName = (TextView) lt_view.findViewById(R.id.groupName);
			groupName.setText(group.get(groupPosition));
			return lt_view;
		}

		/**
		 * Builds a plain 18sp text row with 50px left padding.
		 */
		public TextView getGenericView(String text) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView textView = new TextView(ShipVideoActivity.this);
			textView.setLayoutParams(lp);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			textView.setPadding(50, 10, 10, 10);
			textView.setText(text);
			return textView;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return false;
		}
	}

	/**
	 * Looks up the org named by the "Root" key to get comma-separated org names and the matching
	 * "_ids" list, both indexed by j. Each camera info string is split on commas: field 0 is
	 * compared with orgids[j], field 1 becomes the name, field 3 is parsed as an int, and field 2
	 * is passed last. A missing root or empty camera list returns without adding groups, which
	 * makes the 1004 handler retry.
	 */
	private void initializeData() {

		try {
			String orgroot = OrgConf.getOrgInfo("Root");
			if (orgroot != null) {
				orgs = OrgConf.getOrgInfo(orgroot).split(",");
			} else {
				return;
			}
			if (orgs != null) {
				orgids = OrgConf.getOrgInfo(orgroot + "_ids").split(",");
			} else {
				return;
			}
			String cameraString = CameraConf.getCameras();
			if (cameraString != null && cameraString.trim().length() != 0) {
				String[] cameras = cameraString.split(",");
				String[] caremainfos = null;
				if (orgs != null && orgs.length > 0) {
					for (int j = 0; j < orgs.length; j++) {
						List<String[]> ss = new ArrayList<String[]>();
						List<camerapo> listpo1 = new ArrayList<camerapo>();
						// cameras always has at least one entry here, so a group is appended for
						// every org, even one that no camera matches.
						if (cameras != null && cameras.length > 0) {
							List<camerapo> listpo = new ArrayList<camerapo>();
							for (int i = 0; i < cameras.length; i++) {
								// A camera with an empty info string is skipped, and the scan
								// goes on with the cameras listed after it.
								if ("".equals(CameraConf.getCamerasInfo(cameras[i]))) {
									continue;
								}
								caremainfos = CameraConf.getCamerasInfo(cameras[i]).split(",");
								if (caremainfos != null && caremainfos.length > 0) {
									if (caremainfos[0].equals(orgids[j])) {
										camerapo po = null;
										try {
											// Reinterprets the name's ISO-8859-1 bytes as GB2312.
											// A non-numeric field 3, or fewer than four fields,
											// throws to the outer catch; that ends the load and
											// keeps the groups added for earlier orgs.
											po = new camerapo(new String(caremainfos[1].getBytes("ISO-8859-1"), "gb2312"), cameras[i], Integer.parseInt(caremainfos[3]), caremainfos[2]
													.equals("") ? "" : caremainfos[2]);
											listpo.add(po);
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
									}
								}
							}
							String value = null;
							try {
								value = new String(orgs[j].getBytes("ISO-8859-1"), "gb2312");
								addInfo(value, listpo);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Reached only when the whole pass completes; early returns and exceptions skip
				// the refresh.
				adapter.notifyDataSetChanged();
			} else {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void addInfo(String g, List<camerapo> c) {
		group.add(g);
		// Stores the caller's list itself rather than a copy, so status updates in viewHandler
		// change it in place.
		List<camerapo> childitem = c;
		child.add(childitem);
	}

	List<ImageView> viewList = new ArrayList<ImageView>();

	/**
	 * Runs on the worker thread started by onGroupExpanded. Registers the client in
	 * BaseActivity.scList and connects; if connected, it sends send_06H for each non-empty camera
	 * id and stops sending once isConnected turns false. The client is given this activity and the
	 * group position.
	 */
	public void sendVideoRequest(int groupPosition) {
		List<camerapo> listpo = child.get(groupPosition);
		SocketClient sc = new SocketClient(this, groupPosition);
		BaseActivity.scList.add(sc);
		sc.connect();
		if (sc.isConnected) {
			for (int i = 0; i < listpo.size(); i++) {
				String cid = listpo.get(i).getCameraid();
				if (cid !=null && !"".equals(cid)  && sc.isConnected) {
					sc.send_06H(cid);
				}
			}
		}
	}

	/**
	 * Counts load attempts for message 1004.
	 */
	private int tmpInt;
	Handler viewHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				int status = msg.arg1;// 1不在线 0在线
				int groupindex = msg.arg2;
				String cameraid = (String) msg.obj;
				// Status update posted by socketReceiveData: arg2 selects the group, and the loop
				// scans the whole group for the id.
				for (int i = 0; i < child.get(groupindex).size(); i++) {
					camerapo po = child.get(groupindex).get(i);
					// Only the camera in the group whose id equals the incoming id is updated.
					if (cameraid.equals(po.getCameraid())) {
						po.setCamerastatus(status);
						GlobalUtil.Log("----------deere--------", status + "");
						child.get(groupindex).set(i, po);
					}
				}
				adapter.notifyDataSetChanged();
				break;
			case 2:
				adapter.notifyDataSetChanged();
				break;
			case 1004:
				// Each attempt increments tmpInt first. Starting from 0, attempts run with values
				// 1 through 11, and the twelfth message (tmpInt 11) shows the failure toast
				// instead. An attempt that adds nothing reschedules itself 1000 ms later; any data
				// hides the spinner.
				if (tmpInt > 10) {
					setProgressDialogVisibility(false);
					Toast.makeText(ShipVideoActivity.this, "数据加载失败,请返回主界面重试", 1).show();
				} else {
					tmpInt++;
					initializeData();
					if (child != null && child.size() != 0) {
						setProgressDialogVisibility(false);
					} else {
						this.sendEmptyMessageDelayed(1004, 1000);
					}
				}
				break;

			default:
				break;
			}
		}

	};

	public void socketError(int status) {
	}

	@Override
	public void socketError(int status, int viewid, SocketClient sc) {

	}

	@Override
	public void socketReceiveData(int stauts, int groupid, String cameraid) {
		Message msg = viewHandler.obtainMessage();
		msg.what = 1;
		// Inverts the code: an incoming 1 becomes status 0 and anything else becomes 1. The update
		// goes through viewHandler so the list is changed only inside handleMessage.
		msg.arg1 = stauts == 1 ? 0 : 1;
		msg.arg2 = groupid;
		msg.obj = cameraid;
		viewHandler.sendMessage(msg);
	}

	@Override
	public void socketReceiveData(String uuid, String tname, int count, String contents) {
		
	}
	@Override
	protected void onRestart() {
		// If BaseActivity.sysExit is set, the app exits when this activity restarts, before
		// super.onRestart runs.
		if(BaseActivity.sysExit){
			BaseActivity.exitApp(true, true);
		}
		super.onRestart();
	}
}
