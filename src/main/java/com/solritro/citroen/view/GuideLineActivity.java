/*
 * Shows a one-page guide whose link button connects to the car over a Wi-Fi hotspot or over
 * Bluetooth, chosen by the connectWay of the stored car type info, and whose other button goes
 * straight to the home screen. The link button opens a hotspot, wait-for-link, Bluetooth-enable or
 * device-search screen for a result. onActivityResult chains an enabled adapter into the device
 * search, and a found device into the home screen. Two back presses within ten seconds cancel POI
 * sync, stop the TMC timer and service and close the activity, and also stop the shared Bluetooth
 * service in Bluetooth mode.
 */
package com.solritro.citroen.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solritro.citroen.R;
import com.solritro.citroen.api.FunctionUtils;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.service.TMCService;
import com.solritro.citroen.utils.CommonUtils;
import com.solritro.citroen.utils.LOG;
import com.solritro.citroen.utils.ToastUtil;
import com.solritro.citroen.utils.UserData;

import java.util.ArrayList;

public class GuideLineActivity extends BaseActivity {

	private ViewPager viewPager;
	private ViewGroup main;
	private ViewGroup group;
	private ImageView imageView;
	private ImageView[] imageViews;
	private ArrayList<View> pageViews;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult, so a
	 * launch and its result handling must use the same field.
	 */
	public static int REQUEST_CODE_WIFI_STATES = 10001;
	public static int REQUEST_CODE_FIND_BT_DEVICE = 10002;
	public static int REQUEST_CODE_OPEN_BT = 10003;
	public int connectType = 0;
	
	private Button btnGo = null;
	private Button btnLink = null;
	private TextView txtWelcome = null;
    /**
     * Time in ms of the last back press that showed the exit prompt; starting at 0 makes the first
     * press fall outside the ten-second window.
     */
    private long lastExitTime = 0; 
    
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = getLayoutInflater();
		// The single guide page; its buttons are looked up and wired here, before it is handed to
		// the pager.
		View guideItemView = inflater.inflate(R.layout.guide_item01, null);
		
