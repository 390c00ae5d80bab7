/*
 * Shows one shop category as a list, confirms a tapped item, checks it against the current pet,
 * then charges coins and applies the item's effect. onCreateView reads the "shopcategory" argument
 * and builds the rows and title from the BasketList arrays. onItemClick stores the tapped item in
 * clickedItem and opens a dialog whose OK button calls back into onClick, where the checks, coin
 * spending, inventory update, pet changes and save happen in that order. The host activity must
 * implement the three listener interfaces, which onAttach checks before any purchase can reach
 * them.
 */
package com.garmerio.hatchilib.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.garmerio.hatchilib.Build;
import com.garmerio.hatchilib.Constants;
import com.garmerio.hatchilib.Hatchis;
import com.garmerio.hatchilib.HeartService;
import com.garmerio.hatchilib.MainActivity;
import com.garmerio.hatchilib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ViewShopItemsFragment extends Fragment implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener {

	/**
	 * Implemented by the host activity; after a purchase it receives the Facebook id of an item
	 * that can reside in the inventory, but only while the "fbpostitemsbought" preference is true
	 * (it defaults to true).
	 */
	public interface OnUpdateFacebookListener {
		public void sendGraphStoryAboutBoughtObject(String itemFacebookId);
	}

	private ListView listView;
	private TextView textViewTitle;
	private OnUpdateCoinsListener listener;
	private OnUpdateFacebookListener fbListener;
	private OnMakePurchaseItemsListener purchaseListener;
	/**
	 * Created in onCreateView; onClick reads and changes the current pet through it and persists
	 * the changes with saveHatchis.
	 */
	private Hatchis mHatchis;
	
	/**
	 * Set by onItemClick from the row's tag and read by onClick when the confirm dialog's OK is
	 * pressed, so it always holds the item whose dialog was last opened.
	 */
	private ShopItem clickedItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_view_shop_items, null);

		Typeface hatchiFont = Typeface.createFromAsset(getActivity().getAssets(), "KappluschEF.otf");
		
		Bundle args = getArguments();
		// The category is a resource id such as R.id.shop_food; an unknown id gives an empty list
		// and an empty title.
		int categoryType = args.getInt("shopcategory");
		// Must be assigned before getItemsFromCategory runs, because the colours branch hides this
		// view.
		textViewTitle = (TextView) v.findViewById(R.id.textview_title);
		textViewTitle.setTypeface(hatchiFont);
		ArrayList<ShopItem> items = getItemsFromCategory(categoryType);

		listView = (ListView) v.findViewById(R.id.listview_items);
		listView.setAdapter(new ShopItemsAdapter(getActivity(),
				R.layout.basket_element, items));
		listView.setOnItemClickListener(this);

		String title = getTitleFromCategory(categoryType);
		textViewTitle.setText(title);

		mHatchis = new Hatchis(getActivity());
		
		return v;
	}
	
	/**
	 * Scans every BasketList array for an inventory item with this Facebook id and maps the index
	 * of the array it was found in to a shop category id, using the same index grouping as
	 * getItemsFromCategory (1 and 7 are extras, 3 and 4 are colours). The first match wins; a
	 * match at an index with no case keeps the scan going, and -1 means no category was found.
	 */
	public static int getCategoryFromDeepLinkedFbId(AssetManager manager, String objectId) {
		ArrayList<ShopItem>[] listHolder = BasketList.getAllItems(manager);
		
		for(int i=0; i<listHolder.length; i++) {
			for(ShopItem item : listHolder[i]) {
				if(item.canResideInInventory() && item.getInventoryItemFacebookItemId().equals(objectId)) {
					switch(i) {
					case 0:
						return R.id.shop_food;
					case 1:
					case 7:
						return R.id.shop_extras;
					case 2:
						return R.id.shop_eggs;
					case 3:
					case 4:
						return R.id.shop_colours;
					case 5:
						return R.id.shop_changes;
					case 6:
						return R.id.shop_buffs;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Indexes 0, 2, 5 and 6 are returned as they come from BasketList, while the colours and
	 * extras categories build new lists.
	 */
	private ArrayList<ShopItem> getItemsFromCategory(int categoryType) {
		ArrayList<ShopItem>[] allInventoryItems = BasketList
				.getAllItems(getActivity().getAssets());
		
		ArrayList<ShopItem> list;
		
		if (categoryType == R.id.shop_food) {
			list = allInventoryItems[0];
		} else if (categoryType == R.id.shop_colours) {
			// Body colours are merged with eye colours behind two header rows; for example, 2 body
			// and 3 eye colours give 7 rows: header, 2 items, header, 3 items. The header rows
			// label the sections, so the title view is hidden.
			list = new ArrayList<ShopItem>(allInventoryItems[3]);
			BasketItem hatchiColoursHeader = new BasketItem();
			hatchiColoursHeader.name = BasketList.headings.get(3);
			list.add(0, new ShopItem(hatchiColoursHeader, getActivity().getAssets()));
			
			BasketItem hatchiEyeColoursHeader = new BasketItem();
			hatchiEyeColoursHeader.name = BasketList.headings.get(4);
			list.add(new ShopItem(hatchiEyeColoursHeader, getActivity().getAssets()));
			
			list.addAll(allInventoryItems[4]);
			textViewTitle.setVisibility(View.GONE);
		} else if (categoryType == R.id.shop_changes) {
			list = allInventoryItems[5];
		} else if (categoryType == R.id.shop_buffs) {
			list = allInventoryItems[6];
		} else if (categoryType == R.id.shop_extras) {
			ArrayList<ShopItem> shopItemExtras = new ArrayList<ShopItem>(allInventoryItems[7]);
			//once the full version is purchased, the buy widget option is not shown
			if(MainActivity.hasPurchased(getActivity())) {
				ShopItem widgetItem = null;
				for(ShopItem i : allInventoryItems[7]) {
					if(i.getBasketId() == 122) {
						widgetItem = i;
						break;
					}
				}
				if(widgetItem != null) {
					shopItemExtras.remove(widgetItem);
				}
			}
			ArrayList<ShopItem> extras = new ArrayList<ShopItem>(shopItemExtras);
			extras.addAll(allInventoryItems[1]);
			list = extras;
		} else if (categoryType == R.id.shop_eggs) {
			list = allInventoryItems[2];
		} else {
			list = new ArrayList<ShopItem>();
		}
		
		return list;
	}

	/**
	 * Uses the same heading index as the list chosen for each category; the colours title is set
	 * here even though that view is hidden.
	 */
	private String getTitleFromCategory(int categoryType) {
		return categoryType == R.id.shop_food ? BasketList.headings.get(0) : 
			categoryType == R.id.shop_colours ? BasketList.headings.get(3) :
				categoryType == R.id.shop_changes ? BasketList.headings.get(5) : 
					categoryType == R.id.shop_buffs ? BasketList.headings.get(6) :
						categoryType == R.id.shop_extras ? BasketList.headings.get(7) :
							categoryType == R.id.shop_eggs ? BasketList.headings.get(2) :
								"";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Each row's tag holds its ShopItem; header rows still play the select sound but open no
		// dialog.
		this.clickedItem = (ShopItem) v.getTag();
		
		MainActivity.playSoundfromService(getActivity(), R.raw.select);
		
		if(clickedItem != null && !clickedItem.isSectionHeader()) {
			
			// Passing this as the positive listener routes OK to onClick below, while cancel just
			// closes the dialog.
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
					.setNegativeButton(android.R.string.cancel, null)
					.setPositiveButton(android.R.string.ok, this)
					.setTitle(getString(R.string.want_purchase))
					.setMessage(clickedItem.getName() + "\n\n" + clickedItem.getDescription());
			dialog.create().show();
		}
	}
	
	/**
	 * Object ids 600 to 603 count as eggs, which are the only items allowed when there is no
	 * current pet.
	 */
	private boolean isEgg(ShopItem item) {
		return item.getInventoryItemObjectId() == 600 
				|| item.getInventoryItemObjectId() == 601 
				|| item.getInventoryItemObjectId() == 602 
				|| item.getInventoryItemObjectId() == 603;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With no current pet, only eggs get past this check.
		if(mHatchis.getCurrentHatchi() == null && !isEgg(clickedItem)) {
			new AlertDialog.Builder(getActivity()).setPositiveButton(getString(android.R.string.ok), null).setMessage(getString(R.string.cannot)).create().show();
		}
		else {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// True when there is no pet or the pet is not alive.
			boolean DEATH_OF_PET = (mHatchis.getCurrentHatchi() == null || !mHatchis.getCurrentHatchi().mIsAlive);
			// Only basket id 22 and eggs can be used on a dead or missing pet.
			if(clickedItem.getBasketId() != 22 && !isEgg(clickedItem) && DEATH_OF_PET) {
				//CANNOT USE objects on dead pets!!!!
				new AlertDialog.Builder(getActivity()).setPositiveButton(getString(android.R.string.ok), null).setMessage(getString(R.string.cannot)).create().show();
			}
			else if(clickedItem.getBasketId() == 17 && InventoryFragment.hasCoinDoubler(getActivity())) {
				showAlreadyPurchasedDialog();
			}
			else if(mHatchis.getCurrentHatchi() != null && 
					(mHatchis.getCurrentHatchi().mVaccination && clickedItem.getBasketId() == 18 ||
					mHatchis.getCurrentHatchi().mFountainOfYouth && clickedItem.getBasketId() == 19 ||
					mHatchis.getCurrentHatchi().mUnstableDNA && clickedItem.getBasketId() == 23)){
				showAlreadyPurchasedDialog();
			}
			else if(clickedItem.getBasketId() == 22 && !DEATH_OF_PET){
				new AlertDialog.Builder(getActivity()).setPositiveButton(android.R.string.ok, null).setMessage(R.string.no_resurrect).create().show();
			}
			else if(clickedItem.getBasketId()==21 && mHatchis.getCurrentHatchi().mState == 3) {
				new AlertDialog.Builder(getActivity()).setPositiveButton(getString(android.R.string.ok), null).setMessage(getString(R.string.cant_evolve)).create().show();
				
			}
			else {
				//Check for buff items
				switch(clickedItem.getBasketId()) {
				// Ids 15 and 16 are refused for a pet in state 0, and once the counter times two
				// reaches 5: counters 0, 1 and 2 give 0, 2 and 4 and pass, while 3 gives 6, so
				// each can be bought at most three times.
				case 15:
					if(mHatchis.getCurrentHatchi().mState == 0) {
						showNotOldEnoughDialog();
						return;
					}
					if(mHatchis.getCurrentHatchi().mWeightLoss*2 >= 5) {
						showAlreadyPurchasedDialog();
						return;
					}
					break;
				case 16:
					if(mHatchis.getCurrentHatchi().mState == 0) {
						showNotOldEnoughDialog();
						return;
					}
					if(mHatchis.getCurrentHatchi().mWeightGain*2 >= 5) {
						showAlreadyPurchasedDialog();
						return;
					}
					break;
				case 20:
					if(DEATH_OF_PET) {
						new AlertDialog.Builder(getActivity()).setPositiveButton(getString(android.R.string.ok), null).setMessage(String.format(getString(R.string.has_now_died), mHatchis.getCurrentHatchi().mName)).setTitle(getString(R.string.Sorry)).create().show();
						return;
					}
				}
				
				// Basket id 122 in a free-to-play build without the full version offers the
				// upgrade instead, and no coins are spent.
				if(Build.FREE_TO_PLAY(getActivity()) && !MainActivity.hasPurchased(getActivity()) && clickedItem.getBasketId() == 122) {//Only for pretty widget
					new AlertDialog.Builder(getActivity()).setNegativeButton(getString(R.string.Not_now), null).setPositiveButton(getString(R.string.Upgrade), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							purchaseListener.onPurchaseUpgradeClicked();
						} }).setTitle(getString(R.string.Sorry)).setMessage(getString(R.string.Need_upgrade)).create().show();
				}
				else if(ShopActivity.spendCoins(getActivity(), clickedItem.getPrice())) { //Here, actually make purchase..
					Map<String, String> flurryParams = new HashMap<String, String>();
					flurryParams.put("Name", clickedItem.getName());
					flurryParams.put("ID", ""+clickedItem.getBasketId());
					// Read after spending, so this logs the balance that remains after the
					// purchase.
					flurryParams.put("CoinsLeft", "" + ShopActivity.getCoins(getActivity()));

					// Lets the host refresh its coin display.
					listener.onUpdateCoins(); //notify listener
					if(clickedItem.canResideInInventory()) {
						flurryParams.put("ObjectID", "" + clickedItem.getInventoryItemObjectId());
						// Items that can reside in the inventory are stored by object id with the
						// item's amount.
						InventoryFragment.addToInventory(getActivity(), clickedItem.getInventoryItemObjectId() , clickedItem.getAmount());
						if(prefs.getBoolean("fbpostitemsbought", true)) { //Send to Facebook Listener
							fbListener.sendGraphStoryAboutBoughtObject(clickedItem.getInventoryItemFacebookItemId());
						}
					}
					if(isEgg(clickedItem)) {
						Toast.makeText(getActivity(), getString(R.string.egg_purchased),Toast.LENGTH_SHORT).show();
					}
					
					FlurryAgent.logEvent("Buy", flurryParams);
					
					// The effects below change fields of the current pet in memory; the save at
					// the end of this branch persists them.
					ShopItem item = clickedItem;
					if(item.getBasketId() == 18) {
						mHatchis.getCurrentHatchi().mVaccination = true;
					}
					if(item.getBasketId() == 19) {
						mHatchis.getCurrentHatchi().mFountainOfYouth = true;
					}
					if(item.getBasketId() == 23) {
						mHatchis.getCurrentHatchi().mUnstableDNA = true;
					}
					if(item.getBasketId() == 17) {
						InventoryFragment.addCoinDoubler(getActivity());
					}
					// Revival clears the sickness and death counters and broadcasts the adopt
					// action.
					if(item.getBasketId() == 22) {
						mHatchis.getCurrentHatchi().mIsAlive = true;
						mHatchis.getCurrentHatchi().mIsSick = false;
						mHatchis.getCurrentHatchi().mSickCount = 0;
						mHatchis.getCurrentHatchi().mDeathCount = 0;
						Intent intent = new Intent("com.garmerio.hatchi.adopt");
						getActivity().sendBroadcast(intent);
					}
					switch(item.getBasketId()) {
					case 13:
						String trait_before = mHatchis.getCurrentHatchi().mTrait;
						Random random = new Random();
						String[] char_traits = getResources().getStringArray(R.array.char_traits);
						int t;
						// Rerolls until the new trait differs, ignoring case, from the trait the
						// pet already had.
						do {
							t = random.nextInt(char_traits.length);
						} while (char_traits[t].equalsIgnoreCase(trait_before));
						mHatchis.getCurrentHatchi().mTrait=char_traits[t];
						break;
					case 14:
						boolean male = mHatchis.getCurrentHatchi().mGenderIsMale;
						mHatchis.getCurrentHatchi().mGenderIsMale = !male;
						break;
					case 15:
						mHatchis.getCurrentHatchi().mWeightLoss++;
						break;
					case 16:
						mHatchis.getCurrentHatchi().mWeightGain++;
						break;
					// Body colour ids 200 to 207 map the item's colour name through
					// getEyeColourResourceId and fall back to black when the name is unknown.
					case 200:
					case 201:
					case 202:
					case 203:
					case 204:
					case 205:
					case 206:
					case 207:
						int bodyColour = getEyeColourResourceId(clickedItem.getColourName());
						if(bodyColour == -1) {
							bodyColour = Constants.colour_black;
						}
						mHatchis.getCurrentHatchi().mColour = bodyColour;
						break;
					case 210:
					case 211:
					case 212:
					case 213:
					case 214:
					case 215:
					case 216:
					case 217:
						int eyesColour = getEyeColourResourceId(clickedItem.getColourName());
						if(eyesColour == -1) {
							eyesColour = Constants.colour_black;
							//black
						}
						mHatchis.getCurrentHatchi().mEyeColour = eyesColour;
						break;
					// Releasing the pet ends the shop with result code 99; the save after this
					// switch still runs.
					case 20:
						MainActivity.releasePet(getActivity());
						mHatchis.refreshList();
						getActivity().setResult(99);
						getActivity().finish();
						break;
					case 21:
						// Adds the heartbeats left before the next evolution, plus one, to the
						// forced time; with 40 left, mForceEvoTime rises by 41, so lifetime plus
						// forced time passes the threshold. The save comes before checkEvolutions.
						long evolvetime = MainActivity.heartbeatsToNextEvolution(getActivity()) + 1;
						mHatchis.getCurrentHatchi().mForceEvoTime += evolvetime;
						mHatchis.saveHatchis();
						HeartService.checkEvolutions(getActivity(), mHatchis.getCurrentHatchi().mLifeTime + mHatchis.getCurrentHatchi().mForceEvoTime, mHatchis.getCurrentHatchi().mState, mHatchis.getCurrentHatchiIndex());
						mHatchis.refreshList();
						getActivity().finish();
						break;
					}
						
					mHatchis.saveHatchis();
				}
				else {
					new AlertDialog.Builder(getActivity()).setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							purchaseListener.onBuyCoins();
						} }).setNegativeButton(getString(R.string.No_thanks), null).setMessage(getString(R.string.Not_enough_coins)).setTitle(getString(R.string.Sorry)).create().show();
				}
			}
		}
	}

	private void showNotOldEnoughDialog() {
		
		
		new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.Cannot_Purchase))
				.setPositiveButton(android.R.string.ok, null).setMessage(getString(R.string.not_old)).create().show();

	}
	
	private void showAlreadyPurchasedDialog() {
		
		
		new AlertDialog.Builder(getActivity()).setPositiveButton(android.R.string.ok, null).setMessage(String.format(getString(R.string.already), clickedItem.getName())).setTitle(R.string.Sorry).create().show();

	}
	
	/**
	 * Maps a colour name to a colour constant; "rainbowcolor" picks a new random colour on each
	 * call, and any other name returns -1, which callers replace with black.
	 */
	private int getEyeColourResourceId(String coloutName) {
		int eyesColour = -1;
		if(coloutName.equals("greencolour")) {
			eyesColour = Constants.colour_gameboyGreen;
		}
		else if(coloutName.equals("browncolour")) {
			eyesColour = Constants.colour_chocolate1;
		}
		else if(coloutName.equals("rainbowcolor")) {
			eyesColour = getRandomColour();
		}
		else if(coloutName.equals("bluecolour")) {
			eyesColour = Constants.colour_bondaiBlue;
		}
		else if(coloutName.equals("redcolour")) {
			eyesColour = Constants.colour_vermilion;
		}
		else if(coloutName.equals("purplecolour")) {
			eyesColour = Constants.colour_purplePeopleEater;
		}
		else if(coloutName.equals("pinkcolour")) {
			eyesColour = Constants.colour_prettyPink;
		}
		else if(coloutName.equals("blackcolour")) {
			eyesColour = Constants.colour_black;
		}
		return eyesColour;
	}
	
	private int getRandomColour() {
		// The hue ranges over 0 to 360 while saturation and value each fall between 0.5 and 1.0,
		// so the random colour is never greyish or dark.
		return Color.HSVToColor(new float[]{(float) (360.0*Math.random()),(float) (Math.random()/2.0) + 0.5F,(float) (Math.random()/2.0) + 0.5F});
	}

	/**
	 * The host activity must implement all three listener types; if any cast fails, a
	 * ClassCastException is thrown that names the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (OnUpdateCoinsListener) activity;
			fbListener = (OnUpdateFacebookListener) activity;
			purchaseListener = (OnMakePurchaseItemsListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnActionListener, OnUpdateFacebookListener OnMakePurchaseItemsListener");
		}
	}

}
