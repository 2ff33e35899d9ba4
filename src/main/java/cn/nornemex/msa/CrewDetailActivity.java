/*
 * Shows one crew member's certificate record for the "id" extra, fetched from a server over a
 * socket connection and filled into text views. onCreate posts a delayed message 2 that runs
 * initDate, which sends a query through scn, or queues it in sendList while scn is not connected.
 * Socket callbacks turn their input into handler messages: received XML becomes message 1, which
 * XMLToObject parses into a CrewInfo shown on screen, and status codes drive the progress dialog
 * or a resend. A new scn is built and started on its own thread in onStart and stopped in onStop,
 * so every query relies on onStart having run.
 */
package cn.nornemex.msa;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.nornemex.msa.db.CrewInfo;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.CallBack_Event;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.SocketClient;
import cn.nornemex.msa.util.SocketClientNew;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

public class CrewDetailActivity extends BaseActivity implements CallBack_Event
{
	private TextView tvViewBirth; // 出生日期
	private TextView tvViewDegree; // 文化程度
	/**
	 * Shows the crew name (CrewInfo.getCrewname) once message 1 arrives.
	 */
	private TextView tvViewCn;
	private TextView tvViewIdcard;
	private TextView tvViewZshm; // 证书号码
	private TextView tvViewQfgyxm;
	private TextView tvViewQfsj; // 签发日期
	private TextView tvViewJzrq; // 到期日期
	private TextView tvViewDuty;
	private TextView tvViewFwdw;
	private TextView tvViewZsysh;
	private TextView tvViewFwbhm;// 服务簿号码
	private LinearLayout layoutBack; // 返回对象
	private ImageView imgBack;
	private LinearLayout layoutHome;
	private ImageView imgHome;
	private TextView tvTitle;
	/**
	 * Record key read from the "id" intent extra; an empty or null value means no query is ever
	 * sent.
	 */
	private String id;
	private RelativeLayout layout_bottommenu;

	/**
	 * Column names sent with every query; they match the SQL aliases in initDate and the tags
	 * XMLToObject looks for.
	 */
	private String columns = "id,name,idcard,zshm,fwbhm,zsysh,qfgyxm,qfsj,jzrq,birth,bidorg,major,degree,wfjfz,limit,duty,org";

	@Override
	protected void onDestroy()
	{
		// scn is not declared here and is assigned in onStart; stopping it ends the socket thread
		// started there.
		if (scn != null)
		{
			scn.stop();
		}
		// Drops pending messages, including the delayed message 2, so no query runs and no views
		// are touched after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		showLoginProgress(false);
		super.onDestroy();
	}

	@Override
	protected void onStop()
	{
		if (scn != null)
		{
			scn.stop();
		}
		super.onStop();
	}

	@Override
	protected void onStart()
	{
		// A fresh client is built on every start because onStop stops the previous one; it runs on
		// its own thread, not the UI thread.
		scn = new SocketClientNew(this);
		new Thread(scn).start();
		super.onStart();
	}

