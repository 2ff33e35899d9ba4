package cn.nornemex.cameraTool;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

/**
 * 拍照/录像: parentId 1 takes a photo into strImgPath + picturename, parentId 2 records a video
 * into videoname, through the device's camera, and returns its result to the caller.
 */
public class MCamera extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		Intent intent;
		if (b != null && b.getInt("parentId") == 1) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(b.getString("strImgPath"), b.getString("picturename"))));
		} else if (b != null && b.getInt("parentId") == 2) {
			intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(b.getString("videoname"))));
		} else {
			finish();
			return;
		}
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		setResult(resultCode, data);
		finish();
	}
}
