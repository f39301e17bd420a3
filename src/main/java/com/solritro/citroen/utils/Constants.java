/*
 * Shared constants: five small integer codes, two string names, and in BroadCast the action
 * strings for broadcasts about the Wi-Fi socket and network connection.
 */
package com.solritro.citroen.utils;

/**
 * Constants.java: 定义一些常量
 * 
 * 
 */
public class Constants
{

    public static final int START = 0;
    public static final int READ = 1;
    public static final int WRITE = 2;
    public static final int WRITE_BYTE = 3;
    public static final int STOP = 4;

    public static final String WIFI_SERVICE = "WIFI_SERVICE";

    public static final String WIFI_WRITE = "WIFI_WRITE";

    /**
     * 广播接收Action
     * 
     * 
     */
    public static final class BroadCast
    {
        public static final String WIFI_SOCKET = "com.solritro.citroen.wifi.socket";
        public static final String NET_CONNECT = "com.solritro.citroen.network.connect";
    }
}
