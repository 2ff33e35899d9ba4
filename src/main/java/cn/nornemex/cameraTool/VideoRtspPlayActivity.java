/*
 * Plays an RTSP stream on a full-screen SurfaceView, using the URL from the launching intent's
 * "rtsp" extra. onCreate picks a player class by Android API level and keeps the view's Surface. A
 * button tap calls playVideo, which starts a worker thread running run(). run() initialises the
 * player with that Surface and then calls PlayAVIFile once. The flags mbLoop and isPlaying are
 * shared between the UI thread and the worker; closeVideo, called when the surface is destroyed or
 * when play returns -1, clears both and stops the player.
 */
package cn.nornemex.cameraTool;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.nornemex.msa.R;
import cn.nornemex.msa.ShipVideoActivityCCTV;

import calnora.mc.medialib.RtspPlayer;
import calnora.mc.medialib.RtspPlayerV11;
import calnora.mc.medialib.RtspPlayerV14;
import calnora.mc.medialib.RtspPlayerV7;
import calnora.mc.medialib.RtspPlayerV8;
import calnora.mc.medialib.RtspPlayerV9;

public class VideoRtspPlayActivity extends Activity implements
		SurfaceHolder.Callback,Runnable {

	private Button m_oLoginBtn = null; // 播放按钮
	private TextView textview1 = null;// 提示文字
	private SurfaceHolder mSurfacViewHolder = null; // 界面surface
	private SurfaceView rtspsurfaceview = null; // 界面
	/**
	 * Chosen once in onCreate by API level, then used from both the UI thread and the worker
	 * thread.
	 */
	private RtspPlayer rtspPlayerVO = null;

	private String rstpUrl = "";
	private boolean isPlaying = false;

	private final String TAG = "VideoRtspPlayActivity";
	
	private Surface mSurface;
	/**
	 * Set true just before a worker starts. It is cleared by the worker after its play call, or by
	 * closeVideo, which makes a worker that is still sleeping skip playback.
	 */
	private boolean mbLoop;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去掉程序的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 加全屏显示,同时隐藏状态条
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.monitor_rtsp_play);
		// 按系统版本选择播放器
		if(rtspPlayerVO == null)
		{
			// The branches cover every API level with no gap. For example, level 12 fails the
			// first three tests and matches 10 < 12 < 14, so it gets RtspPlayerV11.
			if (Build.VERSION.SDK_INT < 8) 
				{		
					Log.e(TAG,"RtspPlayerV7");
					rtspPlayerVO = new RtspPlayerV7(); 
				}
			else if(Build.VERSION.SDK_INT==8)
				{
					Log.e(TAG,"RtspPlayerV8");
					rtspPlayerVO = new RtspPlayerV8();
				}
			else if(Build.VERSION.SDK_INT>8 && Build.VERSION.SDK_INT<11)
				{
					Log.e(TAG,">=RtspPlayerV9");
					rtspPlayerVO = new RtspPlayerV9();
				}
			else if(Build.VERSION.SDK_INT>10 && Build.VERSION.SDK_INT<14)
				{
					Log.e(TAG,">=RtspPlayerV11");
					rtspPlayerVO = new RtspPlayerV11();
				}
			else if(Build.VERSION.SDK_INT>13)
				{
					Log.e(TAG,">=RtspPlayerV14");
					rtspPlayerVO = new RtspPlayerV14();
				}
		}
		Bundle bundle = getIntent().getExtras();

		rstpUrl = (String) bundle.get("rtsp");

		rtspsurfaceview = (SurfaceView) this.findViewById(R.id.Sur_Player_rtsp);

		m_oLoginBtn = (Button) findViewById(R.id.btn_Login_rtsp);
		textview1 = (TextView) findViewById(R.id.textViewplay_rtsp);

		m_oLoginBtn.setOnClickListener(Playback_Listener);

		mSurfacViewHolder = rtspsurfaceview.getHolder();
		mSurfacViewHolder.addCallback(this);
		rtspsurfaceview.setFocusable(true);
		// The Surface is taken here, before surfaceCreated has fired, and this same object is
		// later passed to Init on the worker thread.
		mSurface = mSurfacViewHolder.getSurface();
	}

	private View.OnClickListener Playback_Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// playVideo only starts a thread, so this catch sees failures on the UI thread
				// only; an error inside the worker never reaches it and the button stays hidden.
				playVideo(rstpUrl);
				m_oLoginBtn.setVisibility(Button.GONE);
				textview1.setVisibility(TextView.GONE);
				 
			} catch (Exception err) {
				Log.e(TAG, "error: " + err.toString());

				m_oLoginBtn.setVisibility(Button.VISIBLE);
				textview1.setVisibility(TextView.VISIBLE);
				textview1.setText("播放失败");

			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 返回键的监听

			Intent itend = new Intent(VideoRtspPlayActivity.this,
					ShipVideoActivityCCTV.class);
			startActivity(itend);
			finish();

			break;

		}

		// Back is consumed: it opens ShipVideoActivityCCTV and finishes this screen. Other keys go to the system.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void run()
	{
		int d = rtspPlayerVO.Init(mSurface);
		Log.e(TAG,"Black Change="+d);
		// The loop body runs at most once, because mbLoop is cleared after the play call. The 50
		// ms sleep lets closeVideo cancel before playback begins.
		while(mbLoop == true)
		{
			try {
				Thread.sleep(50);
			} catch (Exception e1) {
				e1.printStackTrace();
				Log.e(TAG,e1.getMessage());
			}
			Log.e(TAG,"Play Begin");
			int c = rtspPlayerVO.PlayAVIFile(rstpUrl);
			mbLoop = false;
			Log.e(TAG,"Play Success");
			Log.e(TAG,"Play Black="+c);
			// A result of -1 stops the player and resets isPlaying, so the next tap takes the
			// fresh-start branch in playVideo.
			if(c == -1)
			{
				closeVideo();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		// Stopping here and showing the button and text again lets the user start playback once
		// more after the surface comes back.
		closeVideo();
		m_oLoginBtn.setVisibility(Button.VISIBLE);
		textview1.setVisibility(TextView.VISIBLE);

	}

	// 播放视频
	private void playVideo(String url) {
		if (!isPlaying) {

			isPlaying = true;
			rstpUrl = url;

			Log.e(TAG, "rstpUrl=" + rstpUrl);
			if (rstpUrl != null) {
				mbLoop = true;
				new Thread(this).start();
			}

		} else {
			// The current player is stopped before a new worker is launched. isPlaying stays true,
			// and with a null url no new worker is started.
			rtspPlayerVO.Stop();
			isPlaying = true;
			rstpUrl = url;
			Log.e(TAG, "rstpUrl=" + rstpUrl);
			if (rstpUrl != null) {
				mbLoop = true;
				new Thread(this).start();
			}
		}

	}

	// 关闭视频
	private void closeVideo() {		
		// mbLoop is cleared before Stop so that a worker still in its sleep skips its play call.
		mbLoop = false;
		int s = rtspPlayerVO.Stop();
		isPlaying = false;
		Log.e(TAG, "iscloseVideo=" + s);
	}

}
