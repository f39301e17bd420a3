/*
 * Loads the POI search category tree once from a bundled plist resource and keeps it as two
 * parallel lists for a grouped list view. For each title string in the root dictionary's "list"
 * array, init adds a group map with key "g". At the same index it adds a child list, which parse
 * fills from the array stored under that title. getInstance runs init before publishing the shared
 * instance.
 */
package com.solritro.citroen.model;

import com.solritro.citroen.R;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.utils.LOG;
import com.solritro.citroen.utils.xml.plist.PListXMLHandler;
import com.solritro.citroen.utils.xml.plist.PListXMLParser;
import com.solritro.citroen.utils.xml.plist.domain.Array;
import com.solritro.citroen.utils.xml.plist.domain.Dict;
import com.solritro.citroen.utils.xml.plist.domain.PListObject;
import com.solritro.citroen.utils.xml.plist.domain.PListObjectType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CategoryPoiGroup {
	private static volatile CategoryPoiGroup sharedGroup = null;
	private List<Map<String, String>> groups = new ArrayList<Map<String,String>>();
	
	private List<List<Map<String, String>>> childs = new ArrayList<List<Map<String,String>>>();
	
	private PListObject allCategory = null;
	
	/**
	 * Double-checked creation; the volatile sharedGroup is set only after init has filled the
	 * instance, so another thread never sees it half-built.
	 */
	public static CategoryPoiGroup getInstance() {
		if (sharedGroup == null) {
			synchronized(CategoryPoiGroup.class) {
				if (sharedGroup == null) {
					CategoryPoiGroup group = new CategoryPoiGroup();
					group.init();
					sharedGroup = group;
				}
			}
		}
		return sharedGroup;
	}
	
	/**
	 * Reads the whole resource into a string before parsing it. On an IllegalStateException or
	 * IOException it returns and leaves both lists empty.
	 */
	public void init() {
		InputStream is = null;
		try {
			PListXMLHandler handler = new PListXMLHandler();
			PListXMLParser parser = new PListXMLParser();
			parser.setHandler(handler);
			is = NaviAsstApp.app.getResources().openRawResource(R.raw.search_category);
			Writer writer = new StringWriter();
			char[] buffer = new char[1024];
			try {
			    Reader reader = new BufferedReader(
			            new InputStreamReader(is, "UTF-8"));
			    int n;
			    while ((n = reader.read(buffer)) != -1) {
			        writer.write(buffer, 0, n);
			    }
			} finally {
			    // Closing in finally releases the raw resource even when a read fails part way.
			    is.close();
			}
			String xml = writer.toString();
			parser.parse(xml);
			allCategory = handler.getPlist().getRootElement();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// A root that is not a dictionary yields no groups at all.
		if (allCategory.getType() == PListObjectType.DICT) {
			Dict dict = (Dict)allCategory;
			Array children = dict.getConfigurationArray("list");
			Iterator<PListObject> it = children.iterator();
			while (it.hasNext()) {
				PListObject item = it.next();
				// Non-string entries in "list" add nothing to either list, so groups and childs
				// stay the same length and index i of one pairs with index i of the other.
				if (item.getType() == PListObjectType.STRING) {
					Map<String, String> group = new HashMap<String, String>();
					String item_string = ((com.solritro.citroen.utils.xml.plist.domain.String)item).getValue();
					group.put("g", item_string);
					getPoiGroups().add(group);
					List<Map<String, String>> child = new ArrayList<Map<String,String>>();
					parse(dict, group, child, item_string);
					getPoiChilds().add(child);
				}
			}
		}
	}
	
	/**
	 * Fills group and child from the array stored under title. A string entry becomes the group's
	 * "drawable" value, and each string inside an array entry becomes a child map with key "c".
	 */
	public void parse(Dict rootDict, Map<String, String> group, List<Map<String, String>> child, String title) {
		Array groupChild = rootDict.getConfigurationArray(title);
		if (groupChild == null) {
			LOG.d("group child " + title + " null");
		}
        //去掉扩展菜单
		int count = 0;
		Iterator<PListObject> it = groupChild.iterator();
		while (it.hasNext()) {
			PListObject item = it.next();
			if (item.getType() == PListObjectType.STRING) {
				group.put("drawable", ((com.solritro.citroen.utils.xml.plist.domain.String)item).getValue());
			} else if (item.getType() == PListObjectType.ARRAY) {
				Array childs = (Array)item;
				Iterator<PListObject> itChild = childs.iterator();
				while (itChild.hasNext()) {
					PListObject child_item = itChild.next();
					Map<String, String> childdata = new HashMap<String, String>();
					// Non-string entries inside the child array are dropped.
					if (child_item.getType() == PListObjectType.STRING) {
						childdata.put("c", ((com.solritro.citroen.utils.xml.plist.domain.String)child_item).getValue());
						child.add(childdata);
					}
				}
			}
			// Only the first two entries are read: count is 0 after the first and 1 after the
			// second, which triggers the break, so for [icon, [a, b], extra] the entry extra is
			// never seen.
			if (count == 1)
				break;
			count++;
		}
	}
	
	public List<Map<String, String>> getPoiGroups() {
		return groups;
	}

	/**
	 * Replaces the list outright; whatever is stored in childs has to stay index-aligned with it.
	 */
	public void setPoiGroups(List<Map<String, String>> groups) {
		this.groups = groups;
	}

	public List<List<Map<String, String>>> getPoiChilds() {
		return childs;
	}

	public void setPoiChilds(List<List<Map<String, String>>> childs) {
		this.childs = childs;
	}
}
