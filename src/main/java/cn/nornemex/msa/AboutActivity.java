/*
 * Shows the about screen: the title text, back and home buttons wired to the listeners
 * BaseActivity provides, and the app's version string from resources.
 */
package cn.nornemex.msa;

import android.os.Bundle;
import android.widget.TextView;

import cn.nornemex.msa.util.BaseActivity;

/**
 * 关于：软件名称和版本。
 */
public class AboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activityTag = "L";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.tvTitle)).setText("关于");
		findViewById(R.id.layoutBack).setOnClickListener(backOnClickListener);
		findViewById(R.id.layoutHome).setOnClickListener(homeOnClickListener);
		((TextView) findViewById(R.id.tvAboutVersion)).setText(R.string.version);
	}
}
