/*
 * Copies one page of the full item list into its own list in the constructor and renders each
 * entry as a griditem view with an icon and a title. Each map must hold itemImage, whose toString
 * is parsed as an int resource id, and itemText as a String.
 */
package cn.nornemex.msa.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nornemex.msa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分页功能表格的一页：取出第 page 页（每页 pageSize 项）的功能，显示图标和标题。
 */
public class AppAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> mList;
	private LayoutInflater mInflater;

	public AppAdapter(Context context, List<HashMap<String, Object>> list,
			int page, int pageSize) {
		mInflater = LayoutInflater.from(context);
		mList = new ArrayList<HashMap<String, Object>>();
		// Page 2 with size 8 starts at index 16; with 20 items, end is min(24, 20) = 20, so
		// indices 16 to 19 are copied, and a page past the end gives an empty adapter.
		int i = page * pageSize;
		int end = Math.min(i + pageSize, list.size());
		while (i < end) {
			mList.add(list.get(i++));
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused, so every field is set again on each call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.griditem, parent, false);
		}
		HashMap<String, Object> map = mList.get(position);
		((ImageView) convertView.findViewById(R.id.imageView_ItemImage))
				.setImageResource(Integer.valueOf(map.get("itemImage").toString()));
		((TextView) convertView.findViewById(R.id.textView_ItemText))
				.setText((String) map.get("itemText"));
		// The delete marker is hidden on every item.
		convertView.findViewById(R.id.griditemdel).setVisibility(View.GONE);
		return convertView;
	}
}
