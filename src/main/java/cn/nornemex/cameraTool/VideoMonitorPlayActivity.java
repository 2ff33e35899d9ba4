/*
 * Shows one camera full screen. onCreate reads the VideoMonitor extra and binds the name label and
 * the surface. onStart sets mbPlay and runs run on a new thread, which logs in to the device and
 * starts live play on the surface. onStop calls closeVideo to stop play and log out. run and
 * closeVideo are both synchronized on the activity and share loginId, playId and mbPlay, so a
 * close that arrives during login or play setup waits for it to finish and then releases both
 * handles, while a close that comes first clears mbPlay so the pending run does nothing.
 */
package cn.nornemex.cameraTool;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.nornemex.msa.R;

import com.hikvision.sdk.DeviceSdk;

/**
 * 海康播放器: plays a camera of the Hikvision bureau list (the "videoMonitor" extra that
 * ShipVideoActivityCCTV.hikplayer passes) through the Hikvision device SDK, from the moment the
 * screen shows until the user leaves it.
 */
public class VideoMonitorPlayActivity extends Activity implements Runnable {

	private TextView textview1 = null; // 摄像头名称
	private SurfaceHolder mSurfacViewHolder = null; // 界面surface
	private VideoMonitor videoMonitor = null;

	/**
	 * Handles returned by DeviceSdk; -1 means none is held, and closeVideo sets each back to -1
	 * after releasing it.
	 */
	private int loginId = -1;
	private int playId = -1;
	private boolean mbPlay;

	private final String TAG = "VideoMonitorPlayActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去掉程序的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 加全屏显示,同时隐藏状态条
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.monitor_hik_play);
		videoMonitor = (VideoMonitor) getIntent().getSerializableExtra("videoMonitor");

		textview1 = (TextView) findViewById(R.id.textViewname_hik);
		textview1.setText(videoMonitor.getName());
		mSurfacViewHolder = ((SurfaceView) findViewById(R.id.Sur_Player_hik)).getHolder();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 登录设备并播放, off the UI thread
		mbPlay = true;
		new Thread(this).start();
	}

	@Override
	protected void onStop() {
		// 离开界面时停止播放
		closeVideo();
		super.onStop();
	}

	@Override
	public synchronized void run() {
		if (!mbPlay) {
			return;
		}
		loginId = DeviceSdk.login(videoMonitor.getAddress(), videoMonitor.getPort(), videoMonitor.getUser());
		Log.e(TAG, "Login " + videoMonitor.getAddress() + ":" + videoMonitor.getPort() + "=" + loginId);
		if (loginId >= 0) {
			playId = DeviceSdk.realPlay(loginId, videoMonitor.getChannel(), mSurfacViewHolder.getSurface());
		}
		Log.e(TAG, "Play " + videoMonitor.getAddress() + ":" + videoMonitor.getPort() + "/"
				+ videoMonitor.getChannel() + "=" + playId);
		// playId is still -1 when login failed, so a failed login also shows the failure text,
		// posted to the UI thread because this runs on the worker thread.
		if (playId < 0) {
			runOnUiThread(new Runnable() {
				public void run() {
					textview1.setText(videoMonitor.getName() + " 播放失败");
				}
			});
		}
	}

	// 关闭视频
	private synchronized void closeVideo() {
		mbPlay = false;
		if (playId >= 0) {
			DeviceSdk.stopPlay(playId);
			playId = -1;
		}
		if (loginId >= 0) {
			DeviceSdk.logout(loginId);
			loginId = -1;
		}
		Log.e(TAG, "Stop " + videoMonitor.getAddress() + ":" + videoMonitor.getPort());
	}

}
