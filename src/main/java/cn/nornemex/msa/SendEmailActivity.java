/*
 * Shows the mail-sending layout and hides its bottom menu, because the local tag "D" passes the
 * same substring check against "D,L". It keeps the intent's "tel" string extra in tel and
 * registers itself in BaseActivity.actList before super.onCreate.
 */
package cn.nornemex.msa;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.nornemex.msa.util.BaseActivity;

/** 
 * 发送电子邮件 
 */
public class SendEmailActivity extends Activity {

	private RelativeLayout layout_bottommenu;
	private String tel;
	private String activityTag ;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activityTag = "D";
		BaseActivity.actList.add(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendmail);
		layout_bottommenu = (RelativeLayout)findViewById(R.id.layout_bottommenu);
		if (layout_bottommenu != null && "D,L". contains(activityTag))
		{
			layout_bottommenu.setVisibility(View.GONE);
		}
		
		//获取传入的电话号码
		tel =this.getIntent().getStringExtra("tel");
	}

}
