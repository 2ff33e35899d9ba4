/*
 * Feeds a grid of attachment thumbnails from a list of path strings, paired by index with a list
 * of strZFQZFilePO file records. getView reuses row views through ViewHolder. It shows fixed icons
 * for "3gp", "amr" and http entries and decodes local files otherwise. In edit mode, a row's
 * delete icon removes that index from both lists, deletes the record's source and preview files on
 * disk, and refreshes the view. The lists are held as passed in, so the caller sees the removals.
 */
package cn.nornemex.msa;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.nornemex.msa.db.strZFQZFilePO;

import java.io.File;
import java.util.List;

public class ImageAdapter extends BaseAdapter  {
	int mGalleryItemBackground;
	private Context context;
	private List<String> mImageIds = null;
	private RelativeLayout inflater;
	Boolean isEdit;
	List<strZFQZFilePO> zfpos;
	
	public List<strZFQZFilePO> getZfpos() {
		return zfpos;
	}

	/**
	 * Delete indexes both lists with the same position, so imageIDs and zfpos are expected to
	 * share length and order.
	 */
	public ImageAdapter(Boolean isEdit, Context c, List<String> imageIDs,List<strZFQZFilePO> zfpos) {
		mImageIds = imageIDs;
		context = c;
		this.isEdit = isEdit;
		this.zfpos = zfpos;
	}

	@Override
	public int getCount() {
		return mImageIds.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the path stored at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view already carries its ViewHolder as tag, so the lookups only happen when a
		// new row is inflated.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = RelativeLayout.inflate(context,R.layout.galleryitem, null);  
			holder.imgview = (ImageView) convertView.findViewById(R.id.imageView_ItemImage);
			holder.imgdel = (ImageView) convertView.findViewById(R.id.griditemdel);
			convertView.setTag(holder);
		}

		if (mImageIds.size() > 0) {
			if (mImageIds.get(position).equals("3gp")) {
				holder.imgview.setImageResource(R.drawable.video);
			} else if (mImageIds.get(position).equals("amr")) {
				holder.imgview.setImageResource(R.drawable.record);
			} else if (mImageIds.get(position).contains("http://")){
				holder.imgview.setImageResource(R.drawable.nopicture);
			}else {
				holder.imgview.setImageBitmap(BitmapFactory.decodeFile(mImageIds
						.get(position))); // 实现文件图片
			}
			holder.imgview.setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.imgview.setBackgroundColor(Color.BLACK);
			if(isEdit)
			{
				holder.imgdel.setVisibility(View.VISIBLE);
				holder.imgdel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							// position is the one captured when this row was bound.
							mImageIds.remove(position);
							
							strZFQZFilePO mpo = zfpos.get(position);
							//删除原文件
							if(mpo != null)
							{
								// Both paths are built as directory + "/" + name + "." + ext, one
								// from the source directory and one from the preview directory.
								File sourcefile = new File(mpo.getFpath() + "/"
										+ mpo.getFname() + "."
										+ mpo.getFext());
								File prefile = new File(mpo.getFprepath()+ "/"
										+ mpo.getFname() + "."
										+ mpo.getFext());
								if(sourcefile != null && sourcefile.exists())
								{
									sourcefile.delete();
								}
								if(prefile != null && prefile.exists())
								{
									prefile.delete();
								}
							}
							
							// Any exception during removal or deletion is swallowed, and the list
							// refresh is then skipped.
							zfpos.remove(position);
							notifyDataSetChanged();
						} catch (Exception e) {
						}
						
					}
				});
				
			}
		}
		return convertView;
	}

	public int getmGalleryItemBackground() {
		return mGalleryItemBackground;
	}

	public void setmGalleryItemBackground(int mGalleryItemBackground) {
		this.mGalleryItemBackground = mGalleryItemBackground;
	}
	
	private class ViewHolder {
		ImageView imgview;
		ImageView imgdel;
	}

}
