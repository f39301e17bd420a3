package com.solritro.citroen.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solritro.citroen.model.SLatLng;
import com.solritro.citroen.model.SPoiInfo;
import com.solritro.citroen.model.SearchHistoryItem;
import com.solritro.citroen.model.WZInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * UserData is made once a process (getInstance); a new process is a new instance over the same
 * preferences, which is what forget() stands for.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDataRulesTest {

	@Before
	@After
	public void forget() {
		ReflectionHelpers.setStaticField(UserData.class, "instance", null);
	}

	private static UserData restarted() {
		UserData before = UserData.getInstance();
		ReflectionHelpers.setStaticField(UserData.class, "instance", null);
		UserData after = UserData.getInstance();
		assertNotSame(before, after);
		return after;
	}

	@Test
	public void savedStateComesBackInANewInstance() {
		UserData data = UserData.getInstance();
		assertEquals(0, data.getCar_type_info().connectWay);
		assertFalse(data.getUser_info().isLogin);
		assertNull(data.getWzInfo());
		data.getCar_type_info().connectWay = 2;
		data.getCar_type_info().carType = "SUV C 型";
		data.getUser_info().isLogin = true;
		data.getUser_info().nickName = "阿明";
		WZInfo wz = new WZInfo();
		wz.plate = "沪A12345";
		data.setWzInfo(wz);
		data.setTmcInfo("T8;SN0001");
		data.addToHistory("加油站");
		data.addRecentSearch("银行");
		data.saveToPreference();
		// written without a save: the last location
		data.saveLastLocation(new SLatLng(31230416, 121473701));

		data = restarted();
		assertEquals(2, data.getCar_type_info().connectWay);
		assertEquals("SUV C 型", data.getCar_type_info().carType);
		assertTrue(data.getUser_info().isLogin);
		assertEquals("阿明", data.getUser_info().nickName);
		assertEquals("沪A12345", data.getWzInfo().plate);
		assertNull(data.getWzInfo().VIN);
		assertEquals("T8;SN0001", data.getTmcInfo());
		assertEquals("加油站", data.getGsonHistory().get(0).getKeyword());
		assertEquals(Arrays.asList("银行"), data.getRecentSearch());
		assertArrayEquals(new int[] { 31230416, 121473701 }, data.getLastLocation().GetSolritro());
	}

	@Test
	public void favouritesKeepEachPoiOnceAndAreSavedAtOnce() {
		SPoiInfo station = new SPoiInfo("静安区秣陵路303号", "上海站", null, 31249601, 121455704);
		station.setId("B001");
		station.setePoiType(2);
		assertTrue(UserData.getInstance().addToMyFavrite(station));
		assertFalse(UserData.getInstance().addToMyFavrite(new SPoiInfo("静安区秣陵路303号", "上海站", "12306", 31249601, 121455704)));
		assertTrue(UserData.getInstance().addToMyFavrite(new SPoiInfo("闵行区申贵路1500号", "上海虹桥站", "12306", 31194062, 121320205)));

		List<SPoiInfo> favourites = CommonData.ObjectListFrom(restarted().getMyFavorite());
		assertEquals(2, favourites.size());
		SPoiInfo back = favourites.get(0);
		assertEquals("上海站", back.getName());
		assertEquals("静安区秣陵路303号", back.getAddress());
		assertNull(back.getTelephone());
		assertEquals("B001", back.getId());
		assertEquals(2, back.getePoiType());
		assertArrayEquals(new int[] { 31249601, 121455704 }, back.getSlatlng().GetSolritro());
	}

	@Test
	public void historyCountsRepeatsAndRecentSearchesKeepTheLastFive() {
		UserData data = UserData.getInstance();
		for (String keyword : new String[] { "加油站", "银行", " ", "加油站", "酒店" })
			data.addToHistory(keyword);
		data.removeHistory("酒店");
		List<SearchHistoryItem> history = data.getGsonHistory();
		assertEquals("加油站", history.get(0).getKeyword());
		assertEquals(2, history.get(0).getSearchTimes());
		assertEquals("银行", history.get(1).getKeyword());
		assertEquals(1, history.get(1).getSearchTimes());
		assertEquals(3, history.size());

		for (String keyword : new String[] { "a", "b", "c", "d", "e", "f", "", "b" })
			data.addRecentSearch(keyword);
		assertEquals(Arrays.asList("b", "f", "e", "d", "c"), data.getRecentSearch());
	}
}
