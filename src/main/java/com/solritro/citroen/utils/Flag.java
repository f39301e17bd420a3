/*
 * Holds app-wide flags: integer result codes for voice recognition, location and network outcomes,
 * and string keys for user data, views, car type, Bluetooth and settings. All eleven integer codes
 * are distinct from each other. Every string key except FIRST_TIME_USE and APP_ID holds its own
 * constant name, for example USER_INFO holds "USER_INFO". FIRST_TIME_USE instead holds
 * "FIRST_TIME_USED", with a trailing D, so code reading the raw string must use that spelling.
 * UPDATE_URL is the only value computed rather than written literally.
 */
package com.solritro.citroen.utils;

/**
 * Flag.java: 存储标志
 * 
 */
public class Flag
{
    /**
     * The voice and location codes share one numeric range with no duplicates, so a receiver can
     * compare a value against any of them without collision.
     */
    public static final int VOICE_RECOGNITION_REQUEST_CODE = 89134;

    public static final int VOICE_RECOGNITION_START_SUCCESS = 89133;

    public static final int VOICE_RECOGNITION_NOT_SUPPORT = 89135;

    public static final int LOCATION_MANAGERR_NULL = 89136;

    public static final int LOCATION_GPS_OPEN = 89137;

    public static final int LOCATION_NETWORK_OPEN = 89138;

    public static final int LOCATION_GPS_NETWORK_NOT_OPEN = 89139;

    public static final int NETWORK_FALSE = 89129;

    public static final int LOCATION_NETWORK_GPS_NOT_OPEN = 89130;

    public static final int LOCATION_SET_SUCCESS = 89131;

    public static final int LOCATION_SET_FAILURE = 89132;

    /**
     * Computed once, when the Flag class is initialised, by passing the base string through
     * ServerSetting.url.
     */
    public static final String UPDATE_URL = ServerSetting.url("http://192.168.1.100:8080/SolritroGPS_update");

    public static final String USER_INFO = "USER_INFO";

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static final String WEATHER_INFO = "WEATHER_INFO";

    public static final String WZ_INFO = "WZ_INFO";

    public static final String SEARCH_ICON_NAME = "SEARCH_ICON_NAME";

    public static final String SEARCH_STR = "SEARCH_STR";

    public static final String GUIDE_CONNECTTYPE = "GUIDE_CONNECTTYPE";

    // 用户点击显示的View
    public static final String ADD_VIEW = "ADD_VIEW";

    public static final String ADD_VIEW_ID = "ADD_VIEW_ID";

    public static final String LAST_VIEW_ID = "LAST_VIEW_ID";

    public static final String CAR_TYPE_INFO = "CAR_TYPE_INFO";

    public static final String BLUETOOTH_LAST_CONNECT = "BLUETOOTH_LAST_CONNECT";

    // 是否是第一次运行
    public static final String IS_FIRST_RUN_APP = "IS_FIRST_RUN_APP";
    // 第一次使用
    public static final String FIRST_TIME_USE = "FIRST_TIME_USED";
    /*****************************************
     * setting ***********************************************
     */
    public static final String USER_FEEDBACK_INFO = "USER_FEEDBACK_INFO";
    // 是否推荐搜索的内容
    public static final String SETING_SEARCH_RECENTLY = "SETING_SEARCH_RECENTLY";
    // 分享位置信息
    public static final String SETTING = "SETTING";
    /**
     * SETTING_LAST_LAT and SETTING_LAST_LON are separate keys, so the last position is kept as two
     * values.
     */
    public static final String SETTING_SHARE_POI = "SETTING_SHARE_POI";
    public static final String SETTING_LAST_LAT = "SETTING_LAST_LAT";
    public static final String SETTING_LAST_LON = "SETTING_LAST_LON";
    public static final String SETTING_SATELLITE = "SETTING_SATELLITE";
    public static final String SETTING_TRAFFIC = "SETTING_TRAFFIC";
    public static final String SETTING_TMC_INFO = "SETTING_TMC_INFO";
    public static final String SETTING_SEARCH_HISTORY = "SETTING_SEARCH_HISTORY";
    public static final String SETTING_LAST_UPDATE_FAV = "SETTING_LAST_UPDATE_FAV";

    public static final String SETTING_AUTO_SYNC = "SETTING_AUTO_SYNC";
    public static final String SETTING_AUTO_CONNECT = "SETTING_AUTO_CONNECT";
    public static final String SETTING_MY_FAVORITE = "SETTING_MY_FAVORITE";

}
