/*
 * Shows lookup results for the car saved by WZAddCarActivity: onCreate reads that WZInfo from
 * UserData, asks WZAPI for results using the app-wide NaviAsstApp.handler, and then builds the
 * list. When the API reports success, the overriding callback hands the returned list to the
 * adapter bound to lv_WZRecord, which redraws the rows.
 */
package com.solritro.citroen.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solritro.citroen.R;
import com.solritro.citroen.api.WZAPI;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.model.WZInfo;
import com.solritro.citroen.model.WZResult;
import com.solritro.citroen.utils.CommonUtils;
import com.solritro.citroen.utils.UserData;
import com.solritro.citroen.widget.WZResultGuideListAdapter;

import java.util.ArrayList;

/**
 * 描述：wz查询结果界面
 *
 */
public class WZRecordActivity extends Activity {
    ///////////////////////////////////view层对等布局文件//////////////////////////////////////
    public ListView lv_WZRecord;
    // 适配器
    public WZResultGuideListAdapter wzResultGuideListAdapter = null;
    ///////////////////////////////////Model层数据类型//////////////////////////////////////
    private ArrayList<WZResult> al_WZResult;
    /**
     * Read from UserData, where WZAddCarActivity stores it just before starting this activity.
     */
    public WZInfo wzInfo;
    ///////////////////////////////////API层接口设计//////////////////////////////////////
    WZAPI wzapi = new WZAPI() {
        // Calls the base class's success handling first, then pushes the new list into the
        // adapter.
        @Override
        public void onGetWZResultSuccess(ArrayList<WZResult> al_WZResult) {
            //此处于UI交互
            super.onGetWZResultSuccess(al_WZResult);
            // 更新列表
            wzResultGuideListAdapter.refresh(al_WZResult);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_wz_record);
        // 获取本地存储的信息
        wzInfo = new WZInfo();
        wzInfo = UserData.getInstance().getWzInfo();
        // The request goes out before setupView, which creates the adapter that the success
        // callback refreshes.
        wzapi.getWZResult(wzInfo, NaviAsstApp.handler);
        // 绑定监听器
        setupView();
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
                default:
                    break;
            }
        }
    };


    /**
     * 绑定UI控件和事件监听器
     */
    private void setupView() {
        ImageButton iBtnBack = (ImageButton) this.findViewById(R.id.btn_navibar_left);
        iBtnBack.setOnClickListener(btnClickListener);
        TextView tvNavigateName = (TextView) this.findViewById(R.id.txt_navibar_title);
        tvNavigateName.setText(CommonUtils.getStringByResId(R.string.title_wz_record));
        // 初始化列表界面
        al_WZResult = new ArrayList<WZResult>();
        // 设置适配器
        wzResultGuideListAdapter = new WZResultGuideListAdapter(this, al_WZResult);
        // 列表UI
        lv_WZRecord = (ListView) this.findViewById(R.id.lv_WZRecord);
        // The adapter starts from the empty al_WZResult, so rows appear only once refresh is
        // called with results.
        lv_WZRecord.setAdapter(wzResultGuideListAdapter);
    }

}
