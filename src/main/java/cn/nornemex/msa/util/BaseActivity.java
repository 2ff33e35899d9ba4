/*
 * Base activity that the app's screens extend. It keeps process-wide state in static fields:
 * server endpoints, login settings, tracked activities and sockets. Each onCreate rewrites the
 * endpoints from the msa.host system property. MSAActivity also fetches an update list on a
 * background thread and hands a newer version to CheckVerActivity through mainHandler. A password
 * change sends an MD5 of the new password over a socket and completes when socketReceiveData sees
 * a reply echoing the same random request id, which m_handler relays to the UI thread. Login
 * choices persist as one comma line in the private config.txt.
 */
package cn.nornemex.msa.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.nornemex.msa.AboutActivity;
import cn.nornemex.msa.AddressBookActivity;
import cn.nornemex.msa.CheckVerActivity;
import cn.nornemex.msa.CompanySearchActivity;
import cn.nornemex.msa.CrewSearchActivity;
import cn.nornemex.msa.DangerousSearchActivity;
import cn.nornemex.msa.DutyInfoClassActivity;
import cn.nornemex.msa.LawEnforcementActivity;
import cn.nornemex.msa.LawSearchActivity;
import cn.nornemex.msa.LeaderDynamicActivity;
import cn.nornemex.msa.MSAActivity;
import cn.nornemex.msa.MainAisAct;
import cn.nornemex.msa.MainAisBAct;
import cn.nornemex.msa.NavAnnounceActivity;
import cn.nornemex.msa.NewsBrowerActivity;
import cn.nornemex.msa.NewsClassActivity;
import cn.nornemex.msa.NotificationClassActivity;
import cn.nornemex.msa.OAListActivity;
import cn.nornemex.msa.R;
import cn.nornemex.msa.SafeWarningActivity;
import cn.nornemex.msa.ShipSearchActivity;
import cn.nornemex.msa.ShipVideoActivity;
import cn.nornemex.msa.ShipVideoActivityCCTV;
import cn.nornemex.msa.db.DBHelper;
import cn.nornemex.msa.marineNavigationAct;
import cn.nornemex.msa.navaidInfo;
import cn.nornemex.msa.newHomePageAcitivity;
import cn.nornemex.msa.pjActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * 所有窗口的父类
 */
public class BaseActivity extends Activity implements CallBack_Event {
	/**
	 * Shown by m_handler when the socket for a password change cannot be used (message 1001).
	 */
	public final String CONN_ERR = "无法连接远程服务器，请稍候重试或者联系管理员";
	public static String global_imei;
	// 单位毫秒
	public static int MapSendThreadSleep = 15000;
	// 2秒发送
	public static int SendThreadSleep = 2000;
	// 主页/默认服务器地址
	public static String newsHost = "http://203.0.113.50/";
	// 默认IMS IP 地址
	public static String m_svrIp = "203.0.113.50";
	// 默认IMS端口
	public static int m_svrPort = 9999;
	// oa单点登录host
	public static String OAHost = "http://203.0.113.50:20127/";
	// 默认子房登录IP
	public static String strHost = "192.168.8.7";
	// 默认子房登录端口
	public static int strPort = 20127;
	// 最大选择附件数量
	public static int zfMaxAttachment = 5;
	// APN 配置 APNName,CTWAP,MCC,MNC,Type
	public static String[] apnConfig = new String[] {};
	// 是否是标准版协调员版
	public static boolean global_debug = false;
	// 是否是HTC版本
	public static boolean isHtcVersion = true;
	// 默认两级用户登录
	public static boolean twoLevel = false;
	// 货轮班的授时服务器
	public static String msAddress = "172.22.96.16";
	// 0,标准版（主页体验版）,1 UI,货轮班,2增加海事通的 标准版（旧），
	public static int mainpagemodel = 0;
	// 是否配置APN
	public static boolean apnSet = true;
	// 当前登录用户
	public static String global_username = null;
	// 当前登录密码
	public static String global_pwd = null;
	// 是否记住密码
	public static boolean global_rememberPwd = false;
	// 是否自动登录
	public static boolean global_autoLogin = false;
	public static String global_orgPName;
	public static String global_orgName;
	// 截图存放地址。
	public static String CachePath;
	private EditText et_dpasswd;
	public SocketClientNew scn;
	/**
	 * Selects which built-in server set MSAActivity's onCreate installs: 1, 2 and 3 each have a
	 * case, and any other value takes the default set.
	 */
	public int versionrelease = 3;
	// 当前窗口的Title，用于判断当前窗口是不是主页/首页 主窗口H,子窗口L，主窗口
	public String activityTag = "";
	/**
	 * Activities finished together by exitApp; the list is cleared after each full close.
	 */
	public static List<Activity> actList = new ArrayList<Activity>();
	/**
	 * Every SocketClient built by checkSocketClient is added here so closeSockets can close them
	 * all.
	 */
	public static List<SocketClient> scList = new ArrayList<SocketClient>();
	/**
	 * Set by the exit confirmations; onRestart then makes any activity that comes back call
	 * exitApp.
	 */
	public static boolean sysExit = false;
	// 手机型号
	public static String PhoneModel = "";
	// SDK版本号
	public static String SysSDKNo = "";
	// 系统版本号
	public static String SysRELEASENo = "";
	// 系统当前版本号
	public static int currentApiVersion = android.os.Build.VERSION.SDK_INT;
	public static boolean isUpdate = false;
	public static String apkPath = "";