	ProgressDialog pbar = null;// 显示加载进度
	/**
	 * Queries that could not be sent while disconnected; message 103 resends only entry 0, and the
	 * list is emptied only after a record is parsed.
	 */
	private List<HashMap<String, Object>> sendList = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// With the tag "L", the "D,L" check below always passes, so the bottom menu is hidden
		// whenever the layout exists.
		activityTag = "L";
		actList.add(this);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.crewdetail);
		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		if (layout_bottommenu != null && "D,L".contains(activityTag))
			layout_bottommenu.setVisibility(View.GONE);
		id = this.getIntent().getStringExtra("id");
		initControl();
		showLoginProgress(true);
		// Waits one second on the handler before querying; by then onStart has normally assigned
		// scn, which initDate dereferences.
		Message msg = handler.obtainMessage();
		msg.what = 2;
		handler.sendMessageDelayed(msg, 1000);
	}

	private void initControl()
	{
		tvViewCn = ((TextView) findViewById(R.id.tvViewCn));
		tvViewIdcard = ((TextView) findViewById(R.id.tvViewIdcard));
		tvViewZshm = ((TextView) findViewById(R.id.tvViewZshm));
		tvViewQfgyxm = ((TextView) findViewById(R.id.tvViewQfgyxm));
		tvViewQfsj = ((TextView) findViewById(R.id.tvViewQfsj));
		tvViewJzrq = ((TextView) findViewById(R.id.tvViewJzrq));
		tvViewBirth = ((TextView) findViewById(R.id.tvViewBirth));
		tvViewDegree = ((TextView) findViewById(R.id.tvViewDegree));
		tvViewDuty = ((TextView) findViewById(R.id.tvViewDuty));
		tvViewFwdw = ((TextView) findViewById(R.id.tvViewFwdw));
		tvViewZsysh = ((TextView) findViewById(R.id.tvViewZsysh));
		tvViewFwbhm = ((TextView) findViewById(R.id.tvViewFwbhm));
		layoutHome = ((LinearLayout) findViewById(R.id.layoutHome));
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = ((ImageView) findViewById(R.id.imgHome));
		imgHome.setVisibility(View.VISIBLE);
		tvTitle = ((TextView) findViewById(R.id.tvTitle));
		tvTitle.setText(getActivityTitle(this.getClass().getName()));
		layoutHome.setOnClickListener(homeOnClickListener);
		layoutBack = ((LinearLayout) findViewById(R.id.layoutBack));
		imgBack = ((ImageView) findViewById(R.id.imgBack));
		layoutBack.setOnClickListener(backOnClickListener);
	}

	// 初始化数据
	private void initDate()
	{
		if (id != null && !"".equals(id))
		{
			// 单引号转义，防止 SQL 注入
			String safeId = id.replace("'", "''");
			String sql = " Select top 1 a.srzid as id ,a.xm as name,a.sfzhm as idcard,a.zshm ,a.qfgyxm ,a.qfsj ,a.jzrq, " +
					"b.birth,  a.fwbhm,a.zsysh,b.srv_account as bidorg,b.profession as major,b.degree,b.dedude_score as wfjfz, " +
					"b.certlimit as limit,  a.srzlmc as duty,  " +
					"(select name from tblDepartMent where deptno=a.qfjg) as org  " +
					"from btjcb_srz a left join mt_crew_info b " +
					" on  b.id_no=a.sfzhm  where a.srzid = '" + safeId + "'";
			// When connected the query goes out at once and the progress dialog stays open until
			// message 1 or a status message closes it.
			if (scn.isConnected)
			{
				try
				{// 直接发送
					scn.send_10H(1, columns, sql);
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				// Queued entries carry an empty uuid; message 103 reads only the "sql" key.
				String uuid = "";
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("uuid", uuid);
				map.put("sql", sql);
				sendList.add(map);
				// The dialog closes here because no reply can arrive until the query is resent.
				showLoginProgress(false);
			}
		}
	}

	/**
	 * 显示或关闭加载进度窗口
	 * 
	 * @param isLogin true 显示，false 关闭
	 */
	private void showLoginProgress(boolean isLogin)
	{
		// Each true call opens a new dialog and pbar keeps only the latest one, so false dismisses
		// only that one.
		if (isLogin)
		{
			pbar = ProgressDialog.show(this, "请等待", "数据加载中.......");
		} else
		{
			if (pbar != null)
				pbar.dismiss();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The menu is rebuilt each time it is shown, so the three items never pile up; their ids
		// 0–2 are the cases in onOptionsItemSelected.
		menu.clear();
		menu.add(1, 0, 0, "违法记分");
		menu.add(1, 1, 1, "适任证");
		menu.add(1, 2, 2, "服务薄证");
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// An empty ID card field means no record has been shown yet, so none of the linked screens
		// is opened.
		if (tvViewIdcard.getText().length() == 0)
		{
			Toast.makeText(getApplicationContext(), "暂无相关数据!",
					Toast.LENGTH_SHORT).show();
		} else
		{
			switch (item.getItemId())
			{
			case 0:
				Intent intent = new Intent(getApplicationContext(),
						CrewOffence.class);
				// The ID card text, not the record id, is passed under the "Idcard" key to each
				// linked screen.
				intent.putExtra("Idcard", tvViewIdcard.getText());
				startActivity(intent);
				break;
			case 1:
				intent = new Intent(getApplicationContext(), CrewSRZ.class);
				intent.putExtra("Idcard", tvViewIdcard.getText());
				startActivity(intent);
				break;
			case 2:
				intent = new Intent(getApplicationContext(), CrewFWB.class);
				intent.putExtra("Idcard", tvViewIdcard.getText());
				startActivity(intent);
				break;
			}
		}
		// Returns true in every case, including the empty-data toast and unknown item ids.
		return true;
	}

	@Override
	public void socketError(int status, int viewid, SocketClient sc)
	{

	}

	/**
	 * Created with the no-argument constructor when the activity is constructed, so it handles
	 * messages on that thread's looper; socket callbacks use it to reach the views.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			// 1 carries received XML, 2 starts the query, and 100–103 are socket status codes
			// forwarded by socketError(int); any other value is ignored.
			switch (msg.what)
			{
			// 刷新数据
			case 1:
			{
				String contents = (String) msg.obj;
				CrewInfo po = XMLToObject(contents);
				if (po != null)
				{
					tvViewCn.setText(po.getCrewname());
					tvViewIdcard.setText(po.getIdcard());
					tvViewZshm.setText(po.getZshm());
					tvViewQfgyxm.setText(po.getQfgyxm());
					tvViewQfsj.setText(po.getQfsj());
					tvViewJzrq.setText(po.getJzrq());
					tvViewBirth.setText(po.getBirth());
					tvViewDegree.setText(po.getDegree());
					tvViewDuty.setText(po.getDuty());
					tvViewFwdw.setText(po.getOrg());
					tvViewZsysh.setText(po.getZsysh());
					tvViewFwbhm.setText(po.getFwbhm());
					showLoginProgress(false);
					// A successful display empties the resend queue so message 103 does not send
					// the same query again.
					sendList.clear();
				} else
				{
					showLoginProgress(false);
					Toast.makeText(CrewDetailActivity.this, "没有查询到数据",
							Toast.LENGTH_SHORT).show();
				}
			}
				break;
			case 2:
			{
				initDate();
			}
				break;
			/** ==================socket服务========================================= **/
			case 100:
			{
				showLoginProgress(false);
			}
				break;
			case 101:
			{
				showLoginProgress(false);
			}
				break;
			case 102:
			{
				showLoginProgress(false);
				showToast(CrewDetailActivity.this, "服务器未连接，不能进行消息发送...");
			}
				break;
			case 103:
			{
				// Resends the oldest queued query only if the client now reports a connection;
				// with an empty queue nothing happens.
				if (sendList.size() > 0 && scn.isConnected)
				{
					String sql = (String) sendList.get(0).get("sql");
					try
					{
						scn.send_10H(1, columns, sql);
					} catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}
				}
			}
				break;
			}
		}
	};

	/**
	 * 将状态转交给 handler 处理
	 */
	public void socketError(int status)
	{
		// The status becomes the message code, so only 100–103 have an effect in the handler.
		handler.sendEmptyMessage(status);
	}

	/**
	 * 不执行其他操作
	 */
	public void socketReceiveData(int stauts, int groupid, String cameraid)
	{
		super.socketReceiveData(stauts, groupid, cameraid);

	}

	/**
	 * 处理接收到的数据
	 */
	@Override
	public void socketReceiveData(String uuid, String tname, int count,
			String contents)
	{
		try
		{
			// uuid, tname and count are ignored; the raw contents go to the handler as message 1,
			// where they are parsed and shown.
			Message msg = handler.obtainMessage();
			msg.obj = contents;
			msg.what = 1;
			handler.sendMessage(msg);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 解析数据为 CrewInfo 对象（多条记录时取最后一条）
	 * 
	 * @param contents 接收到的 XML 数据
	 */
	private CrewInfo XMLToObject(String contents)
	{
		// Stays null for empty contents or when no RECORD block matches, which leads message 1 to
		// the "没有查询到数据" toast.
		CrewInfo po = null;
		if (contents.length() > 0)
		{
			Matcher m = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>", contents);
			// Each match replaces po with a new object, so fields missing from a later record are
			// not carried over from an earlier one.
			while (m.find())
			{
				po = new CrewInfo();
				MatchResult mr = m.toMatchResult();
				// group(0) is the whole match returned by GlobalUtil.GetMidValue; the field
				// matchers below search only inside this block.
				String value = mr.group(0);
				Matcher id = GlobalUtil.GetMidValue("<id>", "</id>", value);
				if (id.find())
					po.setId(id.toMatchResult().group(0));
				Matcher name = GlobalUtil.GetMidValue("<name>", "</name>", value);
				if (name.find())
					po.setCrewname(name.toMatchResult().group(0));
				Matcher idcard = GlobalUtil.GetMidValue("<idcard>", "</idcard>", value);
				if (idcard.find())
					po.setIdcard(idcard.toMatchResult().group(0));
				Matcher zshm = GlobalUtil.GetMidValue("<zshm>", "</zshm>", value);
				if (zshm.find())
					po.setZshm(zshm.toMatchResult().group(0));
				Matcher fwbhm = GlobalUtil.GetMidValue("<fwbhm>", "</fwbhm>", value);
				if (fwbhm.find())
					po.setFwbhm(fwbhm.toMatchResult().group(0));
				Matcher zsysh = GlobalUtil.GetMidValue("<zsysh>", "</zsysh>", value);
				if (zsysh.find())
					po.setZsysh(zsysh.toMatchResult().group(0));
				Matcher qfgyxm = GlobalUtil.GetMidValue("<qfgyxm>", "</qfgyxm>", value);
				if (qfgyxm.find())
					po.setQfgyxm(qfgyxm.toMatchResult().group(0));
				Matcher qfsj = GlobalUtil.GetMidValue("<qfsj>", "</qfsj>", value);
				if (qfsj.find())
				{
					String qfsj_temp = qfsj.toMatchResult().group(0);
					if (qfsj_temp != null)
					{
						// Keeps only the first 10 characters, so a 19-character value becomes
						// characters 0 to 9, while shorter values are kept whole.
						if (qfsj_temp.length() > 10)
							qfsj_temp = qfsj_temp.substring(0, 10);
					} else
					{
						// A null group becomes an empty string so the view shows nothing rather
						// than null.
						qfsj_temp = "";
					}
					po.setQfsj(qfsj_temp);
				}
				Matcher jzrq = GlobalUtil.GetMidValue("<jzrq>", "</jzrq>", value);
				if (jzrq.find())
				{
					String jzrq_temp = jzrq.toMatchResult().group(0);
					if (jzrq_temp != null)
					{
						// The same 10-character cut as qfsj applies to the expiry field.
						if (jzrq_temp.length() > 10)
							jzrq_temp = jzrq_temp.substring(0, 10);
					} else
					{
						jzrq_temp = "";
					}
					po.setJzrq(jzrq_temp);
				}
				Matcher birth = GlobalUtil.GetMidValue("<birth>", "</birth>", value);
				if (birth.find())
				{
					String birth_temp = birth.toMatchResult().group(0);
					if (birth_temp != null)
					{
						// The birth field is cut to 10 characters in the same way.
						if (birth_temp.length() > 10)
							birth_temp = birth_temp.substring(0, 10);
					} else
					{
						birth_temp = "";
					}
					po.setBirth(birth_temp);
				}
				Matcher bidorg = GlobalUtil.GetMidValue("<bidorg>", "</bidorg>", value);
				// bidorg, major, wfjfz and limit are parsed into the object but are not shown by
				// message 1.
				if (bidorg.find())
					po.setBidorg(bidorg.toMatchResult().group(0));
				Matcher major = GlobalUtil.GetMidValue("<major>", "</major>", value);
				if (major.find())
					po.setMajor(major.toMatchResult().group(0));
				Matcher degree = GlobalUtil.GetMidValue("<degree>", "</degree>", value);
				if (degree.find())
					po.setDegree(degree.toMatchResult().group(0));
				Matcher wfjfz = GlobalUtil.GetMidValue("<wfjfz>", "</wfjfz>", value);
				if (wfjfz.find())
					po.setWfjfz(wfjfz.toMatchResult().group(0));
				Matcher limit = GlobalUtil.GetMidValue("<limit>", "</limit>", value);
				if (limit.find())
					po.setLimit(limit.toMatchResult().group(0));
				Matcher duty = GlobalUtil.GetMidValue("<duty>", "</duty>", value);
				if (duty.find())
					po.setDuty(duty.toMatchResult().group(0));
				Matcher org = GlobalUtil.GetMidValue("<org>", "</org>", value);
				// The org alias is the department name from the subquery, shown in tvViewFwdw.
				if (org.find())
					po.setOrg(org.toMatchResult().group(0));
			}
		}
		return po;
	}
}
