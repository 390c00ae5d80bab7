/*
 * Holds one basket entry's fields as public, mutable values, with no behaviour.
 */
package com.garmerio.hatchilib.shop;

public class BasketItem {

	public int ID = 0;
	public String name = null;
	public String desc = null;
	public int price = 0;
	public int itemID = 0;
	public String colourname;
	public int displayNum;
	public int amount;
}