	/**
	 * Built lazily by checkUpdateProgress and reused for later shows.
	 */
	ProgressDialog checkupdatepro = null;
	// 弹出框
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created with the activity, so messages run on the UI thread and may
			// start activities or show toasts. Message 2 carries the String[] built by the update
			// check: url, version and file name in that order, forwarded as extras to
			// CheckVerActivity. Message 3 means the update list could not be downloaded.
			switch (msg.what) {
			case 2:// 得到最新版本
				String[] info = (String[]) msg.obj;
				Intent mIt = new Intent(BaseActivity.this,
						CheckVerActivity.class);
				mIt.putExtra("strUrl", info[0]);
				mIt.putExtra("strVer", info[1]);
				mIt.putExtra("strName", info[2]);
				startActivity(mIt);
				break;
			case 3:// 无法获得最新版本
				Toast.makeText(BaseActivity.this, "获取更新文件失败!", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}

		private void showUpdateVersionDialog(Version version) {
			String newCode = version.getCode();
			String curVisonName = "";
			try {
				curVisonName = getVersionName();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!curVisonName.equals(newCode)) {
				mUpdateManager.checkUpdateInfo(version, new ConfirmHandler() {
					// 点击确定
					@Override
					public void confirm() {

					}
				});
			}
		}
	};
	Handler versionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String obj = (String) msg.obj;
				break;
			default:
				break;
			}
		}
	};
	// 初始化进度条
	ProgressDialog pbar;
	int mapIndex = 0;

	static {
		// Five entries in the order given by the field comment: APN name, APN, MCC, MNC and type
		// list.
		apnConfig = new String[] { "exampleorg", "exampleapn", "460", "01",
				"default,supl" };
	}

	public static boolean findOrgPoint(String org) {
		// Scans MainAisBAct.cityCoordinates for the first entry whose name (index 0) occurs inside
		// org, and stores its two numeric columns, scaled by one million, as the map's start X and
		// Y. For example "118.5" becomes 118500000. When no name matches it returns false and
		// leaves the start point unchanged.
		boolean isok = false;
		for (String[] coord : MainAisBAct.cityCoordinates) {

			if (org.contains(coord[0])) {
				isok = true;
				MainAisBAct.mapInitX = (int) (Double.parseDouble(coord[1]) * 1E6);
				MainAisBAct.mapInitY = (int) (Double.parseDouble(coord[2]) * 1E6);
				break;
			}
		}
		return isok;
	}

	/**
	 * 从系统配置文件中加载当前登录用户名
	 * 
	 * @return
	 */
	public String loadConfigUserName() {
		String path = new StringBuilder().append(getFilesDir().getPath())
				.append(File.separator).append("config.txt").toString();
		File fileSetting = new File(path);
		if (fileSetting.exists()) {
			BufferedReader br;
			try {
				br = new BufferedReader(new InputStreamReader(
						openFileInput("config.txt")));
				String strSettings = br.readLine();
				if (strSettings != null && strSettings.length() > 0) {
					// Splitting into at most four parts keeps a password with commas whole:
					// "1,0,u1,p,1" gives remember 1, auto 0, user "u1" and password "p,1". A
					// three-field line makes the index-3 read throw, and the catch below then sets
					// an empty password.
					String[] arrSettings = strSettings.split(",", 4);
					global_rememberPwd = Integer.valueOf(arrSettings[0]) == 1;
					global_autoLogin = Integer.valueOf(arrSettings[1]) == 1;
					GlobalUtil.Log(null, "手机号:" + arrSettings[2]);
					// saveConfig writes the text "null" when the user name is null, so it is
					// mapped back to empty here.
					if ("null".equals(arrSettings[2])) {
						arrSettings[2] = "";
					}
					global_username = arrSettings[2];
					try {
						global_pwd = arrSettings[3];
					} catch (Exception e) {
						global_pwd = "";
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
		// Returns the static user name, which keeps its previous value when the file is missing or
		// its first line is empty.
		return global_username;
	}

	// 返回最终归宿
	public View.OnClickListener homeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked view's tag is expected to hold a class name. getActivityTitle turns it
			// into a title, and for the OA to-do list the list type is reset to 1 before going
			// home.
			String tag = "";
			if (v.getTag() != null) {
				tag = v.getTag().toString();
			}
			if ("待办公文".equals(getActivityTitle(tag))) {
				OAListActivity.oaListType = 1;
			}
			Intent mHomepage = new Intent(getApplicationContext(),
					newHomePageAcitivity.class);
			startActivity(mHomepage);
			finish();
		}
	};
	// 返回上一级
	public View.OnClickListener backOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String tag = "";
			if (v.getTag() != null) {
				tag = v.getTag().toString();
			}
			// The OA to-do list only resets its list type and finishes, returning to the screen
			// below. Otherwise home opens first when this class maps to a known title and
			// activityTag passes the substring test against "M,L". That test accepts "M", "L" and
			// also the default empty tag. Unmapped classes get an empty title, which
			// "CommNewsActivity" contains, so they just finish.
			if ("待办公文".equals(getActivityTitle(tag))) {
				OAListActivity.oaListType = 1;
			} else if (!"CommNewsActivity".contains(getActivityTitle(BaseActivity.this
					.getClass().getName())) && "M,L".contains(activityTag)) {
				Intent mHomepage = new Intent(getApplicationContext(),
						newHomePageAcitivity.class);
				startActivity(mHomepage);
			}
			finish();
		}
	};

	public static SocketClient checkSocketClient(CallBack_Event event,
			int viewid) {
		// A fresh client is built on every call and registered in scList before connecting, so
		// closeSockets can reach it even when the connect attempt fails. The client is returned
		// when it is already connected or connect() succeeds, otherwise null. Exceptions are
		// logged under the caller's class name and also give null.
		SocketClient sc = null;
		try {
			if (sc == null) {
				sc = new SocketClient(event, viewid);
				if (sc != null) {
					scList.add(sc);
				}
			}
			if (sc == null || sc.isConnected || sc.connect()) {
				return sc;
			} else {
				return null;
			}
		} catch (Exception e) {
			GlobalUtil.Log("-----" + event.getClass().getName() + ":error-----",
					e.getMessage());
		}
		return null;
	}

	/**
	 * Connection opened for a password change only when scn is not connected; it is closed in
	 * editPasswordCallBack or on failure.
	 */
	SocketClient sock = null;
	/**
	 * Random request id of the pending password change; socketReceiveData acts only on replies
	 * that echo it.
	 */
	String uri = null;
	// 待服务器确认的新密码
	String pendingPwd = null;
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Relays socket outcomes onto the UI thread: 1001 connection failure, 1002 send the
			// change, 1003 change rejected, 1004 change accepted.
			switch (msg.what) {
			case 1001:
				showLoginProgress(false);
				showToast(BaseActivity.this, CONN_ERR);
				if (sock != null)
					sock.close();
				break;
			case 1002:
				editPassword();
				break;
			case 1003:
				editPasswordCallBack(false);
				break;
			case 1004:
				editPasswordCallBack(true);
				break;
			}
		}
	};

	/*
	 * 退出整个软件
	 */
	public static void exitApp(boolean closeApps, boolean closeCurrentApp) {
		if (closeApps) {
			for (Activity act : actList) {
				// Each finish is wrapped so one failing activity does not stop the rest from being
				// finished.
				try {
					if (!act.isFinishing()) {
						act.finish();
					}
				} catch (Exception e) {

				}
			}
			actList.clear();
		}
		if (closeCurrentApp) {
			// Ends the process at once, so nothing after an exitApp call with closeCurrentApp set
			// runs.
			System.exit(0);
		}
	}

	/**
	 * 连接服务器失败处理：提示并关闭所有连接和页面。
	 */
	public static void notConnectDialog(Context context, boolean closeApps,
			boolean closeCurrentApp) {
		Toast.makeText(context, "服务器连接超时，请稍后再试...", Toast.LENGTH_LONG).show();
		// Registered sockets are closed before the screens finish, so none stays connected once
		// they are gone.
		closeSockets();
		exitApp(closeApps, closeCurrentApp);
	}

	/**
	 * 服务器设置：系统属性 msa.host（如 "127.0.0.1,9999=41001,80=41002"）把后台地址指向本机：
	 * 主机换成第一项，端口按“原端口=本机端口”换掉（无端口按 80）。未设置时地址不变。
	 */
	public static String serverUrl(String url) {
		String setting = System.getProperty("msa.host");
		if (setting == null || setting.length() == 0) {
			return url;
		}
		String[] parts = setting.split(",");
		// start is the index after "://", or 0 for a bare host:port. end is the first '/' after
		// start, or the string end, so start..end is the host and optional port.
		int start = url.indexOf("://") < 0 ? 0 : url.indexOf("://") + 3;
		int end = url.indexOf('/', start) < 0 ? url.length() : url.indexOf('/', start);
		// The port defaults to 80 when that part has no colon.
		String port = url.substring(start, end).contains(":") ? url.substring(url.indexOf(':', start) + 1, end) : "80";
		for (int i = 1; i < parts.length; i++) {
			if (parts[i].startsWith(port + "=")) {
				port = parts[i].substring(port.length() + 1);
				break;
			}
		}
		// With no path, end is the length and nothing follows the port, so a bare host:port comes
		// back as newHost:port.
		return url.substring(0, start) + parts[0] + ":" + port + url.substring(end);
	}

	/** 按服务器设置改写后台地址（Socket、主页、OA） */
	public static void applyServerSetting() {
		// The socket address is passed as "ip:port" with no scheme, so serverUrl returns
		// "host:port" and the split yields the two parts. Calling this again on rewritten values
		// changes nothing unless a mapped port also appears as a key.
		String[] svr = serverUrl(m_svrIp + ":" + m_svrPort).split(":");
		m_svrIp = svr[0];
		m_svrPort = Integer.parseInt(svr[1]);
		newsHost = serverUrl(newsHost);
		OAHost = serverUrl(OAHost);
		// Both socket client classes get the same rewritten address and port.
		SocketClient.ipAddr = autoSocketClient.ipAddr = m_svrIp;
		SocketClient.port = autoSocketClient.port = m_svrPort;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Device model and version strings are filled before anything else, so later code in
		// onCreate can read them.
		getSysVersion();
		super.onCreate(savedInstanceState);
		// Runs for every subclass's creation, so the property applies whichever screen starts
		// first.
		applyServerSetting();
		// A pending update flag is dropped once an apk path has been recorded.
		if (isUpdate && !"".equals(apkPath)) {
			isUpdate = false;
		}
		// Only MSAActivity resets the server set from versionrelease and starts the update check.
		if ("cn.nornemex.msa.MSAActivity".equals(this.getClass().getName())) {
			switch (versionrelease) {
			case 1:
				m_svrIp = "203.0.113.8";
				m_svrPort = 9998;
				newsHost = "http://demo1.example/";
				OAHost = "http://192.168.8.7:20127/";
				break;
			case 2:
				m_svrIp = "192.168.88.10";
				m_svrPort = 9998;
				newsHost = "http://demo1.example/";
				OAHost = "http://192.168.8.7:20127/";
				break;
			case 3:
				newsHost = "http://203.0.113.50/";
				m_svrIp = "203.0.113.50";
				m_svrPort = 9999;
				OAHost = "http://203.0.113.50:20127/";
				break;
			default:
				m_svrIp = "203.0.113.8";
				m_svrPort = 9998;
				newsHost = "http://demo1.example/";
				OAHost = "http://192.168.8.7:20127/";
				break;
			}
			// Reapplied because the switch just replaced the endpoints with unrewritten values.
			applyServerSetting();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs on a separate thread because it downloads the update list; results
					// reach the UI only through mainHandler.
					String backStr = GlobalUtil.downVersion("UpdateList.xml",
							newsHost + "UpdateList.xml");
					PhoneModel = android.os.Build.MODEL.toLowerCase();
					if (!"".equals(backStr)) {
						try {
							String tmpVer = "";
							// The lower-cased model picks the list entry: models containing "htc"
							// read the entry with id "htc", every other model the "huawei" entry.
							if (PhoneModel.contains("htc")) {
								tmpVer = parseVersion(backStr, "htc");
							} else {
								tmpVer = parseVersion(backStr, "hw");
							}
							if (!"".equals(tmpVer)) {
								String[] parts = tmpVer.split(";");
								String sysCur = getVersionName();
								// parts holds url, version and file name. Any text difference from
								// the installed versionName counts as new, not only a higher
								// version.
								if (!sysCur.equals(parts[1])) {
									// 有新版本，通知
									Message msg = mainHandler.obtainMessage();
									msg.obj = parts;
									msg.what = 2;
									mainHandler.sendMessage(msg);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// 获取更新文件失败
						mainHandler.sendEmptyMessage(3);
					}
					mainHandler.sendEmptyMessage(1);
				}
			}).start();
		}
	}

	public void checkUpdateProgress(boolean isShow) {
		if (isShow) {
			// The dialog is built once and reused; a hide request before it was ever built does
			// nothing.
			if (checkupdatepro == null) {
				checkupdatepro = new ProgressDialog(this);
				checkupdatepro.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
				checkupdatepro.setTitle("提示");
				checkupdatepro.setMessage("正在检查新版本...");
				checkupdatepro.setIndeterminate(false);// 设置进度条是否为不明确
				checkupdatepro.setCancelable(true);
			}
			if (!checkupdatepro.isShowing())
				checkupdatepro.show();
		} else {
			if (checkupdatepro != null && checkupdatepro.isShowing()) {
				checkupdatepro.cancel();
			}
		}
	}

	private void checkNewVersion() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				Version newVersion = getNewVersion();
				Message message = new Message();
				message.what = 2;
				message.obj = newVersion;
				mainHandler.sendMessage(message);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}

		}.execute();
	}

	private UpdateManager mUpdateManager;

	protected String httpGet(String url) {
		String result = "";
		HttpParams params = new BasicHttpParams();
		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		// A new client is made per call. Its connection manager is shut down in finally, after the
		// body has been read in the return expression.
		HttpClient httpclient = new DefaultHttpClient(params);
		HttpGet httpget = new HttpGet(url);
		try {
			HttpResponse httpResponse = httpclient.execute(httpget);
			return EntityUtils.toString(httpResponse.getEntity(), "utf-8");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		// Reached only after an exception, so failures give an empty string.
		return result;
	}

	public Version getNewVersion() {
		Version version = new Version();
		String url = "http://203.0.113.49:8081/update/version.xml";
		String xml = httpGet(url);
		Serializer serializer = new Persister();
		try {
			// Simple XML maps the downloaded document onto Version. On a parse failure, such as
			// after an empty download, the freshly constructed Version is returned.
			version = serializer.read(Version.class, xml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	public String parseVersion(String source, String ver) {
		// Works on a lower-cased copy, so the returned url, version and name are lower case too.
		String lower = source.toLowerCase();
		String version = "";
		// The first url element gives the first field; +5 skips the opening "<url>" tag.
		version += lower.substring(lower.indexOf("<url>") + 5,
				lower.indexOf("</url>"))
				+ ";";
		if ("htc".equals(ver)) {
			// The htc entry ends at the first closing application tag and the huawei entry below
			// at the last, so the huawei entry is expected after the htc one.
			int start = lower.indexOf("<application applicationid=\"htc\">");
			int end = lower.indexOf("</application>");
			String tmp = lower.substring(start, end);
			// The offsets expect the layout ver="X" name="Y" />. +5 skips ver=" and -2 drops the
			// closing quote and the space before name. For the name, +6 skips name=" and -2 drops
			// the quote and one character before "/>". So ver="2.1" name="a.apk" /> gives 2.1 and
			// a.apk.
			version += tmp.substring(tmp.indexOf("ver=") + 5,
					tmp.indexOf("name") - 2)
					+ ";";
			version += tmp.substring(tmp.indexOf("name=") + 6,
					tmp.indexOf("/>") - 2)
					+ ";";
		} else if ("hw".equals(ver)) {
			int start = lower.indexOf("<application applicationid=\"huawei\">");
			int end = lower.lastIndexOf("</application>");
			String tmp = lower.substring(start, end);
			version += tmp.substring(tmp.indexOf("ver=") + 5,
					tmp.indexOf("name") - 2)
					+ ";";
			version += tmp.substring(tmp.indexOf("name=") + 6,
					tmp.indexOf("/>") - 2)
					+ ";";
		}
		// The result is "url;ver;name;" with quotes removed; any ver other than "htc" or "hw"
		// gives only "url;".
		return version.replace("\"", "").trim();
	}

	public String checkVersion(String input) {
		return "";
	}

	public String getCurrentVersion() {
		String pName = "cn.nornemex.msa";
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(pName,
					PackageManager.GET_CONFIGURATIONS);
			String versionName = pinfo.versionName;
			getString(R.string.version);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return "";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1, 2, 998 and 999 are the cases handled in onOptionsItemSelected.
		menu.add(0, 1, 1, "修改密码");
		menu.add(0, 2, 2, "注销");
		menu.add(0, 998, 998, "关于");
		menu.add(0, 999, 999, "退出");
		return super.onCreateOptionsMenu(menu);
	}

	/** 保存配置 */
	protected void saveConfig(String luser, String lpass,
			boolean m_recommendPwd, boolean m_autoLogin) {
		String m_config = new StringBuilder().append(getFilesDir().getPath())
				.append(File.separator).append("config.txt").toString();
		File fileSetting = new File(m_config);
		try {
			// Writes one line "remember,auto,user,password", e.g. "1,0,u1,p1", in the order
			// loadConfigUserName reads back. The password is left empty unless remember is set.
			String strSettings = new StringBuilder()
					.append(m_recommendPwd ? 1 : 0).append(",")// 是否记住密码
					.append(m_autoLogin ? 1 : 0).append(",")// 是否自动登录
					.append(luser).append(",")// 用户名
					.append(m_recommendPwd ? lpass : "").toString();// 密码
			// A missing file is created through openFileOutput in private mode; an existing one is
			// overwritten at the same files-dir path.
			if (!fileSetting.exists()) {
				FileOutputStream out = openFileOutput("config.txt",
						Context.MODE_PRIVATE);
				out.write(strSettings.getBytes());
				out.close();
			} else {
				FileWriter writer = new FileWriter(m_config, false);
				writer.write(strSettings);
				writer.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void showToast(Context context, String msg) {
		// The context must be an Activity, and nothing is shown once it is finishing.
		if (!(((Activity) context).isFinishing())) {
			Toast mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			mToast.show();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops this screen's scn before the superclass tears the activity down.
		if (scn != null) {
			scn.stop();
		}
		super.onDestroy();
	}

	private void showLoginProgress(boolean isShow) {
		// Each show builds a new dialog and keeps only the latest in pbar, so hiding dismisses
		// that one.
		if (isShow)
			pbar = ProgressDialog.show(this, "请等待", "数据提交中........");
		else {
			if (pbar != null)
				pbar.dismiss();
		}
	}

	protected void editPasswordCallBack(boolean bFlag) {
		showLoginProgress(false);
		if (sock != null)
			sock.close();
		// On success the pending password becomes the current one and the config is rewritten,
		// which stores it only when remember-password is set.
		if (bFlag) {
			showToast(this, "密码修改成功");
			global_pwd = pendingPwd;
			saveConfig(global_username, global_pwd, global_rememberPwd,
					global_autoLogin);
		} else
			showToast(this, "密码修改失败");
	}

	private void editPassword() {
		// May run on the background thread started by the password dialog, so failure goes through
		// m_handler to reach the UI thread. The password is sent as an MD5 digest string with a
		// new request id that the reply must echo.
		if (sock != null && sock.isConnected) {
			uri = UUID.randomUUID().toString();
			MD5 md5 = new MD5();
			String lpass = md5.getMD5ofStr(pendingPwd);
			sock.send_02H(global_username, lpass, uri);
		} else
			m_handler.sendEmptyMessage(1001);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LayoutInflater mInflater = LayoutInflater.from(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (item.getItemId()) {
		case 1:
			// Password dialog. Each click on the checkbox saves auto-login at once, independent of
			// the OK button.
			final View view = mInflater.inflate(R.layout.systemsetting, null);
			builder.setTitle("修改密码");
			builder.setView(view);
			final EditText txtPwd = (EditText) view
					.findViewById(R.id.et_dpasswd);
			final EditText txtCofirm = (EditText) view
					.findViewById(R.id.et_fpasswd);
			final CheckBox cbAutoLogin = (CheckBox) view
					.findViewById(R.id.chkItem1);
			cbAutoLogin.setChecked(global_autoLogin);
			cbAutoLogin.setOnClickListener(new View.OnClickListener() {
				// 选择框监听事件
				public void onClick(View v) {
					global_autoLogin = !global_autoLogin;
					saveConfig(global_username, global_pwd, global_rememberPwd,
							global_autoLogin);
				}
			});
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Two empty fields count as matching, so an empty new password passes
							// this check.
							if (!txtPwd.getText().toString()
									.equals(txtCofirm.getText().toString())) {
								showToast(BaseActivity.this, "两次输入的密码不一致，请重新输入");
								dialog.cancel();
								return;
							} else {
								pendingPwd = txtPwd.getText().toString();
								global_autoLogin = cbAutoLogin.isChecked();
								showLoginProgress(true);
								// A connected scn carries the request directly. Otherwise a new
								// socket is opened on a separate thread, and editPassword then
								// sends the request or reports failure.
								if (scn != null && scn.isConnected) {
									uri = UUID.randomUUID().toString();
									MD5 md5 = new MD5();
									String lpass = md5
											.getMD5ofStr(pendingPwd);

									scn.send_02H(global_username,
											lpass, uri);
								} else
									new Thread(new Runnable() {
										public void run() {
											sock = checkSocketClient(BaseActivity.this, 0);
											editPassword();
										}
									}).start();
							}
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.show();
			break;
		case 2:
			// Logout saves auto-login as off before opening MSAActivity.
			global_autoLogin = false;
			saveConfig(global_username, global_pwd, global_rememberPwd,
					global_autoLogin);
			Intent mIt = new Intent(this, MSAActivity.class);
			startActivity(mIt);
			break;
		case 998:
			Intent aboutact = new Intent(getApplicationContext(),
					AboutActivity.class);
			startActivity(aboutact);
			break;
		case 999:
			builder.setTitle("提示");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// sysExit also makes any activity that is restarted later call exitApp
							// from onRestart.
							BaseActivity.sysExit = true;
							BaseActivity.closeSockets();
							dialog.dismiss();
							exitApp(true, true);
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setMessage("确认要退出吗？");
			builder.show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void OperationChoice(HashMap<String, Object> map) {
		String itemText = (String) map.get("itemText");
		String url = (String) map.get("url");
		// id, pid, img and isEnabled must be present in the map, since toString is called on each.
		String id = map.get("id").toString();
		String pid = map.get("pid").toString();
		String img = map.get("img").toString();
		String isEnabled = map.get("isEnabled").toString();
		// 转义单引号后再拼入SQL
		String sqlText = itemText == null ? null : itemText.replace("'", "''");
		DBHelper db = new DBHelper(getApplicationContext());
		try {
			String sql = "select * from quickfunc where qftype=0 and title='"
					+ sqlText + "' \n";
			Cursor c = db.rawQuery(sql);
			if (c.getCount() > 0) {
				// 已经存在，改变顺序
				if (mainpagemodel == 0) {
					sql = "update quickfunc set clickcount= clickcount+1 where qftype=0 and title='"
							+ sqlText + "' \n";
				} else if (mainpagemodel == 1) {
					sql = "update quickfunc set clickcount=(select max(clickcount) from quickfunc)+1 where qftype=0 and title='"
							+ sqlText + "' \n";
				} else {
					sql = "update quickfunc set clickcount=(select max(clickcount) from quickfunc)+1 where qftype=0 and title='"
							+ sqlText + "' \n";
				}
				db.execSQL(sql);
			} else {
				// 插入新的数据
				if (mainpagemodel == 0) {
					// For model 0 a new row gets count 1 when other rows exist and 0 for an empty
					// table, because no row leaves max at 0. Other models start at the maximum
					// plus one.
					sql = "select 1 from quickfunc where qftype=0";
				} else if (mainpagemodel == 1) {
					sql = "select max(clickcount)+1 from quickfunc where qftype=0";
				} else {
					sql = "select max(clickcount)+1 from quickfunc where qftype=0";
				}
				c.close();
				c = db.rawQuery(sql);
				int max = 0;
				if (c.moveToNext()) {
					max = c.getInt(0);
				}
				ContentValues values = new ContentValues();
				values.put("id", id);
				values.put("pid", pid);
				values.put("title", itemText);
				values.put("img", img);
				values.put("isEnabled", isEnabled);
				values.put("url", url);
				values.put("qftype", 0);
				values.put("clickcount", max);
				db.insert("quickfunc", null, values);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		db.close();
		// Each branch tests whether itemText occurs inside the literal, so a comma-joined literal
		// acts as a set of accepted titles, and an empty title takes this first branch. The last
		// two branches use exact equals.
		if ("船位监控".contains(itemText)) {
			// The switch is on the constant 0, so global_debug alone picks the chart activity.
			switch (0) {
			case 0:
				if (global_debug) {
					Intent mapact = new Intent(getApplicationContext(),
							MainAisBAct.class);
					startActivity(mapact);
				} else {
					Intent mapact = new Intent(getApplicationContext(),
							com.example.yimaencdemoforandroid40.YimaEncDemo.class);
					startActivity(mapact);
				}
				break;

			case 1:
				Intent mapact = new Intent(getApplicationContext(),
						MainAisAct.class);
				startActivity(mapact);
				break;
			}
		} else if ("船舶导航".contains(itemText)) {
			Intent przjact = null;
			przjact = new Intent(getApplicationContext(),
					marineNavigationAct.class);
			startActivity(przjact);
		} else if ("执法取证".contains(itemText)) {
			Intent przjact = null;
			przjact = new Intent(getApplicationContext(),
					LawEnforcementActivity.class);
			startActivity(przjact);
		} else if ("新闻动态,水位公告,气象预告,航行通告,航道信息,政务公告,政策法规,案例分析,事故险情,安全形势,通知公告,通航管理,考试成绩,船舶动态"
				.contains(itemText)) {
			Intent itend = new Intent(getApplicationContext(),
					NewsClassActivity.class);
			itend.putExtra("newstype", itemText);
			startActivity(itend);
		} else if ("电子签证,防污染申报,海船船员申报,验船师,验船机构,海员业务申报,船员培训机构,黑名单船舶"
				.contains(itemText)) {
			Intent itend = new Intent(getApplicationContext(),
					NewsBrowerActivity.class);
			itend.putExtra("newstype", itemText);
			itend.putExtra("url", url);
			startActivity(itend);
		} else if ("船舶视频".contains(itemText)) {
			Intent itend = new Intent(getApplicationContext(),
					ShipVideoActivity.class);
			startActivity(itend);
		} else if ("视频监控".contains(itemText)) {
			// Choices 0 and 1 open the CCTV screen with a location name and org index "9", and 2
			// opens the ship video screen. Choice 3 tries an external app by explicit class name.
			final String[] spjk = { "指挥中心", "政务大厅", "船舶视频", "考场监控" };
			new AlertDialog.Builder(this).setTitle("请选择监控类型")
					.setItems(spjk, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent itend = null;
							switch (which) {
							case 0:
								itend = new Intent(getApplicationContext(),
										ShipVideoActivityCCTV.class);
								itend.putExtra("cctv", "指挥中心");
								itend.putExtra("orgIndex", "9");
								break;
							case 1:
								itend = new Intent(getApplicationContext(),
										ShipVideoActivityCCTV.class);
								itend.putExtra("cctv", "政务大厅");
								itend.putExtra("orgIndex", "9");
								break;
							case 2:
								itend = new Intent(getApplicationContext(),
										ShipVideoActivity.class);
								break;
							case 3:
								try {
									Intent intent = new Intent(
											Intent.ACTION_MAIN);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setClassName("com.mcu.iVMS",
											"com.mcu.iVMS.login.LoadingActivity");
									startActivity(intent);
								} catch (Exception e) {
									showConfirmDialog(
											"软件下载提示",
											"您正在准备下载示例单位考试中心考场监控软件，是否确定下载？",
											new ConfirmHandler() {
												@Override
												public void confirm() {
													String url = "http://203.0.113.50/Upload/exampleorg_kcjk.apk";
													Intent i = new Intent(
															Intent.ACTION_VIEW);
													i.setClassName(
															"com.android.browser",
															"com.android.browser.BrowserActivity");
													i.setData(Uri.parse(url));
													startActivity(i);
												}
											}, null);
								}
								break;
							}
							if (itend != null) {
								startActivity(itend);
							}
						}
					}).create().show();
		} else if ("评价系统".contains(itemText)) {
			Intent itend = new Intent(getApplicationContext(),
					pjActivity.class);
			startActivity(itend);
		} else if ("船员查询".contains(itemText)) { // 船员查询
			Intent itend = new Intent(getApplicationContext(),
					CrewSearchActivity.class);
			startActivity(itend);
		} else if ("船舶查询".contains(itemText)) { // 船舶查询
			Intent itend = new Intent(getApplicationContext(),
					ShipSearchActivity.class);
			startActivity(itend);
		} else if ("公司查询".contains(itemText)) { // 公司查询
			Intent itend = new Intent(getApplicationContext(),
					CompanySearchActivity.class);
			startActivity(itend);
		} else if ("通讯录".contains(itemText)) { // 通讯录
			Intent itend = new Intent(getApplicationContext(),
					AddressBookActivity.class);
			startActivity(itend);
		} else if ("危险品".contains(itemText)) { // 危险品
			Intent itend = new Intent(getApplicationContext(),
					DangerousSearchActivity.class);
			startActivity(itend);
		} else if ("助航信息".contains(itemText)) { // 助航信息
			Intent itend = new Intent(getApplicationContext(),
					navaidInfo.class);
			startActivity(itend);
		} else if ("领导动态".contains(itemText)) { // 领导动态
			Intent itend = new Intent(getApplicationContext(),
					LeaderDynamicActivity.class);
			startActivity(itend);
		} else if ("航行通警告".contains(itemText)) { // 航行通警告
			Intent anact = new Intent(getApplicationContext(),
					NavAnnounceActivity.class);
			startActivity(anact);
		} else if ("传真通知".contains(itemText)) { // 传真通知
			Intent anact = new Intent(getApplicationContext(),
					NotificationClassActivity.class);
			startActivity(anact);
		} else if ("安全预警".contains(itemText)) { // 安全预警
			Intent anact = new Intent(getApplicationContext(),
					SafeWarningActivity.class);
			startActivity(anact);
		} else if ("值班信息".contains(itemText)) {
			Intent anact = new Intent(getApplicationContext(),
					DutyInfoClassActivity.class);
			startActivity(anact);
		} else if ("法律法规".equals(itemText)) { // 法律法规
			Intent anact = new Intent(getApplicationContext(),
					LawSearchActivity.class);
			startActivity(anact);
		} else if ("OA工作流".equals(itemText)) { // OA工作流
			Intent anact = new Intent(getApplicationContext(),
					OAListActivity.class);
			startActivity(anact);
		}
	}

	/**
	 * 显示标准确定、取消对话框
	 * 
	 * @param title
	 *            标题
	 * @param msg
	 *            内容
	 * @param confirmHandler
	 *            点击确定执行操作
	 * @param cancelHandler
	 *            点击取消执行操作
	 */
	public void showConfirmDialog(String title, String msg,
			final ConfirmHandler confirmHandler,
			final ConfirmHandler cancelHandler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg);
		// 设置取消处理
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A null handler just lets the dialog close; the cancel handler is also invoked
				// through confirm().
				if (cancelHandler != null) {
					cancelHandler.confirm();
				}
			}
		});
		// 设置确定处理
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (confirmHandler != null) {
							confirmHandler.confirm();
						}
					}
				}).show();
	}

	public static String getActivityTitle(String className) {
		// Substring tests on the class name run in order and the first match wins, so a new
		// fragment must not be caught by an earlier, broader one. For example
		// "cn.nornemex.msa.newHomePageAcitivity" contains "HomePageAcitivity" and gets that title.
		// Unknown classes get an empty string.
		String title = "";
		if (className.contains("navaidInfo")) {
			title = "助航信息";
		} else if (className.contains("addlawenActivity")
				|| className.contains("LawEnforcementActivity")
				|| className.contains("SearchlawenActivity")
				|| className.contains("searchLawEnforcementActivity")
				|| className.contains("ViewlawenActivity")) {
			title = "执法取证";
		} else if (className.contains("AddressBoolActivity")) {
			title = "通讯录";
		} else if (className.contains("CompanyDetailActivity")) {
			title = "公司基本信息";
		} else if (className.contains("CompanyListActivity")) {
			title = "公司列表";
		} else if (className.contains("CompanySearchActivity")) {
			title = "公司查询";
		} else if (className.contains("ContactsListActivity")) {
			title = "公司代表列表";
		} else if (className.contains("HomePageAcitivity")) {
			title = "海事通";
		} else if (className.contains("CrewDetailActivity")) {
			title = "船员基本信息";
		} else if (className.contains("CrewListActivity")) {
			title = "船员列表";
		} else if (className.contains("CrewSearchActivity")) {
			title = "船员查询";
		} else if (className.contains("DangerousDetailActivity")) {
			title = "危险品详细信息";
		} else if (className.contains("DangerousListActivity")) {
			title = "危险品列表";
		} else if (className.contains("DangerousSearchActivity")) {
			title = "危险品查询";
		} else if (className.contains("MainAisAct")
				|| className.contains("MainAisBAct")
				|| className.contains("shipActivity")) {
			title = "船位监控";
		} else if (className.contains("pjActivity")) {
			title = "执法评价";
		} else if (className.contains("ShipDetailActivity")) {
			title = "船舶基本信息";
		} else if (className.contains("ShipListActivity")) {
			title = "船舶列表";
		} else if (className.contains("ShipSearchActivity")) {
			title = "船舶查询";
		} else if (className.contains("ShipVideoActivity")) {
			// The CCTV class name also contains ShipVideoActivity, so it is told apart inside this
			// branch.
			if (className.contains("ShipVideoActivityCCTV"))
				title = "CCTV";
			else
				title = "船舶视频";
		} else if (className.contains("AddressSelectGroupActivity")) {
			title = "选择群组";
		} else if (className.contains("AddressBookActivity")) {
			title = "通讯录";
		} else if (className.contains("AddressGroupActivity")) {
			title = "群组管理";
		} else if (className.contains("AddressGroupActivity")) {
			title = "群组管理";
		} else if (className.contains("AddressListActivity")) {
			title = "搜索";
		} else if (className.contains("AddressContactSelectActivity")) {
			title = "选择人员";
		} else if (className.contains("AddressDetailActivity")) {
			title = "联系人信息";
		} else if (className.contains("LeaderDynamicActivity")) {
			title = "领导动态";
		} else if (className.contains("NewsClassActivity")) {
			title = "新闻动态";
		} else if (className.contains("ShipVideoSearchActivity")) {
			title = "搜索";
		} else if (className.contains("NavAnnounceActivity")) {
			title = "航行通警告";
		} else if (className.contains("CrewOffence")) {
			title = "违法记分";
		} else if (className.contains("CrewSRZ")) {
			title = "适任证";
		} else if (className.contains("CrewFWB")) {
			title = "服务簿证";
		} else if (className.contains("ShipFSC")) {
			title = "船舶安检";
		} else if (className.contains("ShipQZ")) {
			title = "船舶签证";
		} else if (className.contains("ShipPY")) {
			title = "配员证书";
		} else if (className.contains("NotificationClassActivity")) {
			title = "传真通知";
		} else if (className.contains("LawSearchActivity")) {
			title = "法律法规";
		} else if (className.contains("OAListActivity")) {
			title = "待办公文";
		} else if (className.contains("OAOfficeActivity")) {
			title = "公文流转";
		} else if (className.contains("OAUserSelectActivity")) {
			title = "流程设置";
		} else if (className.contains("OAFlowChartActivity")) {
			title = "流程图查看";
		}
		return title;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Substring test: an "H" tag, and also the default empty tag, shows the exit
			// confirmation. Any other tag finishes the screen, opening home first only for tag
			// "M", and the OA to-do list resets its list type instead.
			if ("H".contains(activityTag)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								BaseActivity.sysExit = true;
								BaseActivity.closeSockets();
								dialog.dismiss();
								exitApp(true, true);
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setMessage("确认要退出吗？");
				builder.show();
			} else {
				if ("待办公文".equals(getActivityTitle(getClass().getName()))) {
					OAListActivity.oaListType = 1;
				} else if (!"CommNewsActivity".contains(getActivityTitle(getClass()
						.getName())) && "M".contains(activityTag)) {
					Intent mHomepage = new Intent(getApplicationContext(),
							newHomePageAcitivity.class);
					startActivity(mHomepage);
				}
				finish();
			}
		}
		return false;
	}

	public static void toActivity(Activity act, String activityTag) {
	}

	public static void closeSockets() {
		for (SocketClient sc : scList) {
			if (sc != null) {
				if (sc.isConnected)
					sc.close();
			}
		}
		// The list is emptied even of clients that were not connected.
		scList.clear();
	}

	@Override
	public void socketError(int status, int viewid, SocketClient sc) {

	}

	@Override
	public void socketError(int status) {

	}

	@Override
	public void socketReceiveData(int stauts, int groupid, String cameraid) {
		// The third argument carries the request id, so only a reply to the pending password
		// change is handled; status 0 means the change failed.
		if (uri != null && uri.equals(cameraid)) {
			if (stauts == 0)
				m_handler.sendEmptyMessage(1003);
			else
				m_handler.sendEmptyMessage(1004);
		}
	}

	@Override
	public void socketReceiveData(String uuid, String tname, int count,
			String contents) {

	}

	/**
	 * Throws when the app's own package info cannot be read; callers catch it.
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		String version = packInfo.versionName;
		return version;
	}

	public void getSysVersion() {
		BaseActivity.PhoneModel = android.os.Build.MODEL; // 手机型号
		// Build.VERSION.SDK is the API level as a string.
		BaseActivity.SysSDKNo = android.os.Build.VERSION.SDK; // SDK版本
		BaseActivity.SysRELEASENo = android.os.Build.VERSION.RELEASE; // 系统版本
	}

	@Override
	protected void onRestart() {
		GlobalUtil.Log(null, sysExit + "");
		// An activity restarted after an exit confirmation finishes all tracked activities and
		// ends the process before the superclass restart runs.
		if (sysExit) {
			GlobalUtil.Log(null, "程序退出");
			exitApp(true, true);
		}
		super.onRestart();
	}

}
