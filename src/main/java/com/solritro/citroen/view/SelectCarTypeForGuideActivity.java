/*
 * Lets the user pick a car type before guidance starts. onCreate sends a car-model request, shows
 * a cancelable loading dialog and builds the list. The success callback swaps in the fetched list,
 * refreshes the adapter and closes the dialog. Tapping a row checks it, stores the CarTypeInfo in
 * UserData and records its connection way. The confirm button opens GuideLineActivity only after a
 * row with a nonzero connection way is chosen. A back press or canceling the dialog sends the user
 * to the home screen and ends the process.
 */
package com.solritro.citroen.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solritro.citroen.R;
import com.solritro.citroen.api.CarModelInfoAPI;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.model.CarTypeInfo;
import com.solritro.citroen.utils.ToastUtil;
import com.solritro.citroen.utils.UserData;
import com.solritro.citroen.widget.ProgressDialogUtils;

import java.util.ArrayList;

/**
 * 导航前选择车型
 * 
 */
public class SelectCarTypeForGuideActivity extends Activity {
	
	private Button btn_confirm_carType;
	private ListView lv_car_model;
	
	/**
	 * Stays 0 until a row is tapped. The confirm button treats 0 as no selection, so a type whose
	 * connectWay is 0 cannot be confirmed either.
	 */
	private int connectWay = 0;	//连接方式
	
	
	MyListAdapter myAdapter = null;
	/**
	 * Holds CarTypeInfo rows and is shared by the click handler and the adapter. INIT sets an
	 * empty list, and the callback replaces it with the fetched one.
	 */
	ArrayList arrayList = null;
	
	/**
	 * 车型信息
	 */
	CarModelInfoAPI carModelInfoAPI = new CarModelInfoAPI(){
		@Override
		public void onGetCarModelInfoSuccess(String msg, ArrayList carTypeInfos) {
			super.onGetCarModelInfoSuccess(msg, carTypeInfos);
			arrayList = carTypeInfos;
			myAdapter.notifyDataSetChanged();
			ProgressDialogUtils.dismissProgressDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The request goes out before the layout and adapter are built; its result comes back
		// through NaviAsstApp.handler.
		getCarModelInfo();
		
		ProgressDialogUtils.showProgressDialog(this,getString(R.string.dialog_title_loading),new DialogInterface.OnCancelListener(){

			@SuppressWarnings("deprecation")
			@Override
			public void onCancel(DialogInterface dialog) {
				// Canceling leaves the app. Above API level 7 it shows the home screen and ends
				// the process with System.exit; otherwise it calls restartPackage for this
				// package.
				if(Build.VERSION.SDK_INT>7) {
		        	Intent startMain = new Intent(Intent.ACTION_MAIN);
		        	startMain.addCategory(Intent.CATEGORY_HOME);
		        	startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        	SelectCarTypeForGuideActivity.this.startActivity(startMain);
		        	System.exit(0);
				} else {//android2.2以前
		        	ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		        	am.restartPackage(getPackageName());
		        }
			}
		});
		setContentView(R.layout.view_guide_select_car_model);
		INIT();
	}

	/**
	 * 初始化
	 */
	private void INIT() {
		btn_confirm_carType = (Button)findViewById(R.id.btn_confirm_carType);
		btn_confirm_carType.setOnClickListener(btnClickListener);
		
		lv_car_model = (ListView)findViewById(R.id.lv_car_model);
		
		// An empty list makes getCount return 0 until the fetched list arrives.
		arrayList = new ArrayList();
		myAdapter = new MyListAdapter(SelectCarTypeForGuideActivity.this);
		lv_car_model.setAdapter(myAdapter);
		
		lv_car_model.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows map one to one onto arrayList, so position indexes the list directly.
				CarTypeInfo current_carTypeInfo = (CarTypeInfo)(arrayList.get(position));
				myAdapter.setSelectItem(position);
		        // Invalidating makes the ListView rebuild its rows, so the check icon moves to the
		        // newly tapped row.
		        myAdapter.notifyDataSetInvalidated();
		        // The choice goes into UserData at once, and onPause writes it to preferences.
		        UserData.getInstance().setCar_type_info(current_carTypeInfo);
		        connectWay = current_carTypeInfo.connectWay; 
			}
		});
	}
	
	/**
	 * 读取车型信息
	 */
	private void getCarModelInfo() {
		carModelInfoAPI.getCarModelInfo(NaviAsstApp.handler);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//按下返回键且不是重复按键
		if (( event.getKeyCode() == KeyEvent.KEYCODE_BACK )&&(event.getAction() == KeyEvent.ACTION_DOWN)&&(event.getRepeatCount() == 0)) {
			// Every first back press, not a repeat, leaves the app the same way as canceling the
			// dialog. System.exit does not return, so super.onKeyDown runs only on the older
			// branch or for other keys.
			ToastUtil.showToast("再按一次退出", Toast.LENGTH_LONG);
			
			//判断版本是否高于2.1
			if(Build.VERSION.SDK_INT>7) {
	        	Intent startMain = new Intent(Intent.ACTION_MAIN);
	        	startMain.addCategory(Intent.CATEGORY_HOME);
	        	startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	startActivity(startMain);
	        	System.exit(0);
			} else {//android2.2以前
	        	ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
	        	am.restartPackage(getPackageName());
	        }
        }
        return super.onKeyDown(keyCode, event);
    }
	
	
	/**
     * 按钮点击监听器
     */
    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = v.getId();
            switch (tag) {
            case R.id.btn_confirm_carType:
            	// finish removes this screen, so going back from guidance does not return here.
            	if (connectWay != 0) {
            		Intent intent = new Intent(SelectCarTypeForGuideActivity.this, GuideLineActivity.class);
                	startActivity(intent);
            		
            		finish();
				}else {
					Toast.makeText(getApplicationContext(), "请选择车型！", Toast.LENGTH_SHORT).show();
				}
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
        /**
         * -1 means no row is checked. setSelectItem stores the tapped position, and getView shows
         * the check icon only on that row.
         */
        public int selectItem = -1;
        public Context mContext;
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
            // Returns the position, not the CarTypeInfo. Callers read arrayList directly.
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
            // Rows are recycled, so the check icon's visibility is set on every row below, not
            // only on the selected one.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_row_guide_car_model_item, null);
            }

            ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_icon);
            TextView textView = (TextView) convertView.findViewById(R.id.tv_title);
            ImageView checkImageView = (ImageView) convertView.findViewById(R.id.iv_check);

            CarTypeInfo current_carTypeInfo = (CarTypeInfo)(arrayList.get(position));
            
            textView.setText(current_carTypeInfo.carType);
            
            imageView.setImageResource(R.drawable.icon_car_type_silver);
            checkImageView.setImageResource(R.drawable.icon_checked_white);
            
    		if (position == selectItem) {
    			checkImageView.setVisibility(View.VISIBLE);
			}else {
				checkImageView.setVisibility(View.INVISIBLE);
			}

            return convertView;
        }

        /**
         * 选择某一项
         * @param position
         */
        public void setSelectItem(int position) {
        	selectItem = position;
        }
    }

	@Override
	protected void onDestroy() {
	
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
}
