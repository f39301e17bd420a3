/*
 * Shows a Baidu street-level panorama for the point of interest currently held in CommonData,
 * titled with that point's name. onCreate makes sure the application-wide BMapManager exists. Then
 * setupView wires the back button and points the panorama view at the point's Baidu coordinates,
 * passing longitude first and latitude second. Load events are only logged.
 */
package com.solritro.citroen.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.solritro.citroen.R;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.utils.CommonData;

public class PanoramaActivity extends Activity {
	private static final String LTAG = PanoramaActivity.class.getSimpleName();
	// 全景展示View
	private PanoramaView mPanoView;
	private ImageButton btn_back;
	private TextView txtTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_panorama);

		initBMapManager();
		setupView();
	}

	private void setupView() {

		txtTitleView = (TextView) findViewById(R.id.txt_navibar_title);
		// The title reads getPoiinfo() from the CommonData singleton, so a point must be stored
		// there before this activity starts.
		txtTitleView.setText(CommonData.getInstance().getPoiinfo().getName());

		btn_back = (ImageButton) findViewById(R.id.btn_navibar_left);
		btn_back.setOnClickListener(btnClickListener);

		// 布局中的全景控件
		mPanoView = (PanoramaView) findViewById(R.id.panorama);

		// 设置全景图像的清晰度级别
		mPanoView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionHigh);

		// 根据经纬度设置全景显示的位置
		mPanoView.setPanorama(CommonData.getInstance().getPoiinfo().getSlatlng().GetBaiduLatLng().longitude,
				CommonData.getInstance().getPoiinfo().getSlatlng().GetBaiduLatLng().latitude);

		// Callbacks only log under LTAG, so a loading failure shows the user nothing and leaves
		// the view as it is.
		mPanoView.setPanoramaViewListener(new PanoramaViewListener() {

			@Override
			public void onLoadPanoramaEnd(String json) {
				Log.i(LTAG, "onLoadPanoramaEnd : " + json);
			}

			@Override
			public void onLoadPanoramaError(String error) {
				Log.i(LTAG, "onLoadPanoramaError : " + error);
			}

			@Override
			public void onLoadPanoramaBegin() {
				Log.i(LTAG, "onLoadPanoramaStart...");
			}

		});

	}

	private void initBMapManager() {
		NaviAsstApp app = (NaviAsstApp) this.getApplication();

		// The manager is created and initialized only once per process and kept on the application
		// object, so later panorama screens reuse it.
		if (app.mLbsBMapManager == null) {
			app.mLbsBMapManager = new BMapManager(app);
			app.mLbsBMapManager.init(new NaviAsstApp.MyGeneralListener());
		}
	}

	View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			switch (vid) {
			case R.id.btn_navibar_left:
				PanoramaActivity.this.finish();
				break;

			default:
				break;
			}
		}
	};

}
