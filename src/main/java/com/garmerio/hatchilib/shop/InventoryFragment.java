/*
 * Shows the player's inventory as a sectioned list, acts on a tapped entry, and keeps inventory
 * slots and buffs in the default SharedPreferences under indexed keys. Each slot uses INV_ITEM,
 * INV_AMOUNT, INV_SENDER and INV_FBID plus its index, with INV_SIZE as the slot count; buffs use
 * BUFF plus index and BUFF_SIZE. onCreateView creates a FacebookApiWrapper, which the later
 * lifecycle callbacks pass their calls on to, then builds the list from getInventory. onItemClick
 * routes by object ID: gifts and mystery boxes are opened into a reward dialog, guides open
 * Evolution, food is sent to the Hatchi by broadcast, and eggs hatch a new Hatchi. The static
 * helpers add to and take from the stored slots; loadInventory and saveInventory copy slots
 * between the preferences and the static arrays.
 */
package com.garmerio.hatchilib.shop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garmerio.hatchilib.FacebookApiWrapper;
import com.garmerio.hatchilib.Hatchi;
import com.garmerio.hatchilib.HatchiUtils;
import com.garmerio.hatchilib.Hatchis;
import com.garmerio.hatchilib.MainActivity;
import com.garmerio.hatchilib.R;

import java.util.ArrayList;
import java.util.List;

