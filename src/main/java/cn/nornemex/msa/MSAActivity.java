/*
 * Runs the login screen. On creation it starts a socket client thread, restores the
 * remember-password, auto-login, user and password settings from config.txt, sets up the controls
 * and, if auto-login was saved, logs in at once. A login click saves the settings, checks the
 * network and that both fields are filled, then posts message 1005 to timerHandler, which shows a
 * spinner and calls Login to send the MD5 of the password with a fresh UUID. Two socket callbacks
 * are turned into handler messages. A reply whose id matches that UUID posts 1006 or 1007, and on
 * success the home page opens and this activity finishes.
 */
package cn.nornemex.msa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.nornemex.msa.db.DBHelper;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.CallBack_Event;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.MD5;
import cn.nornemex.msa.util.SocketClient;
import cn.nornemex.msa.util.SocketClientNew;

import com.apn.util.ApnUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.UUID;

/**
 * 登陆界面
 */
public class MSAActivity extends BaseActivity implements CallBack_Event {
	// login view
	private EditText loginpass, loginuser;// 密码，用户名
	/**
	 * Static and true, so the phone-number branches in onCreate and checkUserLogin are skipped
	 * unless this is changed.
	 */
	public static boolean m_isDebug = true;

	private CheckBox cbRecommendPwd, cbAutoLogin; // 是否记住密码，是否自动登陆
	public static Button btnLogin;
	private LinearLayout mainLayout;
	private int mainBtnResid;
	private View mainBtnView;
	protected boolean isDialogShow;
	private final String NO_NETWORK = "检测到当前无网络连接，无法进行登陆";
	private final String NO_MOBILE = "无法获取用户手机号，请与管理员联系";
	private final String CONN_ERR = "无法连接远程服务器，请稍候重试或者联系管理员";
	private final String LOGIN_ERR = "登陆失败，请检查用户名和密码的有效性或者是否已授权";
	private final String NOT_ALLOW_NULL = "请填写登陆信息";
	private final String PWD_EMPTY = "密码为空";
	/**
	 * Full path of config.txt in the app files directory, set by loadConfig; saveConfig needs it,
	 * so loadConfig must run first.
	 */
	private String m_config = null;
	private boolean m_recommendPwd = false;
	private boolean m_autoLogin = false;
	boolean m_noNetWork = false;
	String m_usermobile = null;
	SocketClient sock = null;
	String lpass = null;
	String luser = "";
	/**
	 * UUID of the pending login request, set in Login; socketReceiveData reacts only to replies
	 * that carry this id.
	 */
	String uri = null;
	// 主界面按钮点击事件
	View.OnClickListener btnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnLogin:
				checkUserLogin();
				break;
			}
		}
	};;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The client is stopped in onDestroy; it is given a 15000 wait limit and runs on its own
		// thread before any view exists.
		scn= new SocketClientNew(this);
		scn.setMAX_WAIT(15000);
		(new Thread(scn)).start();
		
		setContentView(R.layout.main);
		if (!BaseActivity.global_debug) {
			luser = "";
		} else {
			luser = "13900000000";
		}
		// Only asks about the plugin when isHtcVersion is set; otherwise it does nothing.
		checkVersion();// 登录界面判断是否需要安装HTC插件
		actList.add(this);
		// loadConfig must run before initControls, which fills the fields from luser and lpass and
		// may auto-login straight away.
		CachePath = getFilesDir().getAbsolutePath();
		loadConfig();
		boolean hasNet = getNetworkStatus(this);
		if (!hasNet) {
			showToast(this, NO_NETWORK);
		}
		if (!m_isDebug) {
			// With debug off and no user or remembered password, the line number is used as the
			// user; if none can be read, a toast is shown and onCreate returns before the controls
			// are set up.
			if (luser == null && !m_recommendPwd) {
				m_usermobile = getPhoneNumber(this);
				if (m_usermobile == null || m_usermobile.length() <= 0) {
					showToast(this, NO_MOBILE);
					return;
				} else {
					luser = m_usermobile;
				}
			}
		}
		initControls();
		if(BaseActivity.global_username==null||"null".equals(BaseActivity.global_username)||"".equals(BaseActivity.global_username)){
			BaseActivity.global_username=luser;
		}
		// Adds the APN only on non-HTC devices below API 14, matching the rule in the trailing
		// comment.
		if(!isHtcVersion && currentApiVersion<14){		//HTC版本和4.0+的非HTC平台，不需要设置APN网络
			setApn();
		}
	}
	private boolean isAddApn;
	public void setApn() {
		ApnUtility apnUtility = new ApnUtility(this);
		apnUtility.setEM_APN(apnConfig);
		isAddApn = apnUtility.setMSAApn();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Empties the menu on each open, so this screen offers no options.
		menu.clear();
		return super.onPrepareOptionsMenu(menu);
	}

	private void checkVersion() {
		File directory;
		if (isHtcVersion) {
			directory = new File("/data/data/com.minovo");
			if (!directory.exists()) {
				new AlertDialog.Builder(this).setTitle("系统提示")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage(R.string.no_plugs)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent in = new Intent();
								String plugs = getResources().getString(
										R.string.plugs_name);
								String path = getFilesDir().getPath()
										+ File.separator + plugs;
								File f = new File(path);
								// An existing copy in the files directory is reused; the asset is
								// copied only once.
								if (!f.exists()) {
									try {
										InputStream is = getAssets().open(
												plugs);
										// 安装程序需要读取该文件
										FileOutputStream fos = openFileOutput(
												plugs, MODE_WORLD_READABLE);
										byte[] bs = new byte[1024];
										int len;
										// Copies in 1024-byte chunks until read returns a
										// non-positive count.
										while ((len = is.read(bs)) > 0) {
											fos.write(bs, 0, len);
										}
										is.close();
										fos.close();
									} catch (IOException e) {
										e.printStackTrace();
										// Removes a partly written file so the next tap copies it
										// again rather than installing a broken package.
										f.delete();
										showToast(MSAActivity.this, "插件文件复制失败，无法安装");
										return;
									}
								}
								f = new File(path);
								in.setDataAndType(Uri.fromFile(f),
										"application/vnd.android.package-archive");
								in.setAction(Intent.ACTION_VIEW);
								startActivity(in);

							}
						}).setNegativeButton("取消", null).show();
			}
		}
	}

	// 加载配置文件
	private void loadConfig() {
		m_config = this.getFilesDir().getPath() + File.separator + "config.txt";
		File fileSetting = new File(m_config);
		if (fileSetting.exists()) {
			String strSettings = "";
			try {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(
						        (openFileInput("config.txt"))));
				strSettings = br.readLine();
				if (strSettings != null && strSettings.length() > 0) {
					// The limit 4 keeps any commas after the third one inside the password; for
					// example "1,0,13900000000,a,b" gives remember on, auto-login off, user
					// 13900000000, password "a,b".
					String[] arrSettings = strSettings.split(",", 4);
					m_recommendPwd = (Integer.valueOf(arrSettings[0]) == 1) ? true
							: false;
					BaseActivity.global_rememberPwd=m_recommendPwd;
					m_autoLogin = (Integer.valueOf(arrSettings[1]) == 1) ? true
							: false;
					BaseActivity.global_autoLogin=m_autoLogin;
					// The literal text "null" from an earlier save is read back as an empty user.
					if("null".equals(arrSettings[2]))arrSettings[2]="";
					BaseActivity.global_username=luser = arrSettings[2];
					// A line with only three fields throws on index 3; the catch then sets an
					// empty password instead of failing the whole load.
					try {
						BaseActivity.global_pwd=lpass = arrSettings[3];
					} catch (Exception e) {
						lpass="";
						BaseActivity.global_pwd="";
						e.printStackTrace();
					}
				}
				br.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 初始化控件
	private void initControls() {
		// Must come before any auto-login, because Login sends global_imei.
		getPhoneIMEI(this);

		mainLayout = (LinearLayout) this.findViewById(R.id.mainLayout);
		// login view
		btnLogin = (Button) this.findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(btnClickListener);

		loginpass = (EditText) this.findViewById(R.id.loginpass);
		loginuser = (EditText) this.findViewById(R.id.loginuser);

		cbRecommendPwd = (CheckBox) this.findViewById(R.id.chkItem1);
		cbAutoLogin = (CheckBox) this.findViewById(R.id.chkItem2);

		loginuser.setVisibility(View.VISIBLE);
		loginuser.setText(luser);

		if (m_recommendPwd) {
			loginpass.setText(lpass);
			cbRecommendPwd.setChecked(true);
		}
		// 记住密码
		cbRecommendPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cbRecommendPwd.isChecked()) {
					// Remembering is allowed only with a typed password or one already remembered;
					// otherwise both boxes are cleared, because auto-login depends on it.
					if (loginpass.getText().toString().length() > 0||m_recommendPwd) {
						m_recommendPwd = true;
						lpass = loginpass.getText().toString();
						saveConfig();
					} else {
						showToast(MSAActivity.this, PWD_EMPTY);
						cbRecommendPwd.setChecked(false);
						cbAutoLogin.setChecked(false);
						m_recommendPwd = false;
					}
				} else {
					// Turning off remember-password also turns off auto-login before saving.
					cbAutoLogin.setChecked(false);
					m_recommendPwd = false;
					m_autoLogin = false;
					saveConfig();
				}
			}
		});
		// 自动登陆
		cbAutoLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cbAutoLogin.isChecked()) {
					if (loginpass.getText().toString().length() > 0||m_recommendPwd) {
						// Turning on auto-login also turns on remember-password, so the next start
						// has a password to send.
						cbRecommendPwd.setChecked(true);
						m_recommendPwd = true;
						lpass = loginpass.getText().toString();

						m_autoLogin = true;
						saveConfig();
					} else {
						showToast(MSAActivity.this, PWD_EMPTY);
						cbRecommendPwd.setChecked(false);
						cbAutoLogin.setChecked(false);
						m_autoLogin = false;
					}
				} else {
					m_autoLogin = false;
					saveConfig();
				}
			}
		});
		// Runs after the listeners are set, so an auto-login uses the restored user and password.
		if (m_autoLogin) {
			cbAutoLogin.setChecked(true);
			checkUserLogin();
		}

	}

	
	protected void saveConfig() {
		File fileSetting = new File(m_config);
		BaseActivity.global_rememberPwd=m_recommendPwd;
		BaseActivity.global_autoLogin=m_autoLogin;
		// Keeps the shared BaseActivity copies the same as the file.
		BaseActivity.global_username=luser;
		BaseActivity.global_pwd=lpass;
		try {
			// Line format is remember,auto,user,password, and the password is written only when
			// remembered; for example remember off and user 13900000000 give "0,0,13900000000,".
			String strSettings = (m_recommendPwd ? 1 : 0) + ","
					+ (m_autoLogin ? 1 : 0) + "," + luser + "," + (m_recommendPwd ? lpass : "");
			if (!fileSetting.exists()) {
				FileOutputStream fw = openFileOutput("config.txt",MODE_PRIVATE);
				fw.write(strSettings.getBytes());
				fw.close();
			} else {
				// The false flag overwrites the file instead of appending.
				FileWriter fw = new FileWriter(m_config, false);
				fw.write(strSettings);
				fw.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void createDeskShortCut() {
		// Broadcasts the launcher install-shortcut action with no duplicates, the app name, the
		// logo icon and a MAIN/LAUNCHER intent for this activity.
		Intent shortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 是否允许重复创建
		shortcutIntent.putExtra("duplicate", false);
		// 快捷方式的标题
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name));
		// 快捷方式的图标
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				getApplicationContext(), R.drawable.logo);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// 快捷方式的动作
		Intent intent2 = new Intent(getApplicationContext(), MSAActivity.class);
		intent2.setAction(Intent.ACTION_MAIN);
		intent2.addCategory("android.intent.category.LAUNCHER");
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent2);

		sendBroadcast(shortcutIntent);
	}

	protected long btnBackChangeNum = 100;

	/**
	 * Waits btnBackChangeNum ms (100 by default) off the UI thread, then posts 1003, which opens
	 * the home page and finishes this activity.
	 */
	protected void btnBackChangeMethod() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(btnBackChangeNum);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				timerHandler.sendEmptyMessage(1003);
			}
		});
		t.start();
	}

	protected void checkUserLogin() {
		lpass = loginpass.getText().toString();
		BaseActivity.global_username=luser = loginuser.getText().toString();
		// Saves before Login hashes lpass, so what is written is the text as typed.
		saveConfig();
		
		boolean hasNet = getNetworkStatus(this);
		if (!hasNet) {
			showToast(this, NO_NETWORK);
		} else {
			// With debug off, a number read in onCreate replaces whatever was typed as the user.
			if (!m_isDebug && m_usermobile != null) {
				luser = m_usermobile;
			}
			if (luser == null || luser.length() <= 0 || lpass == null
					|| lpass.length() <= 0) {
				showToast(this, NOT_ALLOW_NULL);
			} else {
				// Posting 1005 lets the handler show the spinner and call Login on the UI thread.
				timerHandler.sendEmptyMessage(1005);
			}
		}
	};

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops the socket client started in onCreate before the activity goes away.
		if(scn!=null){
			scn.stop();
		}
		
		super.onDestroy();
	}

	private void Login() {
		uri = UUID.randomUUID().toString();
		MD5 md5 = new MD5();
		// Hashes lpass in place; checkUserLogin reads the text field again each time, so a retry
		// does not hash twice.
		lpass = md5.getMD5ofStr(lpass);
		// The send waits 3000 ms so the socket thread has time to connect; if it is still not
		// connected, the spinner closes and CONN_ERR is shown.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if(scn.isConnected){
					scn.send_01H(luser, lpass, uri,BaseActivity.global_imei);
				}else{
					Toast.makeText(getApplicationContext(), CONN_ERR, Toast.LENGTH_SHORT).show();
					showLoginProgress(false);
				}
			}
		}, 3000L);

	}

	public static String getChinese() {
		String ctmp=null;
		Random random = new Random();
		// 定义高低位
		int hightPos, lowPos;
		// 获取高位值
		hightPos = (176 + Math.abs(random.nextInt(39)));
		// 获取低位值
		lowPos = (161 + Math.abs(random.nextInt(93)));
		byte[] b = new byte[2];
		b[0] = (new Integer(hightPos)).byteValue();
		b[1] = (new Integer(lowPos)).byteValue();
		try {
			ctmp = new String(b, "GBk"); // 转成中文
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ctmp;
	}
	// 登陆回调，bLogin为true表示登陆成功
	protected void loginCallBack(boolean bLogin) {
		// Hides the spinner and closes sock, if set, whether or not the login succeeded.
		showLoginProgress(false);
		if (sock != null) {
			sock.close();
		}
		if (bLogin) {
			timerHandler.sendEmptyMessage(1003);
		} else {
			
			showToast(this, LOGIN_ERR);
		}
	}

	public String geten(){
		String s="";
		Random random = new Random();
		for (int i = 0; i <8; i++) {
			int i1;
			// Each of the 8 letters is uppercase (base 65) or lowercase (base 97) by coin flip;
			// for example base 65 with offset 2 gives 'C'.
			if(random.nextInt(2)%2==0){
				i1=65;
			}else{
				i1=97;
			}
			
			s+=(char)(i1+random.nextInt(26));
		}
		return s;
	}
	private void demoDataCreate(){
		DBHelper db = new DBHelper(getApplicationContext());
		// Copies the first zfqz row with random cn, en, zxh and zftype, a formupstate of -1 and
		// the current time.
		Cursor c = db.rawQuery("select * from zfqz");
		if(c!=null&&c.moveToNext()){
			ContentValues values = new ContentValues();
			int ozid = c.getInt(c.getColumnIndex("zid"));
			values.put("cn", getChinese());
			values.put("en", geten());
			values.put("zxh", new Random().nextInt(999999)+"");
			values.put("createdt", GlobalUtil.getCalendarByMonth(0,"yyyy-MM-dd HH:mm:ss"));
			values.put("orgid", c.getInt(c.getColumnIndex("orgid")));
			values.put("zftype", new Random().nextInt(2));
			values.put("fileupstate", c.getInt(c.getColumnIndex("fileupstate")));
			values.put("formupstate", -1);
			values.put("remark", c.getString(c.getColumnIndex("remark")));
			db.insert("zfqz", null, values);
			int nzid = 0;
			// Takes the largest zid as the id of the row just inserted, so its file row can point
			// to it.
			Cursor cc = db.query("zfqz", null, null, null, null, null, "zid desc");
			if(cc.moveToNext()){
				nzid = cc.getInt(cc.getColumnIndex("zid"));
			}
			// Copies the first file row of the source zid onto the new zid, marked with
			// fileupstate 1.
			Cursor ccc = db.query("zfqzfile",null,"zid=?",new String[]{""+ozid},null,null,null);
			if(ccc!=null&&ccc.moveToNext()){
				ContentValues values1 = new ContentValues();
				values1.put("zid", nzid);
				values1.put("fpath", ccc.getString(ccc.getColumnIndex("fpath")));
				values1.put("fprepath", ccc.getString(ccc.getColumnIndex("fprepath")));
				values1.put("createdt", GlobalUtil.getCalendarByMonth(0,"yyyy-MM-dd HH:mm:ss"));
				values1.put("fname", ccc.getString(ccc.getColumnIndex("fname")));
				values1.put("fext", ccc.getString(ccc.getColumnIndex("fext")));
				values1.put("fileupstate", 1);
				db.insert("zfqzfile", null, values1);
				
			}
		}
		db.close();
	}
	
	ProgressDialog pbar = null;
	/**
	 * Creates one non-cancelable spinner lazily and reuses it; a hide request does nothing if it
	 * was never shown.
	 */
	private void showLoginProgress(boolean isShow) {
		if (isShow) {
			if (pbar == null) {
				pbar = new ProgressDialog(this);
				pbar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pbar.setTitle("系统登陆");
				pbar.setMessage("正在进行登陆验证........");
				pbar.setIndeterminate(false);
				pbar.setCancelable(false);
			}
			if (!pbar.isShowing()) {
				pbar.show();
			}
		} else {
			if (pbar != null && pbar.isShowing()) {
				pbar.cancel();
			}
		}
	}

	/**
	 * Created with the activity on the UI thread, so each case runs there even when it is posted
	 * from socket or sleeper threads.
	 */
	Handler timerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Codes 100 to 102 and 1004 can arrive from socketError(int); 102 and 1004 also report
			// CONN_ERR, while any other code is ignored.
			case 100:
				showLoginProgress(false);
				if (sock != null) {
					sock.close();
				}
				break;
			case 101:
				showLoginProgress(false);
				if (sock != null) {
					sock.close();
				}
				break;
			case 102:
				showLoginProgress(false);
				showToast(MSAActivity.this, CONN_ERR);
				if (sock != null) {
					sock.close();
				}
				break;
			case 1003:// 进入主界面
				startActivity(new Intent(MSAActivity.this,
						newHomePageAcitivity.class));
				// Calls toActivity with activityTag, then restores the saved button background, if
				// one is set, before this screen finishes.
				toActivity(MSAActivity.this, activityTag);
				if (mainBtnResid != -1 && mainBtnView != null) {
					switch (mainBtnView.getId()) {
					case R.id.btnLogin:
						mainBtnView.setBackgroundResource(mainBtnResid);
						break;
					}
					mainBtnView = null;
					isDialogShow = false;
				}
				finish();
				break;
			case 1004:
				showLoginProgress(false);
				showToast(MSAActivity.this, CONN_ERR);
				if (sock != null) {
					sock.close();
				}
				break;
			case 1005:// 点击登陆
				showLoginProgress(true);
				Login();
				break;
			case 1006:// login err
				loginCallBack(false);
				break;
			case 1007:// login OK
				loginCallBack(true);
				break;
				
			}
		}
	};

	/*
	 * 获取手机IMEI码
	 * @param Phone 当前手机
	 */
	public void getPhoneIMEI(Context Phone) {
		TelephonyManager telephonyManager = (TelephonyManager) Phone
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Stores the device id in global_imei, which Login sends with the credentials.
		global_imei = telephonyManager.getDeviceId();
	}

	/*
	 * 获取手机号码
	 * @param Phone 当前手机
	 */
	public String getPhoneNumber(Context Phone) {
		TelephonyManager telephonyManager = (TelephonyManager) Phone
				.getSystemService(Context.TELEPHONY_SERVICE);

		String phoneNumber = telephonyManager.getLine1Number();
		return phoneNumber;
	}

	/*
	 * 查询当前手机网络是否可用
	 * @param Phone 当前手机
	 */
	public boolean getNetworkStatus(Context Phone) {
		boolean flag = false;
		ConnectivityManager connectivitymanager = (ConnectivityManager) Phone
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when there is no active network and true only if the active one is
		// available.
		if (connectivitymanager.getActiveNetworkInfo() != null) {
			flag = connectivitymanager.getActiveNetworkInfo().isAvailable();
		}
		return flag;
	}

	@Override
	public void socketError(int status, int viewid,SocketClient sock) {
	}

	@Override
	public void socketReceiveData(String uuid, String tname,
			int count, String contents) {
	}

	@Override
	public void socketError(int status) {
		// Passes the status code straight through as the handler message code.
		timerHandler.sendEmptyMessage(status);
	}

	@Override
	public void socketReceiveData(int stauts, int groupid,String cameraid) {
		super.socketReceiveData(stauts, groupid, cameraid);
		// Replies for other requests are ignored; a status of 0 means the login failed (1006), and
		// any other value means success (1007).
		if (uri != null && uri.equals(cameraid)) {
			if (stauts==0) {
				timerHandler.sendEmptyMessage(1006);
			} else {
				timerHandler.sendEmptyMessage(1007);
			}
		}
	}
}
