/*
 * Reads a store XML asset chosen by the device's default locale and turns it into a static array
 * of ShopItem lists, one list per heading, plus a list of heading titles. getAllItems loads the
 * data on its first call and caches it in the static fields, which the filter and lookup methods
 * then share. load(AssetManager) picks the file and reads it into a string, and load(String,
 * AssetManager) parses that string with XMLfromString and walks the document. The other public
 * methods filter the cached items into price maps or look up one inventory item by its object id.
 */
package com.garmerio.hatchilib.shop;

import android.content.res.AssetManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class BasketList {

    /**
     * Replaced with a new list on each parse; only non-empty titles are added, so an index here
     * can stop matching an index into items if a title is empty.
     */
    static ArrayList<String> headings = new ArrayList<String>(); //headings (page titles)
    /**
     * One list per heading, indexed by heading position; stays null until the first load.
     */
    private static ArrayList<ShopItem>[] items; //store 	item list

    /**
     * @param am    AssetManager the store xml is loaded from
     *
     * @return All ShopItem objects, grouped by Heading Index (0 = first one in the ArrayList) to
     *         Shoppable Item Index (0 = first one in the ArrayList)
     */
    public static ArrayList<ShopItem>[] getAllItems(AssetManager am) {
        // Loading happens only once, so later calls return the cached array even when a different
        // AssetManager is passed.
        if (items == null) {
            load(am);
        }
        return items;
    }

    /*
     Collects all items from the store then returns only the inventory items and their prices.
     */
    public static Map<ShopItem, Double> getAllInventoryItemsAndPrices(AssetManager am) {
        Map<ShopItem, Double> allItems = new HashMap<ShopItem, Double>();
        ArrayList<ShopItem>[] allInventoryItems = getAllItems(am);

        // Every heading group is scanned; an item is kept only if it can reside in the inventory
        // and its object id is not InventoryFragment.XMAS_GIFT_ID, and its price is cast to
        // double.
        for (int i = 0; i < allInventoryItems.length; i++) {
            for (ShopItem item: allInventoryItems[i]) {
                if (item.canResideInInventory()) {
                    if (item.getInventoryItemObjectId() != InventoryFragment.XMAS_GIFT_ID) { // object id 201 is left out of this list
                        allItems.put(item, (double) item.getPrice());
                    }
                }
            }
        }

        return allItems;
    }

    /*
    Collects all items from the store then returns only the Christmas items and their prices.
     */
    public static Map<ShopItem, Double> getAllChristmasItemsAndPrices(AssetManager am) {
        Map<ShopItem, Double> allItems = new HashMap<ShopItem, Double>();
        ArrayList<ShopItem>[] allInventoryItems = getAllItems(am);

        for (int i = 0; i < allInventoryItems.length; i++) {
            for (ShopItem item: allInventoryItems[i]) {
                if (item.canResideInInventory()) {
                    // Only the fixed object ids listed here are kept; any other inventory-capable
                    // item is skipped.
                    if (item.getInventoryItemObjectId() == 118 ||
                            item.getInventoryItemObjectId() == 119 ||
                            item.getInventoryItemObjectId() == 120 ||
                            item.getInventoryItemObjectId() == 121 ||
                            item.getInventoryItemObjectId() == 122 ||
                            item.getInventoryItemObjectId() == 123 ||
                            item.getInventoryItemObjectId() == 124 ||
                            item.getInventoryItemObjectId() == 125 ||
                            item.getInventoryItemObjectId() == 13 ||
                            item.getInventoryItemObjectId() == 301 ||
                            item.getInventoryItemObjectId() == 600 ||
                            item.getInventoryItemObjectId() == 200) {
                        allItems.put(item, (double) item.getPrice());
                    }
                }
            }
        }

        return allItems;
    }

    /**
     * Builds a new InventoryItem from the first inventory-capable item whose object id matches,
     * then sets the gift name and id on it; returns null if nothing matches.
     */
    public static InventoryItem getInventoryItemForObjectId(AssetManager am, int inventoryItemObjectId, String toName, String toFbid) {
        ArrayList<ShopItem>[] allInventoryItems = getAllItems(am);
        InventoryItem toReturn = null;

        for (int i = 0; i < allInventoryItems.length; i++) {
            for (ShopItem item: allInventoryItems[i]) {
                if (item.canResideInInventory() && item.getInventoryItemObjectId() == inventoryItemObjectId) {
                    toReturn = new InventoryItem(item.getInventoryItem());
                    toReturn.setGiftOptions(toName, toFbid);
                    // Returning on the first match means any later item with the same object id is
                    // never used.
                    return toReturn;
                }
            }
        }

        return toReturn;
    }

    /**
     * Loads the store xml file for the current locale.
     */
    private static void load(AssetManager am) {
        InputStream iS = null;
        byte[] buffer;
        int size;
        String file = "store";
        String data = "";

        Locale l = Locale.getDefault();
        Log.d("ShopDebug", "phone language " +  l.toString());
        Log.d("ShopDebug", Locale.UK.toString());

        // The locale string is lower-cased before its prefix is checked, but the original two
        // characters are appended, so es_ES gives the name store-es.
        if (l.toString().toLowerCase().startsWith("de") || l.toString().toLowerCase().startsWith("es") || l.toString().toLowerCase().startsWith("fr")) {
            // Only German, Spanish and French can get their own file. For example, de_DE loads
            // store-de.xml where the app has it, and every other locale loads store.xml.
            file += "-" + l.toString().substring(0, 2);
        }

        try {
            // A missing locale file falls back to store.xml; any other IOException, including one
            // from the fallback, goes to the outer catch.
            try {
                iS = am.open(file + ".xml");
            } catch (FileNotFoundException e) {
                iS = am.open("store.xml");
            }
            // The buffer is sized from available() and filled with a single read call.
            size = iS.available();
            buffer = new byte[size];

            iS.read(buffer);
            iS.close();
            // The bytes are decoded with the platform default charset.
            data = new String(buffer);
        } catch (IOException e) {
            // After the failure is reported to Flurry and logged, data keeps its initial value and
            // parsing is still attempted below.
            FlurryAgent.onError("Trying to load assets", "", e);
            Log.e("Hatchi", "Failed to load store xml", e);
        }

        load(data, am);
    }

    /*
     * This cycles through the xml file and creates the shop item
     * objects also works out what category they go in as well.
     *
     * The display number goes up for every heading and for every
     * item added to the store.
     *
     * returns void
     */
    private static void load(String data, AssetManager am) {
        // XMLfromString returns null when parsing fails.
        Document doc = XMLfromString(data);

        // Only the first itemlist element is used; each string element inside it is one heading,
        // and their count sets the number of groups.
        NodeList catNodeList = doc.getElementsByTagName("itemlist");

        Element elm0 = (Element) catNodeList.item(0);

        NodeList tempNode = elm0.getElementsByTagName("string");

        int len = tempNode.getLength();

        headings = new ArrayList<String>();

        // Unchecked generic array with one slot per heading, each filled with a list in the loop
        // below.
        items = new ArrayList[len];
        String title;

        // The heading step and each item step both advance this counter. With two items under the
        // first heading and one under the second, the items get display numbers 1, 2 and 4.
        int displayNum = 0;

        for (int i = 0; i < len; i++) { //adds the headings to their arraylist
            displayNum++;
            items[i] = new ArrayList<ShopItem>();

            Element e2 = (Element) tempNode.item(i);

            if (e2 != null) {
                title = getValue(e2, "string");
                if (title.length() > 0) {
                    headings.add(title);
                }
            }

            // Items for heading i come from every element named dict plus i anywhere in the
            // document, for example dict0 for the first heading.
            NodeList nodeList = doc.getElementsByTagName("dict" + i);

            for (int idx = 0; idx < nodeList.getLength(); idx++) {
                Node node = nodeList.item(idx);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element e = (Element) nodeList.item(idx);

                    // Keys and string values are paired by position j, so a key with no string at
                    // the same index gets null and is skipped.
                    NodeList keyNodes = e.getElementsByTagName("key");
                    NodeList valueNodes = e.getElementsByTagName("string");

                    BasketItem genericItem = new BasketItem();
                    for (int j = 0; j < keyNodes.getLength(); j++) {

                        Element valueElement = (Element) valueNodes.item(j);
                        Element keyElement = (Element) keyNodes.item(j);

                        if (valueElement != null) {
                            String value = getValue(valueElement, "string");

                            // Unrecognised keys are ignored; the numeric fields use
                            // Integer.parseInt, which throws NumberFormatException on text that is
                            // not an integer.
                            if (getValue(keyElement, "key").equals("ID")) {
                                genericItem.ID = Integer.parseInt(value);
                            } else if (getValue(keyElement, "key").equals("price")) {
                                genericItem.price = Integer.parseInt(value);
                            } else if (getValue(keyElement, "key").equals("itemID")) {
                                genericItem.itemID = Integer.parseInt(value);
                            } else if (getValue(keyElement, "key").equals("amount")) {
                                genericItem.amount = Integer.parseInt(value);
                            } else if (getValue(keyElement, "key").equals("name")) {
                                genericItem.name = value;
                            } else if (getValue(keyElement, "key").equals("description")) {
                                genericItem.desc = value;
                            } else if (getValue(keyElement, "key").equals("colorid")) {
                                genericItem.colourname = value;
                            }
                        }
                    }

                    // The post-increment gives this item the current number and moves the counter
                    // on for the next item.
                    genericItem.displayNum = displayNum++;
                    items[i].add(new ShopItem(genericItem, am));
                }
            }
        }
    }

    /**
     * Parses the string with a default DocumentBuilder through a StringReader; any configuration,
     * structure or I/O error is printed to standard output and null is returned.
     */
    private static Document XMLfromString(String xml) {

        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();

            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);

        } catch (ParserConfigurationException e) {
            System.out.println("XML parse error: " + e.getMessage());
            return null;
        } catch (SAXException e) {
            System.out.println("Wrong XML file structure: " + e.getMessage());
            return null;
        } catch (IOException e) {
            System.out.println("I/O exeption: " + e.getMessage());
            return null;
        }

        return doc;

    }

    /**
     * Only the first child's node value is read, so an element with no children gives an empty
     * string, and an element whose first child is another element gives null.
     */
    private static String getValue(Element item, String str) { //gets the text that is in-between tags.
        if (item == null) return "";

        return item.getFirstChild() == null ?
                "" : item.getFirstChild().getNodeValue();
    }

}
