/*
 * Checks UserData's list rules: a favourite poi is kept only once, repeated search keywords raise
 * their count, and recent searches keep the newest five. forget() runs before and after each test,
 * so every test starts from a fresh getInstance.
 */
package com.solritro.citroen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solritro.citroen.model.SPoiInfo;
import com.solritro.citroen.model.SearchHistoryItem;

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
		// The static field named "instance" is cleared by reflection, so that the next getInstance
		// builds a new object.
		ReflectionHelpers.setStaticField(UserData.class, "instance", null);
	}

	@Test
	public void favouritesKeepEachPoiOnce() {
		assertTrue(UserData.getInstance().addToMyFavrite(new SPoiInfo("静安区秣陵路303号", "上海站", null, 31249601, 121455704)));
		// Only the phone differs from the first poi, and the add is refused: the phone plays no
		// part in deciding that a poi is already saved.
		assertFalse(UserData.getInstance().addToMyFavrite(new SPoiInfo("静安区秣陵路303号", "上海站", "12306", 31249601, 121455704)));
		assertEquals(1, UserData.getInstance().getMyFavorite().length());
	}

	@Test
	public void historyCountsRepeatsSkipsBlanksAndRecentSearchesKeepTheLastFive() {
		UserData data = UserData.getInstance();
		for (String keyword : new String[] { "加油站", "银行", " ", "加油站" })
			data.addToHistory(keyword);
		List<SearchHistoryItem> history = data.getGsonHistory();
		assertEquals("加油站", history.get(0).getKeyword());
		// The keyword entered twice has a search count of 2.
		assertEquals(2, history.get(0).getSearchTimes());
		assertEquals("银行", history.get(1).getKeyword());
		assertEquals(1, history.get(1).getSearchTimes());
		assertEquals(3, history.size());

		for (String keyword : new String[] { "a", "b", "c", "d", "e", "f", "", "b" })
			data.addRecentSearch(keyword);
		// Traced: after "a" to "f" the list is f, e, d, c, b, with "a" dropped. The empty string
		// adds nothing, and "b" moves to the front without a second copy, which gives b, f, e, d,
		// c.
		assertEquals(Arrays.asList("b", "f", "e", "d", "c"), data.getRecentSearch());
	}
}
