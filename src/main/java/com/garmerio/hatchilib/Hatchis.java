/*
 * Keeps the player's hatchis: the list comes from DbHelper, while the slot count and current index
 * live in a private SharedPreferences file. The constructor loads both and brings in a hatchi from
 * older installs when the database holds none, so callers get a current hatchi or null. Changes to
 * the list or index are written back through saveHatchis, which stores the preferences and then
 * the list. An index of -1 means no current hatchi.
 */
package com.garmerio.hatchilib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class Hatchis{
	
	private static final String HATCHIS = "hatchis";
	private static final String ALLOWED_HATCHIS = "allowed_hatchis";
	private static final String CURRENT_HATCHI_INDEX = "hatchi_index";
	private static final String PREFS = "com.garmerio.hatchlib.hatchilist";
	public static final int COST_PER_SLOT = 1000;	// cost for another slot
    public static final int MAX_HATCHIS = 10;	// maximum number of hatchis playable
	
    public ArrayList<Hatchi> mHatchiList;
    
    private int mAllowedHatchis;
    private int mCurrentHatchiIndex;
    private Context mContext;
    SharedPreferences mPrefs;
    DbHelper mDbHelper;

    public Hatchis( Context context )
	{
		mContext = context;
		mPrefs = context.getSharedPreferences( PREFS, 0 );
		
		mDbHelper = DbHelper.getInstance( context );
		mHatchiList = mDbHelper.getHatchis();
		// When the database gives no list, only a live, already-born hatchi is imported, and it is
		// not saved. Otherwise the list stays null and getCurrentHatchi returns null.
		if (mHatchiList == null)
		{
			getValues();
			addOldHatchi();
		}
		else
		{
			getValues();
			if (mHatchiList.size() == 0)
			{
				Hatchi hatchi = HatchiUtils.getExistingHatchi( context );
				if (hatchi.mIsAlive && hatchi.mBirthTime > 0)	// check also if the initial selection of hatchi was made
				{
					addHatchi( hatchi );
					mCurrentHatchiIndex = 0;
					saveHatchis();
				}
			}
			
			// A stored index of -1 while hatchis exist is moved to the first one.
			if (mHatchiList.size() > 0 && mCurrentHatchiIndex < 0)
			{
				mCurrentHatchiIndex = 0;
			}
		}
	}
	
	private void addOldHatchi()
	{	
		// Check if loading existing Hatchi from older installations
		Hatchi hatchi = HatchiUtils.getExistingHatchi( mContext );
		if (hatchi.mIsAlive && hatchi.mBirthTime > 0)	// check also if the initial selection of hatchi was made
		{
			mHatchiList = new ArrayList<Hatchi>();
			mCurrentHatchiIndex = 0;
			mHatchiList.add( hatchi );
		}
	}
	
	private void getValues()
	{
		// When nothing is stored, the defaults are two slots and no current hatchi (-1).
		mAllowedHatchis = mPrefs.getInt( ALLOWED_HATCHIS, 2 );
		mCurrentHatchiIndex = mPrefs.getInt( CURRENT_HATCHI_INDEX, -1 );
	}
	
	private void saveValues()
	{
		SharedPreferences.Editor edit = mPrefs.edit();
		edit.putInt(ALLOWED_HATCHIS, mAllowedHatchis );
		edit.putInt(CURRENT_HATCHI_INDEX, mCurrentHatchiIndex );
		edit.commit();
	}

	public void refreshList()
	{
		ArrayList<Hatchi> hatchis;
		
		hatchis = mDbHelper.getHatchis();
		if (hatchis != null)
		{
			mHatchiList = hatchis;
			getValues();
		}
	}
	
	/**
	 * The database row is removed first, using the id while the entry is still in the list. The
	 * current index then resets to 0, or to -1 when the list is now empty: removing index 2 of
	 * three leaves two and selects the first.
	 */
	public void removeHatchi( int n )
	{
		mDbHelper.removeHatchi( mHatchiList.get(n).mId );
		mHatchiList.remove( n );
		if (mHatchiList.size() <= 0)
		{
			mCurrentHatchiIndex = -1;
		}
		else
		{
			mCurrentHatchiIndex = 0;
		}
		saveHatchis();
	}
	
	public int getCurrentHatchiIndex()
	{
		if (mHatchiList != null)
			return mCurrentHatchiIndex;
		
		return -1;
	}
	
	public void removeCurrentHatchi()
	{
		removeHatchi( mCurrentHatchiIndex );
	}
	
	public Hatchi getCurrentHatchi()
	{
		return getHatchi( mCurrentHatchiIndex );
	}
	
	/**
	 * Returns null for a negative index, a missing list or an index past the end, so
	 * getCurrentHatchi gives null whenever -1 is current.
	 */
	public Hatchi getHatchi( int hatchiIndex )
	{
		if (hatchiIndex >= 0 &&
			mHatchiList != null &&
			mHatchiList.size() > hatchiIndex )
		{
			return mHatchiList.get( hatchiIndex );
		}
		return null;
	}
	
	public void setCurrentHatchi( int index )
	{
		mCurrentHatchiIndex = index;
		saveHatchis();
	}

	public void saveHatchis()
	{
		saveValues();
		mDbHelper.saveHatchis( mHatchiList );
	}

	/**
	 * The database insert assigns the id before the hatchi joins the list, and the new one becomes
	 * current: a list of two grows to three with index 2.
	 */
	public void addHatchi( Hatchi hatchi )
	{
		hatchi.mId = mDbHelper.insertHatchi( hatchi );
		mHatchiList.add( hatchi );
		mCurrentHatchiIndex = getHatchis().size() - 1;
		saveHatchis();
	}
	
	public ArrayList<Hatchi> getHatchis()
	{
		return mHatchiList;
	}
	
	public int getNumHatchiSlots()
	{
        return mAllowedHatchis;
	}

	/**
	 * The count is capped at MAX_HATCHIS and is only stored by the next saveHatchis call.
	 */
	public void increaseHatchiSlots()
	{
        if( mAllowedHatchis < MAX_HATCHIS )
        	mAllowedHatchis++;
	}

	/**
	 * True while there are fewer hatchis than slots: 2 hatchis with the default 2 slots gives
	 * false.
	 */
	public boolean freeHatchiSpace()
	{
		return (mHatchiList.size() < mAllowedHatchis);
	}
}
