/*
 * Shows the app's version name on a page whose title and layout come from resources. onCreate
 * first finds the version TextView and then fills it.
 */
package com.symerio.miaosha.fragment.my;

import android.os.Bundle;
import android.widget.TextView;

import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.base.TopBarBaseActivity;
import com.symerio.miaosha.util.AndroidOSInfoUtil;

public class AboutActivity extends TopBarBaseActivity {
	private TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initViews();
		this.initData();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_about;
	}

	@Override
	protected String getViewTitle() {
		return getString(R.string.about_setting_title);
	}

	private void initViews() {
		version = (TextView) findViewById(R.id.app_version);
	}

	private void initData() {
		version.setText(AndroidOSInfoUtil.getAppVersionName());
	}
}
