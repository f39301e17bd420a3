/*
 * Shows the settings screen with update, help and about entries and a back button. setupview reads
 * CommonData's update flag once to label the update row, then registers an update listener that
 * shows the update dialog when a check finds a new version. Tapping update forces a check, whose
 * answer reaches that listener; help and about open their own screens. onDestroy clears both
 * listeners and onPause saves user data.
 */
package com.solritro.citroen.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solritro.citroen.R;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.CommonUtils;
import com.solritro.citroen.utils.UserData;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

public class SettingActivity extends BaseActivity {

	private RelativeLayout btn_update;
	private RelativeLayout btn_help;
	private ImageButton btn_back;
	private TextView txtTitleView;
	private TextView btn_update_state;
	private RelativeLayout btn_about;
	/**
	 * Static application context, used both to force the update check and to show the dialog from
	 * the listener.
	 */
	private static Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		setContentView(R.layout.setting);
		setupview();

	}

	private void setupview() {
		txtTitleView = (TextView) findViewById(R.id.txt_navibar_title);
		txtTitleView.setText(CommonUtils.getStringByResId(R.string.title_setting));
		btn_back = (ImageButton) findViewById(R.id.btn_navibar_left);
		btn_back.setOnClickListener(btnClickListener);
		btn_update = (RelativeLayout) findViewById(R.id.btn_update);
		btn_update_state = (TextView) findViewById(R.id.update_state);
		btn_update.setOnClickListener(btnClickListener);
		btn_help = (RelativeLayout) findViewById(R.id.btn_help);
		btn_help.setOnClickListener(btnClickListener);
		btn_about = (RelativeLayout) findViewById(R.id.btn_about);
		btn_about.setOnClickListener(btnClickListener);
		// The label reflects the flag only when the screen is built; a check run while it is open
		// does not change this text.
		if(CommonData.getInstance().getUpdateFlag())
		{
			btn_update_state.setText("有更新版本");
		}
		else
		{
			btn_update_state.setText("已是最新版");
		}
		// Auto popup is off, so the dialog appears only through the listener below and only for
		// UpdateStatus.Yes; other statuses do nothing.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
			@Override
			public void onClick(int status) {
			}
		});
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case UpdateStatus.Yes:
					UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
					break;
				default:
					break;
				}
			}
		});

	}

	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int tag = v.getId();
			switch (tag) {
			case R.id.btn_navibar_left:
				SettingActivity.this.finish();
				break;
			case R.id.btn_update:
				// forceUpdate runs a check even when one was done before; its result arrives at
				// the listener set in setupview.
				UmengUpdateAgent.forceUpdate(mContext);
				break;
			case R.id.btn_help:
				Intent intent1 = new Intent(SettingActivity.this, HelpActivity.class);
				startActivity(intent1);
				break;
			case R.id.btn_about:
				Intent about_intent = new Intent(SettingActivity.this, AboutActivity.class);
				startActivity(about_intent);
				break;
			}

		}
	};

	@Override
	protected void onDestroy() {
		// The agent keeps the listeners set in setupview globally; they hold this screen, and a
		// check answered after it closed would still show the update dialog.
		UmengUpdateAgent.setUpdateListener(null);
		UmengUpdateAgent.setDialogListener(null);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// User data is saved each time the screen leaves the foreground, before the superclass
		// pause runs.
		UserData.getInstance().saveToPreference();
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
