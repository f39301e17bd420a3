/*
 * Tests two data readers. XML.toJSONObject turns XML into JSON, giving an object for an element
 * that occurs once and an array for a repeated one. CategoryPoiGroup yields the search category
 * groups, their children and icon names. tips() wraps tip elements in the tipresult/list document,
 * and children() flattens one group's children into a list string for comparison.
 */
package com.solritro.citroen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;

import com.solritro.citroen.model.CategoryPoiGroup;
import com.solritro.citroen.thirdparty.json.XML;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XmlParsersTest {

	/**
	 * %s takes the poi name; the district is the same in every tip.
	 */
	private static final String TIP = "<tip><name>%s</name><district>静安区</district></tip>";

	@Test
	public void xmlGivesOneElementAsObjectAndRepeatedOnesAsArray() throws JSONException {
		JSONObject one = XML.toJSONObject(tips(String.format(TIP, "上海站")));
		JSONObject list = one.getJSONObject("tipresult").getJSONObject("list");
		// With one tip, optJSONArray finds no array, so a caller has to handle both shapes.
		assertNull(list.optJSONArray("tip"));
		assertEquals("上海站", list.getJSONObject("tip").getString("name"));

		JSONObject two = XML.toJSONObject(tips(String.format(TIP, "上海站") + String.format(TIP, "上海南站")));
		JSONArray array = two.getJSONObject("tipresult").getJSONObject("list").getJSONArray("tip");
		assertEquals(2, array.length());
		assertEquals("上海南站", array.getJSONObject(1).getString("name"));
		assertEquals("静安区", array.getJSONObject(1).getString("district"));
		try {
			// A document whose tags are never closed must throw JSONException; reaching fail means
			// it did not.
			XML.toJSONObject("<tipresult><list>");
			fail();
		} catch (JSONException expected) {
		}
	}

	@Test
	public void plistOfTheSearchCategoriesGivesGroupsWithIconsAndChildren() {
		CategoryPoiGroup categories = CategoryPoiGroup.getInstance();
		List<Map<String, String>> groups = categories.getPoiGroups();
		// Eight groups in order: the first and last are checked by name, through the key "g", and
		// by their children's "c" names.
		assertEquals(8, groups.size());
		assertEquals("美食", groups.get(0).get("g"));
		assertEquals("[中餐, 川菜, 火锅, 西餐, 小吃快餐]", children(categories, 0));
		assertEquals("汽车服务", groups.get(7).get("g"));
		assertEquals("[4S店, 汽车维修, 洗车]", children(categories, 7));
		Context context = RuntimeEnvironment.getApplication();
		for (Map<String, String> group : groups)
			assertNotEquals(group.get("g"), 0, context.getResources().getIdentifier("drawable/" + group.get("drawable"), null, context.getPackageName()));
	}

	private static String tips(String tips) {
		// The tips are wrapped in an XML declaration and tipresult/list, the path the test
		// navigates.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><tipresult><list>" + tips + "</list></tipresult>";
	}

	private static String children(CategoryPoiGroup categories, int group) {
		List<String> names = new ArrayList<String>();
		// getPoiChilds is indexed like getPoiGroups, so index 0 gives the children of the first
		// group.
		for (Map<String, String> child : categories.getPoiChilds().get(group))
			names.add(child.get("c"));
		return names.toString();
	}
}
