/*
 * Static helpers used across the app: reading asset text, formatting distances and durations,
 * converting between dp and pixels, mapping map zoom levels to metre scales, computing bearings
 * between coordinates, parsing the app's scheme URL into a POI, and sending a destination to the
 * car. Sending follows one path. sendDest reads the saved car type's connectWay, then checks
 * either Bluetooth through requestBTService or the Wi-Fi AP flag in CommonData. Only when
 * connected does it call postPoiToNavi; otherwise it shows a pairing prompt that opens the
 * matching setup activity. Several helpers show dialogs on the Activity or Context they are given.
 * getPntFromIntent and setPntToIntent share the lat and lon extra keys.
 */
package com.solritro.citroen.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.baidu.mapapi.model.LatLng;
import com.solritro.citroen.R;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.model.CarTypeInfo;
import com.solritro.citroen.model.SLatLng;
import com.solritro.citroen.model.SPoiInfo;
import com.solritro.citroen.service.BluetoothService;
import com.solritro.citroen.view.InsertFindBTDeviceActivity;
import com.solritro.citroen.view.InsertWifiApActivity;
import com.solritro.citroen.view.InsertWifiApWaitForLinkActivity;
import com.solritro.citroen.widget.DialogUtils;
import com.solritro.citroen.widget.ProgressDialogUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils
{

    // LOG打印标签
    private static final String TAG = "CommonUtils";

    // level--米映射表
    public static int[] level2Meter = new int[] { 1000000, 500000, 200000, 100000, 50000, 30000, 20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 25, 10,
            5 };

    /**
     * get info about .txt from assets
     * 
     * @param context
     * @param fileName
     * @return String which is read
     */
    public static String getFromAssets(Context context, String fileName)
    {
        // Starts empty, so a missing or unreadable asset yields an empty string rather than null;
        // exceptions are only printed.
        String jsonText = "";
        try
        {
            InputStream in = context.getResources().getAssets().open(fileName);

            // No charset is given, so the InputStreamReader decodes with the platform default
            // charset.
            Reader reader = new InputStreamReader(in);
            BufferedReader bufferReader = new BufferedReader(reader);
            String line = bufferReader.readLine();
            while (line != null)
            {
                // Lines are concatenated with no separator, so the result has no line breaks; for
                // example, lines "a" and "b" give "ab".
                jsonText += line;
                line = bufferReader.readLine();
                LOG.d(line);
            }
            // Closing the InputStreamReader also closes the asset stream beneath it.
            reader.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return jsonText;
    }

    /**
     * get distance between points in meters or kilometers
     * 
     * @param start
     *            and end
     * @return String
     */
    public static String stringDistanceBetween(LatLng start, LatLng end)
    {
        // Distances below 1000 m are truncated to whole metres, e.g. 999.7 gives "999 米". Larger
        // ones are shown in kilometres with two decimals, e.g. 1234.5 gives "1.23 千米".
        float dist = distanceBetween(start, end);
        if (dist < 1000) // 小于1000m显示几米
            return (int) dist + " 米";
        else
            // 否则显示几千米
            return String.format("%.2f", dist / 1000) + " 千米";
    }

    // 两点之间距离
    public static float distanceBetween(LatLng start, LatLng end)
    {
        // Returns 0 when either point is null, the same value two identical points give.
        float ret = 0;
        if (start != null && end != null)
        {
            // The two Location objects exist only to call Location.distanceTo, which gives the
            // distance in metres; the provider name does not affect the result.
            Location loc_start = new Location(LocationManager.GPS_PROVIDER);
            loc_start.setLatitude(start.latitude);
            loc_start.setLongitude(start.longitude);
            Location loc_end = new Location(LocationManager.GPS_PROVIDER);
            loc_end.setLatitude(end.latitude);
            loc_end.setLongitude(end.longitude);
            ret = loc_start.distanceTo(loc_end);
        }
        return ret;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue)
    {
        // density is the scale factor relative to 160 dpi. Adding 0.5 before the int cast rounds
        // non-negative values to the nearest integer, e.g. 11 dp at density 1.5 gives 16.5 + 0.5 =
        // 17.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue)
    {
        // The inverse of dip2px, with the same rounding; e.g. 45 px at density 3 gives 15 + 0.5,
        // truncated to 15.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取屏幕高度
     * 
     * @return
     */
    public static int getScreenHeightPixels(Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * 获取屏幕宽度
     * 
     * @return
     */
    public static int getScreenWidthPixels(Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * 获取屏幕dpi
     * 
     * @return
     */
    public static int getScreenDPI(Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.densityDpi;
    }

    /**
     * 根据资源ID获得 字符串
     * 
     * @param ResId
     * @return
     */
    public static String getStringByResId(int ResId)
    {
        // Uses the application-wide NaviAsstApp.mContext instead of a caller's Context, so it only
        // works once that field has been set.
        return NaviAsstApp.mContext.getResources().getString(ResId);
    }

    /**
     * 根据资源ID获得 图片
     * 
     * @param context
     * @param ResId
     * @return
     */
    public static Drawable getDrawableByResId(Context context, int ResId)
    {
        return context.getResources().getDrawable(ResId);
    }

    /**
     * 直接用手机拨打电话号码
     * 
     * @param activity
     * @param phone
     */
    public static void call(Activity activity, String phone)
    {
        // ACTION_DIAL opens the dialer with the number filled in, and the user still places the
        // call. phone is trimmed, so it must not be null.
        String tel = "tel://" + phone.trim();
        Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
        activity.startActivity(mIntent);

    }

    /**
     * Returns a new bitmap. For angles that are not multiples of 90 its size grows to the rotated
     * bounding box, and filter=true smooths the resampled pixels.
     */
    public static Bitmap rotate(Bitmap src, float degree)
    {
        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        matrix.postRotate(degree);
        // return new bitmap rotated using matrix
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * 下面算法用于求出两点连线构成的角度
     * 
     * @param pt1
     * @param pt2
     * @return
     */

    public static int calcAngle(LatLng pt1, LatLng pt2)
    {
        int angle = 0;
        // The differences keep their fractions, so nearby points give their real direction.
        final double y_diff = pt2.latitude - pt1.latitude;
        final double x_diff = pt2.longitude - pt1.longitude;
        // Identical points return 0, the same value as due north.
        if ((x_diff == 0) && (y_diff == 0))
        {
            angle = 0;
        }
        else
            if (x_diff == 0)
            {
                // Result is in tenths of a degree, clockwise from north: straight up in latitude
                // is 0 and straight down is 1800.
                angle = (y_diff > 0) ? 0 : 1800;
            }
            else
                if (y_diff == 0)
                {
                    // Pure longitude changes: east is 900 and west is 2700.
                    angle = (x_diff > 0) ? 900 : 2700;
                }
                else
                {
                    // atan2 measures counterclockwise from east in radians. Subtracting its value
                    // in tenths of a degree from 900 turns it into a clockwise bearing from north,
                    // and the 0.5 rounds before the cast. For northwest (x=-1, y=1), atan2 is
                    // 3π/4, which gives 900 - 1350 = -450.
                    double Angle = Math.atan2(y_diff, x_diff);
                    angle = 900 - (int) (1800 * Angle / Math.PI + .5);

                    // Negative bearings wrap into 0..3599, so the -450 above becomes 3150, i.e.
                    // 315.0°.
                    if (angle < 0)
                    {
                        angle += 3600;
                    }
                }

        return angle;
    }

    /**
     * 获取网络 是否可用
     * 
     */
    public static boolean networkStatus(final Activity activity)
    {

        // getActiveNetworkInfo returns null when no network is active, and that case is treated
        // like an unavailable one.
        ConnectivityManager conManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

        // With no network this shows the dialog and returns false at once. The dialog does not
        // block, so the return value never reflects the user's choice.
        if (networkInfo == null || !networkInfo.isAvailable())
        {
            // 创建重试对话框

            AlertDialog.Builder b = new AlertDialog.Builder(activity).setTitle("没有可用的网络").setMessage("是否对网络进行设置？");
            b.setPositiveButton("设置", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // API levels above 13 open the general settings screen, older ones the
                    // wireless settings screen.
                    if (Build.VERSION.SDK_INT > 13)
                    {
                        activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                    else
                    {
                        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }
            }).setNeutralButton("跳过", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    dialog.cancel();
                }
            }).show();

            return false;
        }

        return true;

    }

    /**
     * check whether the recognizer can be loaded.
     * 
     * @param context
     */
    public static boolean isSupportVoiceRecognizer(Context context)
    {
        boolean bReturn = false;

        PackageManager pm = context.getPackageManager();
        // Counts the activities that can handle the speech-recognition intent; zero means an
        // intent with that action has nothing to launch.
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);

        if (activities.size() == 0)
        {
            // The notice is shown here, so context must be one that can host a dialog, such as an
            // Activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("此设备不支持语音检索！");
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle("提示");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        else
        {
            bReturn = true;
        }
        return bReturn;
    }

    /**
     * 解析Intent数据生成Point
     * 
     * @param intent
     *            return pnt 没有时获取当前城市中心
     */
    public static SLatLng getPntFromIntent(Intent intent)
    {
        // Falls back to the locally stored location from CommonData when the intent has no usable
        // point.
        SLatLng slatlng = CommonData.getInstance().getLocalLoc();
        // Reads lat and lon as the Baidu double extras setPntToIntent writes, default 0. The point
        // is used only when both are nonzero, so a real coordinate of exactly 0 falls back to the
        // local location.
        double dLat = intent.getDoubleExtra("lat", 0);
        double dLon = intent.getDoubleExtra("lon", 0);
        if (dLat != 0 && dLon != 0)
        {
            slatlng = new SLatLng(dLat, dLon);
        }
        return slatlng;
    }

    /**
     * 将Point中的内容设置到intent
     * 
     * @param intent
     * @param latlng
     */
    public static void setPntToIntent(Intent intent, LatLng latlng)
    {
        // Written as double extras, which getPntFromIntent reads back under the same keys.
        intent.putExtra("lat", latlng.latitude);
        intent.putExtra("lon", latlng.longitude);
    }

    /**
     * 将地图的level(3-17)照到米
     * 
     * @param level
     * @return 米
     */
    public static int mapLevelToMeter(int level)
    {
        // Levels below 3 clamp to 1000000 and levels above 17 clamp to 50, so only indices 0..14
        // of level2Meter are read; e.g. level 10 reads index 7, which is 10000.
        int ret;
        if (level < 3)
        {
            ret = 1000000;
        }
        else
            if (level > 17)
            {
                ret = 50;
            }
            else
            {
                Log.d(TAG, "level " + level + " " + level2Meter[level - 3]);
                ret = level2Meter[level - 3];
            }
        return ret;
    }

    /**
     * 将地图的level(3-20)照到米
     * 
     * @param level
     * @return 米
     */
    public static int mapLevelToMeterEX(int level)
    {
        // Same table over the wider range 3..20: level 20 reads the last entry (index 17, which is
        // 5), and any higher level clamps to that same 5; e.g. level 18 gives 25.
        int ret;
        if (level < 3)
        {
            ret = 1000000;
        }
        else
            if (level > 20)
            {
                ret = 5;
            }
            else
            {
                Log.d(TAG, "level " + level + " " + level2Meter[level - 3]);
                ret = level2Meter[level - 3];
            }
        return ret;
    }

    public static void hideKeyboard(Activity activity, EditText edittext)
    {
        LOG.d("hidden keyboard");
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        // The keyboard is hidden through the EditText's window token, so a null EditText does
        // nothing. Flag 0 hides it even if the user opened it explicitly.
        if (edittext != null)
        {
            imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0); // 强制隐藏键盘
        }
    }

    public static void showKeyboard(final Activity contextIn)
    {
        LOG.d("show keyboard ");
        InputMethodManager imm = (InputMethodManager) contextIn.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            // toggleSoftInput flips the keyboard state, so calling this while the keyboard is
            // shown hides it; SHOW_FORCED keeps it up until it is hidden explicitly.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public static HashMap<String, String> splitUrl(String url)
    {
        // Takes everything after the first '?'. With no '?', indexOf gives -1 and substring starts
        // at 0, so the whole string is parsed.
        String strs = url.substring(url.indexOf("?") + 1, url.length());

        String[] entry = strs.split("&");

        HashMap<String, String> map = new HashMap<String, String>();

        for (int x = 0; x < entry.length; x++)
        {

            // Only parts with exactly one '=' and a non-empty value are kept, since split drops
            // trailing empty strings. "a=b=c", "flag" and "a=" are all skipped. Later duplicate
            // keys overwrite earlier ones, and values are not URL-decoded here.
            String keyVal[] = entry[x].split("=");
            if (keyVal.length == 2)
            {
                LOG.d("split url " + keyVal[0] + " " + keyVal[1]);
                map.put(keyVal[0], keyVal[1]);
            }
        }
        return map;
    }

    public static SPoiInfo getPoiItemFromScheme(String Url)
    {
        LOG.d("get Poi Item from scheme " + Url);
        SPoiInfo item = null;
        // Null or empty input returns null, and so does any URL not containing "citroenasst".
        if (Url == null || Url.length() < 1)
            return item;
        if (Url.contains("citroenasst"))
        {
            HashMap<String, String> map = splitUrl(Url);

            if (map.get("lat") != null && map.get("lng") == null)
            {
            }

            // ll must hold exactly two comma-separated parts, otherwise null is returned. Each
            // part is parsed with Integer.valueOf and passed to SLatLng in that order.
            String lonlat[] = map.get("ll").split(",");

            if (lonlat == null || lonlat.length != 2)
                return item;
            SLatLng pt = new SLatLng(Integer.valueOf(lonlat[0]), Integer.valueOf(lonlat[1]));

            String poi_name = map.get("title");
            if (poi_name != null)
            {
                try
                {
                    // title and addr arrive percent-encoded, and a decoding failure turns them
                    // into null. After that a missing title becomes the default name, while a
                    // missing address stays null.
                    poi_name = URLDecoder.decode(poi_name, "UTF-8");
                }
                catch (Exception e)
                {
                    poi_name = null;
                }
            }
            if (poi_name == null)
            {
                poi_name = "未命名";
            }

            String addr = map.get("addr");
            if (addr != null)
            {
                try
                {
                    addr = URLDecoder.decode(addr, "UTF-8");
                }
                catch (Exception e)
                {
                    addr = null;
                }
            }
            LOG.d("get Poi Item from scheme " + poi_name + "addr: " + addr);
            // The id is "NAVIASST_" plus a random double below 1000, so two calls for the same
            // point get different ids.
            String id = "NAVIASST_" + String.valueOf(Math.random() * 1000);
            item = new SPoiInfo(pt);
            item.setId(id);
            item.setName(poi_name);
            item.setAddress(addr);
            item.setSlatlng(pt);
            // from sets the POI type: "MYCHEVY" in any letter case gives type 1, and any other
            // value or a missing one gives 0.
            String from = map.get("from");

            if (from != null)
            {
                if (from.equalsIgnoreCase("MYCHEVY"))
                {
                    item.setePoiType(1);
                    item.setSlatlng(pt);
                }
                else
                {
                    item.setePoiType(0);
                }
            }
            else
            {
                item.setePoiType(0);
            }
            // tel is stored as it appears in the query, without URL decoding.
            if (map.get("tel") != null)
            {
                item.setTelephone(map.get("tel"));
            }
        }

        return item;
    }

    public static boolean isPhoneNumberValid(String phoneNumber)
    {
        boolean isValid = false;
        String expression1 = "^\\(?(\\d{3,4})\\)?[- ]?(\\d{3,4})[- ]?(\\d{5,8})$";
        String expression2 = "^\\(?(\\d{3,4})\\)?[- ]?(\\d{3,6})[- ]?(\\d{4,6})$";
        String inputStr = phoneNumber;
        // The result is whether the whole input matches expression1: an optional parenthesised 3–4
        // digit group, a 3–4 digit group and a 5–8 digit group, each optionally separated by '-'
        // or a space; e.g. "010-1234-56789" passes.
        Pattern pattern = Pattern.compile(expression1);
        Matcher matcher = pattern.matcher(inputStr);
        Pattern pattern2 = Pattern.compile(expression2);
        pattern2.matcher(inputStr);
        if (matcher.matches())
        {
            isValid = true;
        }
        return isValid;
    }

    public static void sendDest(final Activity activity, SPoiInfo item, int type)
    {
        // Does nothing when no car type has been saved. connectWay 2 selects Bluetooth, and any
        // other value takes the Wi-Fi path.
        CarTypeInfo carTypeInfo = UserData.getInstance().getCar_type_info();
        if (carTypeInfo != null)
        {
            // 如果是 蓝牙连接方式
            if (2 == carTypeInfo.connectWay)
            {
                // When requestBTService returns false it has only asked for Bluetooth to be
                // enabled, so nothing is sent and no dialog is shown.
                boolean isPaired = requestBTService();
                if (isPaired)
                {

                    // Only STATE_CONNECTED sends; any other state shows the pairing prompt.
                    int bluetoothStatus = NaviAsstApp.getShareBTService().getState();
                    // 查询蓝牙当前的连接配对状态
                    if (bluetoothStatus == BluetoothService.STATE_CONNECTED)
                    {
                        postPoiToNavi(activity, item, type);
                    }
                    else
                    {
                        // 弹出提示信息配对设置
                        View.OnClickListener listenf = new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                DialogUtils.dismissDialog();

                                Intent serverIntent = new Intent(activity, InsertFindBTDeviceActivity.class);
                                // The device picker starts for a result with request code 6, so
                                // the calling Activity's onActivityResult receives the outcome.
                                activity.startActivityForResult(serverIntent, 6);
                            }
                        };
                        DialogUtils.showDialog(activity, activity.getString(R.string.dialog_title_not_connect_device),
                                activity.getString(R.string.dialog_content_pair_device), activity.getString(R.string.app_ok),
                                activity.getString(R.string.app_cancel), listenf, null);
                    }
                }
            }
            // 如果是 WiFi连接方式
            else
            {
                // The Wi-Fi path decides from the shared flag in CommonData and does not probe the
                // link itself.
                boolean wifiApUseFul = CommonData.getInstance().getWifiApUseFul();
                // 查询WiFi当前的连接配对状态
                if (wifiApUseFul)
                {
                    postPoiToNavi(activity, item, type);
                }
                else
                {

                    // 弹出提示信息配对设置
                    View.OnClickListener listenf = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            DialogUtils.dismissDialog();

                            // isApEnabled picks the next screen: InsertWifiApWaitForLinkActivity
                            // when true, InsertWifiApActivity otherwise. Neither is started for a
                            // result.
                            if (NaviAsstApp.getWifiApAdmin().isApEnabled())
                            {
                                Intent serverIntent1 = new Intent(activity, InsertWifiApWaitForLinkActivity.class);
                                activity.startActivity(serverIntent1);

                            }
                            else
                            {
                                Intent serverIntent2 = new Intent(activity, InsertWifiApActivity.class);
                                activity.startActivity(serverIntent2);

                            }
                        }
                    };
                    DialogUtils.showDialog(activity, activity.getString(R.string.dialog_title_not_connect_device),
                            activity.getString(R.string.dialog_content_pair_device), activity.getString(R.string.app_ok),
                            activity.getString(R.string.app_cancel), listenf, null);
                }
            }
        }
    }

    public static boolean requestBTService()
    {
        // Enabling is only requested here. The method returns false without waiting for the
        // adapter, so sendDest sends nothing on this call.
        if (NaviAsstApp.getShareBTService().isBluetoothEnabled() == false)
        {
            NaviAsstApp.getShareBTService().enableBluetooth();
            return false;
        }
        else
        {
            // Returning true only means Bluetooth is on, not that a device is connected, which is
            // why sendDest checks the service state next.
            NaviAsstApp.getShareBTService().checkBTDeviceReady();
            return true;
        }
    }

    public static void postPoiToNavi(Context activity, SPoiInfo item, int type)
    {
        // The success notice is shown right after PostPlaceInfo returns, with a duration argument
        // of 1000, and without checking any result from the post.
        NaviAsstApp.getAPI().PostPlaceInfo(item, type);
        // 提示发送成功
        ProgressDialogUtils.showProgressDialog(activity, getStringByResId(R.string.toast_send_succ),
                activity.getResources().getDrawable(R.drawable.icon_succ), 1000);
    }

    /**
     * 距离格式化
     * 
     * @param distance
     *            : 距离参数
     * @return
     */
    public static String stringDistance(int distance)
    {
        // Below 1000 the exact integer metres are shown. Otherwise the "#.0" pattern keeps one
        // decimal, e.g. 1500 gives "1.5千米" and 12345 gives "12.3千米".
        String stringDistance = null;
        // 小于1000米
        if (distance < 1000)
        {
            stringDistance = distance + "米";
        }
        else
        {
            DecimalFormat df = new DecimalFormat("#.0千米");
            double db = distance / (double) 1000;
            stringDistance = df.format(db);
        }
        return stringDistance;
    }

    /**
     * 时间格式化
     * 
     * @param min
     *            : 分钟参数
     * @return
     */
    public static String stringTime(int min)
    {
        // min is split into days, hours and minutes by integer division, and zero parts are
        // omitted; e.g. 1505 gives "1天 1小时5分钟", 60 gives "1小时", and 0 gives "0分钟".
        int day = min / 24 / 60;
        String stringTime = null;
        if (day == 0)
        {
            int hour = min / 60;
            if (hour == 0)
            {
                stringTime = min + "分钟";
            }
            else
            {
                int m = min % 60;
                if (m > 0)
                {
                    stringTime = hour + "小时" + min % 60 + "分钟";
                }
                else
                {
                    stringTime = hour + "小时";
                }
            }
        }
        else
        {
            // A space always follows the day count, so an exact whole day such as 1440 gives "1天 "
            // with that trailing space.
            stringTime = day + "天 ";

            int hour = (min % (24 * 60)) / 60;
            if (hour > 0)
            {
                stringTime += hour + "小时";
            }
            int m = (min % (24 * 60)) % 60;
            if (m > 0)
            {
                stringTime += m + "分钟";
            }
        }
        return stringTime;
    }

    public static Intent getExplicitIntent(Context context, Intent implicitIntent)
    {
        // Returns a copy of the implicit intent pinned to the single service that resolves it, or
        // null when none or more than one match.
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        if ((resolveInfo == null) || (resolveInfo.size() != 1))
            return null;

        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        // The copy keeps the original's action, data and extras, and the original intent is left
        // unchanged.
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);

        return explicitIntent;
    }

}
