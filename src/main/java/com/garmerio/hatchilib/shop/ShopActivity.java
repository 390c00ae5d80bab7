/*
 * Runs the shop as a stack of fragments in one container: each screen replaces the container's
 * content and is pushed onto the back stack, with ShopCategoriesFragment always the first entry.
 * Intent extras choose the starting screen and whether back may step through the stack or must
 * close the shop. The back/done button reads "done" only while the categories fragment is on top.
 * Child fragments call back through the listener interfaces to open screens or refresh the coin
 * label. The balance is an int under "COINS" in the default SharedPreferences, and the static
 * helpers below read and change it for the rest of the app.
 */
package com.garmerio.hatchilib.shop;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.garmerio.hatchi.shop.util.IabHelper;
import com.garmerio.hatchilib.Build;
import com.garmerio.hatchilib.FacebookApiWrapper;
import com.garmerio.hatchilib.R;

public class ShopActivity extends FragmentActivity implements ShopCategoriesFragment.OnCategoryClickedListener, View.OnClickListener, OnUpdateCoinsListener, ViewShopItemsFragment.OnUpdateFacebookListener, OnMakePurchaseItemsListener
{
	private Button buttonBackOrDone;
	private FacebookApiWrapper facebookWrapper;
	private IabHelper mHelper;
	private TextView textViewCoinsRemaining;
	/**
	 * When true, the next fragment passed to updateUiWithNewFragment enters without the slide-in
	 * animation, and that call resets it to false.
	 */
	private boolean skipFirstAnimation = false;
	private boolean isFromMainMenu = false;
	/**
	 * Only matters when the shop was opened from the main menu: it lets back pop the stack instead
	 * of finishing from any depth.
	 */
	private boolean isAllowedBackIntoMainStore = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        // Flurry is built with logging off, using the key from Build.getFlurryKey.
        new FlurryAgent.Builder().withLogEnabled(false).build(this, Build.getFlurryKey(this));
        
