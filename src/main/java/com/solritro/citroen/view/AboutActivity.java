/*
 * Shows the about screen: a back button that closes it, the about title in the navigation bar, and
 * a version line made from the about_version text and the app's version name.
 */
package com.solritro.citroen.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solritro.citroen.R;
import com.solritro.citroen.utils.CommonUtils;

/**
 * About screen: the app's version name, with the copyright and contact lines of the layout.
 */
public class AboutActivity extends BaseActivity {

	private ImageButton btn_back;
	private TextView txtTitleView;
	private TextView tv_title_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_about);

		btn_back = (ImageButton) findViewById(R.id.btn_navibar_left);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txtTitleView = (TextView) findViewById(R.id.txt_navibar_title);
		txtTitleView.setText(CommonUtils.getStringByResId(R.string.txt_setting_about));

		tv_title_version = (TextView) findViewById(R.id.tv_title_version);
		// The two parts are joined with nothing between them, so any space or colon before the
		// version must be part of the about_version text.
		tv_title_version.setText(getString(R.string.about_version) + SplashScreenActivity.getAppVersionName(this));
	}
}
