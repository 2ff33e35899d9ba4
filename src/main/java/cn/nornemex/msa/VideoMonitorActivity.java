/*
 * Plays a video stream whose address arrives in the intent extra "url", full screen and in
 * landscape, behind a loading dialog. onCreate shows the progress dialog and uses a short-lived
 * thread to queue message 1 to myHandler. The handler then runs on the main thread and either
 * starts VideoViewEx on the address or, when the extra was absent, shows a blocking alert that
 * finishes the activity. The prepared listener dismisses the loading dialog, and the error
 * listener stops playback and ends the activity through a similar alert. The socket callbacks and
 * messages 100 and 404 report the outcome of a control command through toasts and close the shared
 * SocketClient field sc.
 */
package cn.nornemex.msa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.CallBack_Event;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.SocketClient;

public class VideoMonitorActivity extends Activity implements CallBack_Event{
    private LayoutInflater inflater;
    private ImageView camera_right, camera_left, camera_down, camera_up, camera_far, camera_close,camera_stop,camera_start;
    private RelativeLayout layout_bottommenu; // 底部菜单条
    private View layout;
    private String activityTag;
    private PopupWindow menu;
    private VideoViewEx videoViewMonitor;
    private String uri;
    private String cameraid;
    private boolean flag = true;
    private ProgressDialog dialog;
    
    private SocketClient sc = null;

    /**
     * Created during field initialisation on the thread that builds the activity, so its messages
     * are handled on the main thread, where the video view and the dialogs may be touched. Message
     * 1 starts playback, and messages 100 and 404 report a control command's result.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A null uri means the launching intent carried no "url" extra. The loading
                    // dialog is cancelled first so that it does not stay under the alert.
                    if (uri != null) {
                        // 封装view
                        videoViewMonitor.setVideoPath(uri);
                        videoViewMonitor.requestFocus();
                        videoViewMonitor.start();
                    } else {
                        dialog.cancel();
                        // The alert cannot be cancelled, so its button is the only way out; the
                        // button stops playback and finishes the activity.
                        new AlertDialog.Builder(VideoMonitorActivity.this)
                                .setTitle("对不起")
                                .setMessage("您所播的摄像头不可用。")
                                .setPositiveButton(
                                        "确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                videoViewMonitor
                                                        .stopPlayback();
                                                VideoMonitorActivity.this
                                                        .finish();
                                            }
                                        }).setCancelable(false)
                                .show();
                    }
                    break;
                case 100:
                    Toast.makeText(VideoMonitorActivity.this, "设置成功", 0).show();
                    sc.close();
                	break;
                case 404:
                	Toast.makeText(VideoMonitorActivity.this, "设置失败", 0).show();
                    // Posted by socketReceiveData for any status other than 1. The null check lets
                    // the toast show even when sc is null.
                    if (sc != null)
                        sc.close();
                	break;
            }
        }

    };

    // 视频错误处理
    MediaPlayer.OnErrorListener myErrorListener = new MediaPlayer.OnErrorListener() {

        // Stops playback and replaces the loading dialog with an alert that cannot be cancelled
        // and whose button finishes the activity. Returning true marks the error as handled, so
        // VideoView does not show its own error dialog or go on to completion handling.
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            GlobalUtil.Log("----视频出处----", "----视频出处----");
            try {
                videoViewMonitor.stopPlayback();
                dialog.cancel();
                new AlertDialog.Builder(VideoMonitorActivity.this)
                        .setTitle("对不起")
                        .setMessage("您所播的视频格式不正确，播放已停止。")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        VideoMonitorActivity.this.finish();
                                    }
                                }).setCancelable(false).show();
            } catch (Exception e) {
                // If stopping playback or cancelling the dialog throws, the same alert is still
                // shown, so the user still gets a button that closes the screen.
                new AlertDialog.Builder(VideoMonitorActivity.this)
                        .setTitle("对不起")
                        .setMessage("您所播的视频格式不正确，播放已停止。")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        VideoMonitorActivity.this.finish();
                                    }
                                }).setCancelable(false).show();
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activityTag = "D";
        BaseActivity.actList.add(this);
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws. The fullscreen
        // flag hides the status bar behind the video.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.videomonitor);
        layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
        // activityTag was just set to "D", and "D,L" contains "D", so this check is true and the
        // bottom menu bar is hidden.
        if (layout_bottommenu != null && "D,L".contains(activityTag)) {
            layout_bottommenu.setVisibility(View.GONE);
        }
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        uri = this.getIntent().getStringExtra("url");
        cameraid = this.getIntent().getStringExtra("cameraid");

        videoViewMonitor = (VideoViewEx) this
                .findViewById(R.id.videoViewMonitor);
        dialog = ProgressDialog.show(VideoMonitorActivity.this, "视频加载中...",
                "请您稍候");
        // The thread only posts message 1, so playback setup waits until onCreate returns and then
        // runs on the main thread. Because of this, the error and prepared listeners set below are
        // attached before setVideoPath is called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = myHandler.obtainMessage();
                msg.what = 1;
                myHandler.sendMessage(msg);
            }
        }).start();

        videoViewMonitor.setOnErrorListener(myErrorListener);

        videoViewMonitor
                .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Called once the stream is ready to play, which is when the loading
                        // dialog from onCreate is dismissed.
                        dialog.cancel();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Closes the socket only while it reports a connection, then clears the reference.
        if (sc != null && sc.isConnected)
            sc.close();
        sc = null;
        this.finish();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Closing on pause keeps the connection from outliving the visible screen. The field is
        // kept, so onDestroy checks it again.
        if (sc != null && sc.isConnected)
            sc.close();
        super.onPause();
    }

    /**
     * Inflates the popup layout that holds the camera control icons and wraps it in a wrap-content
     * PopupWindow. It must run before show(), which uses menu.
     */
    private void initMenu() {
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.popupmenu, null);
        camera_right = (ImageView) layout.findViewById(R.id.camera_right);
        camera_left = (ImageView) layout.findViewById(R.id.camera_left);
        camera_down = (ImageView) layout.findViewById(R.id.camera_down);
        camera_up = (ImageView) layout.findViewById(R.id.camera_up);
        camera_far = (ImageView) layout.findViewById(R.id.camera_far);
        camera_close = (ImageView) layout.findViewById(R.id.camera_close);
        camera_stop = (ImageView) layout.findViewById(R.id.camera_stop);
        camera_start = (ImageView) layout.findViewById(R.id.camera_start);
        menu = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

    }

    private void show() {
        // Places the popup at the bottom centre of the window; the video view is passed only so
        // the popup can find its window.
        menu.showAtLocation(videoViewMonitor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    
	@Override
	public void socketError(int status, int viewid, SocketClient sc) {
		
	}
	
	@Override
	public void socketError(int status) {
		
	}
	
	@Override
	public void socketReceiveData(int stauts, int groupid, String cameraid) {
		// 控制发送后返回
		 if (stauts != 1) {
			 myHandler.sendEmptyMessage(404);
         }
         SocketClient client = sc;
         if (client != null)
             client.close();
	}
	
	@Override
	public void socketReceiveData(String uuid,String tname, int count, String contents) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens ShipVideoActivity and finishes this screen. Every key, back included, returns
		// false, so none is reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			startActivity(new Intent(this, ShipVideoActivity.class));
			finish();
		}
		return false;
	}


}
