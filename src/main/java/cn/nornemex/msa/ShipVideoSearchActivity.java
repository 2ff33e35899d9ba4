/*
 * Lists the cameras held in ShipVideoActivity.tmpCameraList by name and, when one is tapped,
 * checks its status and address before opening a video stream. onCreate must take the shared list
 * before initControl and the adapter run, because both the click handler and MyAdapter read
 * cameraList directly. Only the reference is assigned, so changes made to that list elsewhere show
 * up on the next redraw. A tap passes the camera's address, status and id to commCheck, which
 * builds an RTSP URL and starts either VideoMonitorActivity or an external player action,
 * depending on BaseActivity.isHtcVersion.
 */
package cn.nornemex.msa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.nornemex.msa.db.camerapo;
import cn.nornemex.msa.util.BaseActivity;

import java.util.List;

public class ShipVideoSearchActivity extends BaseActivity {
	private TextView tvTitle;
	private LinearLayout layoutHome, layoutBack;
	private ImageView imgHome;
	private ListView lvadgroup;
	private RelativeLayout layout_bottommenu;
	MyAdapter myAdapter;
	List<camerapo> cameraList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addressgroup);
		activityTag = "D";
		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		// activityTag is set to "D" just above, so this check always holds and the bottom menu is
		// hidden whenever the layout contains one.
		if (layout_bottommenu != null && "D,L".contains(activityTag)) {
			layout_bottommenu.setVisibility(View.GONE);
		}
		this.cameraList=ShipVideoActivity.tmpCameraList;
		this.initControl();
		myAdapter=new MyAdapter(this);
		lvadgroup.setAdapter(myAdapter);
	}
	private void initControl() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getActivityTitle(getClass().getName()));
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(homeOnClickListener);

		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(backOnClickListener);
		
		// 初始化
		lvadgroup = (ListView) findViewById(R.id.lvadgroup);
		lvadgroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 // A position past the end of the shared list is ignored, so a tap there does
				 // nothing.
				 if(cameraList.size()>position)
	              {
					camerapo po= cameraList.get(position);
					//通信检测
					commCheck(po.getVideoaddress(),po.getCamerastatus(),po.getCameraid());
	              }
			}
		});
	}
	/**
	 * 通信检测
	 */
	private void commCheck( String addr, int cameraStatus,String cid) {
		/**
		 * 摄像头地址
		 */
		final String url = addr;
		// A status of 1 stops here with a toast; any other value goes on to the address check.
		if (cameraStatus==1) {
			Toast.makeText(this,
					 "您选择的摄像头不可用,请重新选择",
					Toast.LENGTH_SHORT).show();
		} else {
			// Null and empty addresses are both rejected before any substring work below.
			if (url == null || "".equals(url)) {
				Toast.makeText(this,
						 "您选择的摄像头地址不全,请重新选择",
						Toast.LENGTH_SHORT).show();
			} else {
				String theurl=url;
				// Addresses without ":554" are rebuilt from the fixed host prefix, the address
				// from its ninth character on (index 8), and a trailing "5061". Such an address
				// needs at least 8 characters or substring throws. Addresses already containing
				// ":554" are used as given.
				if(!theurl.contains(":554")){
				    theurl="rtsp://203.0.113.10:554"+url.substring(8,url.length())+"5061";
			    }
				// Unless twoLevel is set, every match of the fixed host is replaced with
				// msAddress. replaceAll reads the host as a regular expression, so its dots match
				// any character.
				if (!BaseActivity.twoLevel) {
					theurl = theurl.replaceAll("203.0.113.10",
							BaseActivity.msAddress);
				}
				// One path opens VideoMonitorActivity with the URL and camera id; the other sends
				// only the URL in a Bundle to the "com.minovo.ui.VideoPlayer" action.
				if (!BaseActivity.isHtcVersion) {
					Intent iten = new Intent();
					iten.setClass(ShipVideoSearchActivity.this, VideoMonitorActivity.class);
					iten.putExtra("url",theurl);
					iten.putExtra("cameraid", cid);
					startActivity(iten);
					BaseActivity.toActivity(ShipVideoSearchActivity.this, activityTag);
				} else {
					Intent in = new Intent("com.minovo.ui.VideoPlayer");
					Bundle localBundle = new Bundle();
					localBundle.putString("url", theurl);
					in.putExtras(localBundle);
					startActivity(in);
				}
			}
		}
	}
	/**
	 * Row count follows the live size of cameraList, so items added through addNewsItem appear
	 * once the list view redraws.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return cameraList.size();
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		public void addNewsItem(camerapo newsitem) { 
			cameraList.add(newsitem);
		} 
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			camerapo ci = cameraList.get(position);
			String _name = ci.getCameraname();
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row is reused only when its holder already shows the same camera name;
			// otherwise a fresh row is inflated, so most scrolling inflates new views.
			if (  holder == null || !holder.name.getText().toString().equals(_name)) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.video_itemlist, null);
				holder.name = (TextView) convertView.findViewById(R.id.videoSearchName);
				convertView.setTag(holder);
			}
			holder.name.setText(_name);
			return convertView;
		}
	}
	public final class ViewHolder
	{
		public TextView name;
	}
}