		btnLink = (Button)guideItemView.findViewById(R.id.btn_lianjie);
		txtWelcome = (TextView)guideItemView.findViewById(R.id.editText2);
		// connectWay 1: hotspot, 2: bluetooth
		if(1 == UserData.getInstance().getCar_type_info().connectWay)
		{
			// In hotspot mode the welcome text is hidden, and the label depends on whether Wi-Fi
			// is connected or the access point is on: if neither holds, it prompts to open the
			// hotspot, otherwise it offers to start connecting.
			txtWelcome.setVisibility(View.GONE);
			if(!NaviAsstApp.getWifiAdmin().isWifiConnected()&&!NaviAsstApp.getWifiApAdmin().isApEnabled()){
				btnLink.setText("开启热点");
			}else{
				btnLink.setText("开始连接");
			}
		}else{
			txtWelcome.setVisibility(View.VISIBLE);
			btnLink.setText("连接设备");
		}
		btnLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click re-reads connectWay instead of the label: value 2 goes to Bluetooth
				// and every other value takes the hotspot path.
				if(2 == UserData.getInstance().getCar_type_info().connectWay)
				{
					onBTLink();
				}else{
					// With no Wi-Fi connection and no access point running, the user first opens
					// the hotspot; otherwise message 0 is sent to the Wi-Fi service before waiting
					// for the link. Both launches use REQUEST_CODE_WIFI_STATES, which
					// onActivityResult does not act on.
					if(!NaviAsstApp.getWifiAdmin().isWifiConnected() && !NaviAsstApp.getWifiApAdmin().isApEnabled()) {
						Intent intent = new Intent(GuideLineActivity.this, OpneWifiApActivity.class);
			    		startActivityForResult(intent, REQUEST_CODE_WIFI_STATES);
					}else{
						FunctionUtils.sendMsg2WiFiService(getApplicationContext(), 0, null);
						Intent intent = new Intent(GuideLineActivity.this, WifiApWaitForLinkActivity.class);
			    		startActivityForResult(intent, REQUEST_CODE_WIFI_STATES);
					}
				}
			}
		});
		
		btnGo = (Button)guideItemView.findViewById(R.id.btn_tiaoguo);
		btnGo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onHome();
			}
		});
		
		pageViews = new ArrayList<View>();
		pageViews.add(guideItemView);
		
		// One indicator dot per page, allocated from the page count so dot i matches page i.
		imageViews = new ImageView[pageViews.size()];

		main = (ViewGroup) inflater.inflate(R.layout.guide_main, null);
		group = (ViewGroup) main.findViewById(R.id.viewGroup);
		viewPager = (ViewPager) main.findViewById(R.id.guidePages);

		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(this);

			// The dot is 20x20 raw pixels, while its 5dp side padding is converted to pixels for
			// the device density.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			imageView.setPadding(CommonUtils.dip2px(this, 5), 0, CommonUtils.dip2px(this, 5), 0);
			imageViews[i] = imageView;

			group.addView(imageViews[i]);
		}

		setContentView(main);
		
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}
	
	/**
	 * Skips the enable step when Bluetooth is already on; otherwise an OK result from the enable
	 * screen is turned into the device search by onActivityResult.
	 */
	private void onBTLink(){
		if(NaviAsstApp.getShareBTService().isBluetoothEnabled())
		{
			Intent intent = new Intent(GuideLineActivity.this, InsertFindBTDeviceActivity.class);
	    	startActivityForResult(intent, REQUEST_CODE_FIND_BT_DEVICE);
		}else{
			Intent intent = new Intent(GuideLineActivity.this, OpenBlueToothActivity.class);
	    	startActivityForResult(intent, REQUEST_CODE_OPEN_BT);
		}
	}
	public void onHome() 
	{
		// CLEAR_TOP brings an existing HomeActivity forward and drops activities above it;
		// finishing here keeps the guide off the back stack.
		Intent intent = new Intent().setClass(this, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses other than the first key-down, and all other keys, go to the default
		// handling; a first back key-down is consumed here.
		boolean handled = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				long currentTime = System.currentTimeMillis();
				long dTime = currentTime - lastExitTime;
				
				LOG.d("Exit Navi Asset " + dTime + " " + currentTime + " " + lastExitTime);

				// Example: after a prompt at t=0, a press at t=5000 gives dTime 5000 < 10000 and
				// exits; a press at t=12000 gives 12000, shows the prompt again and restarts the
				// window.
				if (dTime < 10000) {
					if(2 == UserData.getInstance().getCar_type_info().connectWay)//exit blue service
					{
						// Bluetooth mode also stops the shared Bluetooth service and clears the
						// remembered device list before finishing.
						NaviAsstApp.getShareBTService().stop();
						NaviAsstApp.app.cancelSyncPoi();
						TMCService.StopTimer();
	                	Intent tmc_service = new Intent("com.solritro.citroen.service.TMCService").setPackage("com.solritro.citroen");
	    		        // The TMC service is stopped only if it is found running by its class
	    		        // name; the intent is limited to this package.
	    		        if(TMCActivity.isServiceRunning(NaviAsstApp.mContext, "com.solritro.citroen.service.TMCService"))
	    		        {
	    		        	stopService(tmc_service);
	    		        }
	    		        if(InsertFindBTDeviceActivity.lastDevice != null)
	    		        {
	    		        	InsertFindBTDeviceActivity.lastDevice.clear();
	    		        }
	    		        finish();
					}else{
						NaviAsstApp.app.cancelSyncPoi();
						TMCService.StopTimer();
	                	Intent tmc_service = new Intent("com.solritro.citroen.service.TMCService").setPackage("com.solritro.citroen");
	    		        if(TMCActivity.isServiceRunning(NaviAsstApp.mContext, "com.solritro.citroen.service.TMCService"))
	    		        {
	    		        	stopService(tmc_service);
	    		        }
						finish();

						getApplication().onTerminate();
					}
				} else {
					ToastUtil.showToast("再按一次退出", Toast.LENGTH_LONG);
					lastExitTime = System.currentTimeMillis();
				}
	        } else {
	            handled = super.onKeyDown(keyCode, event);
	        }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
		return handled;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results are acted on; a cancelled enable or search leaves the guide showing.
		if(requestCode ==  REQUEST_CODE_OPEN_BT && resultCode==RESULT_OK){
			Intent intent = new Intent(GuideLineActivity.this, InsertFindBTDeviceActivity.class);
	    	startActivityForResult(intent, REQUEST_CODE_FIND_BT_DEVICE);
	    }else if(requestCode ==  REQUEST_CODE_FIND_BT_DEVICE && resultCode==RESULT_OK){
			onHome();
		}
	}
	/**
	 * Serves the views in pageViews directly, adding and removing the same instances, so
	 * isViewFromObject can be an identity check.
	 */
	private class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));

			return pageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No pager state is saved, so restoreState has nothing to read.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Marks the dot at position as focused and every other dot as unfocused.
		 */
		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setImageResource(R.drawable.page__guide_indicator_focused);
				if (position != i) {
					imageViews[i].setImageResource(R.drawable.page_indicator);
				}
			}
		}
	}
}
