/*
 * Lets the user register a car for a lookup: a popup picks a city, the city's engine and frame
 * flags decide which number fields show and which must be filled, and the save button checks the
 * form, stores a WZInfo through UserData and opens WZRecordActivity. The chosen city is not handed
 * back by the popup but read from CommonData when it is dismissed, and runnableUi then copies the
 * city's flags into engineFlag and frameFlag on the main thread. Until a city is chosen both flags
 * stay 0, and the save check first rejects the form while the city button still reads "选择".
 */
package com.solritro.citroen.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solritro.citroen.R;
import com.solritro.citroen.WZPopupWindow;
import com.solritro.citroen.model.UserInfo;
import com.solritro.citroen.model.WZCityInfo;
import com.solritro.citroen.model.WZInfo;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.CommonUtils;
import com.solritro.citroen.utils.ToastUtil;
import com.solritro.citroen.utils.UserData;

public class WZAddCarActivity extends Activity {

    ///////////////////////////////////view层对等布局文件//////////////////////////////////////
    public Button btnSelectCity;
    public EditText et_input_plate_number;
    public EditText et_engine_number;
    public EditText et_vin_number;
    public RelativeLayout rl_engineNumber;
    public RelativeLayout rl_vin;
    /**
     * Replaced with a new popup on each city-button click; only its dismiss listener reads the
     * selection.
     */
    WZPopupWindow menuWindow;
    /**
     * Created in setupView on the main thread, so runnables posted to it from the worker thread in
     * the dismiss listener run on the UI thread.
     */
    private Handler handler = null;
    ///////////////////////////////////Model层数据模型结构//////////////////////////////////////
    public UserInfo userInfo;
    public WZCityInfo wzCityInfo;
    public WZInfo wzInfo;

