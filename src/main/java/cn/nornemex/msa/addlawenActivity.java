/*
 * Screen for creating an enforcement record. The user fills in the form fields, attaches photos,
 * videos and audio recordings, saves the record to the local zfqz and zfqzfile tables, and sends
 * it through a SocketClientNew that runs on its own thread. Each outgoing request is kept in
 * sendObjList under the uuid the server echoes back, and its listIndex marks its kind: 114 is the
 * user lookup, 115 the ship lookup, -1 the form, and any other value the attachment's zfpos
 * position. Reply callbacks arrive off the main thread and post codes to notConnectHandler, which
 * updates views and dialogs and, when a save is pending, calls saveup. Saving sends the form and
 * its jpg attachments; other attachments go out later through the upload button, once the form has
 * been saved. Camera, video and recorder results come back through onActivityResult, which adds a
 * file record to zfpos and rebuilds the gallery.
 */
package cn.nornemex.msa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.nornemex.cameraTool.MCamera;
import cn.nornemex.msa.db.DBHelper;
import cn.nornemex.msa.db.sendObj;
import cn.nornemex.msa.db.strZFQZFilePO;
import cn.nornemex.msa.db.strZFQZFormPO;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.CallBack_Event;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.ImageUtil;
import cn.nornemex.msa.util.SocketClient;
import cn.nornemex.msa.util.SocketClientNew;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

/**
 * Implements CallBack_Event so the socket client created in onCreate with this activity can report
 * errors and replies through socketError and socketReceiveData.
 */
public class addlawenActivity extends BaseActivity implements CallBack_Event
{
	private RelativeLayout layout_bottommenu;
	private TextView tvTitle;
	
	private LinearLayout layoutHome;
	private ImageView  imgHome;
	
	private LinearLayout layoutBack;
	private ImageView imgBack;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to choose the
	 * camera, video or recorder branch.
	 */
	private static final int RESULT_CAPTURE_IMAGE 			= 1;
	private static final int REQUEST_CODE_TAKE_VIDEO 		= 2;
	private static final int RESULT_CAPTURE_RECORDER_SOUND 	= 3 ;
	
	/**
	 * Root folder for captured files: /msa/ on external storage when it is mounted, otherwise the
	 * app files directory; set in onCreate.
	 */
	private String resultPath="";	//待发文件目录
	/**
	 * videomsa/ subfolder of the same root, where the 96x72 gallery thumbnails are written.
	 */
	private String resultPrePath;
	private String mDir="";
	/**
	 * Full target path of the next camera photo; cameraMethod sets it to resultPath plus the
	 * timestamped file name.
	 */
	private String strImgPath="";	//拍照照片缓存路径
	
	private String strVideoPath="";	//拍摄视频缓存路径
	private String strRecorderPath="";//录音路径
	
	private EditText etdjh;
	private EditText etphone;
	private EditText etcn;
	private EditText eten;
	private EditText etdt;
	private EditText etzxh;
	private EditText etremark;
	
	private TextView tvtype;
	private TextView tvorg;
	private TextView save;
	private TextView pz;
	private TextView lx;
	private TextView ly;
	private TextView up;
	
	private Gallery gallery;
	
	private Spinner sporg;
	private Spinner sptype;
	
	private ArrayAdapter<String> adapter; //type
	private ArrayAdapter<String> orgadapter; //org
	
	private String[] orgStr =  { "武汉海事局"};
	private final String[] typeStr = { "船舶安检","巡航登轮"};
	/**
	 * Index of the selected type, kept by the spinner listener and seeded from the zftype extra;
	 * checkForm reads the spinner position directly instead.
	 */
	int ftype;//0:船舶安检   1:巡航登轮
	int orgid;
	
	/**
	 * File name of the capture in progress, shared between the launching method and
	 * onActivityResult; reset to an empty string once the result is recorded.
	 */
	public static String globalpicturename;
	
	public static final int OPTIONS_RECYCLE_INPUT		= 2;
	
	/**
	 * Outstanding server requests; worker threads append to it under synchronized(this), and it is
	 * cleared once every entry is marked finished.
	 */
	public List<sendObj> sendObjList = new ArrayList<sendObj>();
	
	
	/**
	 * Static, so it outlives the instance; onCreate clears it. Holds thumbnail paths for photos
	 * and the markers 3gp or amr for other media, appended in the same onActivityResult calls that
	 * add to zfpos.
	 */
	static List<String> imageIDs = new ArrayList<String>();
	
	/**
	 * Attachment records in capture order; a record's position here becomes the listIndex of its
	 * upload entry.
	 */
	List<strZFQZFilePO> zfpos = new ArrayList<strZFQZFilePO>();
	
	/**
	 * Set when the registration field gains or loses focus and cleared when a ship lookup reply
	 * arrives; while set, the save button reruns the lookup and defers saving.
	 */
	boolean djhload=false;
	
	private int parentId=3;
	/**
	 * Newest media-store file before a capture starts; null when the store has none.
	 */
	private File lastTmpFile=null;
	/**
	 * Set when saving waits for a ship lookup reply. Handler codes 115 and 996 then run saveup and
	 * clear it, and code 998 leaves the progress dialog up while it is set.
	 */
	private boolean isSaveUp=false;
	
