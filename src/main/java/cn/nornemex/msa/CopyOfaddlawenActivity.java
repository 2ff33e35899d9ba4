/*
 * Collects evidence for a record: ship names, a date, a zxh number, an organisation and a type,
 * plus photos, videos and audio recordings. The data is stored in the local zfqz and zfqzfile
 * tables and sent to a server through a SocketClient. Each capture result arrives in
 * onActivityResult, which turns it into a strZFQZFilePO in zfpos and rebuilds the gallery. Saving
 * validates the fields with checkForm, inserts or updates rows, queues the form and new photos in
 * sendObjList, and sends them on a background thread. The up button sends the captured videos and
 * recordings the same way, but only after a save. Server acknowledgements reach socketReceiveData,
 * which counts packets per queued item, marks rows uploaded and removes finished items.
 */
package cn.nornemex.msa;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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

import cn.nornemex.msa.db.DBHelper;
import cn.nornemex.msa.db.sendObj;
import cn.nornemex.msa.db.strZFQZFilePO;
import cn.nornemex.msa.db.strZFQZFormPO;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.CallBack_Event;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.ImageUtil;
import cn.nornemex.msa.util.SocketClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

//执法取证
public class CopyOfaddlawenActivity extends BaseActivity implements CallBack_Event{
	/**
	 * Holds the name chosen for the pending photo or recording from the moment its capture
	 * activity starts until onActivityResult reads it. It is static, so it outlives this instance,
	 * and it is reset to "" once a photo or recording result has been handled.
	 */
	public static String globalpicturename;
	
	/**
	 * Request codes given to startActivityForResult; onActivityResult matches them to tell which
	 * kind of capture finished.
	 */
	private static final int RESULT_CAPTURE_IMAGE = 1 ;		//照片
	private static final int REQUEST_CODE_TAKE_VIDEO = 2;	//录像
	private static final int RESULT_CAPTURE_RECORDER_SOUND = 3;		//录音

	private RelativeLayout layout_bottommenu;

	private ImageView imgBack;      // 返回按钮
	private LinearLayout layoutBack;
	private ImageView imgHome;      // 首页按钮
	private LinearLayout layoutHome;
	private TextView tvTitle;		// title
	
	private EditText etcn;
	private EditText eten;
	private EditText etdt;
	private EditText etzxh;
	private Spinner sporg;
	private EditText etremark;
	
	
	private TextView pz;
	private TextView lx;
	private TextView ly;
	private TextView up;
	private TextView save;
	
	/** 操作选项-回收-输入 */
    public final static int OPTIONS_RECYCLE_INPUT = 2;
	
    /**
     * Base folder for captured media. onCreate sets it to msa under external storage when that is
     * mounted, otherwise to a fixed /mnt path.
     */
    private String resultPath="";
    /**
     * Folder for the 96x72 thumbnails, one level below resultPath; the gallery reads photo
     * thumbnails from here.
     */
    private String resultPrePath;
    private String mDir = "";
    private String strImgPath = "";
    private String strVideoPath = "";
    private String strRecorderPath = "";
    
	private Gallery gallery;
	
	int orgid;
	/**
	 * Fallback organisation list, used when the department query in onCreate finds no matching
	 * names.
	 */
	private String[] orgStr = {"武汉海事局"};
	int ftype;
	private final String[] typeStr = {"船舶安检", "巡航登轮"};
	private Spinner sptype;
	private ArrayAdapter<String> adapter;
	
	/**
	 * Connection shared by both upload threads and closed on pause and on destroy; each thread
	 * reopens it through checkSocketClient when it is null or disconnected.
	 */
	private SocketClient sc = null;
	/**
	 * Items waiting for server acknowledgement: the saved form and each uploaded file. A
	 * CopyOnWriteArrayList lets the send threads and socketReceiveData add, replace and remove
	 * entries while others iterate, without a ConcurrentModificationException.
	 */
	public  List<sendObj> sendObjList = new CopyOnWriteArrayList<sendObj>();	//发送对象List(form和file)
	
	@Override
	protected void onDestroy() {
		if(sc!=null && sc.isConnected)
			sc.close();
		sc = null;
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		// The reference is kept on pause, but a closed client reports not connected, so the next
		// upload reconnects.
		if(sc!=null && sc.isConnected)
			sc.close();
		
		super.onPause();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		activityTag = "D";
		BaseActivity.actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addlawenforcement);
	
		//底部菜单
		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		
		//设置title
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		// The title is looked up by this class's fully qualified name.
		tvTitle.setText(getActivityTitle(this.getClass().getName()));
		
