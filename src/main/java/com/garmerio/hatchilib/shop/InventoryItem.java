/*
 * Holds one inventory entry and a static, lazily loaded catalogue of entries parsed from an XML
 * asset of dict elements holding key and string pairs. getItemForID fills the shared list on first
 * use through loadInventoryItems, which picks a locale asset or falls back to inventoryItems.xml
 * and then passes the text to load. load parses the text with XMLfromString and turns each dict
 * into one item. The same class also models list rows: section headers and empty-text placeholders
 * built by the two-argument constructor, and gift entries marked by setGiftOptions.
 */
package com.garmerio.hatchilib.shop;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class InventoryItem {
	
	public String name;
	public String description;
	public int objectID;
	public int food;
	public String imageName;
	public String wallpaper;
	public String fbItemId;
	public boolean isSectionHeader;
	public boolean isEmptyText;
	public boolean isGift;
	/**
	 * The XML loader never sets this; the adapter shows it as "x N", and in this class only the
	 * copy constructor assigns it.
	 */
	public int quantity;
	public String giftSender;

	/**
	 * An entry is marked as a gift only when both sender and id are non-null; otherwise isGift
	 * becomes false and any earlier sender and id are kept.
	 */
	public void setGiftOptions(String giftSender, String fbItemId) {
		if (giftSender != null && fbItemId != null) {
			this.giftSender = giftSender;
			this.fbItemId = fbItemId;
			isGift = true;
		} else {
			isGift = false;
		}
	}

	/**
	 * Builds a list row rather than a catalogue item: empty true gives an empty-text row and false
	 * a section header, and the adapter picks its layout from these flags.
	 */
	public InventoryItem(String name, boolean empty){
		setName(name);
		if (empty)
			setEmptyText();
		else
			setSectionHeader();
	}
	public boolean isEmptyText(){
		return isEmptyText;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public void setEmptyText(){
		this.isEmptyText = true;
	}
	
	public void setSectionHeader(){
		this.isSectionHeader = true;
	}
	
	public boolean isSectionHeader(){
		return this.isSectionHeader;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setObjectID(int ID){
		this.objectID = ID;
	}
	
	public void setFood(int food){
		this.food = food;
	}
	
	public void setImageName(String imageName){
		this.imageName = imageName;
	}
	
	public void setWallpaper(String wallpaper){
		this.wallpaper = wallpaper;
	}
	
	public void setFbItemId(String id){
		this.fbItemId = id;
	}
	
	/**
	 * Shared catalogue for all callers, filled by load; an empty list counts as not loaded, so
	 * getInventoryItems tries loading again on the next call.
	 */
	private static final ArrayList<InventoryItem> dataModels = new ArrayList<InventoryItem>();
	
	public InventoryItem() {
		
	}

	/**
	 * Copies all twelve fields, so the result can be changed without touching the cached catalogue
	 * entry it came from.
	 */
	public InventoryItem(InventoryItem item) {
		this.name = item.name;
		this.description = item.description;
		this.objectID = item.objectID;
		this.food = item.food;
		this.imageName = item.imageName;
		this.wallpaper = item.wallpaper;
		this.fbItemId = item.fbItemId;
		this.quantity = item.quantity;
		this.isSectionHeader = item.isSectionHeader;
		this.isEmptyText = item.isEmptyText;
		this.isGift = item.isGift;
		this.giftSender = item.giftSender;
	}
	
	/**
	 * Scans the cached list in order and returns the first item with that objectID, or null when
	 * none matches; the result is the cached object itself, not a copy.
	 */
	public static InventoryItem getItemForID(int ID, AssetManager assetManager){
		Iterator<InventoryItem> i = getInventoryItems(assetManager).iterator();
		InventoryItem item;
		
		while (i.hasNext()) {
			item = i.next();
			if (item.objectID == ID) return item; 
		}
		
		return null;
	}
	
	private static ArrayList<InventoryItem> getInventoryItems(AssetManager assetManager) {
		if (dataModels == null || dataModels.size() <= 0) {
			loadInventoryItems(assetManager);
		}

		return dataModels;
	}

	private static void loadInventoryItems(AssetManager assetManager) {
		String xmlData = "";
		String filename = "inventoryItems";
		Locale loc = Locale.getDefault(); // returns something like en_US
		// Only de, es and fr can have their own file. For example, locale fr_CA reads
		// inventoryItems-fr.xml where the app has it, while en_US reads inventoryItems.xml.
		if (loc.toString().toLowerCase().startsWith("de")
				|| loc.toString().toLowerCase().startsWith("es")
				|| loc.toString().toLowerCase().startsWith("fr"))
			filename += "-" + loc.toString().substring(0, 2);
		try {
			InputStream xmlStream;
			try {
				// Tries the locale file first, such as inventoryItems-de.xml, and opens the
				// default asset only when that file is missing.
				xmlStream = assetManager.open(filename + ".xml");
			} catch (FileNotFoundException e) {
				xmlStream = assetManager.open("inventoryItems.xml");
			}
            int size = xmlStream.available();
            byte[] buffer = new byte[size];
            xmlStream.read(buffer);
            xmlStream.close();
            // The bytes are decoded with the platform default charset.
            xmlData=new String(buffer);
		} catch (IOException e) {
			// On an I/O failure the error is logged and load still runs on whatever xmlData holds.
			Log.e("Hatchi", "Failed to get inventory items", e);
		}
		load(xmlData);
	}
	
	private static ArrayList<InventoryItem> load(String XMLstring) {
		// Clearing first makes a reload replace the catalogue instead of appending to it.
		dataModels.clear();
		
		// getting a document out of the XML string
		Document doc = XMLfromString(XMLstring);
		// text that does not parse yields no items
		if (doc == null) return dataModels;
		// getting the document nodes into an array
		NodeList nodes_array = doc.getElementsByTagName("dict");

		// getElementsByTagName searches all descendants, so a nested dict is also visited as an
		// entry of its own.
		for (int count = 0; count < nodes_array.getLength(); count++) {
			Node tempNode = nodes_array.item(count);
			if (tempNode.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
				Element element = (Element) nodes_array.item(count);
				NodeList nodeKey = element.getElementsByTagName("key");
				// Keys and values are paired by position only: the nth key under this dict takes
				// the nth string element under it.
				NodeList nodeValue = element.getElementsByTagName("string");
				InventoryItem model = new InventoryItem();
				
				// go through all XML tags
				for (int count2 = 0; count2 < nodeKey.getLength(); count2++) {
					Element eleKey = (Element) nodeKey.item(count2);
					Element eleString = (Element) nodeValue.item(count2);

					// skip keys without a matching string value
				     if (eleString != null) 	{
					String Value = getValue(eleString, "string");

					// a "name" key starts a new item
					if (getValue(eleKey,"key").equals("name")) {
						model = new InventoryItem();
						model.setName(Value);
					} else if (getValue(eleKey,"key").equals("description"))
						model.setDescription(Value);
					else if(getValue(eleKey,"key").equals("objectID"))
						model.setObjectID(Integer.parseInt(Value));
					else if(getValue(eleKey,"key").equals("food"))
						model.setFood(Integer.parseInt(Value));
					else if(getValue(eleKey,"key").equals("wallpaper"))
						model.setWallpaper(Value);
					else if(getValue(eleKey,"key").equals("imageName"))
						model.setImageName(Value);
					else if(getValue(eleKey,"key").equals("fbitemid"))
						model.setFbItemId(Value);
				     }
				}
				// Each dict adds exactly one item: the one started by its last name key, or the
				// initial blank item if it has none.
				dataModels.add(model);
	
			}
		}
		return dataModels;
	}
	
	/**
	 * Prints a message and returns null when the builder cannot be made, the text is not
	 * well-formed XML, or reading fails; callers must check for null.
	 */
	private static Document XMLfromString(String text) {
		Document doc = null;
		DocumentBuilder db = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		try {
			db = dbf.newDocumentBuilder();
			// never resolve external entities or DTDs
			db.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(text));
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
	 * Returns the first child's node value, so <key>food</key> yields food; an element with no
	 * children makes getFirstChild return null and this throw NullPointerException.
	 */
	private static String getValue(Element item, String str) {
	      return item.getFirstChild().getNodeValue();

	}
}
