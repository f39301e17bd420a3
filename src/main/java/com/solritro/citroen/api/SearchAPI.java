/*
 * Builds HTTP requests for keyword suggestions, reverse geocoding, traffic-message checks and
 * queries, and POI sharing, and sends them through the shared async client from HttpClientUtils.
 * getAutoComplete and getAddress wrap the caller's handler: they parse the response into one
 * string and deliver it through onSuccess, or send any parse or network error to onFailure. The
 * other senders hand the caller's handler straight to the client, so it receives the raw response.
 * Tmc_Check reads and clears the shared NaviAsstApp.isCheck flag, so it sends at most once until
 * that flag is set to true again. Helpers cover URL encoding, MD5 hex digests, query-string
 * building and a blocking GET with 5-second timeouts.
 */
package com.solritro.citroen.api;

import com.solritro.citroen.R;
import com.solritro.citroen.app.NaviAsstApp;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solritro.citroen.model.SPoiInfo;
import org.json.JSONArray;
import org.json.JSONObject;
import com.solritro.citroen.thirdparty.json.XML;
import com.solritro.citroen.utils.LOG;
import com.solritro.citroen.utils.ServerSetting;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * 搜索、地址与路况相关的网络接口
 */
public class SearchAPI {

    /**
     * Each address is resolved through ServerSetting.url once, when the class loads, and stays
     * fixed for the life of the process.
     */
    public static final String URL_AUTO_COMPLETE_BASE = ServerSetting.url("http://203.0.113.10/cgi-bin/sisserver.php");
    public static final String URL_ALIIYUN_GECODE_BASE = ServerSetting.url("http://gc.ditu.aliyun.com/regeocoding");

    public static final String URL_LEITENG_TMC_CHECK = ServerSetting.url("http://tmc-service.example/r/check");
    public static final String URL_LEITENG_TMC_INFO = ServerSetting.url("http://tmc-service.example/r/tmc");

    public static final String URL_TRAFFIC_INFO = ServerSetting.url("http://trafficapp.autonavi.com:8888/RouteStatusService/TrafficBoard/Status.do");
    public static final String URL_TRAFFIC_CITY_INFO = ServerSetting.url("http://trafficapp.autonavi.com:8888/RouteStatusService/CongestIndex/ver.do");
    public static final String URL_TRAFFIC_IMAGW = ServerSetting.url("http://trafficapp.autonavi.com:8888/RouteStatusService/TrafficBoard/Image.do");

    /**
     * Contains a %d slot, so it has to be passed through String.format with an integer before it
     * can be used as a URL.
     */
    public static final String URL_SHARE_WEB = ServerSetting.url("http://203.0.113.20/citroenasst/index.php/share/index/%d");
    public static final String URL_UPLOAD_POI = ServerSetting.url("http://203.0.113.20/citroenasst/index.php?c=share&m=upload");
    public static final String URL_GET_POI = ServerSetting.url("http://203.0.113.20/citroenasst/index.php?c=share&m=getpoi");
    private static SearchAPI mSearchAPI = null;
    // 单例模式
    public static SearchAPI getInstance() {
        // The instance is created on the first call, and every later call returns that same
        // object.
        if (mSearchAPI == null) {
            mSearchAPI = new SearchAPI();
        }
        return mSearchAPI;
    }

