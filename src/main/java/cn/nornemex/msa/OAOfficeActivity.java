/*
 * Shows one official document from the intent extras OPER_NO, PROC_DEF_NAME, EMP_REAL_NAME and
 * ASSIGN_DATE. For a pending document it also lets the user choose the next handler. The select
 * button starts OAUserSelectActivity with request code 999, forwarding every extra of this intent
 * together with the current userid and the EMP_MOBILE number. onActivityResult stores the returned
 * userid and shows it. userid is both what is displayed and what is sent on the next selection, so
 * the selection screen receives the earlier choice.
 */
package cn.nornemex.msa;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nornemex.msa.util.BaseActivity;

/**
 * 公文流转：显示 OAListActivity 选中的一份公文。待办公文可进入流程设置（OAUserSelectActivity）
 * 选择下一步办理人，返回 999 时显示所选人员的编号。
 */
public class OAOfficeActivity extends BaseActivity {

	private LinearLayout layoutBack;
	private LinearLayout layoutHome;
	private ImageView imgHome;
	private TextView tvTitle;
	private RelativeLayout layout_bottommenu;
	private TextView tvOaOperNo;
	private TextView tvOaProcDefName;
	private TextView tvOaEmpRealName;
	private TextView tvOaAssignDate;
	private TextView tvOaNextUser;
	private Button btnOaUserSelect;

	// 已选的下一步办理人
	String userid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activityTag = "D";
		BaseActivity.actList.add(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oaoffice);
		layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		// activityTag was set to "D" just above, and "D,L" contains it, so the bottom menu is
		// hidden whenever the layout has one.
		if (layout_bottommenu != null && "D,L".contains(activityTag)) {
			layout_bottommenu.setVisibility(View.GONE);
		}

		Intent intent = getIntent();
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getActivityTitle(this.getClass().getName()));
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(homeOnClickListener);
		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(backOnClickListener);

		tvOaOperNo = (TextView) findViewById(R.id.tvOaOperNo);
		tvOaProcDefName = (TextView) findViewById(R.id.tvOaProcDefName);
		tvOaEmpRealName = (TextView) findViewById(R.id.tvOaEmpRealName);
		tvOaAssignDate = (TextView) findViewById(R.id.tvOaAssignDate);
		tvOaNextUser = (TextView) findViewById(R.id.tvOaNextUser);
		tvOaOperNo.setText(intent.getStringExtra("OPER_NO"));
		tvOaProcDefName.setText(intent.getStringExtra("PROC_DEF_NAME"));
		tvOaEmpRealName.setText(intent.getStringExtra("EMP_REAL_NAME"));
		tvOaAssignDate.setText(intent.getStringExtra("ASSIGN_DATE"));

		btnOaUserSelect = (Button) findViewById(R.id.btnOaUserSelect);
		// 只有待办公文才能设置下一步办理人
		if (!"oawait".equals(intent.getStringExtra("oatype"))) {
			btnOaUserSelect.setVisibility(View.GONE);
		}
		btnOaUserSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(OAOfficeActivity.this,
						OAUserSelectActivity.class);
				// 公文的各项（PROC_INS_ID … EMP_REAL_NAME）原样转给流程设置
				it.putExtras(getIntent());
				// 下一环节由服务器按当前环节确定
				it.putExtra("nextActId", "");
				it.putExtra("userid", userid);
				it.putExtra("tel", getIntent().getStringExtra("EMP_MOBILE"));
				startActivityForResult(it, 999);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 999：流程设置已保存，userid 为所选人员编号，如 "[12, 30]"；1000：未保存返回
		if (resultCode == 999 && data != null) {
			userid = data.getStringExtra("userid");
			tvOaNextUser.setText(userid);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}
}
