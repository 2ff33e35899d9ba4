/*
 * Plays a video file whose path arrives under the "path" extra of the launching intent. onCreate
 * binds the video view and the two buttons, then hands the path to a Handler as message 1. The
 * handler calls videoLoad, which sets the path, attaches a media controller and starts playback.
 * Play and Pause enable each other, so only the action not currently in effect can be pressed.
 */
package cn.nornemex.cameraTool;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.nornemex.msa.R;

/**
 * 录像播放
 */
public class videoPlayActivity extends Activity
{
	private VideoView videoView;
	private Button PauseButton;
	private Button PlayButton;
	private String path;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplay);

		videoView = (VideoView) this.findViewById(R.id.VideoView01);
		PauseButton = (Button) this.findViewById(R.id.PauseButton);
		PlayButton = (Button) this.findViewById(R.id.PlayButton);
		PlayButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				videoView.start();
				PlayButton.setEnabled(false);
				PauseButton.setEnabled(true);
			}
		});
		PauseButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				videoView.pause();
				PlayButton.setEnabled(true);
				PauseButton.setEnabled(false);
			}
		});
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			path = bundle.getString("path");
			Message msg = handle.obtainMessage();
			msg.obj = path;
			msg.what = 1;
			// The load goes through the handler 100 ms later rather than running inside onCreate;
			// with no extras, nothing is loaded and the view stays empty.
			handle.sendMessageDelayed(msg, 100);
		}
	}

	Handler handle = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				String path = (String) msg.obj;
				videoLoad(path);

				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}

	};

	public void videoLoad(String path)
	{
		videoView.setVideoPath(path);
		videoView.setMediaController(new MediaController(this));
		videoView.requestFocus();
		videoView.start();
		// Only Play is disabled here; Pause keeps whatever enabled state the layout gave it.
		PlayButton.setEnabled(false);
	}

}
