/*
 * Builds location messages in a KML-style XML form, sends them over Bluetooth or Wi-Fi, and reads
 * TMC data that comes back. setMapCenter and PostPlaceInfo each build two messages: a short kml
 * string holding degrees, and a full DOM document that serializeDocument writes out with an "SK"
 * prefix. The connectWay of the car type stored in UserData picks the transport. With 2, both
 * messages go through the shared Bluetooth service; otherwise only the short string goes to the
 * Wi-Fi service. ParseTMCBuffer works the other way, parsing received text with XMLfromString and
 * saving the TMC value in UserData.
 */
package com.solritro.citroen.api;

import android.content.Context;

import com.solritro.citroen.app.NaviAsstApp;
import com.solritro.citroen.model.SLatLng;
import com.solritro.citroen.model.SPoiInfo;
import com.solritro.citroen.utils.CommonUtils;
import com.solritro.citroen.utils.Constants;
import com.solritro.citroen.utils.LOG;
import com.solritro.citroen.utils.UserData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class NaviProtcolAPI {
	
	public static final String tag_model     = "EX_Model";
	public static final String tag_kml	     = "kml";
	public static final String tag_lookat	 = "LookAt";
	public static final String tag_lon		 = "longitude";
	public static final String tag_lat		 = "latitude";
	public static final String tag_scale	 = "EX_Scale";
	
	
	public static final String tag_placemark = "Placemark";
	public static final String tag_copyrights= "EX_CopyRights";
	public static final String tag_point     = "Point";
	public static final String tag_coord	 = "coordinates";
	public static final String tag_name		 = "name";
	public static final String tag_address   = "EX_address";
	public static final String tag_phonenumber = "EX_phoneNumber";
	public static final String tag_Go		 = "EX_Go";	
	
	/**
	 * tag_address_book_update_time and tag_addrUpdateTime are different strings, so they match
	 * different element names.
	 */
	public static final String tag_address_book_update_time = "EX_addressBookUpateTime";
	public static final String tag_markedPoints        = "EX_MarkedPoint";
	public static final String tag_uniqueNo            = "EX_UniqueNo";
	public static final String tag_update_time         = "EX_UpdateTime";
	public static final String tag_max_send_points     = "EX_MaxSendPoints";
	public static final String tag_send_points         = "EX_SendPoints";
	
	public static final String tag_id       = "EX_Id";
	
	/**
	 * These four hold the same strings as tag_max_send_points, tag_send_points, tag_update_time
	 * and tag_uniqueNo, so either name produces the same element.
	 */
	public static final String tag_maxsendpoints = "EX_MaxSendPoints";
	public static final String tag_sendpoints	 = "EX_SendPoints";
	public static final String tag_updatetime	 = "EX_UpdateTime";
	public static final String tag_unique_no	 = "EX_UniqueNo";
	
	public static final String tag_addrUpdateTime = "EX_addressBookUpdateTime";
	
	/**
	 * ParseTMCBuffer reads the TMC value from the element with this name.
	 */
	public static final String tag_tmc = "SN";
	
	public static enum NaviCommandState{ 
		command_state_model,
		command_state_lookat,
		command_state_placemark,
		command_state_sync_bookmark	
	}

	public static enum NAVI_STATES
	{
		STATE_NO,
		STATE_CONFIRM,
		STATE_ACCEPT
	}
	private NAVI_STATES commStates = NAVI_STATES.STATE_NO; 
	private boolean bRequesting = false;
	/**
	 * Written as the text of the EX_Model element in every document built here.
	 */
	public String app_model = "001";
	public String navcon_id = null;
	
	/**
	 * Each field holds the most recently built document of its kind: setMapCenter sets
	 * lastLookAtRequest and PostPlaceInfo sets lastPlacemarkRequest.
	 */
	private Document lastModelRequest = null;
	private Document lastLookAtRequest = null;
	private Document lastPlacemarkRequest = null;
	private Document lastAddressbookRquest = null;
	
	/**
	 * Context used to start the Wi-Fi service for non-Bluetooth car types.
	 */
	private Context mContext;
	
	public NaviProtcolAPI(Context context){
		mContext = context;
	}
	
	/**
	 * 解析bt接收的TMC回调数据
	 * @param buffer
	 */
	public void ParseTMCBuffer(String buffer) {
		Document doc = XMLfromString(buffer);
		// A null document means XMLfromString could not parse the text; it has already printed the
		// reason.
		if( doc == null ) {
			LOG.d("Parse Bluetooth error!");
			return;
		}
		
		Element e_root = doc.getDocumentElement();
		LOG.d(e_root.getNodeName());
		// Only a root element named kml is accepted, in any letter case; anything else is ignored.
		if( !e_root.getNodeName().equalsIgnoreCase(NaviProtcolAPI.tag_kml) )
			return;
		// getElementsByTagName searches all descendants, so the first SN element at any depth
		// under the root is used.
		NodeList node_model = e_root.getElementsByTagName(NaviProtcolAPI.tag_tmc);
		LOG.d("node model length: " + node_model.getLength());
		if( node_model.getLength() > 0) {
			Element e_model = (Element)node_model.item(0);
			String model = e_model.getTextContent();
			if( model != null ) {
				String [] strArr = model.split(",");
				// The text must split into exactly two comma parts. For example "12,34" is stored
				// as "12;34", while "12", "12," or "1,2,3" leaves the stored TMC info unchanged,
				// because split drops trailing empty parts.
				if( strArr != null && strArr.length == 2 ) {
					String tmc_info = strArr[0] + ";" + strArr[1];
					UserData.getInstance().setTmcInfo(tmc_info);
				}
			}
		}
		return;
	}
	
	/**
	 * 记录bt接收的回调数据
	 */
	public void ParseBluetoothBuffer(String buffer) {
		LOG.d("parse bt xml " + buffer);
		return;
	}
	
	public boolean ParseModel(Document docModel) {
		LOG.d("Parse Model");
		return false;
	}
	
	public void ParseLookAt(Document docLookAt) {
		return;
	}
	
	public void ParsePlaceMark(Document docPlacemark) {
		return;
	}
	
	public void ParseAddressBook(Document docAddressBook){
		LOG.d("Parse AddressBook");
		return;
	}

	public boolean ExModel() {
		return false;
	}
	
	public boolean setMapCenter(SLatLng point, int scale) {
		boolean bOldProto = false;
		boolean bNewProto = false;
		// With no stored car type there is no connectWay to choose a transport, so nothing is
		// built or sent.
		if(UserData.getInstance().getCar_type_info() == null)
			return false;
		
		int mapScale = 0;	
		// Type 2 and all other types convert the map level to meters with different CommonUtils
		// functions. GetScale then turns meters into a 0 to 9 level using its own per-type table.
		if( 2 == UserData.getInstance().getCar_type_info().connectWay ) {
			mapScale = CommonUtils.mapLevelToMeter(scale);
		} else {
			mapScale = CommonUtils.mapLevelToMeterEX(scale);
		}
		
		// The level nScale goes into the short message, while the meter value mapScale goes into
		// the document's EX_Scale element.
		int nScale = GetScale(mapScale);

		// E6 integers are scaled back to degrees, for example 116397000 becomes 116.397000.
		String sNewProtcol = String.format("<kml><L>%.6f,%.6f,%d</L></kml>", 
				point.GetAMapGeoPoint().getLongitudeE6() / 1E6,
				point.GetAMapGeoPoint().getLatitudeE6() / 1E6, 
				nScale);
	
		// 生成model
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.newDocument();
			
			// Only the root element gets a namespace; its children are created without one.
			Element e_root = doc.createElementNS("HTTP://earth.google.com/kml/2.1",
						tag_kml);
			
			Element e_model = doc.createElement(tag_model);
			e_model.appendChild(doc.createTextNode(app_model));
			e_root.appendChild(e_model);
			
			Element e_lookat = doc.createElement(tag_lookat);
			Element  e_lon   = doc.createElement(tag_lon);
			Element  e_lat   = doc.createElement(tag_lat);
			
			
			// The full document keeps the raw E6 integers, unlike the short message, which carries
			// degrees.
			e_lon.appendChild(doc.createTextNode(String.valueOf(point.GetAMapGeoPoint().getLongitudeE6())));
			e_lat.appendChild(doc.createTextNode(String.valueOf(point.GetAMapGeoPoint().getLatitudeE6())));
			
			Element e_scale = doc.createElement(tag_scale);
			e_scale.appendChild(doc.createTextNode(String.valueOf(mapScale)));
			
			e_lookat.appendChild(e_lon);
			e_lookat.appendChild(e_lat);
			e_lookat.appendChild(e_scale);
			
			e_root.appendChild(e_lookat);
			
			doc.appendChild(e_root);
			
			// 赋值操作
			lastLookAtRequest = doc;
			
			String buffer = serializeDocument(lastLookAtRequest);
			// The old-protocol message is the serialized document with an "SK" prefix.
			String sOldProtcol = "SK" + buffer;
			
			// For connectWay 2, both messages are sent over Bluetooth, new format first, and the
			// result is true only if both sends report success. Other types send only the short
			// message over Wi-Fi and set both flags to true, because startService gives no
			// delivery result.
			if( 2 == UserData.getInstance().getCar_type_info().connectWay ) {
				bNewProto = NaviAsstApp.getShareBTService().sendMessage(sNewProtcol);
				bOldProto = NaviAsstApp.getShareBTService().sendMessage(sOldProtcol);
			} else {
				FunctionUtils.sendMsg2WiFiService(mContext, Constants.WRITE, sNewProtcol);
				bNewProto = true;
				bOldProto = true;
			}
		} catch( ParserConfigurationException e ) {
			
		}
		// If a ParserConfigurationException is caught, both flags stay false, so false is
		// returned.
		return bNewProto & bOldProto;	
	}

	public boolean PostPlaceInfo(SPoiInfo item, int operation) {
		// GetSolritro() is read as [latitude, longitude] in E6, since index 1 is written first as
		// longitude. The trailing 1 is a fixed third field.
		String sNewProtcol = String.format("<kml><P>%.6f,%.6f,%d</P></kml>", 
				item.getSlatlng().GetSolritro()[1] / 1E6, item.getSlatlng().GetSolritro()[0] / 1E6, 1);

		
		
		// Every placemark carries a fixed scale of 200 in EX_Scale, whatever the map shows.
		int nScale = 200;
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.newDocument();
			
			Element e_root = doc.createElementNS("HTTP://earth.google.com/kml/2.1",
					tag_kml);
			
			Element e_model = doc.createElement(tag_model);
			e_model.appendChild(doc.createTextNode(app_model));
			e_root.appendChild(e_model);
			
			Element e_placemark = doc.createElement(tag_placemark);
			
			Element e_copyrights = doc.createElement(tag_copyrights);
			// EX_CopyRights is always "0".
			e_copyrights.appendChild(doc.createTextNode("0"));	
			e_placemark.appendChild(e_copyrights);
			
			Element e_point = doc.createElement(tag_point);
			e_placemark.appendChild(e_point);
			
			Element e_coord = doc.createElement(tag_coord);
			// The coordinates are written as longitude,latitude,0 in degrees by plain double
			// concatenation, for example 116.397,39.908,0, so they are not padded to six decimals
			// as in the short message.
			e_coord.appendChild(doc.createTextNode(""+
					item.getSlatlng().GetSolritro()[1] / 1E6+","+
					item.getSlatlng().GetSolritro()
					[0] / 1E6+",0"));
			e_point.appendChild(e_coord);
			
			Element e_name = doc.createElement(tag_name);
			String name = item.getName();
			// A null name or address becomes empty text, so the element is still present.
			if( name == null )
				name = "";
			e_name.appendChild(doc.createTextNode(name));
			e_placemark.appendChild(e_name);
			
			LOG.d("post dest: " + name +" "+item.getAddress());
			
			Element e_addr = doc.createElement(tag_address);
			String address = item.getAddress();
			if( address == null )
				address = "";
			e_addr.appendChild(doc.createTextNode(address));
			e_placemark.appendChild(e_addr);
			
			Element e_scale = doc.createElement(tag_scale);
			e_scale.appendChild(doc.createTextNode(String.valueOf(nScale)));
			e_placemark.appendChild(e_scale);
			
			Element e_phone = doc.createElement(tag_phonenumber);
			// Only the first entry of a semicolon-separated list is sent, so "010-1;010-2" gives
			// "010-1". A trimmed value of one character or less leaves EX_phoneNumber empty, but
			// the element is still added.
			if( item.getTelephone() != null && item.getTelephone().trim().length() > 1) {
				String [] tel = item.getTelephone().trim().split(";");
				if( tel != null && tel.length > 0)
					e_phone.appendChild(doc.createTextNode(tel[0]));
				
			}
			e_placemark.appendChild(e_phone);
			
			Element e_Go = doc.createElement(tag_Go);
			// operation is written as its decimal text in EX_Go and also becomes the third field
			// of the short message's format arguments.
			e_Go.appendChild(doc.createTextNode(""+operation));
			e_placemark.appendChild(e_Go);
			
			e_root.appendChild(e_placemark);
			
			doc.appendChild(e_root);
			
			boolean bOldProto = false;
			boolean bNewProto = false;
			
			lastPlacemarkRequest = doc;
			String buffer = serializeDocument(lastPlacemarkRequest);
			String sOldProtcol = "SK" + buffer;
			
			// Unlike setMapCenter, this check runs after the document is built and stored in
			// lastPlacemarkRequest, so that field is updated even when false is returned.
			if(UserData.getInstance().getCar_type_info() == null)
				return false;
			
			if( 2 == UserData.getInstance().getCar_type_info().connectWay ) {
				bNewProto = NaviAsstApp.getShareBTService().sendMessage(sNewProtcol);
				bOldProto = NaviAsstApp.getShareBTService().sendMessage(sOldProtcol);
			} else {
				FunctionUtils.sendMsg2WiFiService(mContext, Constants.WRITE, sNewProtcol);
				bNewProto = true;
				bOldProto = true;
			}
			
			return bNewProto & bOldProto;
		} catch (ParserConfigurationException e) {
			System.out.println("XML parse error: " + e.getMessage());
			return false;
		}
	}
	
	public boolean PostBookmark(int maxNumber, int startPos, List<SPoiInfo> items) {
		return false;
	}
	
	/**
	 * Returns null when parsing fails for any of the three caught reasons, and callers must check
	 * for that.
	 */
	private Document XMLfromString(String xml) {
		Document doc = null;
		
		LOG.d("Xml from string " + xml);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			// external entities resolve to empty content
			db.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			InputSource is = new InputSource();
			// The string is parsed from a character stream, so the text is read as already-decoded
			// characters.
			is.setCharacterStream(new StringReader(xml));
			doc = db.parse(is);
			
		} catch (ParserConfigurationException e) {
			System.out.println("XML parse error: " + e.getMessage());

		} catch (SAXException e) {
			System.out.println("Wrong XML file structure: " + e.getMessage());
			
		} catch (IOException e) {
			System.out.println("I/O exeption: " + e.getMessage());
			
		}
		return doc;
	}
	
	/**
	 * Writes only the document element, indented and preceded by an XML declaration, and returns
	 * null after logging if the transformer fails.
	 */
	private static String serializeDocument(Document doc) {
		String xml = null;
		try {
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();
			
			Properties outFormat = new Properties();
			outFormat.setProperty( OutputKeys.INDENT, "yes" );
			outFormat.setProperty( OutputKeys.METHOD, "xml" );
			outFormat.setProperty( OutputKeys.OMIT_XML_DECLARATION, "no" );
			outFormat.setProperty( OutputKeys.VERSION, "1.0" );			
			outFormat.setProperty( OutputKeys.ENCODING, "utf-8" );
			transformer.setOutputProperties( outFormat );			
			
			DOMSource domSource = new DOMSource(doc.getDocumentElement());
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(output);
			transformer.transform(domSource, result);
			xml = output.toString();
			
		} catch (TransformerConfigurationException e) {
			LOG.d("XMLHelper exception1: " + e.getMessage());
			e.printStackTrace();
		} catch (TransformerException e) {
			LOG.d("XMLHelper exception2: " + e.getMessage());
			e.printStackTrace();
		}
		
		return xml;
	}
	
	/**
	 * 得到地图级别
	 * @param nScale
	 * @return
	 */
	private int GetScale(int nScale) {
		// Returns 0 when no car type is stored and for any meter value not listed in the tables.
		int nScaleResult = 0;
		if(UserData.getInstance().getCar_type_info() == null)
			return nScaleResult;
		
		if( 2 == UserData.getInstance().getCar_type_info().connectWay ) {
			// For type 2, 10 to 50 m give 0, then 100 to 1 and 200 to 2, up to 500000 and 1000000,
			// which both give 9. For example, 2000 and 5000 both give 5.
			switch (nScale) {
			case 10:
				nScaleResult = 0;
				break;
			case 25:
				nScaleResult = 0;
				break;
			case 50:
				nScaleResult = 0;
				break;
			case 100:
				nScaleResult = 1;
				break;
			case 200:
				nScaleResult = 2;
				break;
			case 500:
				nScaleResult = 3;
				break;
			case 1000:
				nScaleResult = 4;
				break;
			case 2000:
				nScaleResult = 5;
				break;
			case 5000:
				nScaleResult = 5;
				break;
			case 10000:
				nScaleResult = 6;
				break;
			case 20000:
				nScaleResult = 6;
				break;
			case 30000:
				nScaleResult = 7;
				break;
			case 50000:
				nScaleResult = 7;
				break;
			case 100000:
				nScaleResult = 8;
				break;
			case 200000:
				nScaleResult = 8;
				break;
			case 500000:
				nScaleResult = 9;
				break;
			case 1000000:
				nScaleResult = 9;
				break;

			default:
				// Any unlisted value, for example 300, gives 0, the same level as the smallest
				// scales of this table.
				nScaleResult = 0;
				break;
			}
		} else {
			// For other types, 10 to 50 m give 1, each step from 100 m (2) to 10000 m (8) adds
			// one, and 20000 m and above all give 9. For example, 500 gives 4.
			switch (nScale) {
			case 10:
				nScaleResult = 1;
				break;
			case 25:
				nScaleResult = 1;
				break;
			case 50:
				nScaleResult = 1;
				break;
			case 100:
				nScaleResult = 2;
				break;
			case 200:
				nScaleResult = 3;
				break;
			case 500:
				nScaleResult = 4;
				break;
			case 1000:
				nScaleResult = 5;
				break;
			case 2000:
				nScaleResult = 6;
				break;
			case 5000:
				nScaleResult = 7;
				break;
			case 10000:
				nScaleResult = 8;
				break;
			case 20000:
				nScaleResult = 9;
				break;
			case 30000:
				nScaleResult = 9;
				break;
			case 50000:
				nScaleResult = 9;
				break;
			case 100000:
				nScaleResult = 9;
				break;
			case 200000:
				nScaleResult = 9;
				break;
			case 500000:
				nScaleResult = 9;
				break;
			case 1000000:
				nScaleResult = 9;
				break;

			default:
				// An unlisted value gives 0 here, one below the smallest listed level of 1.
				nScaleResult = 0;
				break;
			}
		}
		
		return nScaleResult;
	}
	
}
