/*
 * Shows one image file in a dialog. onCreate decodes the file at _src at reduced size into the
 * ImageView, and the first touch-down dismisses the dialog. Only the three-argument constructor
 * sets _src.
 */
package cn.nornemex.msa;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageDialog extends Dialog {
	private ImageView imgView;
	Context context;
	String _src;

	public ImageDialog(Context context) {
		super(context);
		this.context = context;
	}

	public ImageDialog(Context context, int theme, String src) {
		super(context, theme);
		this.context = context;
		this._src = src;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgdialog);
		imgView = (ImageView) findViewById(R.id.imgView);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// A sample size of 2 keeps every second pixel in each dimension; for example, 2000x1500
		// decodes to 1000x750, a quarter of the memory.
		options.inSampleSize = 2;

		FileInputStream in = null;
		try {
			in = new FileInputStream(_src);
			imgView.setImageBitmap(BitmapFactory.decodeStream(
					in, null, options));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed whether or not decoding succeeded.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		imgView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					dismiss();
				}
				// Returning false leaves the touch event unconsumed after dismissing.
				return false;
			}
		});

	}

}