    /**
     * 获取自动补全
     */
    public void getAutoComplete(String keyword, final AsyncHttpResponseHandler responseHandler) {
        StringBuilder url = new StringBuilder();
        url.append(URL_AUTO_COMPLETE_BASE);

        // If GBK encoding fails, requestKey keeps the raw keyword, and the query is sent
        // unencoded.
        String requestKey = keyword;
        //对汉字编码
        try {
            // GBK turns each Chinese character into two %XX bytes rather than the three that UTF-8
            // would give, so the suggestion server must expect GBK.
            requestKey = URLEncoder.encode(keyword, "gbk");

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        url.append("?query_type=inputtip");
        url.append("&input=" + requestKey);

        // The caller's handler is not passed directly; this inner handler parses the XML first and
        // then calls the caller's handler itself.
        HttpClientUtils.getInstance().getAsyncHttpClient().get(url.toString().trim(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(final String content) {
            /*
            * 处理返回的xml字符串
            */
                super.onSuccess(content);
                try {
                    StringBuilder results = new StringBuilder();
                    // The XML is converted to JSON, and the expected nesting is tipresult, then
                    // list, then tip.
                    JSONObject apijson = XML.toJSONObject(content);
                    JSONObject tipresult = apijson.getJSONObject("tipresult");
                    JSONObject list = tipresult.getJSONObject("list");
                    try {
                        // Several tip elements become a JSONArray. A single tip becomes a
                        // JSONObject instead, so getJSONArray throws and the inner catch reads it
                        // as an object.
                        JSONArray array = list.getJSONArray("tip");//如果多条建议，以数组返回
                        for(int i=0; i<array.length(); i++){
                            JSONObject tip = (JSONObject)array.get(i);
                            // Names are joined with a trailing comma, so tips named A and B yield
                            // "A,B,". Callers must split the string and drop the empty last piece.
                            results.append(tip.getString("name") + ",");
                        }
                    } catch (Exception e) {//如果只有一条以object返回
                        // If there is no tip at all, this throws as well, which reaches the outer
                        // catch, and the caller gets onFailure with the raw XML.
                        JSONObject tip = list.getJSONObject("tip");
                        results.append(tip.getString("name") + ",");
                    }
                    if (responseHandler != null) {
                        responseHandler.onSuccess(results.toString());
                    }

                } catch (Exception e) {
                    //抛个异常给页面，弹出错误提示
                    if (responseHandler != null) {
                        responseHandler.onFailure(e, content);
                    }

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // The caller is told of the network error before the base handler runs.
                if (responseHandler != null) {
                    responseHandler.onFailure(error, content);
                }
                super.onFailure(error, content);
            }
        });
    }

    /**
     * 获取地址
     */
    public void getAddress(double lon, double lat, final int type, final AsyncHttpResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        // The server takes latitude first, the reverse of this method's parameter order: lon 116.4
        // with lat 39.9 sends "39.9,116.4".
        params.put("l", lat + "," + lon);
        params.put("type", "" + type);

        HttpClientUtils.getInstance().getAsyncHttpClient().get(URL_ALIIYUN_GECODE_BASE, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(final String content) {

            /*
            * 处理返回的json字符串
            */
                super.onSuccess(content);
                try {
                    String result = "";

                    JSONObject nMapAddressJson = new JSONObject(content);

                    JSONArray addrListJson = nMapAddressJson.getJSONArray("addrList");
                    if(addrListJson != null && addrListJson.length() > 0){
                        // Only the first address entry is used; any others are ignored.
                        JSONObject itemJson = addrListJson.getJSONObject(0);
                        int status = itemJson.getInt("status");
                        // Any status other than 1 reports failure with a null Throwable, so
                        // callers' onFailure must accept a null error.
                        if(status != 1){
                            if(responseHandler != null){
                                responseHandler.onFailure(null, content);
                            }
                        }else{
                            String name = itemJson.getString("name");
                            String addType = itemJson.getString("type");
                            // Entries of type doorPlate get 号 appended, turning a door-plate name
                            // such as "12" into "12号".
                            if("doorPlate".equals(addType)){
                                name = name + "号";
                            }

                            String city = "";
                            String area = "";
                            String admName = itemJson.getString("admName");
                            if(admName != null && admName.length() > 0){
                                // With two parts the city and area are taken directly. With three
                                // or more the first part is skipped: "A,B,C" gives city B and area
                                // C. A single part leaves both empty.
                                String[] admNameArray = admName.split(",");
                                if(admNameArray.length == 2){
                                    city = admNameArray[0];
                                    area = admNameArray[1];
                                }else if(admNameArray.length > 2){
                                    city = admNameArray[1];
                                    area = admNameArray[2];
                                }
                            }else {
                                city = "";
                                area = "";
                                // An empty admName replaces the street name itself with the app's
                                // unknown-area text.
                                name = NaviAsstApp.app.getResources().getString(R.string.app_unknown_area);
                            }
                            // Parts are concatenated with no separator: city B, area C and name
                            // 12号 give "BC12号".
                            result = city + "" + area +  name;
                            if(responseHandler != null) {
                                responseHandler.onSuccess(result);
                            }
                        }
                    }else{
                        if(responseHandler != null){
                            responseHandler.onFailure(null, content);
                        }
                    }

                } catch (Exception e) {
                    //抛个异常给页面，弹出错误提示
                    if (responseHandler != null) {
                        // Parsing errors, such as a missing addrList or status key, go to the
                        // caller with the exception and the raw content.
                        responseHandler.onFailure(e, content);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (responseHandler != null) {
                    responseHandler.onFailure(error, content);
                }
                super.onFailure(error, content);
            }
        });
    }

    /**
     * 获取地址（默认返回类型 1）
     */
    public void getAddress(double lon, double lat, final AsyncHttpResponseHandler responseHandler) {
        // Uses type 1 for callers that do not choose a geocoding result type.
        this.getAddress(lon, lat, 1, responseHandler);
    }

    /**
     * Null title, address, phone or area code are sent as empty strings. Coordinates are sent as
     * the integer E6 values from the point's getters, and the caller's handler receives the
     * server's raw reply.
     */
    public void postPoiInfo(SPoiInfo poiInfo, String scheme, int shareType, AsyncHttpResponseHandler handler){
        RequestParams params = new RequestParams();
        params.put("title", getStringNotEmpty(poiInfo.GetAMapPoiInfo().getTitle()));
        params.put("addr", getStringNotEmpty(poiInfo.GetAMapPoiInfo().getSnippet()));
        params.put("lat", String.valueOf(poiInfo.GetAMapPoiInfo().getPoint().getLatitudeE6()));
        params.put("lng", String.valueOf(poiInfo.GetAMapPoiInfo().getPoint().getLongitudeE6()));
        params.put("tel", getStringNotEmpty(poiInfo.GetAMapPoiInfo().getTel()));
        params.put("adcode", getStringNotEmpty(poiInfo.GetAMapPoiInfo().getAdCode()));
        params.put("via", String.valueOf(shareType));
        params.put("scheme", scheme);

        LOG.d(URL_UPLOAD_POI+"params: "+params);

        HttpClientUtils.getInstance().getAsyncHttpClient().post(URL_UPLOAD_POI, params, handler);
    }



    /**
     * TMC 授权校验（仅在 NaviAsstApp.isCheck 为 true 时执行一次）
     */
    public void Tmc_Check(String uid, String serialNum, final AsyncHttpResponseHandler handler){
    	
        // The flag is cleared before the request is sent, so a failed check is not retried unless
        // something sets isCheck to true again. While the flag is false, this method does nothing
        // and the handler is never called.
        if(NaviAsstApp.isCheck == true){
            NaviAsstApp.isCheck = false;
            RequestParams params = new RequestParams();
            params.put("provider", "example_provider");
            params.put("pwd", "PASSWORD_PLACEHOLDER");
            params.put("pm", uid);
            params.put("serialNum", serialNum);
            params.put("sim", "10000000000");


            LOG.d("URL_TMC_CHECK:"+URL_LEITENG_TMC_CHECK);
            HttpClientUtils.getInstance().getAsyncHttpClient().get(URL_LEITENG_TMC_CHECK, params, handler);
        }
    }
    /**
     * Decodes UTF-8 percent-escapes, so "+" becomes a space. The checked encoding exception is
     * rethrown unchecked.
     */
    protected String decode(String s) {
        try {
            return URLDecoder.decode(s,"UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }
    /**
     * Encodes as UTF-8 form data, so "a b/c" becomes "a+b%2Fc".
     */
    public String encodeParameter(String s) {
        try {
            return URLEncoder.encode(s,"UTF-8");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public void Tmc_Info(String validateid, String citynum, String former_batchtime, final AsyncHttpResponseHandler handler){
        RequestParams params = new RequestParams();

        // The id and timestamp are percent-encoded here before being put into the params; the city
        // number is passed as given.
        String str = encodeParameter(validateid);
        params.put("validateid", str);
        params.put("citynum", citynum);

        // A null previous batch time is sent as "0".
        String timespan = encodeParameter((former_batchtime == null ? "0":former_batchtime));

        params.put("former_batchtime", timespan);//时间戳

        LOG.d("URL_TMC_INFO:"+URL_LEITENG_TMC_INFO+params.toString());
        HttpClientUtils.getInstance().getAsyncHttpClient().get(URL_LEITENG_TMC_INFO, params, handler);

    }
    public static String md5(String string)
    {
        byte[] hash;

        try
        {
            // The digest is always 16 bytes, taken from the UTF-8 bytes of the input.
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        // Two hex digits per byte gives a 32-character result.
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash)
        {
            // Bytes below 0x10 are zero-padded, so 0x0A becomes "0a" rather than "a", which keeps
            // the output at a fixed length.
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    public void getPoiInfo(int pid, AsyncHttpResponseHandler handler){
        RequestParams params = new RequestParams();
        // The id is sent as a decimal string.
        params.put("pid", String.valueOf(pid));
        HttpClientUtils.getInstance().getAsyncHttpClient().get(URL_GET_POI, params, handler);
    }

    /**
     * Maps null to an empty string and leaves other values unchanged, including an empty string.
     */
    public String getStringNotEmpty(String value){
        if(value == null){
            return "";
        }
        return value;
    }
    /**
     * Names and values are appended without any encoding, in the map's iteration order. An ordered
     * map {a=1, b=2} gives "?a=1&b=2", and an empty map gives "".
     */
    public String buildQueryString(Map<String,String> params) {
        StringBuffer urlBuffer = new StringBuffer();
        if (params.size() > 0) {
            urlBuffer.append("?");
            for (String name : params.keySet()) {
                urlBuffer.append(name);
                urlBuffer.append("=");
                urlBuffer.append(params.get(name));
                urlBuffer.append("&");
            }
            // Removes the "&" left after the last pair.
            if (urlBuffer.charAt(urlBuffer.length() - 1) == '&') {
                urlBuffer.deleteCharAt(urlBuffer.length() - 1);
            }
        }
        return urlBuffer.toString();
    }
    /**
     * Blocks the calling thread until the request finishes, using a new client on each call. It
     * returns null on a protocol or I/O error, on any status other than 200, or if reading the
     * body fails.
     */
    public String HttpGetServe(String url) throws Exception {
        String result = null;
        HttpGet get = new HttpGet(url);
        HttpResponse response = null;

        try {
            HttpClient client = new DefaultHttpClient();
            //请求超时
            client.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
            //读取超时
            client.getParams().setParameter(
                    CoreConnectionPNames.SO_TIMEOUT, 5000);
            response = client.execute(get);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (response == null) {
            return null;
        }
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            try {
                // The body is read with EntityUtils' default charset handling for the response
                // entity.
                result = EntityUtils.toString(response.getEntity());
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