		//*** 判断系统是否安装了SDCard
    	if(isHasSdcard())
    	{
    		resultPath 		= Environment.getExternalStorageDirectory().toString() + "/msa";// 定义图片生成在手机的固定位置
    		resultPrePath 	= Environment.getExternalStorageDirectory().toString() + "/msa/videomsa";// 定义缩略图生成在手机的固定位置
    	}
    	else
    	{
    		resultPrePath 	= "/mnt/msa/videomsa"; 
    		resultPath = "/mnt/msa";
    	}
		// mDir and all three capture paths start as the base folder; cameraMethod later replaces
		// strImgPath with the full path of a photo file.
		mDir 	= resultPath;
		strImgPath 		= mDir;
    	strVideoPath 	= mDir;
    	strRecorderPath = mDir;
		
    	File file = new File(resultPath);
    	// mkdirs also creates missing parent folders; only resultPath is created here.
    	if(!file.exists()) file.mkdirs();
		
    	// home 返回首页按钮
		layoutHome = (LinearLayout)findViewById(R.id.layoutHome);
    	layoutHome.setVisibility(View.VISIBLE);
    	
		imgHome = (ImageView)findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(homeOnClickListener);
		
		//设置返回
    	imgBack = (ImageView)findViewById(R.id.imgBack);
    	layoutBack = (LinearLayout)findViewById(R.id.layoutBack);
    	layoutBack.setOnClickListener(backOnClickListener);
		
    	
    	etcn = (EditText) findViewById(R.id.etcn);
    	eten = (EditText) findViewById(R.id.eten);
    	etdt = (EditText) findViewById(R.id.etdt);
    	// Prefilled with a value formatted as yyyy-MM-dd HH:mm, i.e. to the minute; checkForm and
    	// save append ":00" to supply the seconds.
    	etdt.setText(GlobalUtil.getCalendarByMonth(0, "yyyy-MM-dd HH:mm"));
    	etzxh = (EditText) findViewById(R.id.etzxh);
    	sporg = (Spinner) findViewById(R.id.sporg);
    	sptype = (Spinner) findViewById(R.id.sptype);
    	etremark = (EditText) findViewById(R.id.etremark);
    	
    	List<String> orgs = new ArrayList<String>();
    	
    	
        DBHelper dbh = new DBHelper(getApplicationContext());
        // Reads the departments whose parentid is 120000, in id order, and keeps only the names
        // that contain the fixed substring.
        Cursor cursor=dbh.query("department", null, "parentid = ?", new String[]{"120000"}, null, null, "id asc");
        while(cursor.moveToNext()){
        	String orgname = cursor.getString(cursor.getColumnIndex("name"));
        	if(orgname.contains("海事局"))
        		orgs.add(orgname);
        }
        cursor.close();
        dbh.close();
    	
        // orgs is never null here. orgStr is replaced only when at least one name matched, so the
        // spinner always has at least the fallback entry.
        if (orgs != null && orgs.size() > 0) {
			orgStr = new String[orgs.size()];
			for (int i = 0; i < orgs.size(); i++) {
				orgStr[i] = orgs.get(i);
			}
		}
        
    	adapter = new ArrayAdapter<String>(CopyOfaddlawenActivity.this, android.R.layout.simple_spinner_item,orgStr);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		sporg.setAdapter(adapter);
		sporg.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				orgid = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// 执法类型
		adapter = new ArrayAdapter<String>(
				CopyOfaddlawenActivity.this,
				android.R.layout.simple_spinner_item, typeStr);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sptype.setAdapter(adapter);
		sptype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				ftype = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

    	// All five action buttons share one touch listener, which dispatches on the view id.
    	pz = (TextView) findViewById(R.id.pz);
    	lx = (TextView) findViewById(R.id.lx);
    	ly = (TextView) findViewById(R.id.ly);
    	up = (TextView) findViewById(R.id.up);
    	save = (TextView) findViewById(R.id.save);
    	pz.setOnTouchListener(tvOnTouchListener);
    	lx.setOnTouchListener(tvOnTouchListener);
    	ly.setOnTouchListener(tvOnTouchListener);
    	up.setOnTouchListener(tvOnTouchListener);
    	save.setOnTouchListener(tvOnTouchListener);
    	
