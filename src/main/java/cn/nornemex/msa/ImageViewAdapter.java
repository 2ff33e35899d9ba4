/*
 * Supplies Gallery items from a list of path strings. It builds a new 90x60 ImageView on every
 * call with no view reuse, showing icons for "3gp" and "amr" markers and a decoded bitmap for any
 * other path.
 */
package cn.nornemex.msa;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

public class ImageViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mImageIds = null;

	public ImageViewAdapter(Context c, List<String> imageIDs) {
		mImageIds = imageIDs;
		mContext = c;
	}

	@Override
	public int getCount() {
		return mImageIds.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(mContext);
		// For an empty list, a blank ImageView without layout params is returned.
		if (mImageIds.size() > 0) {
			// The modulo wraps the index; for example, with 3 paths, position 7 shows entry 1.
			if (mImageIds.get(position % mImageIds.size()).equals("3gp")) {
				imageView.setImageResource(R.drawable.video);
			} else if (mImageIds.get(position % mImageIds.size()).equals("amr")) {
				imageView.setImageResource(R.drawable.record);
			} else {
				imageView
						.setImageBitmap(BitmapFactory
								.decodeFile(mImageIds.get(position
										% mImageIds.size()))); // 实现文件图片
			}
			imageView.setLayoutParams(new Gallery.LayoutParams(90, 60));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		return imageView;
	}
}
