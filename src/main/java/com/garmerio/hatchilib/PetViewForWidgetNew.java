/*
 * Draws a pet scene for a widget onto the given canvas. onMeasure sizes the view from a 256 by 256
 * dip target, scaled by density and limited by the parent's constraints. onDraw reads the current
 * hatchi from mHatchis and layers a grid, the pet or egg sprite, smell lines, a skull, poop, sleep
 * Zs, the name and text eyes; instead it draws an upgrade or start message when the app is
 * unpurchased free-to-play or there is no hatchi. Every bitmap comes through getCachedBitmap,
 * keyed by resource and target size. The static animPos flag picks the animation frame for every
 * instance.
 */
package com.garmerio.hatchilib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class PetViewForWidgetNew extends View {
	/**
	 * Static, so shared by every instance: true selects frame 1 of the pet and one order of the
	 * smell-line frames, false selects frame 2 and the swapped order. onDraw sets it to true for a
	 * dead pet but never clears it.
	 */
	static boolean animPos = false;
	// Desired size in dips (when drawing into the bitmap on the widget)
	private static final int mDesiredW = 256;
	private static final int mDesiredH = 256;
	/**
	 * Measured width and height, set in onMeasure; onDraw derives every size and position from
	 * them, so measuring must happen before drawing.
	 */
	private int mW;
	private int mH;
	/**
	 * Smaller of mW and mH, so text scaled by it never outgrows the shorter side.
	 */
	private int mS;

	// The text size we want in dips (and thus our measured size when
	// drawing into the widget)
	private static final float mDesiredTextSize = 25.0f;

	// The one text size we calculate based on the current density
	private float mTextSize;
	private float mDensity;
	private Typeface mFont;
	private Typeface mEyeFont;
	private Paint paint;
	private Paint paintPet;
	private Paint paintGrid;
	private Paint paintText;
	private Paint paintEye;
	
	private String petName;
	private String petType;
	private boolean isPetDead;
	private boolean isPetSick;

	private final float[] mx = new float[] { -1, 0, 0, 1, 0, 0, -1, 0, 1, 0, 0,
			0, -1, 1, 0, 1, 1, 1, 1, 0 };
	private final ColorMatrix cm = new ColorMatrix(mx);
	private final ColorMatrixColorFilter invertColourMatrix = new ColorMatrixColorFilter(
			cm);
	private ColorFilter backgroundColour;
	/**
	 * Divisor of the grid width used for the name and eye text size; a 240 px grid gives 24 px
	 * text.
	 */
	private int eyeSize = 10;

	Hatchis mHatchis;
	

	private boolean hasPetPooped = false;
	private SharedPreferences mPref;

	/**
	 * Key of the last drawn look (type, sleep, body colour, eye colour); when it changes, the
	 * bitmap cache is flushed.
	 */
	private String lastPetTypeAndInvState = "";

	/**
	 * Cache key: one drawable at two sizes gets two entries, and the enclosing view takes part in
	 * equality, so keys from different views never match.
	 */
	class BitmapInfo {
		public int BitmapResourceId;
		public int Width;
		public int Height;

		public BitmapInfo(int bId, int width, int height) {
			BitmapResourceId = bId;
			Width = width;
			Height = height;
		}
		
		@Override
		public int hashCode() {
		    final int prime = 31;
		    int result = 1;
		    // Mixes in the outer view because equals compares it, keeping hashCode consistent with
		    // equals.
		    result = prime * result + getOuterType().hashCode();
		    result = prime * result + BitmapResourceId;
		    result = prime * result + Height;
		    result = prime * result + Width;
		    return result;
		}
		@Override
		public boolean equals(Object obj) {
		    if (this == obj)
		        return true;
		    if (obj == null)
		        return false;
		    if (!(obj instanceof BitmapInfo))
		        return false;
		    BitmapInfo other = (BitmapInfo) obj;
		    if (!getOuterType().equals(other.getOuterType()))
		        return false;
		    if (BitmapResourceId != other.BitmapResourceId)
		        return false;
		    if (Height != other.Height)
		        return false;
		    if (Width != other.Width)
		        return false;
		    return true;
		}
		private PetViewForWidgetNew getOuterType() {
		    return PetViewForWidgetNew.this;
		}
	}
	
	/**
	 * Owns the scaled bitmaps; flushBitmapCache recycles them, so no bitmap from it may be kept
	 * across a flush.
	 */
	private Map<BitmapInfo, Bitmap> bitmapCache = new HashMap<BitmapInfo, Bitmap>();

	public PetViewForWidgetNew(Context context) {
		super(context);
		init(context);
	}

	public PetViewForWidgetNew(Context context, int WIDGET_ID) {
		super(context);
		init(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int specWidth = MeasureSpec.getSize(widthMeasureSpec);
		int specHeight = MeasureSpec.getSize(heightMeasureSpec);

		int specModeW = MeasureSpec.getMode(widthMeasureSpec);
		int specModeH = MeasureSpec.getMode(heightMeasureSpec);

		// Scale the desired size in dips by the screen density
		int desiredW = (int) (mDensity * (float) mDesiredW);
		int desiredH = (int) (mDensity * (float) mDesiredH);

		// we use the smallest of the desired w/h
		int desiredS = desiredW < desiredH ? desiredW : desiredH;

		if (specModeW == MeasureSpec.EXACTLY) {
			// The parent has determined an exact size for the child.
		} else if (specModeW == MeasureSpec.AT_MOST) {
			// The child can be as large as it wants up to the specified size.
			specWidth = Math.min(specWidth, desiredW);
		} else {
			// The parent has not imposed any constraint on the child.
			specWidth = desiredW;
		}

		mW = specWidth;

		if (specModeH == MeasureSpec.EXACTLY) {
			// The parent has determined an exact size for the child.
		} else if (specModeH == MeasureSpec.AT_MOST) {
			// The child can be as large as it wants up to the specified size.
			specHeight = Math.min(specHeight, desiredH);
		} else {
			// The parent has not imposed any constraint on the child.
			specHeight = desiredH;
		}

		mH = specHeight;

		// we use the smallest of the two possible scales, so we don't clip the
		// edge
		mS = mW < mH ? mW : mH;

		// Scales the text with the view relative to the desired size: at density 2, AT_MOST 400
		// wide and unspecified height give mW 400, mH 512, mS 400, and a text size of 25 × 2 × 400
		// / 512 ≈ 19.5.
		mTextSize = mDesiredTextSize * mDensity * mS / desiredS;
		paintText.setTextSize(mTextSize);

		setMeasuredDimension(mW, mH);
	}

	/**
	 * Paints in back-to-front order, so grid, pet, overlays and text each cover what came before.
	 */
	protected void onDraw(Canvas canvas) {
		// With no current hatchi, these keep their defaults and only the start message is drawn.
		boolean isSleepingFlag = false;
		int hygiene = 0;
		int bodyColourId = -1;
		int eyeFilterColour = -1;
		if (mHatchis.getCurrentHatchi() != null) {
			petName = mHatchis.getCurrentHatchi().mName;
			petType = mHatchis.getCurrentHatchi().mType;
			hasPetPooped = mHatchis.getCurrentHatchi().mIsPood;
			isPetSick = mHatchis.getCurrentHatchi().mIsSick;
			isPetDead = (mHatchis.getCurrentHatchi().mIsAlive == false);
			if (isPetDead) {
				// A dead pet is always drawn with frame 1 and no longer alternates.
				animPos = true;
			}
			isSleepingFlag = mHatchis.getCurrentHatchi().mIsSleeping;
			hygiene = mHatchis.getCurrentHatchi().mHygiene;
			bodyColourId = mHatchis.getCurrentHatchi().mColour;
			eyeFilterColour = mHatchis.getCurrentHatchi().mEyeColour;
		}
		Context context = getContext();

		// Before any hatchi exists, petType is null and appears as "null" in this key by string
		// concatenation.
		String petTypeAndInv = petType + "_" + isSleepingFlag + "_" + bodyColourId + "_" + eyeFilterColour;
		if(!petTypeAndInv.equals(lastPetTypeAndInvState))
		{
			// Flushing here drops bitmaps for the previous look before new ones are decoded, so a
			// change of colour or sleep state cannot reuse stale tinted sprites.
			flushBitmapCache();
		}
		
		lastPetTypeAndInvState = petTypeAndInv;
		
		// The pet is 90% of the width and about 91% of the height; with mW 400 and mH 440 that is
		// 360 by 400.
		int petImageWidth = mW - (mW / 10);
		int petImageHeight = mH - (mH / 11);
		
		boolean isEgg = mHatchis.getCurrentHatchi() != null && mHatchis.getCurrentHatchi().mIsEgg;
		Bitmap pet = null;
		
		if(isEgg)
		{
			pet = getCachedBitmap(R.drawable.egg, petImageWidth, petImageHeight);
		}
		else
		{
			if(animPos)
			{
				pet = getCachedBitmap(getPet1(petType), petImageWidth, petImageHeight);
			}
			else
			{
				pet = getCachedBitmap(getPet2(petType), petImageWidth, petImageHeight);
			}
		}
		
		
		int pet_w = 0;
		if (pet != null) {
			pet_w = pet.getWidth();
		}

		Bitmap grid;

		if (!isSleepingFlag) {
			// The grid is slightly narrower than the view: mW 400 gives 400 − 26 = 374 px.
			grid = getCachedBitmap(R.drawable.grid, mW - mW / 15, mH - mH / 11);
		} else {
			grid = getCachedBitmap(R.drawable.gridinv, mW - mW / 15, mH - mH / 11);
		}

		int grid_w = grid.getWidth();
		int grid_h = grid.getHeight();
		int startPoint_w = 0;
		int startPoint_pet_w = 0;
		// Centres the grid horizontally, and stays at 0 when it is as wide as the view; a 374 px
		// grid in a 400 px view starts at 200 − 187 = 13.
		if (mW / 2 > grid_w / 2) {
			startPoint_w = mW / 2 - grid_w / 2;
		}
		if (mW / 2 > pet_w / 2) {
			startPoint_pet_w = mW / 2 - pet_w / 2;
		}

		// Checked first, so an unpurchased free-to-play build shows only this message even when a
		// hatchi exists; the three words sit at one third, one half and two thirds of the grid
		// height.
		if (Build.FREE_TO_PLAY(context) && !MainActivity.hasPurchased(context)) {
			paintText.setTextSize(grid_w / 6);
			paintText.setTextAlign(Align.CENTER);
			canvas.drawText("Upgrade", grid_w / 2 + startPoint_w, grid_h / 3,
					paintText);
			canvas.drawText("to use", grid_w / 2 + startPoint_w, grid_h / 2,
					paintText);
			canvas.drawText("Widget", grid_w / 2 + startPoint_w, grid_h / 3 * 2,
					paintText);
		} else if (mHatchis.getCurrentHatchi() == null) {
			paintText.setTextSize(grid_w / 6);
			paintText.setTextAlign(Align.CENTER);
			canvas.drawText("Touch", grid_w / 2 + startPoint_w, grid_h / 3,
					paintText);
			canvas.drawText("to", grid_w / 2 + startPoint_w, grid_h / 2,
					paintText);
			canvas.drawText("Start", grid_w / 2 + startPoint_w, grid_h / 3 * 2,
					paintText);

		} else {
			canvas.drawBitmap(grid, startPoint_w, 0, paintGrid);
			if (pet != null) {
				// Apply the sleep and body colour filters to the pet
				if (!isEgg) {
					if (isSleepingFlag) {
						if (backgroundColour == null) {
							backgroundColour = new PorterDuffColorFilter(
									getResources()
											.getColor(
													R.color.background_colour),
									Mode.SRC_ATOP);
						}

						paintPet.setColorFilter(invertColourMatrix);
						paintPet.setColorFilter(backgroundColour);
					}
					
					// need to overlay colours if inventory items equipped
					if(bodyColourId != -1 && bodyColourId != Constants.colour_black)
					{
						paintPet.setColorFilter(new PorterDuffColorFilter(bodyColourId, Mode.SRC_ATOP));
					}
				}

				canvas.drawBitmap(pet, startPoint_pet_w, 0, paintPet);
				// Cleared after drawing so the next frame starts paintPet with no filter.
				paintPet.setColorFilter(null);
			}

			if (!isEgg) {
				paint.setColorFilter(null);
				if (isSleepingFlag) {
					paint.setColorFilter(invertColourMatrix);
					paint.setColorFilter(backgroundColour);
				}
				float smellyHeight = 0;
				if (hygiene < Constants.kMinHygieneToSmell) {
					smellyHeight = getSmellyHeight(MainActivity
							.getPetState(petType));
					if (!isPetDead) {
						Bitmap smell1;
						Bitmap smell2;
						// Swapping which bitmap is smell1 on each frame makes the lines appear to
						// waver as animPos changes.
						if (animPos) {
							smell1 = getCachedBitmap(R.drawable.smellline1, (grid_w / 3 / 10),
									grid_h / 5);

							smell2 = getCachedBitmap(R.drawable.smellline2, (grid_w / 3 / 10),
									grid_h / 5);
						} else {
							smell2 = getCachedBitmap(R.drawable.smellline1, (grid_w / 3 / 10),
									grid_h / 5);
							smell1 = getCachedBitmap(R.drawable.smellline2, (grid_w / 3 / 10),
									grid_h / 5);
						}

						canvas.drawBitmap(smell1, grid_w / 2 + startPoint_w,
								grid_h - (grid_h - grid_h / smellyHeight) - 5f,
								paint);
						// Side lines sit three line-widths right and left of the middle line.
						canvas.drawBitmap(smell2,
								grid_w / 2 + startPoint_w + smell1.getWidth()
										* 3,
								grid_h - (grid_h - grid_h / smellyHeight),
								paint);
						canvas.drawBitmap(smell2,
								grid_w / 2 + startPoint_w - smell1.getWidth()
										* 3,
								grid_h - (grid_h - grid_h / smellyHeight),
								paint);
					}
				}

				if (isPetSick && !isPetDead) {
					float scaleWidth = grid_w / 8;
					float scaleHeight = grid_h / 8;
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);

					Bitmap skull = getCachedBitmap(R.drawable.skull, grid_w / 7, (int) (grid_h / 5.5));
					// The skull sits at 17/20 of the grid width and 1/10 of its height, sized
					// grid_w / 7 by grid_h / 5.5.
					canvas.drawBitmap(skull, grid_w / 20 * 17, grid_h / 10
							* 1, paint);
				}

				if (hasPetPooped) {
					// Poop sits in the lower right, at grid_w − grid_w / 6 and grid_h − grid_h /
					// 6; its smell lines are a quarter of its width and are drawn one poop-height
					// above it.
					Bitmap poop = getCachedBitmap(R.drawable.poop, (grid_w / 8), (grid_h / 8));
					Bitmap smell1s;
					Bitmap smell2s;
					if (animPos) {
						smell1s = getCachedBitmap(R.drawable.smellline1s, (poop.getWidth() / 4),
								poop.getHeight());
						smell2s = getCachedBitmap(R.drawable.smellline2s, (poop.getWidth() / 4),
								poop.getHeight());
					} else {
						smell2s = getCachedBitmap(R.drawable.smellline1s, (poop.getWidth() / 4),
								poop.getHeight());
						smell1s = getCachedBitmap(R.drawable.smellline2s, (poop.getWidth() / 4),
								poop.getHeight());
					}

					canvas.drawBitmap(smell1s, grid_w - (grid_w / 6)
							+ startPoint_w + smell1s.getWidth() / 2,
							grid_h - (grid_h / 6) - poop.getHeight() - 5, paint);
					canvas.drawBitmap(smell2s, grid_w - (grid_w / 6)
							+ startPoint_w + smell2s.getWidth() * 3, grid_h
							- (grid_h / 6) - poop.getHeight(), paint);
					canvas.drawBitmap(poop, grid_w - (grid_w / 6)
							+ startPoint_w, grid_h - (grid_h / 6), paint);
				}

				if (isSleepingFlag) {

					// Each Z bitmap spans the whole grid and is offset 0, 10 and 20 px to the
					// right.
					Bitmap z1 = getCachedBitmap(R.drawable.z1, grid_w, grid_h);
					canvas.drawBitmap(z1, startPoint_w + 0, 0, paint);
					Bitmap z2 = getCachedBitmap(R.drawable.z2, grid_w, grid_h);
					canvas.drawBitmap(z2, startPoint_w + 0 + 10, 0, paint);
					Bitmap z3 = getCachedBitmap(R.drawable.z3, grid_w, grid_h);
					canvas.drawBitmap(z3, startPoint_w + 0 + 20, 0, paint);
				}

				paintText.setTextSize(grid_w / eyeSize);
				paintText.setTextAlign(Align.CENTER);
				// The name is drawn below the grid, at grid_h + grid_h / 15, so it needs the extra
				// height left by the smaller grid.
				canvas.drawText(petName, grid_w / 2 + startPoint_w, (grid_h / 15)
						+ grid_h, paintText);
				// Priority: sleeping, then sick, then low hygiene, otherwise normal; death
				// overrides all four.
				String EYE_TYPE;
				if (isSleepingFlag) {
					EYE_TYPE = "-_-";

				} else if (isPetSick) {
					EYE_TYPE = "o_O";
				} else if (hygiene < Constants.kMinHygieneToSmell) {
					EYE_TYPE = "~_~";
				} else {
					EYE_TYPE = "o_o";
				}

				if (isPetDead) {
					EYE_TYPE = "x_x";
				}

				paintEye.setColorFilter(null);
				// A chosen eye colour other than unset (−1) or black wins; otherwise sleeping uses
				// the sleep filter and everything else is tinted black.
				if(eyeFilterColour != -1 && eyeFilterColour != Constants.colour_black)
				{
					paintEye.setColorFilter(new PorterDuffColorFilter(eyeFilterColour, Mode.SRC_ATOP));
				}
				else if(isSleepingFlag) {
					paintEye.setColorFilter(invertColourMatrix);
					paintEye.setColorFilter(backgroundColour);
				}
				else
				{
					paintEye.setColorFilter(new PorterDuffColorFilter(Constants.colour_black, Mode.SRC_ATOP));
				}
				
				paintEye.setTextSize(grid_w / eyeSize);
				paintEye.setTypeface(mEyeFont);
				// paintEye keeps left alignment, so x is the centre minus width / 2.6: a 39 px
				// wide string starts 15 px left of centre. Frame 1 lifts the eyes 10 px above the
				// frame 2 position.
				if (animPos) {
					canvas.drawText(EYE_TYPE, (float) (grid_w / 2
							+ startPoint_w - paintEye.measureText(EYE_TYPE) / 2.6), grid_h - (int) (grid_h / MainActivity.getEyesHeight(MainActivity.getPetState(petType), petType)) - 10,
							paintEye);
				} else {
					canvas.drawText(EYE_TYPE, (float) (grid_w / 2
							+ startPoint_w - paintEye.measureText(EYE_TYPE) / 2.6), grid_h - (int) (grid_h / MainActivity.getEyesHeight(MainActivity.getPetState(petType), petType)),
							paintEye);
				}

			}
		}
	}

	/**
	 * Decodes and scales only on the first request for an id and size. A failed decode stores
	 * null, and later calls return that null without retrying because the key is present.
	 */
	private Bitmap getCachedBitmap(int bitmapToRetrieve, int width, int height) {
		BitmapInfo i = new BitmapInfo(bitmapToRetrieve, width, height);
		if(!bitmapCache.containsKey(i))
		{
			Bitmap b = BitmapFactory.decodeResource(getResources(),
				bitmapToRetrieve);
			
			// handle null
			Bitmap scaled = getResizedBitmap(
					b,
					width,
					height
			);
			bitmapCache.put(i, scaled);
		}
		
		return bitmapCache.get(i);
	}
	
	/**
	 * Recycles every cached bitmap before clearing, freeing pixel memory at once rather than
	 * waiting for collection.
	 */
	private void flushBitmapCache()
	{
		for (BitmapInfo i : bitmapCache.keySet()) {
			Bitmap b = bitmapCache.get(i);
			if (b != null)
				b.recycle();
		}
		bitmapCache.clear();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A detached view no longer draws, so its cached bitmaps are released.
		flushBitmapCache();
	}

	/**
	 * Scales each axis on its own, without keeping the aspect ratio: 100 by 50 to 360 by 330 uses
	 * factors 3.6 and 6.6. A null source yields null.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		if (bm == null)
			return null;

		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);
		
		return resizedBitmap;
	}

	/**
	 * Must run before measure or draw, since onMeasure and onDraw use the paints, fonts and
	 * mHatchis built here; paintText gets black and the asset font, and paintEye gets its font in
	 * onDraw.
	 */
	private void init(Context context) {
		mHatchis = new Hatchis(context);

		mPref = PreferenceManager.getDefaultSharedPreferences(context);

		mFont = Typeface.createFromAsset(context.getAssets(),
				"KappluschEF.otf");
		
		mEyeFont = Typeface.createFromAsset(context.getAssets(),
				"pixelated.ttf");

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintPet = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintGrid = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintText.setColor(Color.BLACK);
		paintText.setTypeface(mFont);
		
		paintEye = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	private float getSmellyHeight(int state) {

		// States 0 to 3 give 6, the divisor for the smell-line height; any other state gives 0.
		return state == 0 || state == 1 || state == 2 || state == 3 ? 6 : 0;

	}

	private int getPet1(String string) {
		// Builds the frame 1 resource name by appending "1.png" to the type string; getPet2 does
		// the same with "2.png".
		return AssetMapping.getResource(string + "1.png");
	}

	private int getPet2(String string) {
		return AssetMapping.getResource(string + "2.png");
	}
}