    /**
     * Set from the chosen city by runnableUi: 0 hides the engine row and never requires it, 99
     * asks for the full number, and any other positive N asks for the last N characters; it stays
     * 0 until a city is picked.
     */
    private int engineFlag;
    /**
     * Same meaning as engineFlag, applied to the frame (VIN) row.
     */
    private int frameFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_wz_add_car);
        // 绑定监听事件
        setupView();
    }


    /**
     * 绑定UI控件和事件监听器
     */
    private void setupView() {
        ImageButton iBtnBack = (ImageButton) this.findViewById(R.id.btn_navibar_left);
        iBtnBack.setOnClickListener(btnClickListener);
        TextView tvNavigateName = (TextView) this.findViewById(R.id.txt_navibar_title);
        tvNavigateName.setText(CommonUtils.getStringByResId(R.string.title_wz_add_car));
        // 选择城市按钮
        btnSelectCity = (Button) this.findViewById(R.id.btn_select_city);
        btnSelectCity.setOnClickListener(btnClickListener);
        btnSelectCity.setFocusable(true);
        // 保存并查询按钮
        Button btnSaveQuery = (Button) this.findViewById(R.id.btn_save_query);
        btnSaveQuery.setOnClickListener(btnClickListener);
        // 发动机号码
        rl_engineNumber = (RelativeLayout) this.findViewById(R.id.rl_engineNumber);
        // 车架号
        rl_vin = (RelativeLayout) this.findViewById(R.id.rl_vin);
        // 车牌号码输入框
        et_input_plate_number = (EditText) this.findViewById(R.id.et_input_plate_number);
        // 发动机号码输入框
        et_engine_number = (EditText) this.findViewById(R.id.et_engine_number);
        // 车架号输入框
        et_vin_number = (EditText) this.findViewById(R.id.et_vin_number);
        handler = new Handler();
    }

    ///////////////////////////////////////监听事件处理//////////////////////////////////////
    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = v.getId();
            switch (tag) {
                case R.id.btn_navibar_left://返回
                    finish();
                    break;
                case R.id.btn_select_city://选择城市
                    // 显示列表选择城市
                    menuWindow = new WZPopupWindow(WZAddCarActivity.this);
                    menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // 设置对象信息
                            wzCityInfo = new WZCityInfo();
                            // 获取选择的城市信息
                            wzCityInfo = CommonData.getInstance().getWzCityInfo();
                            // closed before any city was chosen: the form stays as it is
                            if (wzCityInfo == null) {
                                return;
                            }
                            Message msg = new Message();
                            msg.obj = wzInfo;
                            // The thread only posts runnableUi, so the field and hint changes
                            // still happen on the main thread through handler.
                            new Thread() {
                                public void run() {
                                    handler.post(runnableUi);
                                }
                            }.start();
                        }
                    });
                    menuWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case R.id.btn_save_query://保存并查询
                    //获取车牌城市
                    String platePrefix = btnSelectCity.getText().toString();
                    //获取车牌符号
                    String plateNumber = et_input_plate_number.getText().toString().toUpperCase();
                    //获取发动机号
                    String engineNumber = et_engine_number.getText().toString().toUpperCase();
                    //获取车架号
                    String vinNumber = et_vin_number.getText().toString().toUpperCase();
                    // runnableUi replaces the button text with the city's plate prefix, so the
                    // text "选择" here means no city has set it yet.
                    if (platePrefix.equals("选择")) {

                        ToastUtil.showToast("请选择城市！", Toast.LENGTH_LONG);

                    } else if (plateNumber.equals("")) {

                        ToastUtil.showToast("车牌号未填写！", Toast.LENGTH_LONG);

                    } else if (engineFlag == 0 && frameFlag > 0 && vinNumber.equals("")) {

                        // With engineFlag 0 and a positive frameFlag, only the VIN row is shown,
                        // so an empty VIN is what is missing; for example flags 0 and 6 with an
                        // empty VIN stop here.
                        ToastUtil.showToast("车架号未填写！", Toast.LENGTH_LONG);

                    } else if (frameFlag == 0 && engineFlag > 0 && engineNumber.equals("")) {

                        // The mirror case: only the engine row is shown, so an empty engine number
                        // is what is missing.
                        ToastUtil.showToast("发动机号未填写！", Toast.LENGTH_LONG);

                    } else if (frameFlag > 0 && engineFlag > 0 && engineNumber.equals("")) {
                        // With both rows shown, the engine number is checked before the VIN, so
                        // one toast names one missing field at a time; when both flags are 0,
                        // neither field is required.
                        ToastUtil.showToast("发动机号未填写！", Toast.LENGTH_LONG);
                    } else if (frameFlag > 0 && engineFlag > 0 && vinNumber.equals("")) {
                        ToastUtil.showToast("车架号未填写！", Toast.LENGTH_LONG);
                    } else {
                        // 获取本地存储的用户信息
                        userInfo = new UserInfo();
                        userInfo = UserData.getInstance().getUser_info();
                        wzInfo = new WZInfo();
                        // The city prefix from the button plus the uppercased input, e.g. a prefix
                        // P and typed "b123" give P followed by "B123".
                        wzInfo.plate = platePrefix + plateNumber;
                        wzInfo.engineNum = engineNumber;
                        wzInfo.VIN = vinNumber;
                        // wzCityInfo is whatever the last popup dismissal read from CommonData;
                        // the "选择" check above returns before this point while no city has set the
                        // button text.
                        wzInfo.cityCode = wzCityInfo.cityCode;
                        wzInfo.phoneNum = "19900000000";
                        wzInfo.CAPTCHA = "1234";
                        // 保存到本地
                        UserData.getInstance().setWzInfo(wzInfo);
                        // 跳转到列表界面
                        Intent intent = new Intent(WZAddCarActivity.this, WZRecordActivity.class);
                        // WZRecordActivity reads this WZInfo back from UserData in its own
                        // onCreate, so it has to be stored before this start.
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the main thread through handler after a city is chosen; Integer.valueOf parses the
     * city's flag strings and throws NumberFormatException on non-numeric text.
     */
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            // 获取发动机号和车架号的状态还有城市前缀
            engineFlag = Integer.valueOf(wzCityInfo.engineFlag);
            frameFlag = Integer.valueOf(wzCityInfo.frameFlag);
            String platePrefix = wzCityInfo.platePrefix;
            btnSelectCity.setText(platePrefix);

            // 分模块设置UI信息
            if (engineFlag == 0) {
                // GONE also removes the row's space from the layout, and the save check never asks
                // for this field while engineFlag is 0.
                rl_engineNumber.setVisibility(View.GONE);
            } else {
                // 99 gets the full-number hint; any other positive value is a suffix length, so 6
                // gives the hint "请输入发动机号后6位".
                if (99 == engineFlag) {
                    et_engine_number.setHint("请输入完整的发动机号");
                } else {
                    et_engine_number.setHint("请输入发动机号后" + engineFlag + "位");
                }
                rl_engineNumber.setVisibility(View.VISIBLE);
            }
            if (frameFlag == 0) {
                rl_vin.setVisibility(View.GONE);
            } else {
                if (99 == frameFlag) {
                    et_vin_number.setHint("请输入完整的车架号");
                } else {
                    et_vin_number.setHint("请输入车架号后" + frameFlag + "位");
                }
                rl_vin.setVisibility(View.VISIBLE);
            }
        }
    };
}
