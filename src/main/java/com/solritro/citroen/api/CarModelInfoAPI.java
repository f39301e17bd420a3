/*
 * Fetches the list of car types from a fixed server URL over the shared asynchronous HTTP client
 * and turns each JSON result entry into a CarTypeInfo. getCarModelInfo sends the request. Its
 * inner handler checks the status field, parses the body with parseJson, stores the list in
 * carTypeInfos and passes it to onGetCarModelInfoSuccess. Bad JSON, non-200 statuses and transport
 * errors go to the caller's handler as failures.
 */
package com.solritro.citroen.api;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solritro.citroen.model.CarTypeInfo;
import com.solritro.citroen.utils.ServerSetting;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton with no locking, so it is meant to be called from one thread; all
 * callers share the carTypeInfos field, which each fetch replaces with a fresh list.
 */
public class CarModelInfoAPI {
    /**
     * Holds the single shared instance; it is null until the first getInstance call.
     */
    private static CarModelInfoAPI mCarModelInfoAPI;

    public static final String URL_CarModelInfo = ServerSetting.url("http://203.0.113.10/citroenasstServe/public/index.php/getCarTypeList");
    private String date;
    private ArrayList<CarTypeInfo> carTypeInfos = new ArrayList<CarTypeInfo>();

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CarModelInfoAPI getInstance() {
        if (mCarModelInfoAPI == null)
        	mCarModelInfoAPI = new CarModelInfoAPI();
        return mCarModelInfoAPI;
    }

    private String currentCity;

    /**
     * Starts an asynchronous GET and returns at once, with results arriving later through the
     * inner handler. The caller's responseHandler is only called on failure; a parsed list goes to
     * onGetCarModelInfoSuccess instead. A null responseHandler is allowed, and failures are then
     * not reported.
     */
    public void getCarModelInfo(AsyncHttpResponseHandler responseHandler) {
        HttpClientUtils.getInstance().getAsyncHttpClient().get(URL_CarModelInfo, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    // A body that is not valid JSON throws here and reaches the catch below, which
                    // reports it as a failure carrying the raw content.
                    JSONObject jobj = new JSONObject(content);
                    String status = jobj.optString("status");
                    // Only status "200" is parsed and reported; "400", "404" and any other status
                    // are passed to the caller's handler as a failure with the raw content.
                    if (status.equals("200")) {
                    	// parseJson checks the status again and replaces carTypeInfos itself;
                    	// assigning its result here points the field at that same new list.
                    	carTypeInfos = parseJson(content);
                        onGetCarModelInfoSuccess(content, carTypeInfos);
                    } else if (responseHandler != null) {
                        responseHandler.onFailure(new Exception("status " + status), content);
                    }
                } catch (Exception e) {
                    if (responseHandler != null)
                        responseHandler.onFailure(e, content);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (responseHandler != null)
                    responseHandler.onFailure(error, content);
                // The caller's handler hears of the failure before the base handler runs its own
                // failure handling.
                super.onFailure(error, content);
            }
        });
    }

    /**
     * Fills a fresh carTypeInfos list on each fetch. On a JSON error it returns whatever was added
     * before the failure.
     */
    private ArrayList parseJson(String json) {
        // Starting with a new list keeps entries from an earlier fetch out of this result; a list
        // handed out earlier is not modified.
        carTypeInfos = new ArrayList<CarTypeInfo>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            String status = jsonObject.optString("status");
            // Any status other than "200" skips the loop, so an empty list is returned.
            if (status.equals("200")) {
                JSONArray jsonArray_results = jsonObject.getJSONArray("result");
                for (int i = 0; i < jsonArray_results.length(); i++) {
                	CarTypeInfo cti = new CarTypeInfo();
                	cti.carType = jsonArray_results.getJSONObject(i).getString("carType");
                	cti.connectWay = jsonArray_results.getJSONObject(i).getInt("connectWay");
                	// isTMC and isMapping arrive as integers, and only exactly 1 becomes true, so
                	// for example 2 gives false; getInt also throws if a key is missing.
                	int tmc = jsonArray_results.getJSONObject(i).getInt("isTMC");
                	int mapping = jsonArray_results.getJSONObject(i).getInt("isMapping");
                	if ( 1 == tmc ) {
                		cti.isTMC = true;
                	} else {
                		cti.isTMC = false;
                	}
                	if ( 1 == mapping ) {
                		cti.isMapping = true;
                	} else {
                		cti.isMapping = false;
                	}
                    carTypeInfos.add(cti);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return carTypeInfos;
    }

    /**
     * Empty hook called with the raw response and the parsed list after a status-200 response; a
     * subclass can override it to use the data.
     */
    public void onGetCarModelInfoSuccess(String content, ArrayList carTypeInfos) {
    }
}
