/*
 * Activity with a form for a ship name, a phone number, two further numbers and a type picked from
 * a spinner, which it sends through a socket client that onStart creates and onStop or onDestroy
 * stops. A button tap swaps the button's background, and a short worker thread then posts message
 * 1003 to timerHandler, which restores the background and either validates and sends the form or
 * clears the fields. Each send records its returned uuid in sendObjList, and socketReceiveData
 * marks matching entries finished. Once every entry is finished it shows the success text and
 * later closes the progress dialog. notConnectHandler and socketErrorHandler turn status codes
 * into dialog and toast updates on the main thread.
 */
package cn.nornemex.msa;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.nornemex.msa.db.sendObj;
import cn.nornemex.msa.db.zfpjPO;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.SocketClientNew;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class pjActivity extends BaseActivity {
	private ImageView imgBack ;
	private View layoutBack;
	private LinearLayout layoutHome ;
	private RelativeLayout layout_bottommenu; 
	private ImageView imgHome ;
	
	
	private TextView tvTitle;
	private EditText etcn;
	private EditText etphone;
	private EditText etzxh1;
	private EditText etzxh2;
	private Button btnSearchLaw;
	private Button btnSearchBack;
	private Spinner sptype;
	private ArrayAdapter<String> adapter;
	private final String[] orgStr={"武汉海事局","重庆海事局","三峡海事局","宜昌海事局","安庆海事局"};
	protected int orgid;
	private final String[] typeStr={"船舶安检","巡航登轮"};
	protected int ftype;
	/**
	 * Code 2 shows the dialog with msg.obj as text, or a default if obj is null. 997 shows the
	 * loading dialog and 998 hides it; hiding goes through the one-argument overload, so it also
	 * clears sendObjList. 999 opens the not-connected dialog, and 100 to 102 hide the dialog.
	 */
	Handler notConnectHandler =  new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String tag;
			switch (msg.what) {
			case 2:
				tag="上传成功!";
				if (msg.obj!=null) {
					tag = (String) msg.obj;
				}
				setProgressDialogVisibility(true, tag);
				break;
			case 997://显示Loading
				setProgressDialogVisibility(true);
				break;
			case 998://关闭Loading
				setProgressDialogVisibility(false);
				break;
			case 999://未连接
				notConnectDialog(pjActivity.this, false, false);
				break;
			case 100:
			case 101:
			case 102:
				setProgressDialogVisibility(false);
				break;
				
			}
			
		}
		
	};
	private ProgressDialog mpDialog;
	
	/**
	 * Both buttons get the same pressed background and record the resource to restore later. The
	 * real work waits in timerHandler, so the pressed look stays visible for btnBackChangeNum
	 * milliseconds.
	 */
	View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnSearchLaw:
				v.setBackgroundResource(R.drawable.btn062b_07);
				mainBtnResid=R.drawable.btn062a_07;
				break;
			case R.id.btnSearchBack:
				v.setBackgroundResource(R.drawable.btn062b_07);
				mainBtnResid=R.drawable.btn062a_07;
				break;
			default:
				break;
			}
			mainBtnView=v;
			btnBackChangeMethod();
			
		}
	};
	/**
	 * Delay in milliseconds between a tap and the 1003 message.
	 */
	protected long btnBackChangeNum=100;
	private int mainBtnResid;
	private View mainBtnView;
	/**
	 * Entries added by this screen use listIndex -1 and isfinish 0 until a reply with the same
	 * uuid arrives.
	 */
	public List<sendObj> sendObjList = new ArrayList<sendObj>();//uuid，索引和是否成功SUCCESS=1,UNSUCCESS=0

	Handler timerHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1003:
				// mainBtnView is reset to null at the end of this case, so a second 1003 with no
				// new tap does nothing here.
				if (mainBtnResid==-1 || mainBtnView==null) {
					break;
				}
				switch (mainBtnView.getId()) {
				case R.id.btnSearchLaw:	
					mainBtnView.setBackgroundResource(mainBtnResid);
					// checkForm returns null if any required field is invalid; then no dialog
					// opens and nothing is sent.
					zfpjPO po = checkForm();
					if (po!=null) {
						//显示ProgressDialog
						setProgressDialogVisibility(true,null);
						// The break only leaves the inner switch, so mainBtnView and isDialogShow
						// are still reset below.
						if (!scn.isConnected) {
							notConnectHandler.sendEmptyMessage(998);//关闭Loading
							notConnectHandler.sendEmptyMessage(999);//提示未连接
							break;
						}
						try {
							// The returned uuid is what socketReceiveData matches replies against.
							// If encoding fails, nothing is recorded and the dialog stays shown.
							String uuid  = scn.send_12H(po);
							sendObjList.add(new sendObj(-1,uuid,null,0,0));
							
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					break;	
				
				case R.id.btnSearchBack:
					mainBtnView.setBackgroundResource(mainBtnResid);
					etcn.setText("");
					etphone.setText("");
					etzxh1.setText("");
					etzxh2.setText("");
					break;
				default:
					break;
				}
				mainBtnView = null;
				isDialogShow=false;
				break;
			default:
				break;
			}
			
		}
		
	};
	protected boolean isDialogShow;
	@Override
	protected void onDestroy() {
		// onStart builds a new client and thread each time, so every visible period of the screen
		// has its own connection.
		if(scn!=null)
		scn.stop();
		super.onDestroy();
	}
	@Override
	protected void onStop() {
		if(scn!=null)
		scn.stop();
		super.onStop();
	}
	@Override
	protected void onStart() {
		scn = new SocketClientNew(this);
		new Thread(scn).start();
 		super.onStart();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// "D" is checked below with "D,L".contains, which hides the bottom menu for this screen.
		activityTag="D";//底部菜单不显示
		actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pj);
		layout_bottommenu = (RelativeLayout)findViewById(R.id.layout_bottommenu);
		if(layout_bottommenu!=null && "D,L".contains(activityTag))
		{
			layout_bottommenu.setVisibility(View.GONE);
		}
		
		layoutHome = (LinearLayout)findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		
		imgHome = (ImageView)findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(homeOnClickListener);
		
		imgBack = (ImageView)findViewById(R.id.imgBack) ;
		layoutBack = (LinearLayout)findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(backOnClickListener);
		
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(getActivityTitle(this.getClass().getName()));
		
		etcn = (EditText)findViewById(R.id.etcn);
		etphone = (EditText)findViewById(R.id.etphone);
		etzxh1= (EditText)findViewById(R.id.etzxh1);
		etzxh2= (EditText)findViewById(R.id.etzxh2);
		
		btnSearchLaw = (Button)findViewById(R.id.btnSearchLaw);
		btnSearchLaw.setOnClickListener(btnClickListener);
		btnSearchBack = (Button)findViewById(R.id.btnSearchBack);
		btnSearchBack.setOnClickListener(btnClickListener);
		sptype= (Spinner)findViewById(R.id.sptype);
		adapter = new ArrayAdapter<String>(this,
				             android.R.layout.simple_spinner_item, typeStr);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sptype.setAdapter(adapter);
		//添加事件Spinner事件监听
		sptype.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
			 public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				 // Position 0 or 1 of typeStr, which checkForm sends as a string.
				 ftype = position;
			 }
			 public void onNothingSelected(AdapterView<?> arg0) { }
			
		});

		
	}
	
	/**
	 * The sleep runs off the main thread. 1003 is posted even if the sleep is interrupted, so the
	 * tap is still handled.
	 */
	protected void btnBackChangeMethod()  {
		Thread t = new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					Thread.sleep(btnBackChangeNum);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				timerHandler.sendEmptyMessage(1003);
				
			} });
		t.start();
	}
	
	/**
	 * Loading variant: hiding also clears sendObjList, which drops any sends still awaiting
	 * replies. Exceptions are swallowed.
	 */
	private void setProgressDialogVisibility(boolean isVisible) {
		try {
			if(isVisible){
				if(mpDialog == null){
					mpDialog = new ProgressDialog(this);
					mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mpDialog.setTitle("提示");
					mpDialog.setMessage("正在加载数据。。。");
					mpDialog.setIndeterminate(false);
					mpDialog.setCancelable(true);
				}
				if(!mpDialog.isShowing()){
					mpDialog.show();
				}
			}else{
				if(mpDialog !=null && mpDialog.isShowing()){
					mpDialog.cancel();
					sendObjList.clear();
				}
			}
		} catch (Exception e) {
		}

	}
	/**
	 * Saving variant: a null msg selects the default saving text, and the message is updated even
	 * when the dialog is already showing. Hiding here leaves sendObjList untouched.
	 */
	private void setProgressDialogVisibility(boolean isVisible,String msg) {
		if(isVisible){
			if(mpDialog == null){
				mpDialog = new ProgressDialog(this);
				mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mpDialog.setTitle("提示");
				mpDialog.setIndeterminate(false);
				mpDialog.setCancelable(true);
			}
			mpDialog.setMessage(msg==null?"正在保存数据。。。":msg);
			if(!mpDialog.isShowing()){
				mpDialog.show();
			}
		}else{
			if(mpDialog !=null && mpDialog.isShowing()){
				mpDialog.cancel();
			}
		}

	}

    /**
     * Checks every field before returning, so each invalid one gets its own error mark. The phone
     * field fails when its trimmed length is under 11, so a 10-digit entry is rejected. Only the
     * second number is optional and is stored as "" when blank. Accepted values are stored
     * untrimmed.
     */
    private  zfpjPO checkForm(){
    	zfpjPO form = new zfpjPO();
		boolean isCheck=false;
		if (etcn.getText().toString().trim().length()==0) {
			isCheck=true;
			etcn.setError("请输入船舶名称!");
		}else {
			form.setShipname(etcn.getText().toString());
			}
		if (etphone.getText().toString().trim().length()<11) {
			isCheck=true;
			etphone.setError("请输入手机号!");
		}else {
			form.setPhone(etphone.getText().toString());
			}
		if (etzxh1.getText().toString().trim().length()==0) {
			isCheck=true;
			etzxh1.setError("请输入职衔号!");
		}else {
			form.setZxh1(etzxh1.getText().toString());
		}
    	if (etzxh2.getText().toString().trim().length()==0) {//可为空
    		form.setZxh2("");
    	}else {
			form.setZxh2(etzxh2.getText().toString());
		}
		form.setZflb(String.valueOf(ftype));
		if (isCheck) {
			form=null;
		}
		return form;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

	    return false;
	}
	/**
	 * Passes the status to socketErrorHandler so the toast runs on the main thread.
	 */
	public void socketError(int status){
		socketErrorHandler.sendEmptyMessage(status);
	}
	
	@Override
	public void socketReceiveData(int stauts, int groupid, String cameraid) {
		super.socketReceiveData(stauts, groupid, cameraid);
		GlobalUtil.Log(null, cameraid+"回复");
		for (int i = 0; i < sendObjList.size(); i++) {
			sendObj sendobj= sendObjList.get(i);
			if (sendobj.getUuid().equals(cameraid) && sendobj.getListIndex()==-1) {
				sendobj.setIsfinish(1);
				sendObjList.set(i, sendobj);
			}
		}
		int count = 0;
		for (sendObj obj: sendObjList) {
			if (obj.getIsfinish()>0) {
				count++;
			}
		}
		GlobalUtil.Log(null, "返回结果:"+count+"/"+sendObjList.size());
		// count > 0 keeps an empty list from being reported as a success.
		if (count > 0 && count == sendObjList.size()) {
			sendObjList.clear();
			Message msg = notConnectHandler.obtainMessage();
			msg.obj="上传成功!";
			msg.what=2;
			notConnectHandler.sendMessageDelayed(msg,2000);
			notConnectHandler.sendEmptyMessageDelayed(998, 3000);
			
		}
	}
	/**
	 * -1 and 1 show a connection-failure toast; 100 to 102 close the loading dialog, and 102 also
	 * tells the user the server can't be reached.
	 */
	Handler socketErrorHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case -1:
				Toast.makeText(getApplicationContext(), "socket 连接失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(getApplicationContext(), "socket 连接失败", Toast.LENGTH_SHORT).show();
				break;	
			case 100:
				notConnectHandler.sendEmptyMessage(998);//Loading框消失
				break;
			case 101:
				notConnectHandler.sendEmptyMessage(998);//Loading框消失
				break;
			case 102:
				notConnectHandler.sendEmptyMessage(998);//Loading框消失
				showToast(pjActivity.this,"无法连接远程服务器，请稍候重试或者联系管理员");
				break;
			}
		}
	};

	
}
