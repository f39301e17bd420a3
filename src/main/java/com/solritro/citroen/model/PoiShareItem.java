/*
 * Represents a shared POI with received and read flags and a timestamp, and converts it to and
 * from a JSON string. toString writes the keys poi_item, receive, read, address and update_time,
 * plus a title. The string constructor reads those same keys back. SharedPoiComparator orders
 * items newest first by the timestamp.
 */
package com.solritro.citroen.model;

import com.solritro.citroen.utils.CommonData;
import com.solritro.citroen.utils.LOG;
import com.solritro.citroen.utils.UserData;

import java.util.Comparator;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiShareItem {
    public boolean bReceive = false;
    public boolean bReaded = false;
    private Date update_time;

    public String rev_address = null;
    public SPoiInfo poi_item = null;

    /**
     * Stamps the item with the current time.
     */
    public PoiShareItem (SPoiInfo item, String address) {
        poi_item = item;
        rev_address = address;
        this.setUpdateTime(new Date());
    }

    /**
     * Fields are read in order, and update_time uses getLong, so it is required. The exception is
     * only printed: a missing update_time leaves that field null while earlier fields keep their
     * parsed values, and unparsable JSON leaves every field at its default.
     */
    public PoiShareItem(String json) {
        try {
            JSONObject obj = new JSONObject(json);

            poi_item = CommonData.ObjectToSPoiInfo(obj.optJSONObject("poi_item"));
            bReceive = obj.optBoolean("receive");
            bReaded = obj.optBoolean("read");
            rev_address = obj.optString("address");
            long time = obj.getLong("update_time");
            this.setUpdateTime(new Date(time));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setReaded(boolean bValue){
        bReaded = bValue;
    }

    public boolean isReaded() {
        return bReaded;
    }

    /**
     * Needs poi_item to be set.
     */
    public String getTitle() {
        return poi_item.getName();
    }

    public void setRecevied(boolean bValue) {
        bReceive = bValue;
    }

    public boolean isRecevied() {
        return bReceive;
    }

    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("title", getTitle());
            JSONObject poi_obj = UserData.getInstance().SPoiInfoToObject(poi_item);
            // The time goes out as epoch milliseconds, matching the getLong read in the string
            // constructor.
            obj.put("update_time", this.getUpdateTime().getTime());
            obj.put("receive", bReceive);
            obj.put("read", bReaded);
            obj.put("poi_item", poi_obj);
            obj.put("address", rev_address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LOG.d("POI Shared Item " + obj.toString());
        return obj.toString();
    }

    public Date getUpdateTime() {
        return update_time;
    }

    public void setUpdateTime(Date update_time) {
        this.update_time = update_time;
    }

    public static SharedPoiComparator createCompare() {
        return new SharedPoiComparator();
    }

    public static class SharedPoiComparator implements Comparator<PoiShareItem> {
        @Override
        public int compare(PoiShareItem o1, PoiShareItem o2) {
            // The comparator returns only the sign, not the long difference, so no value is
            // truncated to int. With times 2000 and 1000, delta is 1000 and o1 sorts first.
            long delta = o1.getUpdateTime().getTime() - o2.getUpdateTime().getTime();
            if (delta > 0)
                return -1;
            else if (delta < 0)
                return 1;
            return 0;
        }

    }
}
