/*
 * Runs an Android service that accepts one TCP client at a time on the Wi-Fi network and reacts to
 * KML messages from it, while announcing this device's IP address over UDP until a client is
 * linked. onCreate starts an announcer thread and a heartbeat thread. A start intent launches a
 * listener thread on port 1223, which hands each accepted socket to a reader thread; that thread
 * publishes its streams into the shared mReader and mWriter fields that writeMsg uses. Any thread
 * that hits a socket fault sets mCatchException, and the heartbeat thread then stops the listener
 * and the link, waits for both threads to exit and starts listening again. The CommonData wifi-AP
 * flag marks a live link: while it is set, the announcer stays silent, the listener leaves new
 * clients unserved and the heartbeat thread sends its keep-alive message.
 */
package com.solritro.citroen.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.Constants;
import com.solritro.citroen.utils.ServerSetting;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class WifiRemoteService extends Service {

	public final String TAG = "WifiRemoteService";
	/**
	 * UDP port used both to bind the announcer's socket and as the destination port of each
	 * datagram it sends.
	 */
	public static final short DEFAULT_PORT = 1225;
	public String app_model = "001";
	public String app_lookat = "000";

	public static final String tag_name = "name";
	public static final String tag_kml = "kml";
	public static final String tag_placemark = "Placemark";
	public static final String tag_point = "Point";
	public static final String tag_coord = "coordinates";
	public static final String tag_lat = "latitude";
	public static final String tag_lon = "longitude";
	public static final String tag_model = "EX_Model";
	public static final String tag_d = "D";
	public static final String tag_h = "H";
	public static final String tag_maxsendpoints = "EX_MaxSendPoints";
	public static final String tag_sendpoints = "EX_SendPoints";
	public static final String tag_markedPoints = "EX_MarkedPoint";
	public static final String tag_uniqueNo = "EX_UniqueNo";
	public static final String tag_updatetime = "EX_UpdateTime";
	public static final String tag_copyrights = "EX_CopyRights";
	public static final String tag_phonenumber = "EX_phoneNumber";
	public static final String tag_addrUpdateTime = "EX_addressBookUpdateTime";
	public static final String tag_address = "EX_address";	
	/**
	 * Ten seconds, used as the read timeout of a client socket and the receive timeout of the
	 * announcer's socket; a client that sends nothing for this long ends its link as a fault.
	 */
	private static final int DEFAULT_TIMEOUT = 10 * 1000;
	public static final String tag_id = "EX_Id";
	public static final String tag_scale = "EX_Scale";
	public static final String tag_lookat = "LookAt";
	public static final String tag_setDest = "Sh_SetDest";
	public static String DEFAULT_IP = "10.0.2.1";
	/**
	 * Resolved once in the static initializer; a resolution failure is rethrown as
	 * RuntimeException, so the class fails to initialize and the service cannot load.
	 */
	public static final InetAddress receiveAddress;

	/**
	 * True from onStart to onStop; it keeps both from repeating their work and lets the reader
	 * thread tell a timeout on a running link from one after a stop.
	 */
	private boolean mWiFiRemoteServiceRun = false;

	private boolean mMulticastThreadRun = false;
	private MulticastThread mMulticastThread = null;

	private boolean mServerSocketThreadRun = false;
	private ServerSocketThread mServerSocketThread = null;
	private ServerSocket mServerSocket = null;

	private boolean mSocketThreadRun = false;
	private AsstService mSocketThread = null;

	/**
	 * Set by any thread on a socket fault and cleared only by the heartbeat thread, which answers
	 * it with a full stop and restart of listening.
	 */
	private boolean mCatchException = false;

	protected final static int GUIUPDATEIDENTIFIER = 0x101;

	private boolean mHeartThreadRun = false;
	private HeartThread mHeartThread = null;

	public static int[] level2Meter = { 1000000, 500000, 200000, 100000, 50000,
			30000, 20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 25, 10, 5 };

	public static int[] level = { 113, 107, 99, 92, 85, 80, 78, 71, 63, 53, 50,
			39, 29, 23, 15, 8, 1, 0 };

	/**
	 * Streams of the current link, set by the reader thread and cleared only by that same thread
	 * on exit; writeMsg does nothing while mWriter is null.
	 */
	private BufferedReader mReader = null;
	private BufferedWriter mWriter = null;

	static {
		try {
			receiveAddress = InetAddress.getByName(ServerSetting.host("224.0.0.1"));

		} catch (UnknownHostException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A missing extra reads as 0, and any flag matching none of the four constants leaves the
		// service unchanged.
		int flag = intent.getIntExtra(Constants.WIFI_SERVICE, 0);
		if (Constants.START == flag) {
			onStart();
		} else if (Constants.WRITE == flag) {
			String writeMsg = intent.getStringExtra(Constants.WIFI_WRITE);
			writeMsg(writeMsg);
		} else if (Constants.WRITE_BYTE == flag) {
			byte[] writeMsg = intent.getByteArrayExtra(Constants.WIFI_WRITE);
			writeMsg(writeMsg);
		} else if (Constants.STOP == flag) {
			onStop();
		}

		// START_NOT_STICKY keeps the system from recreating the service with a null intent after
		// killing it, so the intent read above is not null on a restart.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}
	
	public class LocalBinder extends Binder {

		public WifiRemoteService getService() {
			// Return this instance so clients can call public methods
			return WifiRemoteService.this;
		}

		/**
		 * Returns true for every code without reading data or filling reply; in-process clients
		 * reach the service through getService instead.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
			return true;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// set before the threads start: they run only while these are true
        mMulticastThreadRun = true;
        if (mMulticastThread == null) {
            mMulticastThread = new MulticastThread();
            mMulticastThread.start();
        }
		
		mHeartThreadRun = true;
		if (null == mHeartThread) {
			mHeartThread = new HeartThread();
			mHeartThread.start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing mHeartThreadRun below also keeps a recovery already under way in the heartbeat
		// thread from calling onStart again.
		onStop();

		mMulticastThreadRun = false;
        if (mMulticastThread != null) {
            mMulticastThread.interrupt();
            mMulticastThread = null;
        }		
		
		mHeartThreadRun = false;
		if (null != mHeartThread) {
			mHeartThread.interrupt();
			mHeartThread = null;
		}
	}

	/**
	 * Only the first call after a stop creates a listener; onStop sets mServerSocketThread to
	 * null, so the next start builds a fresh thread.
	 */
	private void onStart() {
		if (!mWiFiRemoteServiceRun) {
			mWiFiRemoteServiceRun = true;
			Log.e(TAG, "onStart");
			
			if (mServerSocketThread == null) {
				mServerSocketThread = new ServerSocketThread();
				mServerSocketThread.start();
			}
		}
	}

	/**
	 * Threads are interrupted, not joined: a blocked accept or read is not woken by an interrupt,
	 * so the listener ends after its next 2 s accept timeout and the link after its next read
	 * returns or times out. The AP flag is then cleared and the broadcast tells receivers the link
	 * is gone.
	 */
	private void onStop() {
		if (mWiFiRemoteServiceRun) {
			mWiFiRemoteServiceRun = false;
			Log.e(TAG, "onStop");
			if (mSocketThread != null) {
				mSocketThread.interrupt();
				mSocketThread = null;
			}
			if (mServerSocketThread != null) {
				mServerSocketThread.interrupt();
				mServerSocketThread = null;
			}
			if (CommonData.getInstance().getWifiApUseFul()) {
				CommonData.getInstance().setWifiApUseFul(false);
				Intent intent = new Intent();
				intent.setAction("com.solritro.citroen.wifi.socket");
				sendBroadcast(intent);
			}

		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		super.onUnbind(intent);
		return true;
	}

	/**
	 * The bytes are decoded as UTF-8 before writing because mWriter is a character stream; a
	 * failed write sets mCatchException and so starts the reconnect cycle.
	 */
	public void writeMsg(byte[] buffer) {
		try {
			if (mWriter != null) {
				mWriter.write(getChars(buffer));
				mWriter.flush();
			}
		} catch (Exception e) {
			mCatchException = true;
			Log.e(TAG, "writeMsg Exception" + e.toString());
		}
	}

	public void writeMsg(String buffer) {
		try {
			if (mWriter != null) {
				mWriter.write(buffer);
				mWriter.flush();
			}
		} catch (Exception e) {
			mCatchException = true;
			Log.e(TAG, "writeMsg Exception" + e.toString());
		}
	}

	/**
	 * Example: bytes 0x48 0x69 come back as the chars "Hi". The flip sets the limit to the bytes
	 * put and the position to 0; without it decode would read nothing.
	 */
	private char[] getChars(byte buffer[]) {
		Charset cs = Charset.forName("UTF-8");
		ByteBuffer bb = ByteBuffer.allocate(buffer.length);
		bb.put(buffer);
		((Buffer) bb).flip();
		CharBuffer cb = cs.decode(bb);
		return cb.toString().toCharArray();
	}

	class ServerSocketThread extends Thread {
		public ServerSocketThread() {

		}

		public void run() {
			mServerSocketThreadRun = true;
			try {
				if (mServerSocket == null) {
					// The socket is kept in a field and reused if one is already open; it is
					// closed and cleared only when this loop ends.
					mServerSocket = new ServerSocket(1223);
				}
				// The 2 s accept timeout is what lets the loop look at its interrupt flag
				// regularly.
				mServerSocket.setSoTimeout(2000);
			} catch (java.net.SocketException e) {
				mServerSocketThreadRun = false;
				mCatchException = true;
				Log.e(TAG, "ServerSocketThread SocketException Exception: "
						+ e.toString());
				return;
			} catch (java.io.IOException e) {
				mServerSocketThreadRun = false;
				mCatchException = true;
				Log.e(TAG, "ServerSocketThread IOException Exception: "
						+ e.toString());
				return;
			}

			while (true) {
				if (Thread.currentThread().isInterrupted()) {
					break;
				}

				try {
					Socket client = mServerSocket.accept();
					// While a link is live, a newly accepted socket is neither used nor closed.
					if (CommonData.getInstance().getWifiApUseFul()) {
						Log.e(TAG, "ServerSocket accept another");
						continue;
					}

					Log.e(TAG, "ServerSocket accept new");

					// Any earlier reader thread is replaced; it closes only its own streams, so it
					// cannot clear the new link's.
					if (mSocketThread != null) {
						mSocketThread.interrupt();
						mSocketThread = null;
					}

					// Disabling Nagle's algorithm sends the short messages at once instead of
					// holding them back for batching.
					client.setTcpNoDelay(true);
					mSocketThread = new AsstService(client);
					mSocketThread.start();
					// The flag is set only after the reader thread is started, then broadcast so
					// receivers learn a link is up.
					CommonData.getInstance().setWifiApUseFul(true);
					Intent intent = new Intent();
					intent.setAction("com.solritro.citroen.wifi.socket");
					sendBroadcast(intent);
				} catch (java.net.SocketTimeoutException e) {
					continue;
				} catch (java.io.IOException e) {
					mCatchException = true;
					Log.e(TAG, "ServerSocketThread Exception: " + e.toString());
					break;
				}
			}

			try {
				if (mServerSocket != null) {
					mServerSocket.close();
					mServerSocket = null;
				}
			} catch (java.io.IOException e) {
				Log.e(TAG, "mServerSocket close Exception; " + e.toString());
			}
			mServerSocketThreadRun = false;
			Log.e(TAG, "ServerSocketThread Exit");
		}
	}

	class AsstService extends Thread {
		private Socket mClinetSocket;

		public AsstService(Socket socket) {
			Log.e(TAG, "new AsstService");
			mClinetSocket = socket;
		}

		public void run() {
			String s;
			BufferedReader reader;
			BufferedWriter writer;
			mSocketThreadRun = true;

			try {
				// The 10 s read timeout bounds how long the thread can sit in read, so an
				// interrupt or a silent peer is noticed within that time.
				mClinetSocket.setSoTimeout(DEFAULT_TIMEOUT);
				// The local copies are kept so this thread closes its own streams even after a
				// newer link has replaced the shared fields.
				mReader = reader = new BufferedReader(new InputStreamReader(
						mClinetSocket.getInputStream()));
				mWriter = writer = new BufferedWriter(new OutputStreamWriter(
						mClinetSocket.getOutputStream()));
			} catch (java.io.IOException e) {
				mSocketThreadRun = false;
				mCatchException = true;
				Log.e(TAG, e.toString());
				return;
			}

			// A read that fills all 1024 chars is discarded below, so only a message shorter than
			// 1024 chars arriving in one read is parsed.
			char[] ch = new char[1024];
			int chars;

			while (true) {
				if (Thread.currentThread().isInterrupted()) {
					break;
				}
				if (mClinetSocket.isConnected()) {
					if (!mClinetSocket.isInputShutdown()) {
						try {
							chars = reader.read(ch);
							if (chars == 0) {
								continue;
							}
							// the other end closed the link: reset it as on a timeout
							if (chars < 0) {
								if (mWiFiRemoteServiceRun && !isInterrupted())
									mCatchException = true;
								break;
							}
							if (chars >= 1024 || chars <= 0) {
								continue;
							}
							s = new String(ch, 0, chars);
							// Only a single complete kml document is parsed
							if (s.trim().indexOf("/kml>") != -1) {
								// Trailing empty strings are dropped by split, so
								// "<kml><D>x</D></kml>" gives one part and is parsed, while two
								// documents in one read give two parts and are ignored.
								String[] sxml = s.trim().split("/kml>");
								if (1 == sxml.length
										&& s.trim().endsWith("/kml>")) {
									Parse(s);
								}

							}
							continue;
						} catch (java.net.SocketTimeoutException e) {
							// a stopped link's timeout is no fault of the link that may follow it
							if (mWiFiRemoteServiceRun && !isInterrupted()) {
								Log.e(TAG, "SocketTimeoutException");
								mCatchException = true;
							}
							break;
						} catch (java.io.IOException e) {
							mCatchException = true;
							Log.e(TAG,
									"AsstService Read Exception: "
											+ e.toString());
							break;
						}
					}
				}
			}

			// a newer link may hold mReader and mWriter by now: only this link's own are closed
			try {
				reader.close();
				if (mReader == reader) {
					mReader = null;
				}
				writer.close();
				if (mWriter == writer) {
					mWriter = null;
				}
				if (mClinetSocket != null) {
					mClinetSocket.close();
					mClinetSocket = null;
				}
			} catch (java.io.IOException e) {
				Log.e(TAG, "AsstService Close Exception: " + e.toString());
			}
			mSocketThreadRun = false;
			Log.e(TAG, "AsstService Exit");

		}
	}

	/**
	 * Returns null on any configuration, parse or I/O error. DOCTYPE declarations are rejected
	 * when the parser supports that feature; otherwise parsing goes on without it.
	 */
	private Document XMLfromString(String xml) {

		Document doc = null;

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// Feature not supported by this parser
		}
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			doc = db.parse(is);

		} catch (ParserConfigurationException e) {
			return null;
		} catch (SAXException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
		return doc;
	}

	/**
	 * Example: "<kml><D>abc</D></kml>" stores "abc" as the destination and broadcasts the
	 * navigation action. A root other than kml, a first element other than D (matched ignoring
	 * case), or a heartbeat such as "<kml><H></H></kml>" is ignored.
	 */
	private void Parse(String sresult) {

		Element e_root;
		Element e_First;
		String sValue;
		Document doc = XMLfromString(sresult);
		if (null == doc) {
			return;
		}
		e_root = doc.getDocumentElement();
		if (e_root.getNodeName().equalsIgnoreCase(tag_kml)) {
			// the first element: text such as a line break may come before it
			Node first = e_root.getFirstChild();
			while (first != null && first.getNodeType() != Node.ELEMENT_NODE) {
				first = first.getNextSibling();
			}
			e_First = (Element) first;
			if (e_First == null) {
				return;
			}
			if (e_First.getNodeName().equalsIgnoreCase(tag_d)) {
				// a destination with no content is none
				if (e_First.getFirstChild() == null) {
					return;
				}
				// Only the first child's value is taken; for a text child this is its text.
				sValue = e_First.getFirstChild().getNodeValue();
				CommonData.getInstance().setdest(sValue);
				Intent intent = new Intent();
				intent.setAction("com.navisoft.action.INTENT_ACTION_NAVI");
				sendBroadcast(intent);
				return;
			}
		}
	}

	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order, or null if there
	 * is none or the enumeration fails.
	 */
	public static InetAddress getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& (inetAddress instanceof Inet4Address)) {
						return inetAddress;
					}
				}
			}
		} catch (SocketException ex) {
			return null;
		}
		return null;
	}

	/**
	 * Same search as getLocalIpAddress, but returns the interface that holds the address, or null.
	 */
	public static NetworkInterface getLocalIpInterface() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& (inetAddress instanceof Inet4Address)) {
						return intf;
					}
				}
			}
		} catch (SocketException ex) {

			Log.e("WifiPreference IpAddress", ex.toString());

		}
		return null;
	}

	class MulticastThread extends Thread {
		public void run() {
			while (mMulticastThreadRun) {
				if (NaviAsstApp.getWifiAdmin().isWifiConnected()) {

					String sAddr = NaviAsstApp.getWifiAdmin().getIpAddress();

					if (null == sAddr) {
						continue;
					}
					if (!CommonData.getInstance().getWifiApUseFul()) {
						try {
							MulticastSocket multicastSocket = new MulticastSocket(
									WifiRemoteService.DEFAULT_PORT);
							// the setting's host is no group: the address is sent to it directly
							if (receiveAddress.isMulticastAddress())
								multicastSocket.joinGroup(receiveAddress);
							multicastSocket
									.setSoTimeout(WifiRemoteService.DEFAULT_TIMEOUT);
							DatagramPacket packet = new DatagramPacket(
									sAddr.getBytes(), sAddr.length(),
									receiveAddress, WifiRemoteService.DEFAULT_PORT);
							// Sends every 500 ms until a link is up or the service is destroyed;
							// the socket is then closed and the outer loop waits a second before
							// checking again.
							while (mMulticastThreadRun) {

								if (CommonData.getInstance().getWifiApUseFul()) {
									break;
								}
								multicastSocket.send(packet);
								try {
									Thread.sleep(500);
								} catch (InterruptedException ie) {
									multicastSocket.close();
								}
							}
							multicastSocket.close();
						} catch (Exception e) {
							Log.e(TAG, e.toString());
						}
					}
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
				}

			}
			Log.e(TAG, "MulticastThread Exit");
		}
	}

	class HeartThread extends Thread {
		public void run() {
			while (mHeartThreadRun) {

				// Recovery runs at most once per flag set, because the flag is cleared before the
				// stop.
				if (mCatchException) {
					mCatchException = false;
					Log.e(TAG, "catch Exception");
					onStop();
					// Waits until the listener and reader threads have both exited, so the old
					// port-1223 socket is closed before a new listener binds it; onStop is
					// repeated in case a start intent arrived meanwhile.
					while (mServerSocketThreadRun || mSocketThreadRun) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						onStop();
					}
					// a service destroyed meanwhile listens no more
					if (mHeartThreadRun)
						onStart();

				}

				// The keep-alive message goes out about every 2 s while a link is live; if the
				// write fails, mCatchException is set and the next pass runs recovery.
				if (CommonData.getInstance().getWifiApUseFul()) {
					writeMsg("<kml><H></H></kml>");
				}
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Log.e(TAG, "HeartThread Exit");
		}
	}
}
