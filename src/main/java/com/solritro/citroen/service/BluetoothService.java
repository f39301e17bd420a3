package com.solritro.citroen.service;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.solritro.citroen.api.NaviProtcolAPI;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.Flag;
import com.solritro.citroen.utils.LOG;
import com.solritro.citroen.view.BaseActivity;
import com.solritro.citroen.view.MyActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * The shared Bluetooth link to the head unit (NaviAsstApp.getShareBTService()): an RFCOMM serial
 * (SPP) connection made in the background, a reader for what the head unit sends, and the reports
 * to the screen in front: onBTConnectStateChanged on link changes (0 none or failed, 2 connecting,
 * 3 connected) and onBTStateChanged on adapter changes.
 */
public class BluetoothService {

	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	/**
	 * The standard Serial Port Profile UUID; the head unit must offer SPP.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final Context mContext;
	private final BluetoothAdapter mAdapter;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mState = STATE_NONE;
	private ConnectThread mConnectThread = null;
	private ConnectedThread mConnectedThread = null;
	/** The screen last resumed and not yet destroyed: the one told about Bluetooth changes. */
	private Activity mCurrentActivity = null;

	public BluetoothService(Context context) {
		mContext = context.getApplicationContext();
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		((Application) mContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
				// The resumed screen becomes the one told about changes.
				mCurrentActivity = activity;
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			public void onActivityDestroyed(Activity activity) {
				// Only cleared if no later screen has taken its place.
				if (mCurrentActivity == activity) {
					mCurrentActivity = null;
				}
			}
		});
		mContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				// The link is ended first, so the screen hears the adapter change with no link
				// left.
				if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
					stop();
				}
				notifyBTState(state);
			}
		}, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
	}

	public boolean isBluetoothEnabled() {
		return mAdapter.isEnabled();
	}

	/**
	 * Turns the adapter on; the screens hear STATE_ON through onBTStateChanged. Where the platform
	 * no longer lets an app do that, the system asks the user.
	 */
	public void enableBluetooth() {
		// enable() answers false when the app may not turn the adapter on. The system dialog then
		// asks the user.
		if (!mAdapter.enable()) {
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		} else if (mAdapter.isEnabled()) {
			// on at once: no state broadcast follows
			notifyBTState(BluetoothAdapter.STATE_ON);
		}
	}

	/**
	 * Whether the head unit can be reached now: the adapter is on and the link is up.
	 */
	public boolean checkBTDeviceReady() {
		return isBluetoothEnabled() && getState() == STATE_CONNECTED;
	}

	public synchronized int getState() {
		return mState;
	}

	public BluetoothDevice getRemoteDevice(String address) {
		return mAdapter.getRemoteDevice(address);
	}

	/**
	 * Connects to the device in the background, ending the link there was.
	 */
	public synchronized void connect(BluetoothDevice device) {
		LOG.d("BT connect to " + device.getAddress());
		// At most one connect or connected thread exists at a time.
		cancelThreads();
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		// connect holds the lock, so the new thread's connected or connectionFailed can only run
		// after CONNECTING is set.
		setState(STATE_CONNECTING);
	}

	/**
	 * Sends the text to the head unit; false when not connected or the write fails.
	 */
	public boolean sendMessage(String message) {
		ConnectedThread r;
		// The write runs outside the lock, so a slow write does not hold up state changes. If stop
		// closes the socket meanwhile, the write fails and answers false.
		synchronized (this) {
			if (mState != STATE_CONNECTED) {
				return false;
			}
			r = mConnectedThread;
		}
		return r.write(message.getBytes(UTF8));
	}

	public synchronized void stop() {
		cancelThreads();
		// NONE is reported only when the state really changes.
		if (mState != STATE_NONE) {
			setState(STATE_NONE);
		}
	}

	/**
	 * Only called with the lock held.
	 */
	private void cancelThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	private synchronized void setState(final int state) {
		LOG.d("BT state " + mState + " -> " + state);
		mState = state;
		// Each change is posted with its own value, so the screen hears every state in order, on
		// the main thread.
		mHandler.post(new Runnable() {
			public void run() {
				// instanceof is also false for null, when no screen is resumed.
				if (mCurrentActivity instanceof BaseActivity) {
					((BaseActivity) mCurrentActivity).onBTConnectStateChanged(state);
				}
			}
		});
	}

	private void notifyBTState(final int state) {
		mHandler.post(new Runnable() {
			public void run() {
				if (mCurrentActivity instanceof BaseActivity) {
					((BaseActivity) mCurrentActivity).onBTStateChanged(state);
				}
			}
		});
	}

	/**
	 * The link is up: the device is kept as the last connected one and the reader starts.
	 */
	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		mConnectThread = null;
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();

		String name = device.getName();
		String address = device.getAddress();
		// Kept under Flag.BLUETOOTH_LAST_CONNECT before CONNECTED is reported.
		NaviAsstApp.mPref.edit().putString(Flag.BLUETOOTH_LAST_CONNECT, address).commit();
		CommonData.getInstance().setConnectedDeviceName(name);
		setState(STATE_CONNECTED);
	}

	private synchronized void connectionFailed(ConnectThread thread) {
		// A thread that connect or stop has replaced reports nothing, so it cannot reset a newer
		// link.
		if (mConnectThread == thread) {
			mConnectThread = null;
			setState(STATE_NONE);
		}
	}

	private synchronized void connectionLost(ConnectedThread thread) {
		if (mConnectedThread == thread) {
			mConnectedThread = null;
			setState(STATE_NONE);
		}
	}

	/**
	 * One message of the head unit: a "kml" document. <SN> carries its TMC model and serial number,
	 * <D> a destination ("longitude,latitude") that the screens offer to navigate to.
	 */
	private void onHeadUnitMessage(String msg) {
		if (msg.indexOf("<" + NaviProtcolAPI.tag_tmc + ">") != -1) {
			NaviAsstApp.getAPI().ParseTMCBuffer(msg);
		} else if (msg.indexOf("<D>") != -1 && msg.indexOf("</D>") != -1) {
			// The + 3 skips "<D>": "<D> 116.3,39.9 </D>" gives "116.3,39.9".
			String dest = msg.substring(msg.indexOf("<D>") + 3, msg.indexOf("</D>")).trim();
			// a destination with no content is none, as over Wi-Fi
			if (dest.length() > 0) {
				CommonData.getInstance().setdest(dest);
				mContext.sendBroadcast(new Intent(MyActivity.INTENT_ACTION_NAVI));
			}
		} else {
			NaviAsstApp.getAPI().ParseBluetoothBuffer(msg);
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mDevice;
		private volatile BluetoothSocket mSocket = null;

		public ConnectThread(BluetoothDevice device) {
			mDevice = device;
		}

		public void run() {
			// Discovery still running slows the connect.
			mAdapter.cancelDiscovery();
			try {
				mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				mSocket.connect();
			} catch (IOException e) {
				LOG.d("BT connect failed: " + e);
				// Closes the socket that failed before the state is reset.
				cancel();
				connectionFailed(this);
				return;
			}
			synchronized (BluetoothService.this) {
				// The thread was cancelled or replaced after connect() returned. Its socket must
				// not become the link.
				if (mConnectThread != this) {
					// cancelled meanwhile
					cancel();
					return;
				}
				connected(mSocket, mDevice);
			}
		}

		public void cancel() {
			try {
				if (mSocket != null) {
					mSocket.close();
				}
			} catch (IOException e) {
				LOG.d("BT close failed: " + e);
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;
		private InputStream mIn = null;
		private OutputStream mOut = null;

		public ConnectedThread(BluetoothSocket socket) {
			mSocket = socket;
			try {
				mIn = socket.getInputStream();
				mOut = socket.getOutputStream();
			} catch (IOException e) {
				LOG.d("BT streams failed: " + e);
			}
		}

		public void run() {
			// UTF-8 matches sendMessage. The reader keeps a character split across two reads.
			Reader reader = new InputStreamReader(mIn, UTF8);
			char[] buffer = new char[1024];
			StringBuilder text = new StringBuilder();
			while (true) {
				int chars;
				try {
					chars = reader.read(buffer);
				} catch (IOException e) {
					LOG.d("BT read failed: " + e);
					connectionLost(this);
					break;
				}
				if (chars < 0) {
					connectionLost(this);
					break;
				}
				text.append(buffer, 0, chars);
				// every complete document in what came so far
				int end;
				// "</kml>" is 6 characters. For "x<kml>a</kml><kml>b", this handles
				// "<kml>a</kml>", drops "x" and keeps "<kml>b" for the next read.
				while ((end = text.indexOf("</kml>")) != -1) {
					String doc = text.substring(0, end + 6);
					text.delete(0, end + 6);
					int start = doc.indexOf("<kml");
					if (start != -1) {
						// Runs on this reader thread, not the main thread.
						onHeadUnitMessage(doc.substring(start));
					}
				}
			}
		}

		public boolean write(byte[] buffer) {
			try {
				mOut.write(buffer);
				// Flushed so the whole message leaves at once.
				mOut.flush();
				return true;
			} catch (IOException e) {
				LOG.d("BT write failed: " + e);
				return false;
			}
		}

		public void cancel() {
			try {
				mSocket.close();
			} catch (IOException e) {
				LOG.d("BT close failed: " + e);
			}
		}
	}
}
