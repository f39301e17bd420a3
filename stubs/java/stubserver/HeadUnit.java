// Stands in for the car's head unit on the Wi-Fi link (a device): it connects to the phone's
// WifiRemoteService on TCP port 1223, sends a heartbeat "<kml><H></H></kml>" every 2 s (the phone
// drops a link that is silent for 10 s), prints and keeps each message the phone sends (the
// phone's own heartbeats are counted, not kept), and can send a destination
// "<kml><D>lon,lat</D></kml>". Every message is one complete kml document written at once, since
// the phone reads each document from a single read.
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HeadUnit {

	public static final String HEARTBEAT = "<kml><H></H></kml>";

	private final Socket socket;
	private final Writer writer;
	private final List<String> received = new ArrayList<String>();
	private int heartbeats;
	private volatile boolean running = true;

	private HeadUnit(String host, int port) throws IOException {
		socket = new Socket(host, port);
		socket.setTcpNoDelay(true);
		writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
		final Reader reader = new InputStreamReader(socket.getInputStream(), "UTF-8");
		Thread read = new Thread(new Runnable() {
			@Override
			public void run() {
				readLoop(reader);
			}
		}, "HeadUnit-read");
		read.setDaemon(true);
		read.start();
		Thread beat = new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					try {
						send(HEARTBEAT);
						Thread.sleep(2000);
					} catch (Exception e) {
						break;
					}
				}
			}
		}, "HeadUnit-heartbeat");
		beat.setDaemon(true);
		beat.start();
	}

	/** Connects to the phone's Wi-Fi link at host:port (the phone listens on 1223). */
	public static HeadUnit connect(String host, int port) throws IOException {
		return new HeadUnit(host, port);
	}

	/** Sends a destination for the phone to navigate to, in degrees. */
	public void sendDestination(double lon, double lat) throws IOException {
		send(String.format(Locale.US, "<kml><D>%.6f,%.6f</D></kml>", lon, lat));
	}

	/** The messages received so far, in order, without the phone's heartbeats. */
	public synchronized List<String> received() {
		return new ArrayList<String>(received);
	}

	/** How many heartbeats the phone has sent. */
	public synchronized int heartbeats() {
		return heartbeats;
	}

	public boolean isConnected() {
		return running;
	}

	public void close() {
		running = false;
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void send(String message) throws IOException {
		synchronized (writer) {
			writer.write(message);
			writer.flush();
		}
	}

	private void readLoop(Reader reader) {
		StringBuilder buffer = new StringBuilder();
		char[] chars = new char[1024];
		try {
			int n;
			while ((n = reader.read(chars)) > 0) {
				buffer.append(chars, 0, n);
				int end;
				while ((end = buffer.indexOf("</kml>")) >= 0) {
					int start = buffer.indexOf("<kml");
					String message = buffer.substring(start >= 0 && start < end ? start : 0, end + "</kml>".length());
					buffer.delete(0, end + "</kml>".length());
					synchronized (this) {
						if (message.equals(HEARTBEAT)) {
							heartbeats++;
							continue;
						}
						received.add(message);
					}
					System.out.println("head unit received: " + message);
				}
			}
		} catch (IOException e) {
			// the link is gone
		}
		running = false;
		System.out.println("head unit: link closed");
	}

	/** By hand: HeadUnit [host [port]]; then type "d LON LAT" to send a destination, "q" to quit. */
	public static void main(String[] args) throws IOException {
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 1223;
		HeadUnit unit = connect(host, port);
		System.out.println("head unit linked to " + host + ":" + port + "; type \"d LON LAT\" or \"q\"");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while (unit.isConnected() && (line = in.readLine()) != null) {
			String[] words = line.trim().split("\\s+");
			if (words[0].equals("q"))
				break;
			if (words[0].equals("d") && words.length == 3) {
				unit.sendDestination(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
				System.out.println("head unit sent destination " + words[1] + "," + words[2]);
			}
		}
		unit.close();
	}
}
