/*
 * Base activity that screens extend to react to navigation-device broadcasts. onCreate registers
 * two receivers. MsgBroadcastReceiver handles the navigation action by opening a dialog. The
 * anonymous myReceiver handles the socket and network-connect actions by calling setchange.
 * setchange reads shared singleton state to decide whether to route the user home. onDestroy
 * unregisters both receivers, so each registration in onCreate is paired there. Nested receivers
 * also log Wi-Fi signal, network and switch changes and toast mobile/Wi-Fi connectivity.
 */
package com.solritro.citroen.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.solritro.citroen.R;
import com.solritro.citroen.model.CarTypeInfo;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.UserData;
import com.solritro.citroen.widget.DialogUtils;

public class MyActivity extends Activity {
	/**
	 * Created in onCreate and dereferenced in onDestroy, so onDestroy relies on onCreate having
	 * run first.
	 */
	private MsgBroadcastReceiver msgAction = null;
	/**
	 * The same constant is used both to register and to match the action in onReceive, which keeps
	 * the two in step.
	 */
	public static final String INTENT_ACTION_NAVI = "com.navisoft.action.INTENT_ACTION_NAVI";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		msgAction = new MsgBroadcastReceiver(this);
		msgAction.registerAction(INTENT_ACTION_NAVI);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solritro.citroen.wifi.socket");
		filter.addAction("com.solritro.citroen.network.connect");
		// myReceiver is registered on this activity's context and stays active until onDestroy.
		registerReceiver(myReceiver, filter);
	}
		
	/**
	 * The field initializer runs before onCreate, so the receiver already exists when it is
	 * registered. It ignores the action and extras: either action triggers the same re-check.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

			public void onReceive(Context context, Intent intent) {

				 setchange(); 
			}
		};
	  
	 /**
	  * State comes from the UserData and CommonData singletons, not the broadcast. Nothing happens
	  * without car info. When the AP flag is true, guide and AP-setup screens jump home.
	  * InsertWifiApActivity only finishes, returning to the screen beneath it. Every subclass then
	  * shows the connected toast. When the flag is false, the disconnected toast is shown.
	  */
	 private void setchange() {
			CarTypeInfo car_info = UserData.getInstance().getCar_type_info();
			if(car_info != null){
					if(CommonData.getInstance().getWifiApUseFul()){
						if((this instanceof ChoseConnectTypeForGuide) 
								|| (this instanceof GuideLineActivity)
								|| (this instanceof OpneWifiApActivity)
								|| (this instanceof  WifiApWaitForLinkActivity)){
							Intent mintent = new Intent(this,HomeActivity.class);
							// CLEAR_TOP reuses a HomeActivity already in the task and finishes the
							// activities above it.
							mintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(mintent);
							// The car info object is changed and then passed back through the
							// setter, so UserData holds the new connectWay value.
							car_info.connectWay = 1;
							UserData.getInstance().setCar_type_info(car_info);
							finish();
							
						}else if((this instanceof InsertWifiApActivity)){
							car_info.connectWay = 1;
							UserData.getInstance().setCar_type_info(car_info);
							finish();
						}else if((this instanceof   InsertWifiApWaitForLinkActivity)){
							
						}
						Toast.makeText(this, "导航仪已连接", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(this, "导航仪已断开", Toast.LENGTH_SHORT).show();
					}
			}
	  }
	  
	@Override
	protected void onDestroy() {
		// unRegisterAction catches its own failures, but the direct unregisterReceiver call below
		// does not.
		msgAction.unRegisterAction();
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	/**
	 * Default hook that returns false; subclasses can override it.
	 */
	public boolean receiveBTMsg(int msgid, int arg) { 
		return false;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * A non-static inner class, so the dialog and the click handlers can reach MyActivity.this.
	 */
	class MsgBroadcastReceiver extends BroadcastReceiver {

		private Context mContext;

		public MsgBroadcastReceiver(Context context) {
			mContext = context;
		}

		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(INTENT_ACTION_NAVI)) {
				// Builds a two-button dialog from string resources. The confirm button returns
				// home and the cancel button clears the stored destination.
				DialogUtils.showDialog(MyActivity.this, getString(R.string.dialog_title_navi), getString(R.string.dialog_content_navi), getString(R.string.app_ok), getString(R.string.app_cancel), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 点击确定，回到首页
						DialogUtils.dismissDialog();
						Intent mintent = new Intent(MyActivity.this, HomeActivity.class);
						mintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						MyActivity.this.startActivity(mintent);

					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 去掉导航上的目的地，不做处理
						DialogUtils.dismissDialog();
						CommonData.getInstance().setdest(null);
					}
				});
			}

		}

		public void registerAction(String actionfilter) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(actionfilter);
			// Registers on mContext, which is the activity passed in from onCreate.
			mContext.registerReceiver(this, filter);
		}

		public void unRegisterAction() {

			// Exceptions are printed rather than rethrown, so a missing registration does not
			// crash onDestroy.
			try {
				mContext.unregisterReceiver(this);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public  class WifiStateReceiver  extends BroadcastReceiver {  
		  
		        
	        public void onReceive(Context context, Intent intent) {  
	   
	            System.out.println(intent.getAction());  
	           
	            // 信号强度变化  
	            if(intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {  
	            	int strength = getStrength(context);  
	            	Log.e("WiFi", "当前信号 "+strength);  
	            }  
	              
	            // 网络状态变化  
	            else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {  
	            	Log.e("WiFi", "网络状态改变 ");  
	                   // 获取当前的网络状况  
	                   NetworkInfo mNetworkInfo = intent  
	                           .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);  
	                   if(mNetworkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)){   
	                      Log.e("WiFi", "网络连接断开");  
	                   }  
	            }       
	            // wifi开关状态变化  
	            else if (intent.getAction().equals( 
	                   WifiManager.WIFI_STATE_CHANGED_ACTION)) {   
	                   // If the extra is absent, the default is DISABLED, so a missing value is
	                   // logged as the switch being off.
	                   int wifistate = intent.getIntExtra(  
	                           WifiManager.EXTRA_WIFI_STATE,  
	                            WifiManager.WIFI_STATE_DISABLED);  
	                   if (wifistate == WifiManager.WIFI_STATE_DISABLED) {  
		                   Log.e("WiFi", "WiFi开关关闭");  
	                   }  
	            }  
	              
	        }  
	          
	       // 获得WiFi信号强度  
	        public int getStrength(Context context) {  
	              // Maps RSSI to a level from 0 to 4 using five buckets. For example, a very weak
	              // signal gives 0 and a strong one gives 4. A null BSSID also returns 0, so 0
	              // means either no connection or the weakest signal.
	              WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
	              WifiInfo wifiinfo = wm.getConnectionInfo();  
	              if (wifiinfo.getBSSID() != null) {  
	               int strength = WifiManager.calculateSignalLevel(  
	                             wifiinfo.getRssi(), 5);  
	                   
	                    return strength;  
	               }  
	              return 0;  
	        }  
	          
	} 
	
	class NetworkBroadcastReceiver extends BroadcastReceiver {

		private Context mContext;

		public NetworkBroadcastReceiver(Context context) {
			mContext = context;
		}

		public void onReceive(Context context, Intent intent) {
			// The failure toast appears only when neither mobile nor Wi-Fi is connected. Otherwise
			// both type names are shown joined together, e.g. "WIFI" + "MOBILE" gives
			// "WIFIMOBILE".
			ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	         NetworkInfo mobNetInfo = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	          NetworkInfo wifiNetInfo = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	          if(!mobNetInfo.isConnected() && !wifiNetInfo.isConnected()){
	          	Toast.makeText(context, "网络连接失败，请检查网络位置", Toast.LENGTH_SHORT).show();
	          }else{
	        	  Toast.makeText(context, wifiNetInfo.getTypeName() + mobNetInfo.getTypeName(), Toast.LENGTH_SHORT).show();
	          }
		}

		/**
		 * Follows the same register/unregister pattern as MsgBroadcastReceiver, bound to the
		 * context passed to the constructor.
		 */
		public void registerAction(String actionfilter) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(actionfilter);
			mContext.registerReceiver(this, filter);
		}

		public void unRegisterAction() {

			try {
				mContext.unregisterReceiver(this);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	} 

}
