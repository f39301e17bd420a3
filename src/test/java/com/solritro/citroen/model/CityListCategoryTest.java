/*
 * Checks CityList's lookups over its ten cities (by code, keyword, pinyin and point) and how
 * Category fills its fields from a JSON object. CityList is a singleton whose keyword search
 * replaces the current items and sections that later calls read. The searches here therefore run
 * in order, and "All" puts every city back at the end.
 */
package com.solritro.citroen.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityListCategoryTest {

	@Test
	public void cityListFindsCitiesByCodeNameKeywordAndPoint() {
		CityList cities = CityList.getInstance();
		assertEquals(10, cities.getAllCityList().size());
		assertEquals("武汉", cities.getCityNameByCode("027"));
		// An unknown code gives null rather than an exception.
		assertNull(cities.getCityNameByCode("099"));
		CityBasicItem shenzhen = cities.getCityByCityCode("0755");
		assertEquals("深圳", shenzhen.getName());
		assertEquals(Integer.valueOf(7), shenzhen.getDianpinCode());
		// Only the first coordinate is compared, within 10 of 22543099.
		assertEquals(22543099, shenzhen.getCoord().GetSolritro()[0], 10);

		cities.searchByKeyword("武汉");
		assertEquals("[武汉]", names(cities));
		// pinyin without spaces, then the initials of its syllables
		cities.searchByKeyword("JING");
		// JING matches both cities whose pinyin holds it, and the sections list each result's
		// initial letter, B and N.
		assertEquals("[北京, 南京]", names(cities));
		assertArrayEquals(new String[] { "B", "N" }, cities.getCurCitySections());
		cities.searchByKeyword("cq");
		assertEquals("[重庆]", names(cities));
		cities.searchByKeyword("All");
		assertEquals(10, cities.getCurCityItems().size());

		// a point in Wuhan's Hankou, and one off Shanghai's coast
		assertEquals("武汉", cities.getCityNameByGeoPoint(new SLatLng(30580000, 114280000)));
		// A point off the coast, outside the city, must still be named Shanghai.
		assertEquals("上海", cities.getCityNameByGeoPoint(new SLatLng(31000000, 122500000)));
	}

	@Test
	public void categoryFillsDefaultsAndNeedsIdAndName() throws JSONException {
		Category food = new Category(new JSONObject("{\"CategoryID\":12,\"CategoryName\":\"美食\",\"CategoryFavicon\":\"null\",\"SearchPara\":\"\"}"));
		// With no ShopType the CategoryID is used instead, and Distance defaults to 500.
		assertEquals(12, food.getShopType());
		assertEquals(500, food.getDistance());
		// The text "null" for CategoryFavicon and an empty SearchPara both come back as null.
		assertNull(food.getFavicon());
		assertNull(food.getSearchPara());
		Category hotel = new Category(new JSONObject("{\"CategoryID\":20,\"CategoryName\":\"酒店\",\"ShopType\":3,\"Distance\":1000,"
				+ "\"CategoryLevel\":2,\"ShopCount\":8,\"CategoryFavicon\":\"hotel.png\",\"SearchPara\":\"k=hotel\"}"));
		assertEquals(3, hotel.getShopType());
		assertEquals(1000, hotel.getDistance());
		assertEquals(2, hotel.getLevel());
		assertEquals(8, hotel.getCount());
		assertEquals("hotel.png", hotel.getFavicon());
		assertEquals("k=hotel", hotel.getSearchPara());
		try {
			// Without CategoryName the constructor must throw JSONException.
			new Category(new JSONObject("{\"CategoryID\":12}"));
			fail();
		} catch (JSONException expected) {
		}
	}

	private static String names(CityList cities) {
		List<String> names = new ArrayList<String>();
		for (CityBasicItem item : cities.getCurCityItems())
			names.add(item.getName());
		return names.toString();
	}
}
