/*
 * Lets the user change the car type from the personal center. onCreate sends the car-model
 * request, shows a loading dialog whose cancel closes this screen, and builds the list. The
 * success callback swaps in the fetched list, refreshes the adapter and dismisses the dialog. A
 * single tap on a row switches the data connection to suit that type's connection way, stores the
 * type in UserData, returns RESULT_OK and finishes. The check mark follows the type already saved
 * in UserData.
 */
package com.solritro.citroen.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solritro.citroen.R;
import com.solritro.citroen.api.CarModelInfoAPI;
import com.solritro.citroen.api.FunctionUtils;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.model.CarTypeInfo;
import com.solritro.citroen.utils.CommonUtils;
import com.solritro.citroen.utils.UserData;
import com.solritro.citroen.widget.ProgressDialogUtils;

import java.util.ArrayList;

/**
 * 个人中心选择车型
 * 
 */
public class SelectCarTypeForMineActivity extends Activity{

	private TextView tvTitleView;
	private ImageButton btn_back;
	
	private ListView lv_car_model;
	
	MyListAdapter myAdapter = null;
	/**
	 * Empty from INIT until the callback replaces it with the fetched CarTypeInfo list.
	 */
	ArrayList arrayList = null;
	
	CarModelInfoAPI carModelInfoAPI = new CarModelInfoAPI(){
		@Override
		public void onGetCarModelInfoSuccess(String msg, ArrayList carTypeInfos) {
			super.onGetCarModelInfoSuccess(msg, carTypeInfos);
			// myAdapter, created in INIT, rereads the new list after this notify.
			arrayList = carTypeInfos;
			myAdapter.notifyDataSetChanged();
			ProgressDialogUtils.dismissProgressDialog();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getCarModelInfo();
		ProgressDialogUtils.showProgressDialog(this,getString(R.string.dialog_title_loading),new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
	        	// Unlike the guide screen, canceling here only closes this screen.
	        	SelectCarTypeForMineActivity.this.finish();
			}
		});
		setContentView(R.layout.view_mine_select_car_type);
		INIT();
	}
	
	/**
	 * 初始化
	 */
	private void INIT() {
		btn_back = (ImageButton)findViewById(R.id.btn_navibar_left);
		btn_back.setOnClickListener(btnClickListener);
		
		tvTitleView = (TextView)findViewById(R.id.txt_navibar_title);
		tvTitleView.setText(CommonUtils.getStringByResId(R.string.title_select_car_type));
		
		//车型列表
		lv_car_model = (ListView)findViewById(R.id.lv_car_model);
		
		arrayList = new ArrayList();
		myAdapter = new MyListAdapter(SelectCarTypeForMineActivity.this);
		lv_car_model.setAdapter(myAdapter);
		
		lv_car_model.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Connection way 1 stops the share service and sends message 0 to the Wi-Fi
				// service if Wi-Fi is connected or the hotspot is on. Way 2 closes the hotspot if
				// it is enabled and always sends message 4. Any other value leaves the connections
				// as they are.
				CarTypeInfo current_carTypeInfo = (CarTypeInfo)(arrayList.get(position));
				
				//根据所选车型的连接方式处理数据连接
				if (1 == current_carTypeInfo.connectWay) {
					//停止蓝牙共享服务
					NaviAsstApp.getShareBTService().stop();
					if(NaviAsstApp.getWifiAdmin().isWifiConnected() || NaviAsstApp.getWifiApAdmin().isApEnabled()){
						FunctionUtils.sendMsg2WiFiService(getApplicationContext(), 0, null);
					}
				}else if (2 == current_carTypeInfo.connectWay) {
					//关闭热点
					if(NaviAsstApp.getWifiApAdmin().isApEnabled()){
						NaviAsstApp.getWifiApAdmin().closeWifiAp();
					}
					FunctionUtils.sendMsg2WiFiService(getApplicationContext(), 4, null);
				}
				
				// The type is stored before finish. onPause then saves UserData to preferences,
				// and the caller receives RESULT_OK.
				UserData.getInstance().setCar_type_info(current_carTypeInfo);
				setResult(RESULT_OK);
				finish();
			}
		});
	}
	
	/**
	 * 读取车型信息
	 */
	private void getCarModelInfo() {
		carModelInfoAPI.getCarModelInfo(NaviAsstApp.handler);
	}
	
	@Override
	protected void onDestroy() {
		// The loading dialog shown in onCreate belongs to this screen; closed before the list
		// came, it would stay up, held by ProgressDialogUtils.
		ProgressDialogUtils.dismissProgressDialog();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		//保存车型等信息
		UserData.getInstance().saveToPreference();
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}




	/**
     * 按钮点击监听器
     */
    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = v.getId();
            switch (tag) {
            // Finishing without setResult gives the caller the default RESULT_CANCELED.
            case R.id.btn_navibar_left:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
     * 列表适配器
     *
     */
    public class MyListAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private int selectItem = -1;
        private String selectCarType = null;
        private Context mContext;
        public MyListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            mContext = context;
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position; rows are read from arrayList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the check visibility is set on every row below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_row_mine_car_model_item, null);
            }

            ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_icon);
            TextView textView = (TextView) convertView.findViewById(R.id.tv_title);
            ImageView checkImageView = (ImageView) convertView.findViewById(R.id.iv_check);

            CarTypeInfo current_carTypeInfo = (CarTypeInfo)(arrayList.get(position));
            
            textView.setText(current_carTypeInfo.carType);
            checkImageView.setImageResource(R.drawable.icon_checked_gary);
            
            String current_carType = current_carTypeInfo.carType;
            
            // A row is checked when its carType equals the saved one, or when its position equals
            // selectItem. This needs getCar_type_info() and each row's carType to be non-null.
            if (current_carType.equals(UserData.getInstance().getCar_type_info().carType)) {
            	checkImageView.setVisibility(View.VISIBLE);
			}else {
				if (position == selectItem) {
	    			checkImageView.setVisibility(View.VISIBLE);
				}else {
					checkImageView.setVisibility(View.INVISIBLE);
				}
			}

            return convertView;
        }

        public void setSelectItem(int position) {
        	selectItem = position;
        }
    }
}
