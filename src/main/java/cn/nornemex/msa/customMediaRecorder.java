/*
 * Records microphone audio to an AMR file named by the intent extra "fn" and returns RESULT_OK to
 * the caller after a successful stop. The start button builds a fresh MediaRecorder and launches a
 * counter thread that posts the elapsed seconds to ttHandler, which shows them in tvTime. The
 * volatile flag ttstate ends that thread; the stop button, a failed stop and onDestroy set it to
 * -1. Before finishing, the stop button adds the file name to the list shown in amrList, and
 * tapping an entry hands that file to another app through a view intent.
 */
package cn.nornemex.msa;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nornemex.msa.util.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class customMediaRecorder extends Activity{
	
	private MediaRecorder mMediaRecorder;
	private File mRecAudioFile;//储存音频的文件
	private File mRecAudioPath;//录制的音频路径
	private TextView tvTime;
	private Button mAudioStartBtn;//录制开始按钮
	private Button mAudioStopBtn;//录制停止按钮
	
	/**
	 * Holds the file names shown by amrList. The item click listener indexes into it, so it must
	 * stay in step with the adapter.
	 */
	private List<String> mMusicList = new ArrayList<String>();
	private ListView amrList;
	private String strTempFile = "recaudio_";
    private String MUSIC_PATH;// 录制文件名
    
    /**
     * -1 means no timer is running, and 0 means one is. It is volatile so the counter thread sees
     * writes from the UI thread without locking.
     */
    private volatile int ttstate = -1 ;
    private Thread tt ;
    
    private RelativeLayout layout_bottommenu; // 底部菜单条
    private String activityTag;
	
    Handler ttHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			// msg.what carries the elapsed second count, so a message with what 5 shows 5秒.
			tvTime.setText(msg.what + "秒");
			super.handleMessage(msg);
		}
    };
 
   @Override
   protected void onCreate(Bundle savedInstanceState) {
	   activityTag = "D";
       BaseActivity.actList.add(this);
       super.onCreate(savedInstanceState);
       setContentView(R.layout.custommediarecorder);
       layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		if (layout_bottommenu != null && "D,L".contains(activityTag)) {
			layout_bottommenu.setVisibility(View.GONE);
		}
		
		Bundle b = this.getIntent().getExtras();
		
		  if(b!=null)
	        {
	            // Without extras MUSIC_PATH stays null, and string concatenation later turns the
	            // file name into null.amr.
	            MUSIC_PATH = (String)b.getString("fn");  
	        }

		tvTime = (TextView)findViewById(R.id.tvTime);
       amrList = (ListView)findViewById(R.id.amrList);
       //实例化录制按钮
       mAudioStartBtn = (Button)findViewById(R.id.AudioStartBtn);
       mAudioStopBtn = (Button)findViewById(R.id.AudioStopBtn);
       
       //录制列表监听
       amrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position,
                   long id) {
               // The size check ignores taps on positions that have no name in the list.
               if(mMusicList.size() > position){
                   File playfile = new File(mRecAudioPath.getAbsolutePath()+File.separator+mMusicList.get(position));
                   playMusic(playfile);
               }
           }
       });
       
       //设置录制按钮状态 
       mAudioStartBtn.setEnabled(true);
       mAudioStopBtn.setEnabled(false);
       
       //実例化文件路徑(判断SD卡是否存在)
       if (isHasSdcard()) {
           mRecAudioPath = new File(Environment.getExternalStorageDirectory().toString() + "/msa");
           mRecAudioPath.mkdirs();
       }else {
           mRecAudioPath = getFilesDir(); 

       }
       
       mAudioStartBtn.setOnClickListener(new View.OnClickListener() {
           
           @Override
           public void onClick(View v) {
               try {
                   mMediaRecorder = new MediaRecorder();
               
                   // MediaRecorder must be set up in this order: source, output format, encoder,
                   // output file, then prepare and start. Calls made out of order throw
                   // IllegalStateException.
                   mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                   
                   mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                   
                   mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                   
                   
                   try {
                       // Every press builds the same path from MUSIC_PATH, so a second recording
                       // overwrites the first file.
                       mRecAudioFile = new File(mRecAudioPath+"/"+MUSIC_PATH+".amr");
                   } catch (Exception e) {
                       e.printStackTrace();
                   }
                   
                   
                   mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
                   mMediaRecorder.prepare();

                   mMediaRecorder.start();
                   
                   // The buttons switch only after start succeeds, so a failed prepare leaves
                   // start enabled for another try.
                   mAudioStartBtn.setEnabled(false);
                   mAudioStopBtn.setEnabled(true);
                   
                   ttstate =0;
                   tt = new Thread(new Runnable() {
					public void run() {
						// Posts 0 at once, then a count one higher about every second. Once
						// ttstate becomes -1, the loop ends at its next check, within about a
						// second.
						int sec = 0;
						while(ttstate!=-1){
							ttHandler.sendEmptyMessage(sec++);
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}						   
					   }
				   }
                   });
                   tt.start();
                   

               } catch (IOException e) {
                   // prepare declares IOException. The recorder is released so its native
                   // resources are freed, and the field is cleared.
                   e.printStackTrace();
                   mMediaRecorder.release();
                   mMediaRecorder = null;
               }

           }
       });
       
       //录制停止
       mAudioStopBtn.setOnClickListener(new View.OnClickListener() {
           
           @Override
           public void onClick(View v) {
               // mRecAudioFile is set only after a start press, so pressing stop before any start
               // does nothing.
               if(mRecAudioFile != null){
                   try {
                       mMediaRecorder.stop();
                   } catch (RuntimeException e) {
                       e.printStackTrace();
                       mRecAudioFile.delete();
                       mMediaRecorder.release();
                       mMediaRecorder = null;
                       ttstate = -1;
                       mAudioStartBtn.setEnabled(true);
                       mAudioStopBtn.setEnabled(false);
                       return;
                   }
                   mMusicList.add(mRecAudioFile.getName());
                   ArrayAdapter<String> musicList = new ArrayAdapter<String>(customMediaRecorder.this, android.R.layout.simple_list_item_1, mMusicList);
                   amrList.setAdapter(musicList);
                   mMediaRecorder.release();
                   mMediaRecorder = null;
                   
                   mAudioStartBtn.setEnabled(true);
                   mAudioStopBtn.setEnabled(false);
                   
                   // Setting the flag ends the counter loop. The stop call below runs only while
                   // the thread is RUNNABLE, and the empty catch swallows anything it throws.
                   ttstate = -1;
                   try{
                	   if(tt!= null && tt.getState()==Thread.State.RUNNABLE){
                    	tt.stop();
                    }
                   }catch(Exception e){
                    	
                    }


                   // The result is set only on this successful path. Leaving by back, or after a
                   // failed stop, reports the default RESULT_CANCELED.
                   customMediaRecorder.this.setResult(RESULT_OK, new Intent(customMediaRecorder.this.getApplicationContext(),addlawenActivity.class));
   			       customMediaRecorder.this.finish();
               }
           }
       });
   }

       //检查手机是否有SD卡
    public boolean isHasSdcard(){
        // Only MEDIA_MOUNTED counts, so read-only or absent storage falls back to internal files.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }else {
            return false;
        }
    }
   
   @Override
   protected void onDestroy() {
       // Ends the counter thread, and if a recording is still running, stops and releases the
       // recorder. The RuntimeException from stop is caught so that release still runs, and the
       // actList registration made in onCreate is removed.
       ttstate = -1;
       if (mMediaRecorder != null) {
           try {
               mMediaRecorder.stop();
           } catch (RuntimeException e) {
               e.printStackTrace();
           }
           mMediaRecorder.release();
           mMediaRecorder = null;
       }
       BaseActivity.actList.remove(this);
       super.onDestroy();
   }
   
   
   
   //播放音频文件
   private void playMusic(File file){
       Intent playIntent = new Intent();
       playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       playIntent.setAction(Intent.ACTION_VIEW);
       // The MIME type is just "audio", so the system picks the receiving app. startActivity
       // throws ActivityNotFoundException if no app matches.
       playIntent.setDataAndType(Uri.fromFile(file),"audio");
       startActivity(playIntent);
   }

       public void musicList(){
           // Appends each file in mRecAudioPath that MusicFilter accepts to mMusicList without
           // clearing it first, and sets the adapter only when at least one file matches. The
           // directory is listed twice.
           File home = mRecAudioPath;

           if (home.listFiles(new MusicFilter()).length > 0) {
               for (File file : home.listFiles(new MusicFilter())) {
                   mMusicList.add(file.getName());
               }
               ArrayAdapter<String> musicList = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, mMusicList);
               amrList.setAdapter(musicList);
           }
       }
}
