/*
 * Shows one news item in a WebView and turns taps on links inside it into attachment downloads
 * that another app then opens. onCreate reads the item from the launching Intent and posts message
 * 1 to myHandler. That message either renders the passed body as HTML or loads a URL through
 * setWebView. The WebChromeClient reports load progress as messages 1005 and 1004, and
 * HelloWebViewClient downloads a tapped file on a worker thread before posting 1006. All of these
 * meet in myHandler, which alone drives the shared progress dialog, and the back button hands
 * positions back to the caller with result code 999.
 */
package cn.nornemex.msa;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.NewsUtil;

import java.io.File;
import java.io.IOException;

public class NewsBrowerActivity extends BaseActivity {
	

	private WebView newsWebView;
	private ProgressDialog mpDialog;
	private ImageView imgBack;
	private ImageView imgHome;
	private LinearLayout layoutBack;
	private LinearLayout layoutHome;
	private RelativeLayout layout_bottommenu;
	private TextView tvTitle;
	
	private int pageSize = 12;
	private int pageIndex = 1;
	/**
	 * Value from the launching Intent, returned unchanged to the caller by backOnClickListener.
	 */
	private String positions;
	
	/**
	 * The Handler is created on the thread that builds the activity, so every branch below runs on
	 * the UI thread, including messages posted from the download thread.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// contains is a substring test on one comma-joined string, so any newstype
					// that is part of it, such as one of the three names, shows body inline
					// instead of loading a URL.
					if("航道通告,通航信息,安全预警".contains(newstype)){//文稿信息，内容直接显示在页面中
						newsWebView.getSettings().setDefaultTextEncodingName("utf-8");
						newsWebView.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);
					}else{//其他类别加载网页
						// msg.obj carries the URL chosen in onCreate: the url extra if it is
						// non-empty, otherwise webcontent.
						String web = (String) msg.obj;
						setWebView(web);
					    GlobalUtil.Log("----------web------", web);
					}				

					
				    break;
				case 1004:
					setProgressDialogVisibility(false,"加载完成"); // Handle message information here
					break;
				case 1005://进度
					// msg.obj holds text such as "37%", so the dialog message follows the page
					// load.
					setProgressDialogVisibility(true,"正在加载..."+msg.obj.toString()); // Handle message information here
					break;
				case 1006://打开下载的附件
					// msg.obj is the attachment's local path, or "" when it could not be had.
					String backStr=(String)msg.obj;
					try {
						// All three paths, the failure toast, the opened file and the catch, close
						// the dialog that shouldOverrideUrlLoading opened.
						if("".equals(backStr)){
							Toast.makeText(getApplicationContext(), "文件下载失败!", Toast.LENGTH_SHORT).show();
						}else{
							//打开文件
							Intent it=getAllIntent(backStr);
							startActivity(it);
						}
						setProgressDialogVisibility(false,"正在下载附件..."+backStr); // Handle message information here
					} catch (Exception e) {
						// startActivity throws when no installed app takes the intent; the catch
						// then closes the dialog and reports an open failure instead.
						e.printStackTrace();
						setProgressDialogVisibility(false,"正在下载附件..."+backStr);
						Toast.makeText(getApplicationContext(), "文件打开失败!", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
				    break;
			}
		}
	};
	
	String body;
	String newstype;
	String id = "";
	
	/**
	 * Returns true only when both name and its URL-decoded form resolve, after canonicalising, to
	 * an entry directly inside the news directory. For example "a.doc" passes, while "../a.doc",
	 * "sub/a.doc" and "sub%2Fa.doc" (which decodes to "sub/a.doc") fail because their parent is
	 * not base. getCanonicalFile can throw IOException, which the caller catches.
	 */
	private static boolean isInNewsDir(String name) throws IOException {
		File base = new File("/mnt/sdcard/msa/news/").getCanonicalFile();
		for (String n : new String[] { name, Uri.decode(name) }) {
			File f = new File(base, n).getCanonicalFile();
			if (!base.equals(f.getParentFile())) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Builds an ACTION_VIEW intent on a file URI with the wildcard type, which leaves the choice
	 * of viewer to the system; FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
	 */
	public Intent getAllIntent( String param ) {    
        Intent intent = new Intent();    
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
        intent.setAction(android.content.Intent.ACTION_VIEW);    
        File file = new File( param ); 
        Uri uri = Uri.fromFile(file);   
        intent.setDataAndType(uri, "*/*");    
        return intent;    
    } 
	
	/** Called when the activity is first created. */
	protected void onCreate(Bundle savedInstanceState) {
		// Tag "D" makes the bottom-menu check below true, so the menu is hidden whenever the
		// layout has one.
		activityTag="D";
		BaseActivity.actList.add(this);
		super.onCreate(savedInstanceState);

        setContentView(R.layout.newsbrower);
        
        layout_bottommenu = (RelativeLayout) this.findViewById(R.id.layout_bottommenu);
        if(layout_bottommenu !=null && "D,L".contains(activityTag)){
	    	layout_bottommenu.setVisibility(layout_bottommenu.GONE);
	    }
	    
        // id is only stored; newstype and body feed myHandler's message 1.
        id = getIntent().getStringExtra("id");
        newstype = getIntent().getStringExtra("newstype"); //新闻类别
        body=getIntent().getStringExtra("body"); //文稿信息，则显示在页面中
        String webcontent = getIntent().getStringExtra("webcontent"); //新闻内容URL
	    String url = getIntent().getStringExtra("url"); //链接URL
	    
	    // A non-empty url extra takes priority over webcontent for the page that message 1 loads.
	    if(url != null && !"".equals(url)){
	    	webcontent = url;
	    }
	    
	    positions = getIntent().getStringExtra("positions"); //上页列表中位置  
        
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        
        //菜单icon显示
        imgHome = (ImageView) findViewById(R.id.imgHome);
        layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
        layoutHome.setVisibility(LinearLayout.VISIBLE);
        imgHome.setVisibility(ImageView.VISIBLE);
        imgHome = (ImageView) findViewById(R.id.imgHome);
        imgHome.setVisibility(ImageView.VISIBLE);
        layoutHome.setOnClickListener(homeOnClickListener);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
        layoutBack.setOnClickListener(backOnClickListener);
        
        //加载信息内容
	    newsWebView = (WebView) findViewById(R.id.newsWebView);
	    WebSettings webSettings = newsWebView.getSettings();
	    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用本地缓存，没有缓存时从网络获取数据
	 	/**
		 * 当WebView进行加载网页时
		 */
	    newsWebView.setWebChromeClient(new WebChromeClient() {  		
	    	 /**
		     * 获得网页的加载进度，并显示
		     */
			public void onProgressChanged(WebView view, int progress) {
				//Activity的进度条  最大10000
				NewsBrowerActivity.this.setTitle("正在加载..."+progress+"%");
				// Activity progress runs from 0 to 10000, so the WebView's 0–100 is scaled by 100;
				// for example 37 becomes 3700.
				NewsBrowerActivity.this.setProgress(progress*100);
				Message msgMessage = myHandler.obtainMessage();
				msgMessage.what = 1005;
				msgMessage.obj=progress+"%";
				myHandler.sendMessage(msgMessage);
				// At 100 the 1005 message is queued before 1004, so the handler first shows the
				// last percentage and then closes the dialog.
				if(progress == 100){
					NewsBrowerActivity.this.setTitle("加载完成");
					myHandler.sendEmptyMessage(1004); // 发送一条空信息给handler					
				}
			}
		});	     
	    
	    // This is again a substring test: a matching type gets a substituted display title, and
	    // any other type is shown as its own title.
	    if("水运新闻".contains(newstype)){
	    	tvTitle.setText("新闻动态");
		}else if("行业文化".contains(newstype)){
			tvTitle.setText("通知公告");
		}else{
			tvTitle.setText(newstype);
		}
		
		// The dialog is shown before message 1 is posted; later progress callbacks update it and
		// close it.
		setProgressDialogVisibility(true,"正在加载...");
		Message msg = myHandler.obtainMessage();
		msg.what = 1;
		msg.obj = webcontent;
		myHandler.sendMessage(msg);  
	}
	
	/**
	 * Creates the dialog once and reuses it. true sets the message, or a default text when msg is
	 * null, and shows the dialog if it is hidden; false cancels it if it is shown. Any exception
	 * is swallowed, so a dialog failure cannot stop the caller.
	 */
	private void setProgressDialogVisibility(boolean isVisible, String msg) {
		try {
			if (isVisible) {
				if (mpDialog == null) {
					mpDialog = new ProgressDialog(this);
					mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mpDialog.setTitle("提示"); 
					mpDialog.setIndeterminate(false);  
					mpDialog.setCancelable(true);
				}
				mpDialog.setMessage(msg==null?"正在保存数据。。。":msg);
				if (!mpDialog.isShowing()) {
					mpDialog.show();
				}
			} else {
				if (mpDialog != null && mpDialog.isShowing()) {
					mpDialog.cancel();
				}
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * Hands positions back with result code 999 and finishes; the Intent only carries that extra
	 * back to the caller.
	 */
	public View.OnClickListener backOnClickListener = new View.OnClickListener()// 返回
	{
		public void onClick(View v) {
			
			Intent aintent = new Intent(NewsBrowerActivity.this,PictureNewsActivity.class);
			aintent.putExtra("positions", positions);
			setResult(999,aintent);
			finish();
		}
	};
	
	protected void onDestroy() { 
        super.onDestroy();
        finish();
    }
	
	/**
	 * JavaScript is enabled here on the URL path, not for inline body text. HelloWebViewClient
	 * makes link taps download attachments instead of navigating.
	 */
	public void setWebView(String url) {
		newsWebView.getSettings().setJavaScriptEnabled(true);//如果访问的页面中有Javascript，则webview必须设置支持Javascript 
		newsWebView.loadUrl(url); //we load the url
		//it is a crucial step. if we do not override the WebViewClient, 
		//the android system will open the default web browser. 
		newsWebView.setWebViewClient(new HelloWebViewClient()); //打开页面时， 不调用系统浏览器， 而是在本WebView中显示
		
	}
	
	//点击页面中的链接时，下载附件并打开
	public class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			
			setProgressDialogVisibility(true,"正在下载附件...");
			final String title = url.substring(url.lastIndexOf("/")+1, url.length());

			// The directory check and the download run on this thread; 1006 then opens the file on
			// the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// backStr starts as the failure marker and stays empty if isInNewsDir throws.
					String backStr="", filepath ="/mnt/sdcard/msa/news/"+title;
					try {
						// A name that does not resolve directly inside the news directory gives an
						// empty backStr, which is then reported as a failed download.
						if(!isInNewsDir(title)){//文件名不在附件目录中
							backStr="";
						}else if(new File(filepath).exists()){//如果已存在,直接打开
							backStr=filepath;
						}else{//如果不存在，则下载
							// The value returned by NewsUtil.downNewsAttach is passed on
							// unchanged; myHandler treats only an empty string as a failure.
							backStr=NewsUtil.downNewsAttach(title, url);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					Message msgs = myHandler.obtainMessage();
					msgs.what = 1006;
					msgs.obj = backStr;
					myHandler.sendMessage(msgs);					
				}
			}).start();
			
			return true;
		}
	    
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu.
		return false;
	}
}
