/*
 * Holds one pet's state as public fields that other classes read and write directly. The fields
 * cover appearance, stats that start at 50, 0 or 100, life flags, tick counters and per-food
 * counters. setBitmaps decodes day images named from mType, and clearBitmaps recycles them.
 * eatFood checks the action and hunger limits, then records love or hate food matches and counts
 * the food eaten.
 */
package com.garmerio.hatchilib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Hatchi {
	public static final int HATCHI_WIDTH = 918;
	public static final int HATCHI_HEIGHT = 858;
	public static final int SCALE = 1;
	/**
	 * Each constant carries an int code from 0 to 4, returned by getEggType.
	 */
	public static enum EggType {
		NORMAL(0),
		MYSTERIOUS(1),
		MOUNTAIN(2),
		BOTANICAL(3),
		ALIEN(4);
		
		private final int mEggType;
		
		EggType(int type) {
			mEggType = type;
		}

		public int getEggType() {
			return mEggType;
		}
		
		/**
		 * Returns the image name prefix for the baby stage. NORMAL and any other constant not
		 * listed fall through to "baby".
		 */
		public String getBabyImageType() {
			return (this == MYSTERIOUS ? "m_baby" 
					: (this == MOUNTAIN ? "mountain_baby_" 
							: (this == BOTANICAL ? "botanical_baby_" 
									: (this == ALIEN ? "alien_baby_" : "baby"))));
		}
	}

	/**
	 * -1 marks a pet that has not yet been given an id.
	 */
	public int mId = -1;
	
	public String mName;
	public int mColour = Constants.colour_black;
	public int mEyeColour = Constants.colour_black;
	public String mEyes;
	public String mBloodType;
	public String mTrait;
	public String mType;
	public int mState = 0;
	public String mOwner;
	public boolean mGenderIsMale;
	public String mImageLocation;
	
	public int mHygiene = 50;
	public int mHunger = 50;
	public int mSmarts = 0;
	public int mActive = 0;
	public int mEnergy = 100;
	public int mHappy = 50;
	
	public boolean mIsAlive;
	public boolean mIsSleeping;
	public boolean mIsHatching;
	public boolean mIsSick;
	public boolean mIsEgg;
	public EggType mEggType;
	public boolean mUnstableDNA;
	public boolean mFountainOfYouth;
	public boolean mIsLowRes;
	public boolean mIsPood;
	public boolean mVaccination;
	public long mLifeTime;
	public long mHeartTime;
	public long mBirthTime; 
	public int mDeathCount;
	public int mActionCount;
	
	public int mPooCount;
	public int mSickCount;
	public int mSleepCount;
	public int mWeightLoss;
	public int mWeightGain;
	public int mForceEvoTime;
	
	public Bitmap mDayTimeImage1;
	public Bitmap mDayTimeImage2;
	
	/*
	 * Constructors
	 */
	public Hatchi() {
		mName = "Hatchi";
		mColour = Constants.colour_black;
		mEyeColour = Constants.colour_black;
		mEyes="o_o";
		mTrait="trait";
		mType="baby";
		mState=0;
	}
	
	/**
	 * Copies only identity and appearance fields. Stats, flags, counters and bitmaps keep their
	 * field defaults, for example mHunger 50 and mEnergy 100.
	 */
	public Hatchi(Hatchi hatchi) {
		mName = hatchi.mName;
		mColour = hatchi.mColour;
		mEyeColour = hatchi.mEyeColour;
		mEyes = hatchi.mEyes;
		mTrait = hatchi.mTrait;
		mType = hatchi.mType;
		mState = hatchi.mState;
		mOwner = hatchi.mOwner;
		mGenderIsMale = hatchi.mGenderIsMale;
		mImageLocation = hatchi.mImageLocation;
		
	}
	
	public void setBitmaps(Context ctx, boolean animate, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 halves each dimension, so a 918x858 image decodes at 459x429, a
		// quarter of the pixels.
		options.inSampleSize=2;
		options.inDither=false;
		options.inPurgeable=true;
		
		// The resource is looked up by mType plus a frame suffix, e.g. "baby1.png". The second
		// frame is decoded only when animate is true.
		mDayTimeImage1 = BitmapFactory.decodeResource(ctx.getResources(), AssetMapping.getResource(mType + "1.png"), options);
		if(animate)
			mDayTimeImage2 = BitmapFactory.decodeResource(ctx.getResources(), AssetMapping.getResource(mType + "2.png"), options);
	}
	
	public void setEyeType(String eyes) {
		mEyes = eyes;
	}
	
	/**
	 * True once hygiene falls strictly below Constants.kMinHygieneToSmell.
	 */
	public boolean isStinky() {
		return (mHygiene < Constants.kMinHygieneToSmell);
	}

	/**
	 * Recycles each bitmap that exists and nulls both fields, so a repeated call does nothing
	 * more.
	 */
	public void clearBitmaps() {
		if(mDayTimeImage1 != null) {
			mDayTimeImage1.recycle();			
		}
		mDayTimeImage1 = null;
		if(mDayTimeImage2 != null) {
			mDayTimeImage2.recycle();			
		}
		mDayTimeImage2 = null;
	}
	
	/**
	 * Returns false, changing nothing, once mActionCount reaches Constants.ACTION_ALLOWED or
	 * hunger is at 100 or more. Otherwise it counts one action, bumps the matching counter and
	 * returns true.
	 */
	public boolean eatFood(Context mContext, int foodId) {
		if ((mActionCount < Constants.ACTION_ALLOWED)  && (mHunger < 100)) {
			// The food resource is resolved to its display text and compared by string with
			// mLoveFood and mHateFood. Once set, these flags stay true.
			if (mContext.getString(foodId).equals(mLoveFood)) 
				mFoundLoveFood = true;
			if (mContext.getString(foodId).equals(mHateFood)) 
				mFoundHateFood = true;
			mActionCount++;
			// Only seven foods have counters updated here. Any other foodId still counts as an
			// action and returns true.
			if (foodId  == R.string.apple) {
				mNumApples++;
			} else if (foodId == R.string.pizza){
				mNumPizza++;
			} else if (foodId == R.string.meat) {
				mNumMeat++;
			} else if (foodId == R.string.icecream) {
				mNumIceCream++;
			} else if (foodId == R.string.cake) {
				mNumCake++;
			} else if (foodId == R.string.burger) {
				mNumBurger++;
			} else if (foodId == R.string.bread) {
				mNumBread++;
			}
			return true;
		}
		return false;
	}
	
	
	public int mNumCoffee = 0;
	public int mNumCarrots = 0;
	public int mNumApples = 0;
	public int mNumMelon = 0;
	public int mNumGrapes = 0;
	public int mNumBananas = 0;
	public int mNumStrawberry = 0;
	public int mNumCherries = 0;
	
	public int mNumWater = 0;
	public int mNumMilkshake = 0;
	public int mNumLemonade = 0;
	
	public int mNumSushi = 0;
	public int mNumSalmon = 0;
	public int mNumBread = 0;
	public int mNumPizza = 0;
	public int mNumMeat = 0;
	
	public int mNumIceCream = 0;
	public int mNumCake = 0;
	public int mNumChocolate = 0;
	
	public int mNumBurger = 0;
	public int mNumPlay = 0;
	
	public int mNumRead = 0;
	public String mLoveFood;
	public String mHateFood;
	
	String mCurrentFood;
	public boolean mFoundLoveFood = false;
	public boolean mFoundHateFood = false;
	}
