/*
 * Exercises NetUtil.findServerIpAddress, a call that never returns on its own. The first test
 * binds a UDP receiver on port 1225 of the host named in navi.server. It then runs main in a child
 * JVM with the same class path and setting, and checks that the datagram it reads names a
 * non-loopback address of a local interface. The second test runs the call on a daemon thread and
 * checks that an interrupt stops it within 5 s.
 */
package com.solritro.citroen.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;

import org.junit.Test;

/**
 * findServerIpAddress sends for ever, so it runs in a JVM of its own that the test ends.
 */
public class NetUtilTest {

	/** The other JVM: NetUtil with the tests' setting. */
	public static void main(String[] args) throws IOException {
		NetUtil.findServerIpAddress();
	}

	@Test
	public void announcesThisMachinesAddressToTheSettingsHost() throws Exception {
		String setting = System.getProperty("navi.server");
		DatagramSocket receiver = new DatagramSocket(null);
		// Reuse has to be set before bind, which is why the socket is created unbound with null.
		receiver.setReuseAddress(true);
		// The host is navi.server up to its first colon, so a setting of "host:80" binds to
		// "host".
		receiver.bind(new InetSocketAddress(setting.substring(0, setting.indexOf(':')), 1225));
		receiver.setSoTimeout(30000);
		// The receiver is bound before the child starts, so the child's first datagram cannot
		// arrive before anyone listens.
		Process sender = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), "-Dnavi.server=" + setting, NetUtilTest.class.getName())
				.inheritIO().start();
		try {
			DatagramPacket packet = new DatagramPacket(new byte[64], 64);
			receiver.receive(packet);
			String ip = new String(packet.getData(), 0, packet.getLength(), "US-ASCII");
			// empty only on a machine with no address but loopback
			if (ip.length() > 0) {
				InetAddress address = InetAddress.getByName(ip);
				assertFalse(address.isLoopbackAddress());
				assertNotNull(NetworkInterface.getByInetAddress(address));
			}
		} finally {
			// destroy ends the child, and waitFor holds the test until the child has exited.
			sender.destroy();
			sender.waitFor();
			receiver.close();
		}
	}

	@Test
	public void anInterruptEndsTheAnnouncing() throws Exception {
		Thread sender = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					NetUtil.findServerIpAddress();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		});
		sender.setDaemon(true);
		sender.start();
		Thread.sleep(500);
		sender.interrupt();
		sender.join(5000);
		assertFalse(sender.isAlive());
	}
}