        facebookWrapper = new FacebookApiWrapper();
        facebookWrapper.initialiseFb(savedInstanceState, this);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
        	// If opened from the main menu, the first fragment doesn't animate.
        	isFromMainMenu = extras.getBoolean("FromMainMenu");
        	isAllowedBackIntoMainStore = extras.getBoolean("AllowBackIntoMainStore");
        	skipFirstAnimation = isFromMainMenu;
        }
        
        // Fragments are only set up when the inflated layout has the container view.
        if (findViewById(R.id.fragment_container) != null)
        {
            // On recreation the fragment manager restores the existing back stack, so returning
            // here, once the views are wired, avoids stacking a second categories fragment.
            if (savedInstanceState != null)
            {
                setVolumeControlStream(AudioManager.STREAM_MUSIC);
                initialiseUI();
                // Once the back stack is restored, the button text is worked out from whichever
                // fragment ended up on top.
                buttonBackOrDone.setText(isBackButton() ? R.string.back : R.string.done);
                return;
            }
            
            // The categories fragment is also a back stack entry. isBackButton returns false for
            // it, so back from it goes through finish() rather than popping to an empty container.
            updateUiWithNewFragment(new ShopCategoriesFragment(), "ShopCategories");
            if (isFromMainMenu)
            {
            	// Pushing the categories fragment used up the skip flag, so it is set again. The
            	// starting screen chosen from the extras below then also appears without sliding
            	// in. Example with FromMainMenu and BUY_COINS: categories enters with no
            	// animation, the flag is set again, and BuyFragment enters with no animation.
            	skipFirstAnimation = true;
            }
        }
        
        // Volume buttons change music:
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        initialiseUI();
        
        // At most one starting screen is opened, checked in this order: BUY_GAME, BUY_COINS,
        // Adoption, eggs, RESTORE_TRANSACTIONS, then the deep link. Each one goes on top of the
        // categories fragment.
        if (extras != null)
        {
            boolean buyGame = extras.getBoolean("BUY_GAME");
            boolean buyCoins = extras.getBoolean("BUY_COINS");
            boolean showAdoption = extras.getBoolean("Adoption");
            boolean showEggsFragment = extras.getBoolean("eggs");
            boolean restoreTransactions = extras.getBoolean("RESTORE_TRANSACTIONS");
            String deepLinking = extras.getString("fbiddeeplink");
            if(buyGame)
            {
            	boolean giveFreeCoinsOnPurchase = extras.getBoolean("GIVE_FREE_COINS_ON_PURCHASE");
            	showBuyGameScreen(giveFreeCoinsOnPurchase);
            }
            else if(buyCoins)
            {
            	showBuyCoinsScreen();
            }
            else if(showAdoption)
            {
            	showAdoptionFragment();
            }
            else if(showEggsFragment)
            {
            	showShopCategory(R.id.shop_eggs);
            	buttonBackOrDone.setText(R.string.back);
            }
            else if(restoreTransactions)
            {
            	Bundle args = new Bundle();
            	args.putBoolean("restoretransactions", true);
            	BuyFragment buyFragment = new BuyFragment();
            	buyFragment.setArguments(args);
            	updateUiWithNewFragment(buyFragment, "Buy");
            	buttonBackOrDone.setText(R.string.back);
            }
            else if(!TextUtils.isEmpty(deepLinking))
            {
            	// A result of -1 means the deep-linked id matched no category, so the categories
            	// screen stays on top.
            	int categoryClicked = ViewShopItemsFragment.getCategoryFromDeepLinkedFbId(getAssets(), deepLinking);
            	if(categoryClicked != -1)
            	{
            		showShopCategory(categoryClicked);
            	}
            }
            extras.clear();
        }
    }

    private void initialiseUI()
    {
        Typeface hatchiFont = Typeface.createFromAsset(getAssets(), "KappluschEF.otf");
        textViewCoinsRemaining = (TextView)findViewById(R.id.textview_coins_remaining);
        textViewCoinsRemaining.setTypeface(hatchiFont);
        textViewCoinsRemaining.setOnClickListener(this);
        // updateCoins writes to textViewCoinsRemaining, so the view lookup above must come first.
        updateCoins();
        
        buttonBackOrDone = (Button)findViewById(R.id.button_done);
        buttonBackOrDone.setTypeface(hatchiFont);
        buttonBackOrDone.setOnClickListener(this);
    }
    
    private void updateCoins()
    {
    	// Concatenating with "" turns the int balance into its decimal text, e.g. 100 becomes
    	// "100".
    	textViewCoinsRemaining.setText("" + getCoins(this));
	}
    
    /**
     * The enter animation is dropped for the categories fragment when the shop was not opened from
     * the main menu, and its pop-enter animation is dropped too. Otherwise the skip flag removes
     * only the enter animation, once. Exit animations always slide out.
     */
    private void updateUiWithNewFragment(Fragment f, String addToBackstack)
    {
    	int animationIn = R.anim.slide_in_right;
    	int animationPopBackStackIn = R.anim.slide_in_left;
    	if(!isFromMainMenu && f instanceof ShopCategoriesFragment)
    	{
    		animationIn = 0;
    		animationPopBackStackIn = 0;
    	}
    	else if(skipFirstAnimation)
    	{
    		animationIn = 0;
    		skipFirstAnimation = false;
    	}
        // Every screen, including the first, is added to the back stack under the given tag, so a
        // system back pop returns to the previous screen.
        getSupportFragmentManager().
        beginTransaction().
        setCustomAnimations(animationIn, R.anim.slide_out_right, animationPopBackStackIn, R.anim.slide_out_left).
        replace(R.id.fragment_container, f).
        addToBackStack(addToBackstack).commit();
    }
    
    @Override
    public void onCategoryClicked(int categoryClicked)
    {
    	// Inventory, adoption and get-coins open their own screens. Any other id is passed on as a
    	// shop category to ViewShopItemsFragment.
    	if(categoryClicked == R.id.shop_inventory)
    	{
    		showInventory();
    	}
    	else if(categoryClicked == R.id.shop_adoption)
    	{
            showAdoptionFragment();
    	}
    	else if(categoryClicked == R.id.shop_get_coins)
    	{
    		showBuyCoinsScreen();
    	}
    	else
    	{
        	showShopCategory(categoryClicked);
    	}
        // The text is set directly because the new fragment has only been committed, and the
        // container may still hold the categories fragment at this point.
        buttonBackOrDone.setText(R.string.back);
    }

	private void showInventory()
	{
		updateUiWithNewFragment(new InventoryFragment(), "Inventory");
	}
    
    private void showShopCategory(int categoryClicked)
    {
    	// Create fragment with arguments:
        Bundle args = new Bundle();
        // The category resource id travels in the fragment's arguments under "shopcategory".
        args.putInt("shopcategory", categoryClicked);
        ViewShopItemsFragment items = new ViewShopItemsFragment();
        items.setArguments(args);
        
        updateUiWithNewFragment(items, "Shop");
    }
    
	private void showAdoptionFragment()
	{
		updateUiWithNewFragment(new AdoptionFragment(), "Adoption");
	}
    
    private boolean isBackButton()
    {
    	boolean isBackButton = true;
    	// An empty container gives null, which is not a ShopCategoriesFragment, so this also
    	// counts as "back".
    	Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    	if(f instanceof ShopCategoriesFragment)
    	{
    		isBackButton = false;
    	}
    	return isBackButton;
    }
    
    @Override
    public void onBackPressed()
    {
    	// Popping happens only when a non-categories screen is on top and the shop was either not
    	// opened from the main menu or was allowed back into the main store. Example: opened from
    	// the main menu without permission while on BuyFragment, back finishes the whole shop.
    	if(isBackButton() && (!isFromMainMenu || isAllowedBackIntoMainStore))
		{
				super.onBackPressed();
				
				if (buttonBackOrDone != null)
				{
	    			// super.onBackPressed has already popped the stack, so isBackButton now sees
	    			// the new top fragment.
	    			buttonBackOrDone.setText(isBackButton() ? R.string.back : R.string.done);
				}
		}
		else
		{
			// We could have come out of the shop at any point in the hierarchy, so finish, not super.onBackPressed()
			finish(); // Go back to main activity
		}
    }

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.button_done)
		{
			if(isBackButton())
			{
				// Routing through onBackPressed applies the same rules, so this can still finish
				// the activity when popping isn't allowed.
				onBackPressed();
			}
			else
			{
				finish();
			}
		}
		else if(v.getId() == R.id.textview_coins_remaining)
		{
			Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	    	// Tapping the balance opens the buy screen unless it is already on top, so repeated
	    	// taps don't stack duplicate BuyFragments.
	    	if(!(f instanceof BuyFragment))
	    	{
	    		showBuyCoinsScreen();
	    		buttonBackOrDone.setText(R.string.back);
	    	}
		}
	}

	@Override
	public void onUpdateCoins()
	{
		updateCoins();
		// The button is forced to "back" whenever the coins are refreshed through this callback.
		buttonBackOrDone.setText(R.string.back);
	}

	@Override
	public void sendGraphStoryAboutBoughtObject(String fbItemId)
	{
		facebookWrapper.sendGraphStoryAboutBoughtObject(fbItemId);
	}
    
    @Override
    public void onStart()
    {
        super.onStart();
        facebookWrapper.onStart();
        FlurryAgent.onStartSession(this, Build.getFlurryKey(this));
    }

    @Override
    public void onStop()
    {
        super.onStop();
        facebookWrapper.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        facebookWrapper.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        facebookWrapper.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Request code 10001 goes only to a BuyFragment currently in the container. If another
    	// fragment is on top, that result is not passed on. Every other code goes to the Facebook
    	// wrapper.
    	if(requestCode == 10001)
    	{
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        	if(fragment != null && fragment instanceof BuyFragment)
        	{
	    		fragment.onActivityResult(requestCode, resultCode, data);
        	}
    	}
    	else
    	{
    		facebookWrapper.onActivityResult(requestCode, resultCode, data);
    	}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        facebookWrapper.onSaveInstanceState(outState);
    }
    
    @Override
    public void onDestroy() {

        super.onDestroy();
        facebookWrapper.onDestroy();
    }

	@Override
	public void onBuyCoins() {
		showBuyCoinsScreen();
		buttonBackOrDone.setText(R.string.back);
	}

	private void showBuyCoinsScreen() {
		updateUiWithNewFragment(new BuyFragment(), "Buy");
	}

	@Override
	public void onPurchaseUpgradeClicked() {
		showBuyGameScreen(false);
		buttonBackOrDone.setText(R.string.back);
	}
	
	private void showBuyGameScreen(boolean giveFreeCoinsOnPurchase)
	{
    	// Create fragment with arguments:
        Bundle args = new Bundle();
        // "buygame" marks the BuyFragment as the game-purchase screen. The free-coins flag is
        // passed through under the same key the intent used.
        args.putBoolean("buygame", true);
        args.putBoolean("GIVE_FREE_COINS_ON_PURCHASE", giveFreeCoinsOnPurchase);
        BuyFragment buyFragment = new BuyFragment();
        buyFragment.setArguments(args);
        
        updateUiWithNewFragment(buyFragment, "Buy");
	}

	@Override
	public void onUnlockPaid()
	{
		showBuyGameScreen(false);
		buttonBackOrDone.setText(R.string.back);
	}

	// Used by the Shop stuff:
	// TODO put coins in own class, do some proper mvc:
	public static int getCoins(Context context)
	{
		// With no stored value, the balance reads as 100, so a new install starts with 100 coins.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt("COINS", 100);
	}
	
	/**
	 * Deducts only when the balance covers num, and returns whether it did. Example: balance 100,
	 * spend 30 leaves 70, shows "-30" and returns true. Spending 150 writes nothing, shows nothing
	 * and returns false.
	 */
	public static boolean spendCoins(Context context, int num)
	{
		boolean purchased = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int coins = prefs.getInt("COINS", 100);
		if(num <= coins)
		{
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("COINS", coins-num);
			// commit() writes synchronously, so a getCoins call right after sees the new balance.
			edit.commit();
			purchased = true;
			
			
			// Duplicated from addCoins for time being:
			Toast customizedToast = Toast.makeText(context, "toasttext", Toast.LENGTH_SHORT);
			// Places the toast at the top-right of the screen with no offset.
			customizedToast.setGravity(Gravity.TOP|Gravity.RIGHT, 0,0);
			
			// Create layout inflator object to inflate toast.xml file
			RelativeLayout view = new RelativeLayout(context);
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The toast layout is attached to the RelativeLayout wrapper, which becomes the
			// toast's view.
			li.inflate(R.layout.toast, view, true); //TODO: toast is a little off-center

			TextView tv = (TextView)view.findViewById(R.id.textView);
			tv.setText("-" + num);
			customizedToast.setView(view);
			customizedToast.show();
		}
		return purchased;
	}
	
	// TODO : make more public for stuff like daily reward.
	public static void addCoins(Context context, int num, boolean isBought)
	{
		// The coin doubler applies only to coins that were not bought. Example: earning 10 with a
		// doubler stores +20 and the toast shows "+20". Buying 10 stores +10.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int coins = prefs.getInt("COINS", 100);
		SharedPreferences.Editor edit = prefs.edit();
		
		// Double money for coin doublers
		if(!isBought && InventoryFragment.hasCoinDoubler(context))
		{
			num *= 2;
		}
		
		edit.putInt("COINS", coins+num);
		edit.commit();
		
		// Display message telling the user how much money they've earned:
		// TODO: move to own class - display in main menu also:
		Context appcontext = context.getApplicationContext();
		// The toast is built from the application context rather than the caller's context.
		Toast customizedToast = Toast.makeText(appcontext, "toasttext", Toast.LENGTH_SHORT);
		customizedToast.setGravity(Gravity.TOP|Gravity.RIGHT, 0,0);
		
		// Create layout inflator object to inflate toast.xml file
		RelativeLayout view = new RelativeLayout(appcontext);
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.toast, view, true); //TODO: toast is a little off-center

		TextView tv = (TextView)view.findViewById(R.id.textView);
		tv.setText("+" + num);
		customizedToast.setView(view);
		customizedToast.show();
	}
	
	/**
	 * Adds num unchanged, with no doubling and no toast. isBought is not read. displayAddCoins can
	 * show the message separately.
	 */
	public static void addCoinsSecretly(Context context, int num, boolean isBought)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int coins = prefs.getInt("COINS", 100);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("COINS", coins+num);
		edit.commit();
	}
	
	/**
	 * Only shows the "+num" toast and leaves the stored balance unchanged. isBought is not read.
	 */
	public static void displayAddCoins(Context context, int num, boolean isBought)
	{
		// Display message telling the user how much money they've earned:
		// TODO: move to own class - display in main menu also:
		Context appcontext = context.getApplicationContext();
		Toast customizedToast = Toast.makeText(appcontext, "toasttext", Toast.LENGTH_SHORT);
		customizedToast.setGravity(Gravity.TOP|Gravity.RIGHT, 0,0);
		
		// Create layout inflator object to inflate toast.xml file
		RelativeLayout view = new RelativeLayout(appcontext);
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.toast, view, true); //TODO: toast is a little off-center

		TextView tv = (TextView)view.findViewById(R.id.textView);
		tv.setText("+" + num);
		customizedToast.setView(view);
		customizedToast.show();
	}
}