public class InventoryFragment extends Fragment implements OnItemClickListener,
		OpenedMysteryBoxFragmentDialog.OnMysteryBoxOpenedListener {

    /**
     * Tapping an item with this ID starts the Facebook gifting flow through giveGifts.
     */
    public static final int XMAS_GIFT_ID = 201;
    /**
     * Each of these egg IDs maps to a Hatchi.EggType in onItemClick, and any of them sends the tap
     * to the hatching branch.
     */
    private static final int
            MYSTERIOUS_EGG_ID = 600,
            MOUNTAIN_EGG_ID = 601,
            BOTANICAL_EGG_ID = 602,
            ALIEN_EGG_ID = 603;
    /**
     * A tapped mystery box is used up and replaced by a chosen reward; giveFreeMysteryBox adds
     * one.
     */
    private static final int MYSTERY_BOX_ID = 200;
    /**
     * Guide IDs are passed to Evolution as its "type" extra.
     */
    public static final int EVOLUTION_GUIDE_ID = 13;
    public static final int MYSTERIOUS_GUIDE_ID = 301;
    public static final int MOUNTAIN_GUIDE_ID = 302;
    public static final int BOTANICAL_GUIDE_ID = 303;

	/**
	 * Parallel arrays indexed by slot number and sized for 1000 slots; only loadInventory fills
	 * them and only saveInventory reads them.
	 */
	private static int[] inventoryItems = new int[1000];
	private static int[] inventoryAmount = new int[1000];
	private static String[] inventorySender = new String[1000];
	private static String[] inventoryFbId = new String[1000];

	/**
	 * Holds INV_SIZE as last read by loadInventory or addGiftToInventory; saveInventory writes it
	 * back.
	 */
	private static int invSize;

	private ListView lv;

	private Typeface mFont;
	private FacebookApiWrapper facebookWrapper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The wrapper must exist before any lifecycle callback below forwards to it and before
        // giveGifts checks authentication.
        facebookWrapper = new FacebookApiWrapper();
        facebookWrapper.initialiseFb(savedInstanceState, getActivity());
        View v = inflater.inflate(R.layout.fragment_inventory, null);

		mFont = Typeface.createFromAsset(getActivity().getAssets(), "KappluschEF.otf");

        lv = (ListView) v.findViewById(R.id.list);
		// Must run before the adapter count check below, because it is what sets the list's
		// adapter.
		initAdapter();

		lv.setCacheColorHint(0xFF9FA692);
		lv.setOnItemClickListener(this);

		TextView noItems = (TextView) v.findViewById(R.id.no_items);
		noItems.setTypeface(mFont);

		if (lv.getAdapter().getCount() == 0) {
			lv.setVisibility(View.GONE);
			noItems.setVisibility(View.VISIBLE);
		} else {
			lv.setVisibility(View.VISIBLE);
			noItems.setVisibility(View.GONE);
		}

		TextView titleText = (TextView) v.findViewById(R.id.title);
		titleText.setTypeface(mFont);

		return v;
		
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        facebookWrapper.onSaveInstanceState(outState);
    }

	@Override
	public void onResume() {
		super.onResume();
        facebookWrapper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
        facebookWrapper.onPause();
	}

    @Override
    public void onStart() {
        super.onStart();
        facebookWrapper.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        facebookWrapper.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        facebookWrapper.onDestroy();
    }

	/**
	 * Rebuilds the adapter from the stored slots; it runs at view creation and again from
	 * onMysteryBoxOpened, so the spent box and the new reward both show.
	 */
	private List<InventoryItem> initAdapter() {
		List<InventoryItem> items = getInventory(getActivity());
		ListAdapter adapter = new InventoryItemsAdapter(getActivity(), R.layout.basket_element, items);

        lv.setAdapter(adapter);

        return items;
	}

	private void showDeadDialog() {
		new AlertDialog.Builder(getActivity()).setPositiveButton("OK", null)
				.setMessage("Sorry, you need to have a living Hatchi to consume something.").create().show();
	}
	
	private void showNotDeadDialog() {
		new AlertDialog.Builder(getActivity()).setPositiveButton("OK", null)
				.setMessage(getString(R.string.no_space)).create().show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		MainActivity.playSoundfromService(getActivity(), R.raw.select);
		// The item is read from the row's ViewHolder tag, not from the position, so the adapter
		// must set that tag on every row view.
		InventoryItem item = ((InventoryItemsAdapter.ViewHolder) v.getTag()).InventoryItem;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		Hatchis hatchis = new Hatchis(getActivity());

        // Gifts are taken by their Facebook item ID, not their object ID, and each one opened is
        // turned into a reward from the Christmas item chooser.
        if (item.isGift) {
            takeFromInventory(getActivity(), item);
            claimChristmasGift(prefs);
        } else {
            boolean isMysterious = item.objectID == MYSTERIOUS_EGG_ID;
            boolean isMountain = item.objectID == MOUNTAIN_EGG_ID;
            boolean isBotanical = item.objectID == BOTANICAL_EGG_ID;
            boolean isAlien = item.objectID == ALIEN_EGG_ID;
            // The box is taken before the reward is added, and the dialog calls onMysteryBoxOpened
            // when done so the list shows both changes.
            if (item.objectID == MYSTERY_BOX_ID) {
                takeFromInventory(getActivity(), item);
                claimMysteryBoxAndShowDialog(prefs);
            } else if (!isMysterious && !isMountain && !isBotanical && !isAlien) {
                if (item.objectID == XMAS_GIFT_ID) {
                    giveGifts();
                }
                // Guides only open the Evolution screen and are not taken from the inventory.
                if (item.objectID == EVOLUTION_GUIDE_ID || item.objectID == MYSTERIOUS_GUIDE_ID
                        || item.objectID == MOUNTAIN_GUIDE_ID
                        || item.objectID == BOTANICAL_GUIDE_ID) {
                    Intent intent = new Intent(getActivity(), Evolution.class);
                    intent.putExtra("type", item.objectID);
                    startActivity(intent);
                } else {
                    // Items with no positive food value, or a tap with no current Hatchi, are
                    // ignored without feedback.
                    if (item.food <= 0) return;
                    if (hatchis.getCurrentHatchi() == null) return;

                    // While a meal is already in progress, another one is refused with the cancel
                    // sound.
                    if (MainActivity.eatingFlag) {
                        MainActivity.playSoundfromService(getActivity(), R.raw.cancel);
                    } else {
                        int currentAction = hatchis.getCurrentHatchi().mActionCount;
                        int hunger = hatchis.getCurrentHatchi().mHunger;
                        // A full Hatchi, with 1000 or more actions or hunger at 100 or more,
                        // refuses items with object IDs above 5; for example, at hunger 100 item 3
                        // goes on to the alive check while item 7 is refused.
                        if ((currentAction >= 1000 || hunger >= 100) && item.objectID > 5) {
                            MainActivity.playSoundfromService(getActivity(), R.raw.cancel);
                        } else if (!hatchis.getCurrentHatchi().mIsAlive) {
                            showDeadDialog();
                        } else {
                            // The eat action goes out as a broadcast carrying the name, image and
                            // ID; one unit is taken by object ID and the activity finishes.
                            Intent intent = new Intent("com.garmerio.hatchi.eat");
                            intent.putExtra("FOOD", item.name);
                            intent.putExtra("IMAGE_NAME", item.imageName);
                            intent.putExtra("objectID", item.objectID);
                            getActivity().sendBroadcast(intent);
                            takeFromInventory(getActivity(), item.objectID);
                            getActivity().finish();
                        }
                    }
                }
            } else {
                // Hatching needs a free Hatchi slot; otherwise a dialog shows the no_space text.
                if (!hatchis.freeHatchiSpace()) {
                    showNotDeadDialog();
                } else {
                    // Both first-time flags are committed synchronously before the new Hatchi is
                    // made, so the restarted MainActivity reads them as true.
                    Editor ed = prefs.edit();
                    ed.putBoolean("welcomeFirstTime", true);
                    ed.putBoolean("firstTime", true);
                    ed.commit();

                    Hatchi.EggType eggType;
                    if (isMysterious) {
                        eggType = Hatchi.EggType.MYSTERIOUS;
                    } else if (isMountain) {
                        eggType = Hatchi.EggType.MOUNTAIN;
                    } else if (isBotanical) {
                        eggType = Hatchi.EggType.BOTANICAL;
                    } else if (isAlien) {
                        eggType = Hatchi.EggType.ALIEN;
                    } else {
                        eggType = Hatchi.EggType.NORMAL;
                        Log.e("Hatchi", "Bought unexpected type of egg! " + item.objectID);
                    }
                    // The egg is taken before the Hatchi is added, then MainActivity is restarted
                    // at the root of a cleared task so it loads the new Hatchi.
                    takeFromInventory(getActivity(), item.objectID);
                    hatchis.addHatchi(HatchiUtils.createNewHatchi(getActivity(), 0, eggType));
                    Intent newIntent = new Intent(getActivity(), MainActivity.class);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getActivity().startActivity(newIntent);
                    getActivity().finish();
                }
            }
        }
	}

    /**
     * When the flag is set, this box gives the Evolution Guide once and clears the flag; otherwise
     * MysteryBoxItemChooser picks the reward.
     */
    private void claimMysteryBoxAndShowDialog(SharedPreferences prefs) {
        InventoryItem inventoryItem;
        if (prefs.getBoolean("nxtmysteryboxcontainsevolguide", false)) {
            inventoryItem = BasketList.getInventoryItemForObjectId(getActivity().getAssets(),
                    EVOLUTION_GUIDE_ID, null, null);
            prefs.edit().putBoolean("nxtmysteryboxcontainsevolguide", false).commit();
        } else {
            inventoryItem = new MysteryBoxItemChooser(getActivity().getAssets()).choose()
                    .getInventoryItem();
        }
        // A quantity of 1 merges into an existing non-gift slot with the same ID if there is one,
        // or else appends a new slot.
        addToInventory(getActivity(), inventoryItem.objectID, 1);
        getActivity().getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The drawable is looked up by its resource name; getIdentifier returns 0 when no such
        // drawable exists.
        int imageId = getResources().getIdentifier(inventoryItem.imageName, "drawable",
                getActivity().getPackageName());
        // The dialog cannot be cancelled and gets this fragment as its listener, which is how
        // onMysteryBoxOpened refreshes the list.
        OpenedMysteryBoxFragmentDialog dialog = new OpenedMysteryBoxFragmentDialog();
        dialog.setCancelable(false);
        dialog.setArguments("Congratulations!", "You found " + inventoryItem.name,
                inventoryItem.description, imageId, this);
        dialog.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Same flow as the mystery box, but the reward comes from ChristmasGiftItemChooser and the
     * dialog has its own title.
     */
    private void claimChristmasGift(SharedPreferences prefs) {
        InventoryItem inventoryItem = new ChristmasGiftItemChooser(getActivity().getAssets()).choose().getInventoryItem();
        addToInventory(getActivity(), inventoryItem.objectID, 1);
        getActivity().getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        int imageId = getResources().getIdentifier(inventoryItem.imageName, "drawable", getActivity().getPackageName());
        OpenedMysteryBoxFragmentDialog dialog = new OpenedMysteryBoxFragmentDialog();
        dialog.setCancelable(false);
        dialog.setArguments("Merry Christmas!", "You received " + inventoryItem.name, inventoryItem.description, imageId, this);
        dialog.show(getActivity().getSupportFragmentManager(), "");
    }

	/**
	 * Counts only slots with a positive amount, since emptied slots stay stored; for example,
	 * INV_SIZE 3 with amounts 2, 0 and 1 gives 2.
	 */
	public int getInventoryRealSize() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		int real = 0;
		int size = prefs.getInt("INV_SIZE", 0);
		for (int i = 0; i < size; i++) {
			if (prefs.getInt("INV_AMOUNT" + i, 0) > 0) {
				real++;
			}
		}
		
		return real;
	}

    /**
     * Looks only at the first slot whose INV_FBID equals the item's fbItemId and stops there even
     * if its amount is 0.
     */
    static boolean takeGiftFromInventory(Context context, InventoryItem item) {
        boolean taken = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int size = prefs.getInt("INV_SIZE", 0);
        for (int i = 0; i < size; i++) {
            String id = prefs.getString("INV_FBID" + i, null);
            if (id != null && id.equals(item.fbItemId)) {
                int amount = prefs.getInt("INV_AMOUNT" + i, 0);
                if (amount >= 1) {
                    Editor ed = prefs.edit();
                    ed.putInt("INV_AMOUNT" + i, amount - 1);
                    ed.commit();
                    taken = true;
                }
                break;
            }
        }
        return taken;
    }

	/**
	 * Only the first non-gift slot whose INV_ITEM equals ID is examined (gifts are taken by fbid,
	 * and non-gifts merge into that slot, as addToInventory does). If that slot's amount is already
	 * 0, nothing is taken and false is returned, even if a later slot has the same ID. Slots are
	 * never removed; an emptied slot stays with amount 0.
	 */
	static boolean takeFromInventory(Context context, int ID) {
		boolean taken = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int size = prefs.getInt("INV_SIZE", 0);
		for (int i = 0; i < size; i++) {
			int id = prefs.getInt("INV_ITEM" + i, 0);
			if (id == ID && prefs.getString("INV_FBID" + i, null) == null) {
				int amount = prefs.getInt("INV_AMOUNT" + i, 0);
				if (amount >= 1) {
					Editor ed = prefs.edit();
					ed.putInt("INV_AMOUNT" + i, amount - 1);
					ed.commit();
					taken = true;
				}
				break;
			}
		}
		return taken;
	}

    /**
     * Picks the removal rule by kind: gifts by Facebook item ID, other items by object ID in a
     * non-gift slot.
     */
    private void takeFromInventory(Context context, InventoryItem item) {
        if (item.isGift) {
            takeGiftFromInventory(context, item);
        } else {
            takeFromInventory(context, item.objectID);
        }
    }

	/**
	 * Looks up each slot's item by ID, sender and fbid, sets its quantity, skips lookups that
	 * return null and amounts of 0 or less, and splits the rest by isGift.
	 */
	private static List<InventoryItem> getInventory(Context context) {
        List<InventoryItem> items = new ArrayList<InventoryItem>();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        List<InventoryItem> non_gifts = new ArrayList<InventoryItem>();
        List<InventoryItem> gifts = new ArrayList<InventoryItem>();
		int size = prefs.getInt("INV_SIZE", 0);
		for (int i = 0; i < size; i++) {
			int id = prefs.getInt("INV_ITEM" + i, 0);
			int amount = prefs.getInt("INV_AMOUNT" + i, 0);
			String sender = prefs.getString("INV_SENDER" + i, null);
            String fbid = prefs.getString("INV_FBID" + i, null);
            InventoryItem item =
                    BasketList.getInventoryItemForObjectId(context.getAssets(), id, sender, fbid);
            if (item != null) {
                item.quantity = amount;
                if (item.quantity > 0) {
                    if (item.isGift) {
                        gifts.add(item);
                    } else {
                        non_gifts.add(item);
                    }
                }
            }
		}

        // The list always starts with the presents header, followed by the gifts or the no_gifts
        // row, then the inventory header, followed by the items or their empty row, so it has at
        // least four rows.
        items.add(new InventoryItem(context.getString(R.string.presents), false));
        if (gifts.size() == 0) {
            items.add(new InventoryItem(context.getString(R.string.no_gifts), true));
        } else {
            items.addAll(gifts);
        }

        items.add(new InventoryItem(context.getString(R.string.inventory), false));
        if (non_gifts.size() == 0) {
            items.add(new InventoryItem(context.getString(R.string.you_do_not_have_any_items_in_your_inventory), true));
        } else {
            items.addAll(non_gifts);
        }

        return items;
	}

	/**
	 * Copies every stored slot into the static arrays and sets invSize to match INV_SIZE.
	 */
	public static void loadInventory(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		invSize = prefs.getInt("INV_SIZE", 0);
		for (int i = 0; i < invSize; i++) {
			inventoryItems[i] = prefs.getInt("INV_ITEM" + i, 0);
			inventoryAmount[i] = prefs.getInt("INV_AMOUNT" + i, 0);
			inventorySender[i] = prefs.getString("INV_SENDER" + i, null);
            inventoryFbId[i] = prefs.getString("INV_FBID" + i, null);
		}
	}

	/**
	 * Only puts values into the caller's editor and does not commit, so the caller must commit or
	 * apply for them to be stored.
	 */
	public static void saveInventory(SharedPreferences.Editor editor) {
		editor.putInt("INV_SIZE", invSize);
		for (int i = 0; i < invSize; i++) {
			editor.putInt("INV_ITEM" + i, inventoryItems[i]);
			editor.putInt("INV_AMOUNT" + i, inventoryAmount[i]);
			editor.putString("INV_SENDER" + i, inventorySender[i]);
			editor.putString("INV_FBID" + i, inventoryFbId[i]);
		}
	}

	public static void addToInventory(Context context, int ID, int quantity) {
        addToInventory(context, ID, quantity, null, null);
	}

	/**
	 * Refuses a gift whose fbid matches any stored slot, including emptied ones, so a gift already
	 * taken can't be added again; this also updates the static invSize.
	 */
	public static boolean addGiftToInventory(Context context, int ID, String sender, String fbid) {
        boolean added = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        invSize = prefs.getInt("INV_SIZE", 0);
        for (int i = 0; i < invSize; i++) {
            String item_id = prefs.getString("INV_FBID" + i, null);
            if (item_id != null && item_id.equals(fbid)) {
                // This item is already in the inventory
                return added;
            }
        }
        addToInventory(context, ID, 1, sender, fbid);
        added = true;

        return added;
    }

	/**
	 * With no sender and no fbid, the quantity is added to the first slot with the same ID and no
	 * fbid; otherwise a new slot is written at index INV_SIZE and INV_SIZE goes up by one, for
	 * example slot 2 with INV_SIZE becoming 3.
	 */
	static void addToInventory(Context context, int ID, int quantity, String sender, String fbid) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int size = prefs.getInt("INV_SIZE", 0);
		if (sender == null && fbid == null) {
            // Make it so that only non-gifts can have a count greater than 1
			for (int i = 0; i < size; i++) {
				int id = prefs.getInt("INV_ITEM" + i, 0);
                String facebookId = prefs.getString("INV_FBID" + i, null);
				if (id == ID && facebookId == null) {
					int amount = prefs.getInt("INV_AMOUNT" + i, 0);
					Editor ed = prefs.edit();
					ed.putInt("INV_AMOUNT" + i, amount + quantity);
					ed.commit();
					return;
				}
			}
		}
		Editor ed = prefs.edit();
		ed.putInt("INV_AMOUNT" + size, quantity);
		ed.putInt("INV_ITEM" + size, ID);
		ed.putString("INV_SENDER" + size, sender);
		ed.putString("INV_FBID" + size, fbid);
		ed.putInt("INV_SIZE", size + 1);
		ed.commit();
	}

	/**
	 * Appends a Coin Doubler buff after the current last one without checking for one already
	 * present.
	 */
	static void addCoinDoubler(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int size = prefs.getInt("BUFF_SIZE", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("BUFF" + size, "Coin Doubler");
		editor.putInt("BUFF_SIZE", size + 1);
		editor.commit();
	}
	
	/**
	 * Matches case-insensitively over the stored buffs; a missing BUFF key reads as an empty
	 * string and never matches.
	 */
	public static boolean hasVaccination(Context context) {
		boolean found = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int buffSize = prefs.getInt("BUFF_SIZE", 0);
		for (int i = 0; i < buffSize; i++) {
			String buff = prefs.getString("BUFF" + i, "");
			if (buff.equalsIgnoreCase("vaccination")) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	public static boolean hasUnstableDNA(Context context) {
		boolean found = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int buffSize = prefs.getInt("BUFF_SIZE", 0);
		for (int i = 0; i < buffSize; i++) {
			String buff = prefs.getString("BUFF" + i, "");
			if (buff.equalsIgnoreCase("Unstable DNA")) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	public static boolean hasYouthFountain(Context context) {
		boolean found = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int buffSize = prefs.getInt("BUFF_SIZE", 0);
		for (int i = 0; i < buffSize; i++) {
			String buff = prefs.getString("BUFF" + i, "");
			if (buff.equalsIgnoreCase("Fountain of Youth")) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	public static boolean hasCoinDoubler(Context context) {
		boolean found = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int buffSize = prefs.getInt("BUFF_SIZE", 0);
		for (int i = 0; i < buffSize; i++) {
			String buff = prefs.getString("BUFF" + i, "");
			if (buff.equalsIgnoreCase("Coin Doubler")) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	/**
	 * Resets the buff list in the caller's editor to just Coin Doubler; older BUFF keys past index
	 * 0 stay stored but fall outside BUFF_SIZE 1, so the has-buff checks never read them.
	 */
	public static void keepCoinDoubler(Editor ed, Context context) {
		ed.putInt("BUFF_SIZE", 1);
		ed.putString("BUFF0", "Coin Doubler");
	}

	/**
	 * The box merges into an existing mystery box slot if one exists.
	 */
	public static void giveFreeMysteryBox(Context context) {
		addToInventory(context, MYSTERY_BOX_ID, 1);
	}

	@Override
	public void onMysteryBoxOpened() {
		initAdapter();
	}

    /**
     * Logs in first when needed, so the friend list always opens with an authenticated wrapper.
     */
    private void giveGifts() {
        if (facebookWrapper.isAuthenticated()) {
            showFriendList();
        } else {
            facebookWrapper.login(new FacebookApiWrapper.FacebookLoginListener() {
                @Override
                public void onLoggedIn() {
                    showFriendList();
                }
            });
        }
    }

    /**
     * When the friend list is dismissed, the existing adapter gets a fresh getInventory result, so
     * any change to the stored inventory shows without building a new adapter.
     */
    private void showFriendList() {
        FriendListFragment friendsFrag = new FriendListFragment();
        friendsFrag.setFacebookWrapper(facebookWrapper);
        friendsFrag.setOnDismissListener(new FriendListFragment.OnDismissListener() {
            @Override
            public void dimissed() {
                ((InventoryItemsAdapter) lv.getAdapter())
                        .updateItems(getInventory(getActivity()));
            }
        });
        friendsFrag.show(getFragmentManager(), null);
    }
}
