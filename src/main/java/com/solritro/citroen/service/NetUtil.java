/*
 * Repeatedly sends this phone's IPv4 address as UDP datagrams. getLocalHostIp walks the network
 * interfaces and takes the first non-loopback IPv4 address, or returns an empty string if none is
 * found or the listing fails. findServerIpAddress sends that address as raw bytes to port 1225 of
 * the group or host given by ServerSetting, every 100 ms, until its thread is interrupted. It
 * blocks its caller, so it must run on its own thread.
 */
package com.solritro.citroen.service;

import android.util.Log;

import com.solritro.citroen.utils.ServerSetting;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class NetUtil {

	private static final String TAG = "Net.Utils";
	private static final String GROUP_IP = "224.0.0.1";
	private static final int MULTICAST_PORT = 1225;
	private static int MULTICAST_TIMEOUT = 20*1000;
	private static byte[] sendData = new byte[4];
	
	static {
		sendData[0] = 'e';
		sendData[1] = 'c';
		sendData[2] = 'h';
		sendData[3] = 'o';
	}

	/**
	 * 获取当前手机的IP地址(wifi状态下)
	 * 
	 * @return
	 */
	private static String getLocalHostIp() {
		// Returned unchanged when no address matches or listing the interfaces fails.
		String ipaddress = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			
			while (en.hasMoreElements()) {
				
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				
				while (inet.hasMoreElements()) {
					
					InetAddress ip = inet.nextElement();
					
					// The first match wins, so the result depends on the order in which the
					// interfaces are listed.
					if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress())) {
						return ipaddress = ip.getHostAddress();
					}
				}
				
			}
		} catch (SocketException e) {
			Log.e("feige", "获取本地ip地址失败");
			e.printStackTrace();
		}

		return ipaddress;

	}

	/**
	 * @throws IOException
	 */
	public static void findServerIpAddress() throws IOException {

		String ip = getLocalHostIp();
		
		MulticastSocket multicastSocket = new MulticastSocket(MULTICAST_PORT);
		// In Java, passing true asks to disable loopback, so this host's own datagrams are not
		// delivered back to it.
		multicastSocket.setLoopbackMode(true); 
		InetAddress group = InetAddress.getByName(ServerSetting.host(GROUP_IP));
		// the setting's host is no group: the address is sent to it directly
		if (group.isMulticastAddress())
			multicastSocket.joinGroup(group);
		multicastSocket.setSoTimeout(MULTICAST_TIMEOUT);

		DatagramPacket packet = new DatagramPacket(ip.getBytes(), ip.length(), group, MULTICAST_PORT);

		// Sends every 100 ms until the thread is interrupted or a send fails; the socket is closed
		// either way.
		try {
			while (true) {
				multicastSocket.send(packet);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		} finally {
			multicastSocket.close();
		}
	}
}