	/**
	 * Uuid of the last file passed to send_03H; when that file's replies complete,
	 * socketReceiveData checks whether all of the form's files are uploaded.
	 */
	private String enduuid;
	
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
		// Stops the socket client whose thread onCreate started.
		if(scn!=null)
			scn.stop();
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The client runs on its own thread and calls back into this activity; MAX_WAIT is one
		// minute (1*60*1000 ms).
		scn=new SocketClientNew(this);
		scn.setMAX_WAIT(1*60*1000);
		new Thread(scn).start();
		activityTag="D";
		// Registers this screen in BaseActivity's shared list before the base onCreate runs.
		BaseActivity.actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addlawenforcement);
		
		// imageIDs is static, so entries left from an earlier screen are removed here.
		imageIDs.clear();
		
		layout_bottommenu=(RelativeLayout)this.findViewById(R.id.layout_bottommenu);
		
		tvTitle=(TextView)this.findViewById(R.id.tvTitle);
		tvTitle.setText(getActivityTitle(this.getClass().getName()));
		
		// A mounted card puts files under /msa/ on external storage; otherwise they go under the
		// private files directory.
		if(isHasSdcard())
		{
			resultPath=Environment.getExternalStorageDirectory().toString()+"/msa/";
			resultPrePath=Environment.getExternalStorageDirectory().toString()+"/msa/videomsa/";
		}
		else
		{
			resultPrePath=(getFilesDir() + "/videomsa/");
			resultPath=(getFilesDir() + "/");
		}
		
		// Both folders are created up front so later writes of photos and thumbnails find them.
		File precom = new File(resultPrePath);
		if(!precom.exists())
	    	precom.mkdirs();
	    
	    
		File precom2 = new File(resultPath);
		if(!precom2.exists())
	    	precom2.mkdirs();
	    
	    
	    // All capture paths start at the same root; cameraMethod later appends the file name to
	    // strImgPath.
	    mDir=resultPath;
	    strImgPath=resultPath;
		strVideoPath=resultPath;
		strRecorderPath=resultPath;
		
		File file = new File(resultPath);
		if(!file.exists())
			file.mkdirs();
		
		//..主页
		layoutHome=(LinearLayout)findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome=(ImageView)findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(homeOnClickListener);
		
		//..返回
		imgBack=(ImageView)findViewById(R.id.imgBack);
		layoutBack=(LinearLayout)findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(backOnClickListener);
		
		etdjh=(EditText)findViewById(R.id.etdjh);
		etphone=(EditText)findViewById(R.id.etphone);
		
		etcn=(EditText)findViewById(R.id.etcn);
		eten=(EditText)findViewById(R.id.eten);
		etdt=(EditText)findViewById(R.id.etdt);
		// The date field starts at the current time in minute precision; checkForm and saveup
		// append :00 for the seconds.
		etdt.setText(GlobalUtil.getCalendarByMonth(0,"yyyy-MM-dd HH:mm"));
		etzxh=(EditText)findViewById(R.id.etzxh);
		
		sporg=(Spinner)findViewById(R.id.sporg);
		sptype=(Spinner)findViewById(R.id.sptype);
		
		etremark=(EditText)findViewById(R.id.etremark);
		
		tvtype=(TextView)findViewById(R.id.tvtype);
		tvorg=(TextView)findViewById(R.id.tvorg);
		
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, typeStr);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	sptype.setAdapter(adapter);
    	sptype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> arg0,View arg1, int selectedId, long id) {
				ftype = selectedId;
			}
			public void onNothingSelected(AdapterView<?> arg0) {}});
			
		tvorg.setTextColor(Color.GRAY);
		tvtype.setTextColor(Color.GRAY);
		
		pz=(TextView)findViewById(R.id.pz);
		lx=(TextView)findViewById(R.id.lx);
		ly=(TextView)findViewById(R.id.ly);
		up=(TextView)findViewById(R.id.up);
		
		save=(TextView)findViewById(R.id.save);
		
		// All five buttons share one touch listener, which acts when the finger lifts.
		pz.setOnTouchListener(tvOnTouchListener);
		lx.setOnTouchListener(tvOnTouchListener);
		ly.setOnTouchListener(tvOnTouchListener);
		up.setOnTouchListener(tvOnTouchListener);
		save.setOnTouchListener(tvOnTouchListener);
		
		gallery = (Gallery) findViewById(R.id.gallery1);
		// Editable gallery over the shared imageIDs and zfpos lists.
		galleryInit(true);
		loadData();
	}
	
	View.OnTouchListener tvOnTouchListener = new View.OnTouchListener(){
		@SuppressWarnings("deprecation")
		public boolean onTouch(View v, MotionEvent event) {
			upFinishCount=0;
			// Only ACTION_UP is handled; returning true consumes the whole gesture.
			if(event.getAction()==MotionEvent.ACTION_UP)
			{
				switch(v.getId())
				{
					case R.id.pz:
						// Captures are allowed only before the server acknowledges the form (save
						// has no tag) and while fewer than zfMaxAttachment attachments exist.
						if(save.getTag()==null && checkAttsCount())
							cameraMethod();//拍照
						break;
					case R.id.lx:
						if(save.getTag()==null && checkAttsCount())
							videoMethod();//录像
						break;
					case R.id.ly:
						if(save.getTag()==null && checkAttsCount())
							soundRecorderMethod();//录音
						break;
					case R.id.up:
						DBHelper db = new DBHelper(getApplicationContext());
						// Upload needs a saved form (formupstate not 0). Only non-jpg attachments
						// are then sent, because photos travel with the form in saveup. For
						// example, two photos and one video give nojpgcount 1 and start upfiles,
						// while three photos give 0 and show the already-uploaded toast.
						if (currform!=null && currform.getFormupstate()!=0)
						{
							if (zfpos.size()>0)
							{
								int nojpgcount = 0;
								for (int i = 0; i < zfpos.size(); i++) 
								{
									strZFQZFilePO filePo = zfpos.get(i);
									if (!filePo.getFext().contains("jpg")) 
									{
										nojpgcount++;
									}
								}
								if (nojpgcount>0) 
								{
									setProgressDialogVisibility(true, null);
									upfiles();
									db.close();
								}
								else
								{
									Toast.makeText(getApplicationContext(),
											"文件已上传!", Toast.LENGTH_SHORT).show();
								}
							}
						} 
						else 
						{
							Toast.makeText(getApplicationContext(),
									"请先保存单据后上传文件!", Toast.LENGTH_SHORT).show();
						}
						break;
					case R.id.save:
						// Pending requests from earlier rounds are dropped before a new save.
						sendObjList.clear();
						// If a registration lookup is due, the fields are validated, the lookup is
						// resent and isSaveUp is set so the reply's handler code runs saveup;
						// otherwise the save runs at once.
						if(djhload){
							if (checkFormData()) 
							{
								setProgressDialogVisibility(true, "数据验证，请稍后...");
								djhSend();
								isSaveUp=true;
							}
						}else{
							saveup();
						}
						break;
				}
			}
			return true;
		}
	};
	
	/**
	 * Sends the ship lookup for the current registration number on a worker thread; it does
	 * nothing when the field is empty or the socket is not connected. Single quotes are doubled
	 * before the text goes into the LIKE clause. The returned uuid is stored with marker 115 so
	 * socketReceiveData routes the reply to XMLToShip.
	 */
	private void djhSend()
	{
		final String djh = etdjh.getText().toString();
		if(!"".equals(djh)){
			new Thread(
				new Runnable()
				{
					public void run() 
					{
						String sql = "SELECT top 1 [zwcm] as cn ,[ywcm] as en \n" +
							"\t\tFROM [mt_ship_info] \n" +
							"\t\twhere [cbdjh] like '"+djh.replace("'", "''")+"'";
						if (scn != null && scn.isConnected) 
						{
							String uuid;
							try 
							{
								// Sending and appending happen under the activity lock, the same
								// monitor the synchronized reply callbacks hold, so a reply cannot
								// be matched before its entry exists.
								synchronized (addlawenActivity.this) {
									uuid = scn.send_10H(1, "cn,en", sql);
									sendObjList.add(new sendObj(115, uuid,
											null, 0, 0));
								}
								GlobalUtil.Log(null,"登记号查询请求发送");
							} 
							catch (UnsupportedEncodingException e) 
							{
								e.printStackTrace();
							}
						}
					}
				}
			).start();
	 	}
	}
	
	/**
	 * Wires the registration field, applies the intent's zftype and starts the user lookup for the
	 * stored user name.
	 */
	public void loadData()
	{
		etdjh.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			// Gaining focus only marks a lookup as due; leaving the field sends it.
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					djhload = true;
				}else{
					djhload = true;
					djhSend();
				}
			}
		});
		
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			// The zftype extra picks the type row, and its label is copied into tvtype.
			ftype = bundle.getInt("zftype");
			sptype.setSelection(ftype);
			tvtype.setText(sptype.getSelectedItem().toString());
		}
		// A missing user name, including the literal text null, is reloaded from saved config; if
		// it is then non-empty, it fills the phone field and drives the user lookup.
		if (BaseActivity.global_username==null||"null".equals(BaseActivity.global_username)||"".equals(BaseActivity.global_username)) 
		{
			BaseActivity.global_username=loadConfigUserName();
		}
		if (!"".equals(BaseActivity.global_username)) {
			etphone.setText(BaseActivity.global_username);
			send_phone(0);
		}
	}
	
	/**
	 * Looks up the department id, department name and p value for the phone, on a worker thread,
	 * after waiting SendThreadSleep ms. The reply is matched by the uuid stored with marker 114
	 * and parsed by XMLToUser into [di, ds, p]. When the client is null the method calls itself
	 * with i+1, so a call with i 0 makes at most two attempts.
	 */
	public void send_phone(int i)
	{
		new Thread(
			new Runnable()
			{
				public void run() 
				{
					try {
						Thread.sleep(BaseActivity.SendThreadSleep);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					
					String sql=
					"SELECT top 1 a.Department as di,b.name as ds,PoliceNo as p \n"+
					  "\t  FROM [THS_security_user] a,tblDepartMent b \n"+
					"\twhere convert(varchar,a.[Department])=b.chief and user_mobile like '"+etphone.getText().toString().replace("'", "''")+"' \n"+
					"\torder by p desc \n";
					
					try 
					{
						if(scn!=null)
						{
							synchronized (addlawenActivity.this) {
								String uuid=scn.send_10H(1, "di,ds,p", sql);
								
								sendObjList.add(new sendObj(114, uuid, null, 0, 0));
							}
							GlobalUtil.Log(null,"手机号查询请求发送");
						}
						else
						{
							if(i<1)
								send_phone(i+1);
						}
					} 
					catch (UnsupportedEncodingException e) 
					{
						e.printStackTrace();
					}
				}
			}
		).start();
	}
	
	/**
	 * Rebuilds the gallery adapter from imageIDs and zfpos; isEdit is false after the server
	 * accepts the form. The item background is the first attribute of the Gallery styleable.
	 */
	private void galleryInit(Boolean isEdit){
		ImageAdapter adapter = new ImageAdapter(isEdit, this, imageIDs, zfpos);
		TypedArray attr = obtainStyledAttributes(R.styleable.Gallery);
		adapter.setmGalleryItemBackground(attr.getResourceId(0, 0));
		gallery.setAdapter(adapter);
	}
	
	/**
	 * True only when external storage is mounted with read and write access.
	 */
	public boolean isHasSdcard()
	{
		String status=Environment.getExternalStorageState();
		if(status.equals(Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}
	
	
	
	/**
	 * Builds an MCamera intent and uses _parentId as the request code. Code 1 passes a photo
	 * folder and a timestamped .jpg name; code 2 passes the video folder and a full .3gp path. The
	 * newest existing media file is recorded in lastTmpFile before launch.
	 */
	public void startRecorder(int _parentId)
	{
		
		Intent intent = new Intent();
		
		intent.setClass(getApplicationContext(), MCamera.class);
		
		intent.putExtra("parentId", _parentId);
		
		switch(_parentId)
		{
			case 1://照相
				try
				{
					lastTmpFile=new File(getLatestImage(1));
				}
				catch(Exception e)
				{
					lastTmpFile=null;
				}
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				
				String filename = sdf.format(new Date())+".jpg";
				
				strImgPath=resultPath+"/";
				intent.putExtra("strImgPath", strImgPath);
				
				globalpicturename=filename;
				intent.putExtra("picturename", filename);
				
				break;
			case 2://录像
				
				try
				{
					lastTmpFile=new File(getLatestImage(2));
				}
				catch(Exception e)
				{
					lastTmpFile=null;
				}
				
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss");
				
				String tmload = sdf2.format(new Date()); 
				
				String tmpPath=strVideoPath+"/"+tmload+".3gp";
				
				intent.putExtra("videopath", strVideoPath);
				intent.putExtra("videoname", tmpPath);
				
				break;
		}
		
		startActivityForResult(intent, _parentId);
	}
	
	private int upFinishCount=0;
	/**
	 * Sends every non-jpg attachment of a saved form on a worker thread, registering each in
	 * sendObjList under its zfpos position before calling send_03H. The package count from
	 * getPackageCount is raised from 1 to 2, so a one-package file needs two replies before
	 * socketReceiveData marks it done. enduuid ends up as the uuid of the last file sent.
	 */
	public void upfiles()
	{
		sendObjList.clear();
		new Thread(
				new Runnable(){
					public void run() 
					{
						if (currform!=null&&currform.getFormupstate()!=0 && zfpos.size()>0) 
						{
							GlobalUtil.Log(null, "准备上传");
							
							upFinishCount = 0;
							for (int i = 0; i < zfpos.size(); i++) 
							{
								strZFQZFilePO f = zfpos.get(i);
								
								if (!f.getFext().contains("jpg")) 
								{
									upFinishCount++;
								}
							}
							
							GlobalUtil.Log(null, "上传总数："+upFinishCount);
							
							for (int i = 0; i < zfpos.size(); i++) 
							{
								strZFQZFilePO f = zfpos.get(i);
								if (!f.getFext().contains("jpg")) 
								{
									
									GlobalUtil.Log(null, "连接开始");
									
									// With no client it shows the not-connected dialog, hides the
									// progress dialog and stops.
									if(scn==null)
									{
										notConnectHandler.sendEmptyMessage(999);
										notConnectHandler.sendEmptyMessage(998);
										return;
									}
									
									int count = scn.getPackageCount(f);
									
									if(count==1)
										count++;
									
									try 
									{
										sendObj sendobj=new sendObj(i,f.getUuid(), f,0, count);
										synchronized (addlawenActivity.this) {
											sendObjList.add(sendobj);
										}
										enduuid=f.getUuid();
										scn.send_03H(f);
										GlobalUtil.Log(null, "send_03H发送");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
			}
		).start();
	}
	
	/**
	 * True while fewer than zfMaxAttachment attachments exist; otherwise it shows a long toast and
	 * returns false.
	 */
	private boolean checkAttsCount()
	{
		boolean isok=false;
		if(zfpos!=null && zfpos.size()<zfMaxAttachment)
			isok=true;
		else
			Toast.makeText(getApplicationContext(), "附件已达到最大上限值!", 1).show();
		return isok;
	}
	
	/**
	 * Builds the form on first save, writes it and any new attachments to SQLite, then sends them.
	 * A zfqz row with the same uuid is updated; otherwise a row is inserted and the form is queued
	 * for send_08H. Every attachment gets the form's uuid, but only those without a zfqzfile row
	 * are inserted, and of these only jpg ones are queued. The network part runs on a worker
	 * thread.
	 */
	public void saveup()
	{
		DBHelper db = new DBHelper(getApplicationContext());
		sendObjList.clear();
		
		// checkForm returns null when a field is missing, and by then the errors are already shown
		// on the fields.
		if(currform==null&&(currform=checkForm())==null){
			return;
		}
		
		if(currform!=null)
		{
			// The tag is set once the server acknowledges the form, so a later save only reports
			// that it is saved.
			if(save.getTag()!=null)
			{
				Toast.makeText(getApplicationContext(), "已保存!", 0).show();
				return;
			}

			setProgressDialogVisibility(true, null);
			Cursor c = db.query("zfqz", null, "uuid=?", new String[]{currform.getUuid()+""}, null, null, null);
			
			if(c!=null&&c.getCount()>0)
			{
				ContentValues values = new ContentValues();
				values.put("djh", currform.getDjh());
				values.put("phone", currform.getPhone());
				values.put("cn", currform.getCn());
				values.put("en", currform.getEn());
				values.put("zxh", currform.getZxh());
				// The minute-precision text gets :00 appended, so HH:mm is stored as HH:mm:00.
				values.put("createdt",  etdt.getText().toString()+":00");
				values.put("orgid", currform.getOrgid());
				values.put("zftype",currform.getZftype());
				
				values.put("fileupstate", currform.getFileupstate());
				values.put("formupstate", currform.getFormupstate());
				
				
				values.put("remark", currform.getRemark());
				db.update("zfqz", values, "uuid=?", new String[]{currform.getUuid()+""});
			}
			else
			{
				ContentValues values = new ContentValues();
				values.put("uuid",currform.getUuid());
				values.put("djh", currform.getDjh());
				values.put("phone", currform.getPhone());
				values.put("cn", currform.getCn());
				values.put("en", currform.getEn());
				values.put("zxh", currform.getZxh());
				values.put("createdt", etdt.getText().toString()+":00");
				values.put("orgid", currform.getOrgid());
				values.put("orgname", currform.getOrgname());
				values.put("zftype",currform.getZftype());
				// fileupstate -1 marks a form saved with no attachments.
				values.put("fileupstate", zfpos.size()>0?currform.getFileupstate():(-1));
				values.put("formupstate", currform.getFormupstate());
				
				values.put("remark", currform.getRemark());
				db.insert("zfqz", null, values);
				// The new zid is read back as the highest zid in the table, which is the row just
				// inserted when no other insert runs in between.
				Cursor cc = db.query("zfqz", null, null,null, null, null,"zid desc");
				if(cc.moveToNext()) currform.setZid(cc.getInt(cc.getColumnIndex("zid")));
				cc.close();
				// Queued under -1 with one package; socketReceiveData matches its reply by the
				// form uuid.
				sendObjList.add(new sendObj(-1,currform.getUuid(), currform,0,1));
				GlobalUtil.Log(null, "单据");
			}
			
			c.close();
			
			if(zfpos.size()>0)
			{
				for (int i = 0; i < zfpos.size(); i++) 
				{
					strZFQZFilePO filePo = zfpos.get(i);
					filePo.setFormuuid(currform.getUuid());
					Cursor cc = db.query("zfqzfile",null,"uuid=?", new String[] { filePo.getUuid()+"" }, null, null, null);
					if (cc!=null&&cc.getCount()<=0) 
					{
						ContentValues values = new ContentValues();
						filePo.setZid(currform.getZid());
						values.put("zid",filePo.getZid());
						values.put("uuid", filePo.getUuid());
						values.put("formuuid", filePo.getFormuuid());
						values.put("fpath", filePo.getFpath());
						values.put("fprepath", filePo.getFprepath());
						values.put("createdt", GlobalUtil.dateFormat(filePo.getCreatedt(),"yyyy-MM-dd HH:mm:ss"));
						values.put("fname", filePo.getFname());
						values.put("fext", filePo.getFext());
						values.put("fileupstate", filePo.getFileupstate());
						
						db.insert("zfqzfile", null, values);
						
						// Only photos are sent with the form; other kinds wait for upfiles.
						if(filePo.getFext().contains("jpg"))
						{
							sendObjList.add(new sendObj(i, filePo.getUuid(), filePo, 0,1));
							GlobalUtil.Log(null, filePo.getFname()+"."+filePo.getFext());
						}
					}
					cc.close();
					zfpos.set(i, filePo);
				}
			}
			
			db.close();
			
			Thread thread = new Thread(
				new Runnable()
				{
					public void run() 
					{
						// With no client it shows the not-connected dialog, hides the progress
						// dialog and stops.
						if(scn==null)
						{
							notConnectHandler.sendEmptyMessage(999);
							setProgressDialogVisibility(false, null);
							return;
						}
						try
						{
							GlobalUtil.Log(null, "发送总数"+sendObjList.size());
							int count=0;
							for (int i = 0; i < sendObjList.size(); i++) 
							{
								sendObj sendItem = sendObjList.get(i);
								// Entries are dispatched by object type: the form goes through
								// send_08H, and photos go through send_03H after their package
								// count is stored on the entry.
								if (sendItem.getObj() instanceof strZFQZFormPO) 
								{
									scn.send_08H((strZFQZFormPO) sendItem.getObj());
									GlobalUtil.Log(null, "send_08H发送");
								} 
								else if (sendItem.getObj() instanceof strZFQZFilePO) 
								{
									strZFQZFilePO po = (strZFQZFilePO) sendItem.getObj();
									if(po.getFext().contains("jpg")){
										enduuid=po.getUuid();
										count = scn.getPackageCount(po);
										// Same rule as upfiles: a count of 1 is stored as 2.
										if(count==1)
											count++;
										sendItem.setChildPGCount(count);
										sendObjList.set(i, sendItem);
										scn.send_03H(po);
										GlobalUtil.Log(null, "send_03H发送");
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A send failure is reported on the main thread through the handler.
							notConnectHandler.post(new Runnable()
							{
								public void run()
								{
									setProgressDialogVisibility(false, null);
									Toast.makeText(getApplicationContext(), "上传失败!", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}
			);
			
			thread.start();
		}
	}
	
	
//..	使表单数据不可编辑
	private void etEnabled()
	{
		etdjh.setEnabled(false);
		etphone.setEnabled(false);
		etcn.setEnabled(false);
		eten.setEnabled(false);
		etdt.setEnabled(false);
		etzxh.setEnabled(false);
		etremark.setEnabled(false);
	}
	
	private ProgressDialog mpDialog;
	/**
	 * Shows one lazily created, cancelable spinner dialog with msg or the default saving text.
	 * Because the dialog is reused, a later call only replaces the message. Hiding cancels the
	 * dialog only if it is showing.
	 */
	private void setProgressDialogVisibility(boolean isVisible, String msg) 
	{
		if (isVisible) 
		{
			if (mpDialog == null) 
			{
				mpDialog = new ProgressDialog(this);
				mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mpDialog.setTitle("提示");
				mpDialog.setIndeterminate(false);
				mpDialog.setCancelable(true);
			}
			mpDialog.setMessage(msg != null ? msg : "正在保存数据。。。");
			if (!mpDialog.isShowing()) 
			{
				mpDialog.show();
			}
		} 
		else
		{
			if ((mpDialog != null) && (mpDialog.isShowing())) 
			{
				mpDialog.cancel();
			}
		}
	}
	
	/**
	 * Returns true when etdjh, etphone, etdt and etzxh are all non-blank, and puts an error on
	 * each blank one. It runs before the ship lookup in the save flow.
	 */
	private boolean checkFormData() 
	{
		boolean isCheck = true;
		if (etdjh.getText().toString().trim().length() == 0) 
		{
			isCheck = false;
			etdjh.setError("请输入登记号!");
		}
		if (etphone.getText().toString().trim().length() == 0) 
		{
			isCheck = false;
			etphone.setError("请输入手机号!");
		}
		if (etdt.getText().toString().trim().length() == 0) 
		{
			isCheck = false;
			etdt.setError("请输入日期!");
		}
		if (etzxh.getText().toString().trim().length() == 0) 
		{
			isCheck = false;
			etzxh.setError("请输入职衔号!");
		}

		return isCheck;
	}
	
	/**
	 * Form being edited; checkForm creates it on first save and it is reused afterwards, so later
	 * saves update the same uuid.
	 */
	private strZFQZFormPO currform;
	/**
	 * Copies the fields into a new form and returns it, or returns null when etdjh, etphone, etdt
	 * or etzxh is blank or the department is still unknown. isCheck true here means a check
	 * failed. Every failing field is flagged, not just the first. The type comes from the spinner
	 * position, and formupstate 1 and fileupstate 0 are preset.
	 */
	private strZFQZFormPO checkForm() {
		strZFQZFormPO form = new strZFQZFormPO();
		boolean isCheck=false;
		if (etdjh.getText().toString().trim().length() == 0) 
		{
			isCheck=true;
			etdjh.setError("请输入登记号!");
		}
		else
		{
			form.setDjh(etdjh.getText().toString());
		}
		if (etphone.getText().toString().trim().length() == 0) 
		{
			isCheck=true;
			etphone.setError("请输入手机号!");
		}
		else
		{
			form.setPhone(etphone.getText().toString());
		}
		
		form.setCn(etcn.getText().toString());
		form.setEn(eten.getText().toString());
		
		if (etdt.getText().toString().trim().length() == 0) 
		{
			isCheck=true;
			etdt.setError("请输入日期!");
		} 
		else 
		{
			form.setCreatedt(GlobalUtil.strToDate(etdt.getText().toString()+":00"));
		}
		
		if (etzxh.getText().toString().trim().length() == 0) 
		{
			isCheck=true;
			etzxh.setError("请输入职衔号!");
		} 
		else 
		{
			form.setZxh(etzxh.getText().toString());
		}
		
		if (etremark.getText().toString().trim().length() == 0) 
		{
			form.setRemark("");
		}
		else
		{
			form.setRemark(etremark.getText().toString());
		}
		
		// Department is filled from the user lookup reply; until then saving is refused and the
		// lookup is sent again.
		if (Department.equals("")) 
		{
			isCheck=true;
			tvorg.setError("正在获取组织机构，请稍后再提交...");
			send_phone(0);
		} 
		else 
		{
			// Integer.valueOf throws NumberFormatException if the reply's di text is not a number.
			form.setOrgid(Integer.valueOf(Department));
			
			form.setOrgname(tvorg.getText().toString());
		}
		
		form.setZftype(sptype.getSelectedItemPosition());
		form.setZftypename(sptype.getItemAtPosition(sptype.getSelectedItemPosition()).toString());
		
		form.setFormupstate(1);
		form.setFileupstate(0);
		if(isCheck)
			form=null;
		return form;
	}
	
	/**
	 * Launches the system camera without an output path, so the photo arrives as the small bitmap
	 * in the result's data extra. The timestamped name (yyyyMMddHHmmss.jpg) goes into
	 * globalpicturename and the target path into strImgPath for onActivityResult.
	 */
	private void cameraMethod() 
	{
		try
		{
			// getLatestImage returns null when the store is empty; new File(null) then throws, and
			// the catch leaves lastTmpFile null.
			lastTmpFile=new File(this.getLatestImage(1));
		}
		catch(Exception e)
		{
			lastTmpFile=null;
		}
		
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String filename = sdf.format(new Date())+".jpg";
			
			strImgPath=resultPath+filename;
			globalpicturename=filename;
			
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			startActivityForResult(getImageByCamera, RESULT_CAPTURE_IMAGE);
		}
		catch(Exception ex)
		{
			Toast.makeText(getApplicationContext(), ex.getMessage(), 1).show();
		}
	}
	
	/**
	 * 录像
	 */
	private void videoMethod()
	{
		try
		{
			lastTmpFile=new File(this.getLatestImage(2));
		}
		catch(Exception e)
		{
			lastTmpFile=null;
		}
		
		try
		{
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			// Quality 0 asks the recorder app for low quality; afterwards the file is found as the
			// newest media-store video.
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			startActivityForResult(intent, REQUEST_CODE_TAKE_VIDEO);
		}
		catch(Exception ex)
		{
			Toast.makeText(getApplicationContext(), ex.getMessage(), 1).show();
		}
	}
	
	
	private void soundRecorderMethod()
	{
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			// The name has no extension; the recorder activity receives it as fn, and
			// onActivityResult records the attachment with extension amr.
			String filename = sdf.format(new Date());
			
			globalpicturename=filename;
			Intent intent = new Intent(getApplicationContext(), customMediaRecorder.class);
			intent.putExtra("fn", filename);
			startActivityForResult(intent , RESULT_CAPTURE_RECORDER_SOUND);
		}
		catch(Exception ex)
		{
			Toast.makeText(getApplicationContext(), ex.getMessage(), 1).show();
		}
	}
	
	/**
	 * Returns the path of the newest image (type 1) or video (type 2) in external media, ordered
	 * by _ID descending, or null when there is none or for any other type. The activity manages
	 * the image cursor from managedQuery, while the video cursor is closed here.
	 */
	protected String getLatestImage(int type)
	{
		String latestImage = null;
		ContentResolver contentResolver;
		Cursor cursor;
		if(type==1)
		{
			String[] items = new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
			cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, items, null, null, MediaStore.Images.Media._ID + " desc");
			if (cursor != null && cursor.getCount() > 0) 
			{
				cursor.moveToFirst();
				cursor.moveToFirst();
				if(!cursor.isAfterLast())
				{
					latestImage = cursor.getString(1);
				}
			}
		}
		else if(type==2)
		{
	        contentResolver =getContentResolver();
	        String[] projection = new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA };
	        cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media._ID + " desc");
	        
	        if (cursor != null && cursor.getCount() > 0)
	        {
	                    cursor.moveToFirst();
	                    cursor.moveToFirst();
	                    if(!cursor.isAfterLast()) 
	                    	latestImage = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
	        }
	        if (cursor != null)
	        	cursor.close();
		}
		return latestImage;
	}
	
	/**
	 * Turns a capture result into an attachment record, and each branch fills zfpo only on
	 * success. The shared tail adds zfpo and rebuilds the gallery when resultCode is still
	 * RESULT_OK. Branches that find no file set resultCode to RESULT_FIRST_USER so the tail skips
	 * them, and any exception ends the method without adding anything.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		this.getContentResolver();
		
		strZFQZFilePO zfpo=null;
		
		
		try
		{
			switch (requestCode) 
			{
				case RESULT_CAPTURE_IMAGE://相机回调
					byte[] mContent=null;
					Bitmap myBitmap=null;
					try
					{
						// A null data intent or a missing bitmap lands in the catch and leaves
						// mContent null, which selects the media-store fallback below.
						Bundle extras = data.getExtras();
						myBitmap = (Bitmap) extras.get("data");
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						mContent = baos.toByteArray(); 
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					
					try
					{
										
						if (mContent != null && mContent.length>0) 
						{
							if (resultCode == RESULT_OK) 
							{
								// Small photos are scaled up. If either side is under 600, a
								// landscape bitmap becomes 800x600 and any other becomes 600x800;
								// for example, 160x120 becomes 800x600.
								if (myBitmap.getWidth() < 600 || myBitmap.getHeight() < 600) 
								{
									int width = 600;
									int height = 800;
									if (myBitmap.getWidth() > myBitmap.getHeight()) 
									{
										width = 800;
										height = 600;
									}
									myBitmap = GlobalUtil.zoomBitmap(myBitmap, width,height);
								}
								GlobalUtil.saveBitmap(strImgPath, myBitmap);
								zfpo = new strZFQZFilePO();
								zfpo.setCreatedt(GlobalUtil.getCurrentDatetime());
								zfpo.setFileupstate(0);
								zfpo.setFpath(resultPath);
								zfpo.setFprepath(resultPrePath);
								// Name and extension are split at the first dot, so N.jpg gives
								// fname N and fext jpg.
								zfpo.setFname(globalpicturename.substring(0,globalpicturename.indexOf(".")));
								zfpo.setFext(globalpicturename.replace(zfpo.getFname() + ".", ""));
								
								// The gallery entry points to the 96x72 thumbnail in
								// resultPrePath, written just below.
								imageIDs.add( resultPrePath+"/"+globalpicturename);
								
								String picturename=globalpicturename;
								Bitmap photo = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(strImgPath), 96, 72,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
								ImageUtil.saveJPG_After(photo, picturename, resultPrePath);
								
								globalpicturename="";
							}
						} 
						else 
						{
							// With no bitmap returned, the newest media-store image is taken as
							// the capture and moved to strImgPath; if it is missing or the result
							// failed, the attachment is skipped.
							try
							{
								File file = new File(getLatestImage(1));
								if (resultCode == RESULT_OK && file.exists()) 
									moveSDFileTo(file.getAbsolutePath(), strImgPath);
								else
									resultCode=RESULT_FIRST_USER;
							}
							catch(Exception ex2)
							{	
								return;
							}
							
							if (resultCode == RESULT_OK) 
							{
								zfpo = new strZFQZFilePO();
								zfpo.setCreatedt(GlobalUtil.getCurrentDatetime());
								zfpo.setFileupstate(0);
								zfpo.setFpath(resultPath);
								zfpo.setFprepath(resultPrePath);
								zfpo.setFname(globalpicturename.substring(0,globalpicturename.indexOf(".")));
								zfpo.setFext(globalpicturename.replace(zfpo.getFname() + ".", ""));
								
								imageIDs.add( resultPrePath+"/"+globalpicturename);
								
								String picturename=globalpicturename;
								Bitmap photo = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(strImgPath), 96, 72,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
								ImageUtil.saveJPG_After(photo, picturename, resultPrePath);
								
								globalpicturename="";
							}
						}
					}
					catch(Exception ex)
					{
						return;
					}
					
					break;
				case REQUEST_CODE_TAKE_VIDEO://录像回调
					try
					{
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
						
						// One timestamp names both the moved video and its thumbnail, for example
						// T.3gp and T.jpg.
						String tmload = sdf.format(new Date());
						String tmpPath=strVideoPath+"/"+tmload+".3gp";
						
						// When the store has no video, new File(null) throws and the catch returns
						// without adding anything.
						File file = new File(this.getLatestImage(2));
						if(resultCode==RESULT_OK && file.exists())
							this.moveSDFileTo(file.getAbsolutePath(), tmpPath);
						else
							resultCode=RESULT_FIRST_USER;
						
						if(resultCode==RESULT_OK)
						{
							zfpo = new strZFQZFilePO();
							saveVedioPict(tmpPath,tmload+".jpg");
							
							zfpo.setCreatedt(GlobalUtil.getCurrentDatetime());
							
							zfpo.setFileupstate(0);
							zfpo.setFpath(resultPath);
							zfpo.setFprepath(resultPrePath);
							zfpo.setFname(tmload);
							zfpo.setFext("3gp");
							// Video and audio put a marker text in imageIDs instead of a thumbnail
							// path.
							imageIDs.add("3gp");
						}
					}
					catch(Exception ex)
					{
						return;
					}
					break;
				case RESULT_CAPTURE_RECORDER_SOUND:
					
					if (resultCode == RESULT_OK) 
					{
						zfpo = new strZFQZFilePO();
						String fullname=strRecorderPath+"/"+globalpicturename;
						try {
							zfpo.setCreatedt(GlobalUtil.getCurrentDatetime());
							zfpo.setFileupstate(0);
							zfpo.setFpath(resultPath);
							zfpo.setFprepath(resultPrePath);
							zfpo.setFname(globalpicturename);
							zfpo.setFext("amr");
							imageIDs.add( "amr");
							
							globalpicturename="";
						} catch (Exception e) {
							GlobalUtil.Log("-----error:录音-----", e.getMessage());
						}
						
					}
					
					break;
			}
		
			// Shared tail: only a result still marked RESULT_OK adds the record and refreshes the
			// gallery.
			if(resultCode==RESULT_OK)
			{
				zfpos.add(zfpo);
				galleryInit(true);
			}
		}
		catch(Exception ex)
		{}
	}
	
	/**
	 * 获取视频 缩略图 并保存
	 */
	public void saveVedioPict(String sourcepath,String savepath)
	{
		// Kind 1 asks for a mini-kind frame, which is then cropped to 96x72 and saved under
		// resultPrePath with the given name.
		Bitmap bm = ThumbnailUtils.createVideoThumbnail(sourcepath, 1);
		bm=ThumbnailUtils.extractThumbnail(bm, 96, 72, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		
		ImageUtil.saveJPG_After(bm, savepath,resultPrePath);
	}
	
	/**
	 * 移动文件到指定路径
	 * @param srcFileName 源文件完整路径
	 * @param destFileName 目的文件完整路径
	 * @return 文件移动成功返回true，否则返回false
	 * @throws IOException
	 */
	public boolean moveSDFileTo(String srcFileName, String destFileName) throws IOException
	{
		File srcFile = new File(srcFileName);
		File destFile = new File(destFileName);
		return moveFileTo(srcFile, destFile);
	}
	
	/**
	 * 移动文件到指定路径
	 * @param srcFile 源文件
	 * @param destFile 目的文件
	 * @return 文件移动成功返回true，否则返回false
	 * @throws IOException
	 */
	
	public boolean moveFileTo(File srcFile, File destFile) throws IOException
	{
		// Copies, then deletes the source; the return value reflects the copy only, not whether
		// the delete worked.
		boolean iscopy = copyFileTo(srcFile, destFile);
		if(!iscopy)	return false;
		else 
		{
			delFile(srcFile);
			return true;
		}
	}
	
	/**
	 * 移动目录到指定目录
	 * @param srcDir 源目录
	 * @param destDir 目的目录
	 * @return 目录移动成功返回true，否则返回false
	 * @throws IOException
	 */
	public boolean moveFilesTo(File srcDir, File destDir) throws IOException
	{
		// Moves a directory tree file by file, creating each subdirectory in the destination and
		// removing the source subfolder once its contents have moved. Returns false only when
		// either argument is not a directory.
		if(!srcDir.isDirectory() || !destDir.isDirectory())
			return false;
		File[] srcDirFiles = srcDir.listFiles();
		for(int i = 0; i < srcDirFiles.length; i++)
		{
			if(srcDirFiles[i].isFile())
			{
				File oneDestFile = new File(destDir.getPath() + "//" + srcDirFiles[i].getName());
				moveFileTo(srcDirFiles[i], oneDestFile);
				delFile(srcDirFiles[i]);
			}
			else if(srcDirFiles[i].isDirectory())
			{
				File oneDestFile = new File(destDir.getPath() + "//" + srcDirFiles[i].getName());
				oneDestFile.mkdir();
				moveFilesTo(srcDirFiles[i], oneDestFile);
				delDir(srcDirFiles[i]);
			}
		}
		return true;
	}
	
	/**
	 * 复制文件 到指定路径
	 * @param srcFile 源文件
	 * @param destFile 目的文件
	 * @return 文件复制成功返回true，否则返回false
	 * @throws IOException
	 */
	public boolean copyFileTo(File srcFile, File destFile) throws IOException
	{
		// Streams the file in 1024-byte chunks. Both streams are closed in finally blocks even
		// when a read or write throws, and the IOException propagates to the caller. Returns false
		// if either side is a directory.
		if(srcFile.isDirectory() || destFile.isDirectory())
			return false;
		FileInputStream fis = new FileInputStream(srcFile);
		try
		{
			FileOutputStream fos = new FileOutputStream(destFile);
			try
			{
				int readLen = 0;
				byte[] buf = new byte[1024];
				while((readLen = fis.read(buf)) != -1)
				{
					fos.write(buf, 0, readLen);
				}
				fos.flush();
			}
			finally
			{
				fos.close();
			}
		}
		finally
		{
			fis.close();
		}
		return true;
	}
	
	/**
	 * 复制目录到指定目录
	 * @param srcDir 源目录
	 * @param destDir 目的目录
	 * @return 目录复制成功返回true，否则返回false
	 * @throws IOException
	 */
	public boolean copyFilesTo(File srcDir, File destDir) throws IOException
	{
		// Recursive copy; each subdirectory is created in the destination before recursing into
		// it.
		if(!srcDir.isDirectory() || !destDir.isDirectory())
			return false;
		if(!destDir.exists())
			return false;
		File[] srcFiles = srcDir.listFiles();
		for(int i = 0; i < srcFiles.length; i++)
		{
			if(srcFiles[i].isFile())
			{
				File destFile = new File(destDir.getPath() + "//" + srcFiles[i].getName());
				copyFileTo(srcFiles[i], destFile);
			}
			else if(srcFiles[i].isDirectory())
			{
				File theDestDir = new File(destDir.getPath() + "//" + srcFiles[i].getName());
				theDestDir.mkdir();
				copyFilesTo(srcFiles[i], theDestDir);
			}
		}
		return true;
	}
	
	/**
	 * 删除文件
	 * @param file
	 * @return 删除文件成功返回true，否则返回false
	 */
	public boolean delFile(File file)
	{
		// Refuses directories; otherwise returns the result of File.delete.
		if(file.isDirectory())
			return false;
		return file.delete();
	}
	
	/**
	 * 删除目录
	 * @param dir
	 * @return 删除目录成功返回true，否则返回false
	 */
	public boolean delDir(File dir)
	{
		// Deletes contents depth first, because File.delete only removes an empty directory.
		if(dir == null || !dir.exists() || dir.isFile())
			return false;
		
		for(File file : dir.listFiles())
		{
			if(file.isFile())
				file.delete();
			else if(file.isDirectory())
				delDir(file);
		}
		dir.delete();
		
		return true;
	}
	
	@Override
	public void socketError(int status)
	{
		// Called from the socket client; forwards the status to the main-thread handler.
		socketErrorHandler.sendEmptyMessage(status);
	}
	
	/**
	 * Maps socket statuses: -1 and 1 show a connection failure, 0 reports the transfer as
	 * complete, 100 and 101 hide the progress dialog through code 998, and 102 hides it and asks
	 * the user to retry later.
	 */
	Handler socketErrorHandler=new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case -1:
					Toast.makeText(getApplicationContext(), "socket 连接失败", 0).show();
					break;
				case 0:
					Toast.makeText(getApplicationContext(), "文件传输完毕", 0).show();
					break;
				case 1:
					Toast.makeText(getApplicationContext(), "socket 连接失败", 0).show();
					break;
				case 100:
				case 101:
				{ 
					notConnectHandler.sendEmptyMessage(998);
					break;
				}
				case 102:
				{
					notConnectHandler.sendEmptyMessage(998);
					showToast(addlawenActivity.this, "无法连接远程服务器，请稍候重试或者联系管理员");
					break;
				}
			}
		}
	};
	
	/**
	 * The three-argument variant from CallBack_Event does nothing here.
	 */
	@Override
	public void socketError(int status, int viewid, SocketClient sc) {
	}

	/**
	 * Main-thread handler for codes posted by worker threads and reply callbacks. 997 and 998 show
	 * or hide the progress dialog, 999 shows the not-connected dialog, 1 and 2 update the progress
	 * text, 116 locks the form, 114 and 115 apply lookup results, and 996 runs a pending save.
	 */
	Handler notConnectHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case 997:
					setProgressDialogVisibility(true, null);
					break;
				case 998:
					// Hiding is skipped while a save waits for the ship lookup, so the dialog
					// stays up until saveup runs.
					if(!isSaveUp)
						setProgressDialogVisibility(false, null);
					break;
				case 999:
					BaseActivity.notConnectDialog(addlawenActivity.this, false, false);
					break;
				case 1:
					setProgressDialogVisibility(true, "正在保存单据...");
					break;
				case 2:
					String str = "上传成功!";
					if (msg.obj != null) 
					{
						str = (String) msg.obj;
					}
					setProgressDialogVisibility(true, str);
					break;
				case 116:
					etEnabled();
					galleryInit(false);
					break;
				case 114:
					@SuppressWarnings("unchecked")
					List<String> userInfo = (List<String>) msg.obj;
					// userInfo is [di, ds, p] from XMLToUser; fewer than three items leaves the
					// fields unchanged.
					if(userInfo!=null && userInfo.size()>=3){
						Department = userInfo.get(0);
						etzxh.setText(userInfo.get(2));
						tvorg.setText(userInfo.get(1));
					}
					break;
				case 115:
					@SuppressWarnings("unchecked")
					List<String> shipInfo=(List<String>) msg.obj;
					if (shipInfo!=null && shipInfo.size()>=2) 
					{
						etcn.setText(shipInfo.get(0));
						eten.setText(shipInfo.get(1));
					}
					// The ship reply has arrived, so the deferred save runs now, after the names
					// are filled in.
					if(isSaveUp)
					{
						saveup();
						isSaveUp=false;
					}
					break;
				case 996:
					if(isSaveUp)
					{
						saveup();
						isSaveUp=false;
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	
	/**
	 * Handles a server acknowledgement whose cameraid carries the uuid of a sent item. A 115 entry
	 * ends the ship lookup. A form entry stores the returned status in formupstate, tags save and
	 * locks the form. A file entry counts one more package reply and marks the file uploaded when
	 * the count reaches childPGCount. Once every entry is finished, the list is cleared, success
	 * is shown after 2 s and the dialog is hidden after 3 s.
	 */
	@Override
	public synchronized void socketReceiveData(int stauts, int groupid, String cameraid) 
	{
		super.socketReceiveData(stauts, groupid, cameraid);	
		
		String msgStr = "";
		String uuid = cameraid;
		
		GlobalUtil.Log(null, cameraid + "回复");
		
		for (int i = 0; i < sendObjList.size(); i++) 
		{
			sendObj sendobj = sendObjList.get(i);
			if (sendobj.getUuid().equals(uuid)) 
			{
				if(sendobj.getListIndex()==115){
					djhload = false;
					sendobj.setIsfinish(1);
					sendObjList.set(i, sendobj);
					
					notConnectHandler.sendEmptyMessage(996);
				}else{
					msgStr = "上传成功!";
					DBHelper db = new DBHelper(getApplicationContext());
					if (sendobj.getObj() instanceof strZFQZFormPO) 
					{
						// The returned status becomes the form's formupstate, which the up button
						// later tests against 0.
						db.execSQL("update zfqz set formupstate=" + stauts+ " where uuid='" + uuid + "'");
						notConnectHandler.sendEmptyMessage(1);
						sendobj.setIsfinish(1);
						sendObjList.set(i, sendobj);
						
						
						save.setTag(1);
						notConnectHandler.sendEmptyMessage(116);
						
						GlobalUtil.Log(null, "表单返回");
					} 
					else if (sendobj.getObj() instanceof strZFQZFilePO) 
					{
						strZFQZFilePO filepo = (strZFQZFilePO) sendobj.getObj();
						
						// Example: with childPGCount 2, the first reply leaves the file pending at
						// 1/2 and the second completes it at 2/2.
						sendobj.setChildPGNum(sendobj.getChildPGNum() + 1);
						sendObjList.set(i, sendobj);
						
						GlobalUtil.Log(null, "收到"+filepo.getUuid()+"_"+sendobj.getChildPGNum()+"/"+sendobj.getChildPGCount()+"包回复");
						
						if (sendobj.getChildPGCount() == sendobj.getChildPGNum()) 
						{
							db.execSQL("update zfqzfile set fileupstate=1 where uuid='"+ sendobj.getUuid() + "'");
							
							GlobalUtil.Log(null, "更新文件上传状态");
							
							Message msg = notConnectHandler.obtainMessage();
							msg.obj = "正在上传文件" + (sendobj.getListIndex() + 1)+ "...";
							msg.what = 2;
							notConnectHandler.sendMessage(msg);
							
							sendobj.setIsfinish(1);
							sendObjList.set(i, sendobj);
							
							GlobalUtil.Log(null, "附件返回");
							
							// Only after the last file sent is the database checked: if no
							// zfqzfile row of this zid still has fileupstate 0, the form is marked
							// as fully uploaded.
							if (enduuid.equals(filepo.getUuid())) 
							{
								Cursor c = db.rawQuery("select * from zfqzfile where fileupstate=0 and zid="+filepo.getZid());
								if (c.getCount() == 0) 
								{
									db.execSQL("update zfqz set fileupstate=1 where zid="+filepo.getZid());
									GlobalUtil.Log(null, "更新单据文件上传状态");
									save.setTag(1);
								}
								c.close();
							}
							db.close();
							// Scanning stops once a file completes, so later entries are not
							// examined for this reply.
							break;
						}
					}
					db.close();
				}
			}
		}
		
		int count = 0;

		for (sendObj obj : sendObjList) 
		{
			if (obj.getIsfinish() > 0)
				count++;
		}
		
		GlobalUtil.Log(null, "返回结果:"+count+"/"+sendObjList.size());
		
		if (count == sendObjList.size()) 
		{
			sendObjList.clear();

			// msgStr is set only when a non-115 entry matched, so lookup-only rounds skip the
			// success message.
			if (!"".equals(msgStr)) 
			{
				Message msg = notConnectHandler.obtainMessage();
				msg.obj = "上传成功!";
				msg.what = 2;
				notConnectHandler.sendMessageDelayed(msg, 2000);
			}

			notConnectHandler.sendEmptyMessageDelayed(998, 3000);
		}
	}
	
	/**
	 * Handles query results. The entry with the matching uuid routes contents to XMLToUser (114)
	 * or XMLToShip (115), and the parsed list goes to the handler. Each matched entry is marked
	 * finished; once all are finished, or the list is empty, the progress dialog is hidden through
	 * code 998.
	 */
	@Override
	public synchronized void socketReceiveData(String uuid, String tname, int count, String contents) 
	{
		for (int i = 0; i < sendObjList.size(); i++) 
		{
			sendObj sendobj = sendObjList.get(i);
			if (sendobj == null)
				continue;
			if (sendobj.getUuid().equals(uuid)) 
			{
				if (sendobj.getListIndex() == 114) 
				{
					List<String> UserInfo=XMLToUser(contents);
					Message message = notConnectHandler.obtainMessage();
					message.obj=UserInfo;
					message.what=114;
					notConnectHandler.sendMessage(message);
				}
				else if(sendobj.getListIndex()==115){
					// djhload is cleared here too, so the next save no longer repeats the lookup.
					djhload = false;
					List<String> ShipInfo = XMLToShip(contents);
					Message message = notConnectHandler.obtainMessage();
					message.obj=ShipInfo;
					message.what=115;
					notConnectHandler.sendMessage(message);
					
				}
				sendobj.setIsfinish(1);
				sendObjList.set(i, sendobj);
			}
		}
		
		if (sendObjList.size() != 0) 
		{
			int c = 0;
			
			for (sendObj obj : sendObjList) 
			{
				if (obj.getIsfinish() > 0)
					c++;
			}
			
			if (c == sendObjList.size()) 
			{
				sendObjList.clear();
				notConnectHandler.sendEmptyMessage(998);
			}
			
		} 
		else 
		{
			notConnectHandler.sendEmptyMessage(998);
		}
	}

	//..解析船舶信息
	private List<String> XMLToShip(String contents) 
	{
		List<String> list = new ArrayList<String>();
		
		MatchResult mr;
		
		if(contents.length()>0){
			
			String value="";
			
			Matcher matcher = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>", contents);
			
			while(matcher.find())
			{
				mr = matcher.toMatchResult();
				value=mr.group(0);
				
				Matcher cnm = GlobalUtil.GetMidValue("<cn>", "</cn>", value);
				if (cnm.find()) 
				{
					list.add(cnm.toMatchResult().group(0));
				}
				else
				{
					list.add("");
				}
				
				Matcher enm = GlobalUtil.GetMidValue("<en>", "</en>", value);
				if (enm.find())
				{
					list.add(enm.toMatchResult().group(0));
				}
				else 
				{
					list.add("");
				}
			}
		}
		return list;
	}
	
	//..解析Pad用户信息
	private List<String> XMLToUser(String contents) 
	{
		List<String> list=new ArrayList<String>();
		
		MatchResult mr;
		
		if(contents.length()>0){
			
			String value="";
			
			Matcher matcher0=GlobalUtil.GetMidValue("<RECORD>", "</RECORD>",contents);
			
			while(matcher0.find())
			{
				mr=matcher0.toMatchResult();
				value=mr.group(0);
				
				Matcher dim=GlobalUtil.GetMidValue("<di>", "</di>", value);
				if(dim.find()){
					list.add(dim.toMatchResult().group(0));
				}else{
					list.add("");
				}
				
				Matcher dsm=GlobalUtil.GetMidValue("<ds>", "</ds>", value);
				if(dsm.find()){
					list.add(dsm.toMatchResult().group(0));
				}else{
					list.add("");
				}
				
				Matcher pm=GlobalUtil.GetMidValue("<p>", "</p>", value);
				if(pm.find()){
					list.add(pm.toMatchResult().group(0));
				}else{
					list.add("");
				}
				
			}
			
		}
		return list;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Returning false means no options menu is shown.
		return false;
	}
	/**
	 * Department id text from the user lookup; it stays empty until a reply arrives, and while
	 * empty it blocks checkForm.
	 */
	private String Department="";
	/**
	 * Back asks for confirmation while no form exists or its formupstate is 0, and otherwise
	 * closes the screen. Because checkForm presets formupstate 1, back closes at once after the
	 * first save. Other keys get the base behaviour.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean isback = false;
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			isback = true;
			if(currform==null || currform.getFormupstate()==0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("单据未保存，是否放弃新建操作?");
				builder.setPositiveButton("确定",new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						finish();
					}
				});
				builder.setNegativeButton("取消",new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				builder.show();
			}
			else
			{
				finish();
			}
		}
		else
		{
			isback = super.onKeyDown(keyCode, event);
		}
		return isback;
	}
	
}
