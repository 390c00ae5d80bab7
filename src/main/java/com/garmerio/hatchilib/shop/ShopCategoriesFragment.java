/*
 * Shows the shop's top-level menu: nine category tiles plus an unlock-paid button, and passes
 * choices up to the host activity. Each tile's icon click posts onCategoryClicked with that tile's
 * layout id to the main looper. The unlock button plays a select sound and calls onUnlockPaid, and
 * it is hidden when the full game is already owned. The host must implement
 * OnCategoryClickedListener, which onAttach enforces, and the listener it stores there is used by
 * every click.
 */
package com.garmerio.hatchilib.shop;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmerio.hatchilib.Build;
import com.garmerio.hatchilib.MainActivity;
import com.garmerio.hatchilib.R;

public class ShopCategoriesFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Assigned in onAttach from the host activity. Click handlers use it without a null check.
	 */
	private OnCategoryClickedListener listener;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with no parent, so the root layout params from the XML are not applied against
		// a container.
		View v = inflater.inflate(R.layout.fragment_shop_categories, null);
		Typeface hatchiFont = Typeface.createFromAsset(getActivity().getAssets(), "KappluschEF.otf");
        TextView textViewTitle = (TextView)v.findViewById(R.id.textview_title);
        textViewTitle.setTypeface(hatchiFont);

        // The layout id of each tile is also the category id later sent to the listener, so these
        // ids must match what ShopActivity.onCategoryClicked checks.
        initialiseShopCategory(R.id.shop_food, R.drawable.category_food, R.string.foods, hatchiFont, v);
        initialiseShopCategory(R.id.shop_colours, R.drawable.category_colours, R.string.colours, hatchiFont, v);
        initialiseShopCategory(R.id.shop_changes, R.drawable.category_changes, R.string.changes, hatchiFont, v);
        initialiseShopCategory(R.id.shop_buffs, R.drawable.category_buffs, R.string.buffs, hatchiFont, v);
        initialiseShopCategory(R.id.shop_extras, R.drawable.category_extras, R.string.extras, hatchiFont, v);
        initialiseShopCategory(R.id.shop_eggs, R.drawable.category_eggs, R.string.eggs, hatchiFont, v);
        initialiseShopCategory(R.id.shop_inventory, R.drawable.category_inventory, R.string.inventory, hatchiFont, v);
        initialiseShopCategory(R.id.shop_adoption, R.drawable.category_adoption, R.string.adopt, hatchiFont, v);
        initialiseShopCategory(R.id.shop_get_coins, R.drawable.category_coins, R.string.get_coins, hatchiFont, v);
        
        Button unlockPaid = (Button)v.findViewById(R.id.button_unlock_paid);
        // When the game is already owned, the button is removed from layout and gets no click
        // listener, so onUnlockPaid cannot be triggered from here.
        if (hasPaidVersionBeenBought())
        {
        	unlockPaid.setVisibility(View.GONE);
        }
        else
        {
	        unlockPaid.setTypeface(hatchiFont);
	        unlockPaid.setOnClickListener(this);
        }
		return v;
	}
	
	/**
	 * Whether the full game is owned, either bought or not a free-to-play build.
	 */
	public boolean hasPaidVersionBeenBought()
	{
		return (MainActivity.hasPurchased(getActivity()) || !Build.FREE_TO_PLAY(getActivity()));
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
            listener = (OnCategoryClickedListener)activity;
		}
		catch(ClassCastException e)
		{
			// A failed cast is rethrown with the activity's name in the message, so a host missing
			// the interface fails as soon as the fragment attaches.
			throw new ClassCastException(activity.toString() + " must implement OnCategoryClickedListener");
		}
	}

    /**
     * The host receives a tile's layout id for category clicks and a separate call for the
     * unlock-paid button.
     */
    public interface OnCategoryClickedListener
    {
    	public void onCategoryClicked(int categoryId);
		public void onUnlockPaid();
    }
	
    /**
     * layoutId is final so the anonymous click listener can capture it as the category id to
     * report.
     */
    private void initialiseShopCategory(final int layoutId, int iconId, int stringId, Typeface hatchiFont, View v)
    {
        LinearLayout shopItem = (LinearLayout)v.findViewById(layoutId);
        ImageView pageIcon = (ImageView)shopItem.findViewById(R.id.imageview_shop_page_icon);
        TextView pageText = (TextView)shopItem.findViewById(R.id.textview_shop_page_name);
        
    	pageIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The Handler is bound to the calling thread's looper, and click callbacks run on
				// the main thread. post therefore runs the listener after the current click
				// dispatch returns, not inside it.
				Handler handler = new Handler();
	   			handler.post(new Runnable()
	   			{
					@Override
					public void run() {
						listener.onCategoryClicked(layoutId);
					}
				});
			}
		});
        
        pageIcon.setImageResource(iconId);
		pageText.setTypeface(hatchiFont);
        pageText.setText(stringId);
    }

	@Override
	public void onClick(View v) {
		// In the code shown only the unlock button is registered with this listener, and the sound
		// plays before the id check.
		MainActivity.playSoundfromService(getActivity(), R.raw.select);
		if(v.getId() == R.id.button_unlock_paid)
		{
			listener.onUnlockPaid();
		}
		
	}
}
