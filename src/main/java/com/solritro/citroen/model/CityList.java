/*
 * Loads the bundled city list plist into CityBasicItem objects once and serves lookups and a
 * keyword filter over them. The code lookups return null when loading failed. searchByKeyword
 * rebuilds the current result list and the sorted set of section letters, which getCurCityItems
 * and getCurCitySections then read, so a search has to run before sections are requested. Two
 * private helpers fetch a URL over HTTP and pull a city name out of an XML reply.
 */
package com.solritro.citroen.model;

import android.net.ParseException;

import com.solritro.citroen.R;
import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.utils.CommonUtils;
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
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class CityList {
	private static CityList sharedCityList = null;
	private Array cityListObj = null;
	private ArrayList<CityBasicItem> cityListItems = null;
	private ArrayList<CityBasicItem> curCityListItems = new ArrayList<CityBasicItem>();
	private Set<String> initial_letters = null;
	
	/**
	 * Creates the shared instance and runs init on the first call; later calls return the same
	 * object.
	 */
	public static CityList getInstance() {
		if (sharedCityList == null) {
			sharedCityList = new CityList();
			sharedCityList.init();
		}
		return sharedCityList;
	}
	
	/**
	 * Reads the resource as UTF-8 into a string, parses it, and keeps the root only if it is an
	 * array. Each element of that array is cast to Dict, so every entry has to be a dictionary.
	 */
	public void init() {
		long startTime = System.nanoTime();
		InputStream is = null;
		long middleTime = 0;
		try {
			is = NaviAsstApp.app.getResources().openRawResource(R.raw.citylist);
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
			    is.close();
			}
			
			String xml = writer.toString();
			
			PListXMLHandler handler = new PListXMLHandler();
			PListXMLParser parser = new PListXMLParser();
			parser.setHandler(handler);
			parser.parse(xml);
			PListObject root = handler.getPlist().getRootElement();
			if (root.getType() == PListObjectType.ARRAY) { 
				cityListObj = (Array)root;
			}
			
			// middleTime marks the end of reading and parsing; the log line prints it next to the
			// elapsed time measured just after the try block.
			middleTime = System.nanoTime();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			// Returning here leaves cityListItems null, so later code lookups return null.
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		long consumingTime = System.nanoTime() - startTime;
		LOG.d("init city list time " + consumingTime + "  " + (middleTime - startTime));

		// File order is kept, so the lookups below return the first city in file order whose code
		// matches.
		if (cityListObj != null) {
			cityListItems = new ArrayList<CityBasicItem>();
			Iterator<PListObject> it = cityListObj.iterator();
			while(it.hasNext()) {
				Dict cityItem = (Dict)it.next();
				cityListItems.add(new CityBasicItem(cityItem));
			}
		}
	}
	
	/**
	 * Linear scan comparing codes case-insensitively; returns null when nothing matches or the
	 * list never loaded.
	 */
	public String getCityNameByCode(String citycode) {
		if (cityListItems != null) {
			for (int i = 0; i < cityListItems.size(); ++i) {
				CityBasicItem item = cityListItems.get(i);
				if (item.getCode().equalsIgnoreCase(citycode)) {
					return item.getName();
				}
			}
		}
		return null;
	}
	
	public CityBasicItem getCityByCityCode(String citycode) {
		if (cityListItems != null) {
			for (int i = 0; i < cityListItems.size(); ++i) {
				CityBasicItem item = cityListItems.get(i);
				if (item.getCode().equalsIgnoreCase(citycode)) {
					return item;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the name of the city whose stored coordinate is nearest to point, measured by
	 * CommonUtils.distanceBetween on Baidu coordinates. An empty list, or no city closer than the
	 * starting bound of 1e9, gives an empty string.
	 */
	public String getCityNameByGeoPoint(SLatLng point) {
		String cityName = "";
		double minDistance = 1000000000.0;
		for (int i = 0; i < cityListItems.size(); ++i) {
			CityBasicItem item = cityListItems.get(i);
			double distance = CommonUtils.distanceBetween(point.GetBaiduLatLng(), item.getCoord().GetBaiduLatLng());
			// The strict comparison keeps the earlier city when two are at the same distance.
			if (minDistance > distance) {
				cityName = item.getName();
				minDistance = distance;
			}
		}
		return cityName;
	}
	
	/**
	 * Parses content as XML with doctype declarations disallowed and entity references not
	 * expanded, then returns the text of the first "city" element. Null content, a parse error or
	 * a missing element all give null, since any exception is caught.
	 */
	private String getcityName(String content){
		String cityname=null;
		if(content == null){
			cityname =null;
		}else{
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// keep DTDs and external entities out of the parsed response
				dbf.setExpandEntityReferences(false);
				try {
					dbf.setFeature("http://apache.org/x" + "ml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
				}
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource is = new InputSource();
			    is.setCharacterStream(new StringReader(content));
			    
					Document doc = db.parse(is);
					cityname = doc.getDocumentElement().getElementsByTagName("city").item(0).getFirstChild().getNodeValue();
					
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cityname;
	}
	
	/**
	 * Performs a GET with 5-second connect and socket timeouts and returns the body only for
	 * status 200. A transport error or any other status gives null.
	 */
	private String HttpGetServe(String url) throws Exception{
		String result = null;
		HttpResponse httpResponse = null;
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpClient httpClient = new DefaultHttpClient();
			//设置连接超时5s
			httpClient.getParams().setParameter("http.connection.timeout", 5000);
			//设置Socket超时5s
			httpClient.getParams().setParameter("http.socket.timeout", 5000);
			httpResponse = httpClient.execute(httpGet);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(httpResponse == null){
			result= null;
		}else{
			if(httpResponse.getStatusLine().getStatusCode() == 200){
				try {
					result = EntityUtils.toString(httpResponse.getEntity());
					
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public ArrayList<CityBasicItem> getAllCityList() {
		return cityListItems;
	}
	
	/**
	 * A null, empty or "all" keyword (in any case) copies every city. Otherwise a city matches
	 * when the lowercased keyword is a substring of its name, of its pinyin with spaces removed,
	 * or of the first letters of its pinyin syllables.
	 */
	public void searchByKeyword(String keyword) {
		curCityListItems.clear();
		initial_letters = new TreeSet<String>();
		for (int i = 0; i < cityListItems.size(); ++i) {
			CityBasicItem item = cityListItems.get(i);
			if (keyword != null && keyword.compareToIgnoreCase("all") != 0 && keyword.length() >= 1) {
				//匹配一下三个字段
				boolean bMatchFullName = false;
				boolean bMatchPinyin = false;
				int bMatchFirstLetter = 0;
				bMatchFullName = item.getName().toLowerCase().indexOf(keyword.toLowerCase()) >= 0;
				String pinyinNoSpace = item.getPinyin().replaceAll(" ", "").toLowerCase();
				bMatchPinyin = pinyinNoSpace.indexOf(keyword.toLowerCase()) >= 0;
				// For pinyin "Bei Jing" this gives initials "bj", so keyword "BJ" matches; the
				// spaceless form "beijing" also lets "jing" match.
				String[] array = item.getPinyin().toLowerCase().split(" ");
				StringBuilder firstLetter = new StringBuilder();
				for (int k = 0; k < array.length; ++k) {
					String splitItem = array[k];
					if (splitItem != null && splitItem.length() >= 1) {
						firstLetter.append(splitItem.charAt(0));
					}
				}
				
				bMatchFirstLetter = firstLetter.toString().indexOf(keyword.toLowerCase()) >= 0 ? 1 : 0;
				if (bMatchFullName || bMatchPinyin || bMatchFirstLetter > 0) {
					curCityListItems.add(item);
					// The TreeSet keeps section letters sorted and free of duplicates.
					initial_letters.add(item.getInitial_letter());
				}
			} else {
				curCityListItems.add(item);
				initial_letters.add(item.getInitial_letter());
			}
		}
	}
	
	/**
	 * Returns the live list, which the next searchByKeyword clears and refills.
	 */
	public ArrayList<CityBasicItem> getCurCityItems() {
		return curCityListItems;
	}
	
	/**
	 * initial_letters is created by searchByKeyword, so that method has to have run first.
	 */
	public Object[] getCurCitySections() {
		return initial_letters.toArray(new String[initial_letters.size()]);
	}
}