		gallery = (Gallery)findViewById(R.id.gallery1);
		galleryInit();
	}
	
	/**
	 * Acts on ACTION_UP only and returns true, so every touch event on these views is consumed.
	 * The up and save branches do their socket I/O on new threads, because Android forbids network
	 * calls on the main thread.
	 */
	View.OnTouchListener tvOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
        	DBHelper db = new DBHelper(getApplicationContext());
        	if(event.getAction() == MotionEvent.ACTION_UP){
        		switch (v.getId()) {
	            case R.id.pz:
	            	{
	            		cameraMethod();
	            		break;
	            	}
	            case R.id.lx:
	            	{
            		videoMethod();
	            		break;
	            	}
	            case R.id.ly:
	            	{
	            		soundRecorderMethod();
	            		break;
	            	}
	            case R.id.up:
	            	{
	            		Thread t = new Thread(new Runnable() {
							@Override
							public void run() {

								// Files are sent only when a form has been saved (checkForm sets
								// formupstate to 1) and at least one file was captured; otherwise
								// the thread ends at once.
								if(currform==null || currform.getFormupstate()==0 || zfpos.size()<=0)
									return;
								for (strZFQZFilePO zfpo : zfpos) {
									// Photos are sent by the save branch, so only non-jpg entries
									// go out here. Each goes out with send_03H, and the packet
									// count it returns is queued with the entry.
									if (!zfpo.getFext().contains("jpg")) { // 录像、录音在此上传，照片在保存时上传
										if (sc==null || !sc.isConnected)
											sc = checkSocketClient(
													CopyOfaddlawenActivity.this, -1);
										if (sc == null) {
											// Message 999 makes notConnectHandler show the
											// not-connected dialog on the main thread.
											notConnectHandler.sendEmptyMessage(999);
											return;
										}
										int count = 0;
										try {
											count = sc.send_03H(zfpo);
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
										// The entry starts with 0 packets acknowledged; if
										// send_03H returned 3, socketReceiveData needs three
										// acknowledgements for this uuid. If an encoding error
										// left count at 0, the entry is queued with a count of 0.
										sendObjList.add(new sendObj(-1, zfpo.getUuid(), zfpo, 0, count));
									}
								}
							}
						});
	            		t.start();
            		db.close();
	            		break;
	            	}
	            case R.id.save:
	            	{

						// A null result means a required field was empty; the save stops and the
						// errors stay visible on the fields.
						strZFQZFormPO editedForm = checkForm();
						if (editedForm == null)
							break;
						// The first save adopts the new form object. Later saves copy only the
						// editable fields into currform, so its uuid and zid stay the same and the
						// existing row is updated; the date is written straight from etdt.
						if (currform == null)
							currform = editedForm;
						else {
							currform.setCn(editedForm.getCn());
							currform.setEn(editedForm.getEn());
							currform.setZxh(editedForm.getZxh());
							currform.setRemark(editedForm.getRemark());
							currform.setOrgid(editedForm.getOrgid());
							currform.setZftype(editedForm.getZftype());
						}

						// Whether a zfqz row with this uuid already exists decides between update
						// and insert.
						Cursor c = db.query("zfqz", null, "uuid=?",
								new String[] { currform.getUuid() + "" }, null,
								null, null);
						if (c != null && c.getCount() > 0) {
							ContentValues values = new ContentValues();
							values.put("cn", currform.getCn());
							values.put("en", currform.getEn());
							values.put("zxh", currform.getZxh());
							// Appending ":00" turns the minute-precision text into yyyy-MM-dd
							// HH:mm:ss, e.g. a value ending 09:30 is stored ending 09:30:00.
							values.put("createdt", etdt.getText().toString()
									+ ":00");
							values.put("orgid", currform.getOrgid());
							values.put("zftype", currform.getZftype());
							values.put("fileupstate", currform.getFileupstate());
							values.put("formupstate", currform.getFormupstate());
							values.put("remark", currform.getRemark());
							db.update("zfqz", values, "uuid=?",
									new String[] { currform.getUuid() + "" });
						} else {
							ContentValues values = new ContentValues();
							values.put("uuid", currform.getUuid());
							values.put("cn", currform.getCn());
							values.put("en", currform.getEn());
							values.put("zxh", currform.getZxh());
							values.put("createdt", etdt.getText().toString()
									+ ":00");
							values.put("orgid", currform.getOrgid());
							values.put("zftype", currform.getZftype());
							values.put("fileupstate", currform.getFileupstate());
							values.put("formupstate", currform.getFormupstate());
							values.put("remark", currform.getRemark());
							db.insert("zfqz", null, values);

							// zid is read from the row with the highest zid, which is the new row
							// when zid grows with each insert; the file rows inserted below copy
							// this value.
							Cursor cc = db.query("zfqz", null, null, null,
									null, null, "zid desc");
							if (cc.moveToNext()) {
								currform.setZid(cc.getInt(cc
										.getColumnIndex("zid")));
							}
							cc.close();
							// The form is queued for upload only on its first insert, not on later
							// saves.
							sendObjList.add(new sendObj(-1, currform.getUuid(),
									currform, 0, 1));
						}
						c.close();

						// Each captured file is linked to the form's uuid. A zfqzfile row is
						// inserted only when its uuid is not stored yet, so saving again neither
						// duplicates rows nor re-queues photos.
						if (zfpos.size() > 0) {
							for (int i = 0; i < zfpos.size(); i++) {
								strZFQZFilePO zfpo = zfpos.get(i);
								zfpo.setFormuuid(currform.getUuid());
								Cursor cc = db.query("zfqzfile", null, "uuid=?",
										new String[] { zfpo.getUuid() + "" },
										null, null, null);
								if (cc != null && cc.getCount() <= 0) {
									ContentValues values = new ContentValues();
									zfpo.setZid(currform.getZid());
									values.put("zid", zfpo.getZid());
									values.put("uuid", zfpo.getUuid());
									values.put("formuuid", zfpo.getFormuuid());
									values.put("fpath", zfpo.getFpath());
									values.put("fprepath", zfpo.getFprepath());
									values.put("createdt", GlobalUtil.dateFormat(
											zfpo.getCreatedt(),
											"yyyy-MM-dd HH:mm:ss"));
									values.put("fname", zfpo.getFname());
									values.put("fext", zfpo.getFext());
									values.put("fileupstate",
											zfpo.getFileupstate());
									db.insert("zfqzfile", null, values);

									// Only photos are queued here, with the file's index in zfpos
									// as the first sendObj argument.
									if (zfpo.getFext().contains("jpg"))
										sendObjList.add(new sendObj(i, zfpo
												.getUuid(), zfpo, 0, 1));
								}
								cc.close();
								zfpos.set(i, zfpo);
							}
						}
						db.close();

						// Sends the queued form and photos. Failure to connect, or any exception
						// while sending, shows the not-connected dialog through the handler.
						Thread thread = new Thread(new Runnable() {

							@Override
							public void run() {
								if (sc == null || !sc.isConnected)
									sc = checkSocketClient(
											CopyOfaddlawenActivity.this, -1);
								if (sc == null) {
									notConnectHandler.sendEmptyMessage(999);
								} else {
									try {
										// The copy fixes which entries this pass sends. It holds
										// the same sendObj references, so setChildPGCount below
										// also updates the entries in sendObjList that
										// socketReceiveData reads.
										List<sendObj> pendingList = new ArrayList<sendObj>(sendObjList);
										for (int i = 0; i < pendingList.size(); i++) {
											sendObj sendObjItem = pendingList
													.get(i);
											// Forms go out with send_08H, and photos with
											// send_03H, whose packet count is stored on the entry.
											// Video and audio entries in the list are skipped.
											if (sendObjItem.getObj() instanceof strZFQZFormPO) {
												sc.send_08H((strZFQZFormPO) sendObjItem
														.getObj());
											} else if (sendObjItem.getObj() instanceof strZFQZFilePO) {
												strZFQZFilePO po = (strZFQZFilePO) sendObjItem
														.getObj();
												if (po.getFext()
														.contains("jpg")) { // 照片才上传，录像、录音先不上传
													int count = sc.send_03H(po);
													sendObjItem
															.setChildPGCount(count);
													pendingList.set(i,
															sendObjItem);
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
										notConnectHandler.sendEmptyMessage(999);

									}
								}
							}

						});
						thread.start();
	            		
	            		break;
	            	} 
	            default:
	                break;
	        }
        	}
            return true;            
        }
    };

	/**
	 * Created with the activity on the main thread, so background threads and socket callbacks
	 * post here to show UI: 999 shows the not-connected dialog, 1 reports the form saved, and 2
	 * reports a file upload finished.
	 */
	Handler notConnectHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case 999:	//未连接
				notConnectDialog(CopyOfaddlawenActivity.this,false,false);
				break;
			case 1:	
				Toast.makeText(CopyOfaddlawenActivity.this.getApplicationContext(), "保存成功!", Toast.LENGTH_SHORT).show();
				break;
			case 2:	
				Toast.makeText(CopyOfaddlawenActivity.this.getApplicationContext(), "上传成功!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
    		}
    		super.handleMessage(msg);
    	}
    };
    
    /**
     * Gallery source in capture order: the thumbnail path for each photo, and the marker strings
     * "3gp" and "amr" for videos and recordings.
     */
    List<String> imageIDs = new ArrayList<String>();
    /**
     * Each call builds a fresh adapter over imageIDs. The first styled Gallery attribute supplies
     * the item background resource, with 0 if it is absent.
     */
    private void galleryInit(){
    	ImageAdapter mImageAdapter = new ImageAdapter(true, CopyOfaddlawenActivity.this, imageIDs,null); 
		TypedArray typedArray = obtainStyledAttributes(R.styleable.Gallery);
		mImageAdapter.setmGalleryItemBackground(typedArray.getResourceId(0, 0)); 
		gallery.setAdapter(mImageAdapter); 
    }

    /***
	 * 检查系统是否安装SDCard
	 * 
	 * @return true 安装了SDCard ； false 没有安装SDCard
	 */
    public boolean isHasSdcard() {
    	// Only MEDIA_MOUNTED counts; any other state, including read-only media, returns false.
    	String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
    
    
    /**
     * Files captured on this screen, in capture order. Save links them to currform, and up sends
     * the ones that are not photos.
     */
    List<strZFQZFilePO> zfpos = new ArrayList<strZFQZFilePO>();
    /**
     * Marks every empty required field (both ship names, the date and zxh) with an error before
     * deciding, so the user sees all problems at once, and returns null if any check failed. An
     * empty remark is stored as "".
     */
    private strZFQZFormPO checkForm() {
		boolean isCheck = false;
		strZFQZFormPO form = new strZFQZFormPO();
		form.setCn(etcn.getText().toString());
		form.setEn(eten.getText().toString());

		if (etcn.getText().toString().trim().length() == 0
				|| eten.getText().toString().trim().length() == 0) {
			isCheck = true;
			if (etcn.getText().toString().trim().length() == 0) {
				etcn.setError("请输入中文船名!");
			}
			if (eten.getText().toString().trim().length() == 0) {
				eten.setError("请输入英文船名!");
			}
		}

		if (etdt.getText().toString().trim().length() == 0) {
			isCheck = true;
			etdt.setError("请输入日期!");
		} else {
			form.setCreatedt(GlobalUtil.strToDate(etdt.getText().toString()
					+ ":00"));
		}

		if (etzxh.getText().toString().trim().length() == 0) {
			isCheck = true;
			etzxh.setError("请输入职衔号!");
		} else {
			form.setZxh(etzxh.getText().toString());
		}

		if (etremark.getText().toString().trim().length() == 0) {
			form.setRemark("");
		} else {
			form.setRemark(etremark.getText().toString());
		}

		// Organisation and type are stored as spinner positions together with their display text.
		form.setOrgid(sporg.getSelectedItemPosition());
		form.setOrgname(sporg.getItemAtPosition(
				sporg.getSelectedItemPosition()).toString());
		form.setZftype(sptype.getSelectedItemPosition());
		form.setZftypename(sptype.getItemAtPosition(
				sptype.getSelectedItemPosition()).toString());

		// A valid form is marked as saved, with its files not yet uploaded; the up branch relies
		// on formupstate being nonzero.
		form.setFormupstate(1); // 0：未上传,1:保存
		form.setFileupstate(0); // 0：未上传,1：已上传

		if (isCheck)
			form = null;
		return form;
	}
	
    
    /**
     * The form being edited. It is null until the first valid save, then reused so that later
     * saves update the same row.
     */
    private strZFQZFormPO currform;
	
    /**
	 * 拍照
	 */
	private void cameraMethod() {

		// The file is named by the current time to the second plus ".jpg"; the same name is kept
		// in globalpicturename for onActivityResult.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String str = dateFormat.format(new Date());
		String filename = str + ".jpg";
		strImgPath = resultPath + "/" + filename; // 存放照片的文件夹

		// 照相
		Intent getImageByCamera = new Intent(
				"android.media.action.IMAGE_CAPTURE");
		// EXTRA_OUTPUT makes the camera write the full image to strImgPath, which onActivityResult
		// decodes to build the thumbnail.
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(strImgPath)));	//指定图片的路径和名字
		globalpicturename = filename; // 生成的图片名称付给一个全局的变量
		getImageByCamera.putExtra("picturename", filename); // 把生成的图片名称放入Intent，在CAMERA中获取
		startActivityForResult(getImageByCamera, RESULT_CAPTURE_IMAGE);

	}
	
	/**
	 * 录像
	 */
	private void videoMethod() {
		
		Intent intent = new Intent(	MediaStore.ACTION_VIDEO_CAPTURE);
		// Quality 0 asks for low-quality video. The recorded file is found later through the
		// content URI that comes back with the result.
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		startActivityForResult(intent, REQUEST_CODE_TAKE_VIDEO);

	}
	
	/**
	 * 录音
	 */
	private void soundRecorderMethod() {
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String str = dateFormat.format(new Date());
		// The recording name has no extension; customMediaRecorder receives it as "fn", and
		// onActivityResult records the extension as "amr".
		String filename = str ;
		globalpicturename = filename; // 生成的录音名称付给一个全局的变量
		
		Intent intent = new Intent(getApplicationContext(),customMediaRecorder.class);
		intent.putExtra("fn", globalpicturename);
		startActivityForResult(intent, RESULT_CAPTURE_RECORDER_SOUND);
	}
	
	
	/**
	 * A successful capture becomes a strZFQZFilePO appended to zfpos. A cancelled or failed
	 * capture adds nothing, but the gallery is still rebuilt.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Uri uriVideo;
		Cursor cursor;
		String tmpVideoPath ;
		strZFQZFilePO zfpo = null;
		switch (requestCode) {
		/*照片*/
		case RESULT_CAPTURE_IMAGE:	
			if (resultCode == RESULT_OK) {
				zfpo = new strZFQZFilePO();
				zfpo.setCreatedt(GlobalUtil.getCurrentDatetime());
				zfpo.setFileupstate(0);
				zfpo.setFpath(resultPath);
				zfpo.setFprepath(resultPrePath);
				// The name is split at its first dot: for "X.jpg", fname becomes "X", and removing
				// "X." leaves the extension "jpg".
				zfpo.setFname(globalpicturename.substring(0, globalpicturename.indexOf(".")));
				zfpo.setFext(globalpicturename.replace(zfpo.getFname()+".", ""));
				
				// The gallery shows the thumbnail path, not the full-size image.
				imageIDs.add(resultPrePath + "/" + globalpicturename);
				Bitmap bitmap = BitmapFactory.decodeFile(strImgPath);	//从路径获取文件
				
				String picturename = globalpicturename;
				// The bitmap is scaled to 96x72, recycling the full-size one. ImageUtil saves it
				// under msa/videomsa with the photo's own name, matching the path added to
				// imageIDs.
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, 96, 72, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				ImageUtil.saveJPG_After(bitmap, picturename,"msa/videomsa");
				
				globalpicturename ="";
			}
			break;
			/*录像*/
		case 	REQUEST_CODE_TAKE_VIDEO:
			String tmpPath;
			if (resultCode == RESULT_OK) {
				zfpo = new strZFQZFilePO();
				// The provider's "_data" column gives the recorded video's file path. The file is
				// moved into strVideoPath under a new timestamp name ending .3gp, and its
				// thumbnail is saved as the same name with .jpg.
				uriVideo = data.getData();
				cursor = this.getContentResolver().query(uriVideo, null, null,null, null);
				if(cursor.moveToNext()){
					tmpVideoPath = cursor.getString(cursor.getColumnIndex("_data"));  //获取视频根路径
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
					String tmload = dateFormat.format(new Date());
					tmpPath = strVideoPath + "/" + tmload + ".3gp"; //定义的存储路径 
					try {
						
						moveSDFileTo(tmpVideoPath,tmpPath);
						//保存录像缩略图
						saveVedioPict(tmpPath,tmload+".jpg");
						
						zfpo.setCreatedt(GlobalUtil.getCurrentDatetime());
						zfpo.setFileupstate(0);
						zfpo.setFpath(resultPath);
						zfpo.setFprepath(resultPrePath);
						zfpo.setFname(tmload);
						zfpo.setFext("3gp");
						imageIDs.add("3gp");
					} catch (IOException e) {
						GlobalUtil.Log("-----error:拍摄视频-----", e.getMessage());
						zfpo = null;
					}
					Toast.makeText(this, tmpPath, Toast.LENGTH_SHORT).show();
				} else {
					// An empty cursor means the video could not be located, so no entry is
					// recorded.
					zfpo = null;
				}
				cursor.close();
				
			}
			break;
			/*录音*/
		case 	RESULT_CAPTURE_RECORDER_SOUND:
			if (resultCode == RESULT_OK) {
				zfpo = new strZFQZFilePO();
				String tmpPath1 = strRecorderPath + "/" + globalpicturename;
				try {
					zfpo.setCreatedt(GlobalUtil.getCurrentDatetime());
					zfpo.setFileupstate(0);
					zfpo.setFpath(resultPath);
					zfpo.setFprepath(resultPrePath);
					// The entry takes the name set by soundRecorderMethod and the extension "amr";
					// globalpicturename is then cleared.
					zfpo.setFname(globalpicturename);
					zfpo.setFext("amr");
					imageIDs.add("amr");
					globalpicturename = "";
				} catch (Exception e) {
					GlobalUtil.Log("-----error:录音-----", e.getMessage());
				}
			}
			break;
		default:
			break;
		}
		// zfpo stays null for a cancelled or failed capture and for unknown request codes.
		if (zfpo != null)
			zfpos.add(zfpo);
		galleryInit();
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//保存录像的缩略图
	public void saveVedioPict(String sourcepath,String savepath){
		// Takes a MINI_KIND frame and scales it to 96x72 like photo thumbnails. savepath is only a
		// file name; the folder is always msa/videomsa.
		Bitmap map = ThumbnailUtils.createVideoThumbnail(sourcepath,MediaStore.Video.Thumbnails.MINI_KIND); 
		map= ThumbnailUtils.extractThumbnail(map, 96, 72, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		ImageUtil.saveJPG_After(map, savepath,"msa/videomsa");
	}
	
	/**
	 * 将一个文件移动到指定位置。
	 * @param srcFileName (源文件完整路径)
	 * @param destFileName (目的文件完整路径)
	 * @return boolean
	 * @throws ioexception
	 */
	public boolean moveSDFileTo(String srcFileName,String destFileName) throws IOException{
		File srcFile=new File(srcFileName);
		File destFile=new File(destFileName);
		return moveFileTo(srcFile,destFile);
	}

	/**
	 * 
	 * @param srcFile (源文件)
	 * @param destFile (目的文件)
	 * @return boolean
	 * @throws ioexception
	 */
	public boolean moveFileTo(File srcFile,File destFile)throws IOException{
		// Moves a file by copying it and then deleting the source. The result is false only when
		// copyFileTo refuses a directory; the delete's own result is ignored.
		boolean iscopy=copyFileTo(srcFile,destFile);
		if(!iscopy)
			return false;
		else{
			delFile(srcFile);
		}
		return true;

	}


	/**
	 * 
	 * @param srcDir (源文件夹完整路径)
	 * @param destDir (目的文件夹完整路径)
	 * @return boolean
	 * @throws ioexception
	 */
	public boolean moveFilesTo(File srcDir,File destDir)throws IOException{
		// Both arguments must be existing directories. Files are moved one by one; each subfolder
		// is recreated at the destination, filled recursively, and removed when that recursion
		// returns true. Paths are joined with "//".
		if(!srcDir.isDirectory()||!destDir.isDirectory())
			return false;
		File[] srcDirFiles=srcDir.listFiles();
		for(int i=0;i<srcDirFiles.length;i++){
			if(srcDirFiles[i].isFile()){
				File oneDestFile=new File(destDir.getPath()+"//"+srcDirFiles[i].getName());
				moveFileTo(srcDirFiles[i],oneDestFile);
				delFile(srcDirFiles[i]);
			}

			else if(srcDirFiles[i].isDirectory()){
				File oneDestFile=new File(destDir.getPath()+"//"+srcDirFiles[i].getName());
				oneDestFile.mkdirs();
				if(moveFilesTo(srcDirFiles[i],oneDestFile))
					delDir(srcDirFiles[i]);
			}

		}
		return true;
	}

	/**
	 * 
	 * @param srcFile (源文件)
	 * @param destFile (目的文件)
	 * @return boolean
	 * @throws ioexception
	 */
	public boolean copyFileTo(File srcFile,File destFile) throws IOException{
		// Copies in 1024-byte chunks and overwrites any existing destination. Both streams are
		// closed in finally blocks even when a read or write throws, and the IOException then
		// propagates to the caller.
		if(srcFile.isDirectory()||destFile.isDirectory())
			return false;
		FileInputStream fis=new FileInputStream(srcFile);
		try {
			FileOutputStream fos=new FileOutputStream(destFile);
			try {
				byte[] buf=new byte[1024];
				int readLen=0;
				while((readLen=fis.read(buf))!=-1){
					fos.write(buf,0,readLen);
				}
				fos.flush();
			} finally {
				fos.close();
			}
		} finally {
			fis.close();
		}
		return true;
	}

	/*
	 * 复制一个目录及其子目录、文件到另外一个目录
	 * 
	 * @src：源目录
	 * 
	 * @dest：目标目录
	 */
	public boolean copyFilesTo(File srcDir, File destDir) throws IOException {// 目标目录须已存在

		// isDirectory is false for a missing path, so both directories must already exist. Files
		// are copied by name and subfolders are created and copied recursively. Nested results are
		// ignored, so true is returned whenever the top-level check passes.
		if ((!srcDir.isDirectory() || !destDir.isDirectory()))
			return false;
		if (!destDir.exists())
			return false;// 判断目标文件是否存在
		File[] srcFiles = srcDir.listFiles();
		for (int i = 0; i < srcFiles.length; i++) {
			if (srcFiles[i].isFile()) {
				// 获得目标文件
				File destFile = new File(
						(new StringBuilder()).append(destDir.getPath())
								.append("//").append(srcFiles[i].getName())
								.toString());
				copyFileTo(srcFiles[i], destFile);
			} else if (srcFiles[i].isDirectory()) {
				File theDestDir = new File(
						(new StringBuilder()).append(destDir.getPath())
								.append("//").append(srcFiles[i].getName())
								.toString());
				theDestDir.mkdirs();
				copyFilesTo(srcFiles[i], theDestDir);
			}
		}
		return true;
	}

	/**
	 * Refuses directories and otherwise returns the result of File.delete.
	 */
	public boolean delFile(File file) {
		if (file.isDirectory())
			return false;
		return file.delete();
	}
	
	/**
	 * Deletes depth-first. It returns false for null, a missing path or a plain file, and
	 * otherwise true whether or not each delete succeeded.
	 */
	public boolean delDir(File dir){
		boolean mark=false;
		if(dir==null||!dir.exists()||dir.isFile())
			return mark;
		File[] files=dir.listFiles();
		for(File file:files){
			if(file.isFile())
				file.delete();
			else if(file.isDirectory())
				delDir(file);
		}
		dir.delete();
		return true;
	}

	/**
	 * Handles a server acknowledgement: cameraid carries the uuid of the acknowledged item and is
	 * matched against each queued entry.
	 */
	@Override
	public void socketReceiveData(int status, int groupid, String cameraid) {
		super.socketReceiveData(status, groupid, cameraid);
		for(int i=0;i<sendObjList.size();i++){
			sendObj sendobj = sendObjList.get(i);
			if(cameraid.equals(sendobj.getUuid())){
				DBHelper db = new DBHelper(getApplicationContext());
				if(sendobj.getObj() instanceof strZFQZFormPO){ //如果是执法取证表单
					// For a form, the status value is written as formupstate on the matching zfqz
					// row, and the handler shows the saved toast.
					db.execSQL("update zfqz set formupstate="+status+" where uuid='"+cameraid+"'");
					notConnectHandler.sendEmptyMessage(1); //保存成功!
				} else if(sendobj.getObj() instanceof strZFQZFilePO) {//如果是执法取证表单的详细内容资料(图片、视频、录音)，上传后还需要修改2个表的UPSTATE修改为1
					// Each acknowledgement for a file counts one packet; with childPGCount 3, the
					// third acknowledgement completes the file.
					sendobj.setChildPGNum(sendobj.getChildPGNum()+1);
					sendObjList.set(i, sendobj);
					//判断是否元素已经全部上传完成,如果完成，则需要将ZFQZFILE和ZFQZ的字段更新为1
					if(sendobj.getChildPGCount()==sendobj.getChildPGNum()){
						db.execSQL("update zfqzfile set fileupstate=1 where uuid='"+sendobj.getUuid()+"'");
						Cursor c = db.rawQuery("select * from zfqzfile where fileupstate=0 and zid="+((strZFQZFilePO) sendobj.getObj()).getZid());
						if(c.getCount()==0){
							db.execSQL("update zfqzfile set fileupstate=1 where zid="+((strZFQZFilePO) sendobj.getObj()).getZid());
							Cursor cc = db.rawQuery("select * from zfqzfile where fileupstate=0 and zid="+((strZFQZFilePO) sendobj.getObj()).getZid());
							if(cc.getCount()==0){
								db.execSQL("update zfqz set fileupstate=1 where zid="+((strZFQZFilePO) sendobj.getObj()).getZid());
							}
							cc.close();
						}
						c.close();
						// The break right after removal means the shift in list indices never
						// affects this loop.
						sendObjList.remove(i);
						db.close();
						notConnectHandler.sendEmptyMessage(2);
						break;
					}
				}
				db.close();
			}
		}
		
		// The connection is closed once nothing is left waiting for acknowledgement.
		if(sendObjList.size()==0 && sc!=null && sc.isConnected){	//元素全部发送完成，就可以关闭Socket连接了
			sc.close();
		}
	}
	
	/**
	 * Does nothing on this screen.
	 */
	@Override
	public void socketReceiveData(String uuid, String tname, int count,
			String contents) {
	}
	
	@Override
	public void socketError(int status) {
		// Codes 1 and -1 both report a connection failure, 0 reports that the transfer finished,
		// and other codes are ignored.
		switch (status) {
		case 1:
			Toast.makeText(getApplicationContext(), "socket 连接失败", Toast.LENGTH_SHORT).show();
			break;
		case 0:
			Toast.makeText(getApplicationContext(), "文件传输完毕", Toast.LENGTH_SHORT).show();
			break;
		case -1:
			Toast.makeText(getApplicationContext(), "socket 连接失败", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		
	}

	@Override
	public void socketError(int status, int viewid,SocketClient sc) {
		
	}
	
}
