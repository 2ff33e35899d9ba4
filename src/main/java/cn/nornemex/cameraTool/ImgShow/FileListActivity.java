/*
 * Defines an activity whose creation only runs the base Activity setup and sets no layout of its
 * own.
 */
package cn.nornemex.cameraTool.ImgShow;

import android.app.Activity;
import android.os.Bundle;

public class FileListActivity extends Activity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

}
