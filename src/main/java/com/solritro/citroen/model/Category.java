/*
 * Builds a category entry from a JSON object and exposes its fields through getters and setters.
 * The constructor reads each key and applies defaults for the optional ones. It then passes the
 * text fields through filterString, so callers see null rather than an empty string or the text
 * "null".
 */
package com.solritro.citroen.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {

    private int id;
    private int shopType;
    private String name;
    private String favicon;
    private int level;
    private int count;
    private int distance;
    private String searchPara;


    /**
     * CategoryID and CategoryName are read with getInt and getString, so a missing key throws
     * JSONException; every other key falls back to a default.
     */
    public Category(JSONObject json) throws JSONException {
        this.setId(json.getInt("CategoryID"));
        this.setName(json.getString("CategoryName"));
        this.setShopType(json.optInt("ShopType", 0));
        // A missing or zero ShopType takes the id instead, so {CategoryID: 7, CategoryName: ...}
        // yields shopType 7; a zero or negative id leaves it 0.
        if (getShopType() == 0 && getId() > 0) {
            this.setShopType(getId());
        }
        this.setFavicon(json.optString("CategoryFavicon"));
        this.setFavicon(filterString(this.getFavicon()));
        this.setLevel(json.optInt("CategoryLevel", 0));
        this.setCount(json.optInt("ShopCount", 0));
        // Distance defaults to 500 when the key is absent.
        this.setDistance(json.optInt("Distance", 500));
        this.setSearchPara(json.optString("SearchPara"));
        this.setSearchPara(filterString(this.getSearchPara()));
    }
    
    /**
     * Maps an empty string and the literal text "null" to null and returns any other value
     * unchanged.
     */
    static String filterString(String value) {
        if (value.length() == 0) {
            return null;
        }

        if ("null".equals(value)) {
            return null;
        }

        return value;
    }

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getFavicon() {
		return favicon;
	}

	public void setFavicon(String favicon) {
		this.favicon = favicon;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSearchPara() {
		return searchPara;
	}

	public void setSearchPara(String searchPara) {
		this.searchPara = searchPara;
	}

	public int getShopType() {
		return shopType;
	}

	public void setShopType(int shopType) {
		this.shopType = shopType;
	}
}
