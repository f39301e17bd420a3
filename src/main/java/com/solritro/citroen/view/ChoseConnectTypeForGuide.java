package com.solritro.citroen.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.solritro.citroen.R;
import com.solritro.citroen.model.CarTypeInfo;
import com.solritro.citroen.utils.UserData;

/**
 * Guide step that chooses how the phone links to the head unit: Bluetooth (connectWay 2) or the
 * phone's Wi-Fi hotspot (connectWay 1). The choice is kept in the car type info, and the guide
 * line screen goes on with it.
 */
public class ChoseConnectTypeForGuide extends BaseActivity {

	private ImageButton btn_back;
	private Button btn_choseBT;
	private Button btn_choseWiFi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_guide_choseconnettype);

		btn_back = (ImageButton) findViewById(R.id.btn_navibar_left);
		btn_back.setOnClickListener(btnClickListener);

		btn_choseBT = (Button) findViewById(R.id.btn_choseBT);
		btn_choseBT.setOnClickListener(btnClickListener);
		btn_choseWiFi = (Button) findViewById(R.id.btn_choseWiFi);
		btn_choseWiFi.setOnClickListener(btnClickListener);
	}

	/**
	 * The way is stored before the guide line screen starts. Finishing removes this step from the
	 * back stack, so Back from there does not return here.
	 */
	private void choseConnectWay(int connectWay) {
		CarTypeInfo car_info = UserData.getInstance().getCar_type_info();
		car_info.connectWay = connectWay;
		// The info is set back and saved, so the choice is kept in the stored user data and not
		// only in this object.
		UserData.getInstance().setCar_type_info(car_info);
		UserData.getInstance().saveToPreference();

		Intent intent = new Intent(ChoseConnectTypeForGuide.this, GuideLineActivity.class);
		startActivity(intent);
		finish();
	}

	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Back closes without a choice, and the stored connectWay stays as it was.
			case R.id.btn_navibar_left:
				finish();
				break;
			case R.id.btn_choseBT:
				choseConnectWay(2);
				break;
			case R.id.btn_choseWiFi:
				choseConnectWay(1);
				break;
			}
		}
	};
}
