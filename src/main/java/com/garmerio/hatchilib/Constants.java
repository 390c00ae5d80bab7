/*
 * Shared constants for the virtual pet app: stat amounts for feeding and other actions, time
 * lengths, weights, eye and stage values, preference and database keys, colours and numeric IDs.
 * Being interface fields, every value is implicitly public, static and final, and any class that
 * implements the interface can use them without qualifying. Extending BaseColumns also brings in
 * its standard _ID and _COUNT column names. Nothing here holds mutable state, so there is no call
 * order to keep.
 */
package com.garmerio.hatchilib;

import android.graphics.Color;
import android.provider.BaseColumns;

/**
 * 
 * This is an interface that declares a set of constant variables used throughout the
 * application
 * 
 * 
 * 
 */
public interface Constants extends BaseColumns
{
	/**
	 * Each food has an energy and a hunger amount; the generic pair here has no food in its name.
	 * Banana, chocolate, grapes, lemonade, melon, strawberry, cherries, milkshake, salmon and
	 * carrot each add one third stat (Active, Happy or Smarts), and sushi adds two; those foods
	 * drop the "Amount" suffix.
	 */
	static final int	kFeedEnergyAmount	= 10;
	static final int	kFeedHungerAmount	= 30;

	static final int	kFeedAppleEnergyAmount	= 10;
	static final int	kFeedAppleHungerAmount	= 20;

	static final int	kFeedMeatEnergyAmount	= 20;
	static final int	kFeedMeatHungerAmount	= 25;

	static final int	kFeedPizzaEnergyAmount	= 15;
	static final int	kFeedPizzaHungerAmount	= 20;

	static final int	kFeedIcecreamEnergyAmount	= 10;
	static final int	kFeedIcecreamHungerAmount	= 15;

	static final int	kFeedBurgerEnergyAmount	= 15;
	static final int	kFeedBurgerHungerAmount	= 30;

	static final int	kFeedBananaEnergy	= 10;
	static final int	kFeedBananaHunger	= 15;
	static final int	kFeedBananaActive	= 20;

	static final int	kFeedBreadEnergyAmount	= 15;
	static final int	kFeedBreadHungerAmount	= 30;

	static final int	kFeedCakeEnergyAmount	= 10;
	static final int	kFeedCakeHungerAmount	= 20;

	static final int	kFeedChocolateEnergy	= 10;
	static final int	kFeedChocolateHunger	= 15;
	static final int	kFeedChocolateHappy		= 20;

	static final int	kFeedCappuccinoEnergy	= 40;
	static final int	kFeedCappuccinoHunger	= 10;

	static final int	kFeedGrapesEnergy	= 10;
	static final int	kFeedGrapesHunger	= 10;
	static final int	kFeedGrapesSmarts	= 15;

	static final int	kFeedLemonadeEnergy	= 10;
	static final int	kFeedLemonadeHunger	= 10;
	static final int	kFeedLemonadeHappy	= 20;

	static final int	kFeedMelonEnergy	= 15;
	static final int	kFeedMelonHunger	= 20;
	static final int	kFeedMelonActive	= 30;

	static final int	kFeedStrawberryEnergy	= 10;
	static final int	kFeedStrawberryHunger	= 10;
	static final int	kFeedStrawberryActive	= 15;

	static final int	kFeedCherriesEnergy	= 15;
	static final int	kFeedCherriesHunger	= 10;
	static final int	kFeedCherriesHappy	= 20;

	static final int	kFeedMilkshakeEnergy	= 10;
	static final int	kFeedMilkshakeHunger	= 10;
	static final int	kFeedMilkshakeHappy		= 20;

	static final int	kFeedSalmonEnergy	= 15;
	static final int	kFeedSalmonHunger	= 20;
	static final int	kFeedSalmonSmarts	= 30;

	static final int	kFeedCarrotEnergy	= 20;
	static final int	kFeedCarrotHunger	= 20;
	static final int	kFeedCarrotSmarts	= 10;

	/**
	 * Sushi is the only food with four amounts: energy, hunger, smarts and active.
	 */
	static final int	kFeedSushiEnergy	= 20;
	static final int	kFeedSushiHunger	= 30;
	static final int	kFeedSushiSmarts	= 30;
	static final int	kFeedSushiActive	= 30;

	/**
	 * Water is listed hunger first, unlike the foods above, so match these by name rather than by
	 * position.
	 */
	static final int	kFeedWaterHunger		= 10;
	static final int	kFeedWaterEnergy		= 5;
	static final int	kFeedHappinessAmount	= 5;
	/**
	 * Amounts for the non-food actions (play, clean, medicine, read), plus the generic happiness
	 * and energy amounts they sit beside.
	 */
	static final int	kEnergyActionAmount		= 10;
	static final int	kPlayActiveAmount		= 20;
	static final int	kPlayHappinessAmount	= 10;
	static final int	kCleanHygieneAmount		= 80;
	static final int	kCleanHappinessAmount	= 5;
	static final int	kMedicineHappinessAmount= 10;
	static final int	kReadSmartsAmount		= 20;
	static final int	kReadHappinessAmount	= 10;

	/**
	 * 2160 is a quarter of oneDay (8640 / 4 = 2160), in the same units as the stage times below.
	 */
	static final int	kPoopFrequency			= 2160;

	/**
	 * All four thresholds share the value 25; they are kept separate so each can be tuned on its
	 * own.
	 */
	static final int	kMinHungerToSick		= 25;
	static final int	kMinHappyToStartTimer	= 25;
	static final int	kMinHygieneToSmell		= 25;
	static final int	kMinHygieneToSick		= 25;

	/**
	 * In oneDay units these are 1, 3, 5 and 7 days: 8640, 3 × 8640 = 25920, 5 × 8640 = 43200 and 7
	 * × 8640 = 60480, the last equal to kLength7Days.
	 */
	static final int	kBabyToChildTime	= 8640;
	static final int	kChildToTeenTime	= 25920;
	static final int	kTeenToAdultTime	= 43200;
	static final int	kAdultToDeathTime	= 60480;
	
	/**
	 * Gain and loss steps are both 2, and both caps are 5.
	 */
	static final int    kWeightLoss         = 2;
	static final int    kWeightGain         = 2;
	
	static final int	kMaxWeightGain		= 5;
	static final int	kMaxWeightLoss		= 5;
	
	/**
	 * Weights follow the letter pattern of the stage keys: one baby, two child (A, B), four teen
	 * (AA to BB) and eight adult (AAA to BBB) values, each letter adding one A/B branch.
	 */
	static final float kBabyWeight          = 5.5f;
	
	static final float kChildAWeight        = 14.9f;
	static final float kChildBWeight        = 12.7f;
    
	static final float kTeenAAWeight        = 44.7f;
	static final float kTeenABWeight        = 47.4f;
	static final float kTeenBAWeight        = 33.1f;
	static final float kTeenBBWeight        = 36.3f;
    
	static final float kAdultAAAWeight      = 97.3f;
	static final float kAdultAABWeight      = 88.4f;
	static final float kAdultABAWeight      = 110.7f;
	static final float kAdultABBWeight      = 123.5f;
	static final float kAdultBAAWeight      = 89.0f;
	static final float kAdultBABWeight      = 74.7f;
	static final float kAdultBBAWeight      = 106.3f;
	static final float kAdultBBBWeight      = 99.3f;
	
	/**
	 * The M-prefixed weights cover a shorter set of stages; both teen values are 45.8 and all four
	 * adult values are 97.3, the same number as kAdultAAAWeight.
	 */
	static final float kMBabyWeight			= 5.5f;

	static final float kMChildWeight			= 13.9f;

	static final float kMTeenAWeight			= 45.8f;
	static final float kMTeenBWeight			= 45.8f;

	static final float kMAdultAAWeight			= 97.3f;
	static final float kMAdultABWeight			= 97.3f;
	static final float kMAdultBAWeight			= 97.3f;
	static final float kMAdultBBWeight			= 97.3f;

	/**
	 * The adult eye position has three M-adult variants and the teen one has a single variant;
	 * every other stage uses one value.
	 */
	static final float ADULT_EYE_POSITION 	    = 2.0f;
	static final float ADULT_EYE_POSITION_M_ADULT_AA   = 2.3f;
	static final float ADULT_EYE_POSITION_M_ADULT_AB   = 2.8f;
	static final float ADULT_EYE_POSITION_M_ADULT_BA   = 1.8f;

	
	static final float	TEEN_EYE_POSITION	= 2.5f;
	static final float	TEEN_EYE_POSITION_M_TEEN_B	= 1.95f;


	static final float  CHILD_EYE_POSITION  = 3f;
	static final float  BABY_EYE_POSITION   = 3.5f;
	
	/**
	 * kDeathCounter is exactly twice kSickCounter: 17280 = 2 × 8640, or two oneDay lengths.
	 */
	static final int	kSickCounter		= 8640;
	static final int	kDeathCounter		= 17280;
	/**
	 * Keys under which gender and pet-type values are stored; the _DB and _PREF suffixes pair each
	 * database field with its preference counterpart.
	 */
	static final String GENDER_PET_DB  	  = "gender_db";
	static final String GENDER_PREF		  = "gender_pref";
	/**
	 * Text faces for each mood. DEATH_EYES holds the same string as DEAD_EYES, and DEAD_EYES1 and
	 * DEAD_EYES2 split a face across two padded strings.
	 */
	static final String DEAD_EYES 		  = "x_x";
	static final String HAPPY_EYES		  = "^_^";
	static final String MAD_EYES   		  = "~_~";
	static final String HUNGRY_EYES  	  = "oOo";
	static final String SICK_EYES 		  = "o_O";
	static final String NORMAL_EYES 	  = "o_o";
	static final String SLEEPY_EYES		  = "-_-";
	static final String DEAD_EYES1 		  = "x      x";
	static final String DEAD_EYES2 		  = "    _ ";
	static final String DEATH_EYES 		  = "x_x";
	/**
	 * Preference keys for colour filters, traits, first-run flags, names, birth time and animation
	 * flags. A key must stay unchanged once values have been saved under it, or stored data would
	 * no longer be found.
	 */
	static final String BODY_COLOUR_PREF  = "COLOUR_FILTER_ID_BODY";
	static final String EYE_COLOUR_PREF   = "COLOUR_FILTER_ID_EYES";
	static final String TRAIT_PREF   	  = "trait_pref";
	static final String FIRST_TIME  	  = "firstTime";
	static final String WELCOME_FIRST_TIME  	  = "welcomeFirstTime";
	static final String PET_NAME_PREF	  = "petNamePref";	
	static final String BIRTH_TIME_PREF   = "BIRTH_TIME";	
	static final String ANIMATE_FLAG      = "animate_flag_pref";	
	
	static final String HAS_HAD_FREE_MYSTERY_BOX      = "hashadfreemysterybox";	
	static final String ANIMATE_WIDGET    = "animate_widget_pref";	
	static final String PET_BIRTH_DATE    = "petBirthDate";
	static final String PET_NAME          = "petName";
	static final String SHOP_CATEGORY     = "shopcategory";
	

	
	/**
	 * Preference keys for the pet's live state: egg and hatching flags, weight changes, sickness,
	 * death, poop, sleep and each stat. POOP_PREF and POOP_PREF_INT are separate keys.
	 */
	static final String IS_EGG_PREF       = "IS_EGG";
	static final String IS_HATCHING_PREF  = "IS_HATCHING";
	static final String WEIGHT_LOSS_PREF  = "WEIGHT_LOSS";
	static final String WEIGHT_GAIN_PREF  = "WEIGHT_GAIN";
	static final String IS_SICK_PREF      = "is_sick_pref";
	static final String IS_DEAD_PREF      = "is_dead_pref";
	static final String STATE             = "state_pref";
	static final String STRAWBERRY_COUNT_PREF  = "strawberry_count_pref";
	static final String HEART_TIME_PREF   = "heartTime_pref";
	static final String POOP_PREF   	  = "poop_pref";
	static final String POOP_PREF_INT     = "poop_pref_int";
	static final String SLEEPING_PREF     = "sleeping_pref";
	static final String HAPPY_PREF 		  = "happy_pref";
	static final String HUNGER_PREF       = "hunger_pref";
	static final String HYGIENE_PREF      = "hygiene_pref";
	static final String LIFE_TIME_PREF   = "lifeTime_pref";
	static final String ENERGY_PREF      = "energy_pref";
	static final String SMARTS_PREF      = "smarts_pref";
	static final String BLOOD_PREF       = "blood_pref";
	static final String BLOOD_PET_DB     = "blood_db";
	static final String SICK_COUNTER     = "sick_counter";
	static final String SICK_DEATH_PREF  = "sick_death_pref";
	static final String LOVE_FOOD_PREF   = "love_food_pref";
	static final String HATE_FOOD_PREF   = "hate_food_pref";
	static final String FOUND_LOVE_FOOD  = "prefs_found_love_food";
	static final String FOUND_HATE_FOOD  = "prefs_found_hate_food";
	static final String PREFS_NOTIFICATIONS_ON  = "prefs_notifications_on";
	/**
	 * OAuth 1.0a endpoints of the Twitter API for the request-token, access-token and authorize
	 * steps.
	 */
	static final String REQUEST_URL  = "https://api.twitter.com/oauth/request_token";
	static final String ACCESS_URL = "https://api.twitter.com/oauth/access_token";
	static final String AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";
	static final String OAUTH_CALLBACK_SCHEME = "x-oauthflow-twitter";
	static final String OAUTH_CALLBACK_HOST = "callback";
	static final String OAUTH_CALLBACK_HOST_SANC = "callback-sanc";

	
	/**
	 * Joined at compile time as scheme, then "://", then host, so each URL stays a compile-time
	 * constant. The SANC pair builds a second callback from its own scheme and host.
	 */
	static final String OAUTH_CALLBACK_URL = OAUTH_CALLBACK_SCHEME + "://" + OAUTH_CALLBACK_HOST;
	static final String OAUTH_CALLBACK_SCHEME_SANC = "x-oauthflow-twitter-sanc";
	static final String OAUTH_CALLBACK_URL_SANC = OAUTH_CALLBACK_SCHEME_SANC + "://" + OAUTH_CALLBACK_HOST_SANC;

	static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	
	/**
	 * Field names for date parts. DATE through SECOND are plain lowercase words with no prefix.
	 */
	static final String TRAIT = "trait";
	static final String DATE = "date";
	static final String YEAR = "year";
	static final String MONTH = "month";
	static final String DAY = "day";
	static final String HOUR = "hour";
	static final String MINUTE = "minute";
	static final String SECOND = "second";
	static final String IS_MYSTERIOUS = "is_mysterious";
	static final String PET_STAGE_DB  = "pet_stage_db";
	static final String PET_TYPE_PREF = "pet_type_pref";
	static final String PET_TYPE_DB   = "pet_type_db";
	/**
	 * Database table names for birth, grave and wildlife records.
	 */
	static final String PET_BIRTH_TABLE = "petBirthDetails";
	static final String PET_DEATH_TABLE = "petGraveDetails";
	/**
	 * One count key per food, named after the food with the "_count_pref" suffix.
	 */
	static final String ICECREAM_COUNT_PREF = "icecream_count_pref";
	static final String SUSHI_COUNT_PREF = "sushi_count_pref";
	static final String BURGER_COUNT_PREF = "burger_count_pref";
	static final String BREAD_COUNT_PREF = "bread_count_pref";
	static final String CAKE_COUNT_PREF = "cake_count_pref";
	static final String BANANA_COUNT_PREF = "banana_count_pref";
	static final String CHOCOLATE_COUNT_PREF = "chocolate_count_pref";
	static final String CAPPUCCINO_COUNT_PREF = "cappuccino_count_pref";
	static final String GRAPES_COUNT_PREF = "grapes_count_pref";
	static final String LEMONADE_COUNT_PREF = "lemonade_count_pref";
	static final String MELON_COUNT_PREF = "melon_count_pref";
	static final String CHERRIES_COUNT_PREF = "cherries_count_pref";
	static final String MILKSHAKE_COUNT_PREF = "milkshake_count_pref";
	static final String SALMON_COUNT_PREF = "salmon_count_pref";
	static final String CARROT_COUNT_PREF = "carrot_count_pref";
	static final String APPLE_COUNT_PREF = "apple_count_pref";
	static final String MEAT_COUNT_PREF = "meat_count_pref";
	static final String PIZZA_COUNT_PREF = "pizza_count_pref";
	static final String WATER_COUNT_PREF = "water_count_pref";  
	static final String PET_WILDLIFE_TABLE = "petWildLifeDetails_db";
	static final String ACTIVE_PREF = "active_pref";
	static final String UNSTABLE_DNA_PREF = "udna_pref";
	static final String PLAY_COUNT_PREF = "play_count_pref";
	static final String READ_COUNT_PREF = "read_count_pref";
	static final String VACCINATION_PREF = "vaccination_pref";
	static final String FORCE_EVOLVE = "force_evo_time";
	static final String FOUNTAIN_PREF = "fountain_pref";
	/**
	 * Stage keys for the M-prefixed line. It has one child key and two teen keys, matching the M
	 * weights above.
	 */
	static final String M_BABY = "m_baby";
	static final String M_TEEN_A = "m_teena";
	static final String M_TEEN_B = "m_teenb";
	static final String M_ADULT_AA = "m_adultaa";
	static final String M_ADULT_AB = "m_adultab";
	static final String M_ADULT_BA = "m_adultba";
	static final String M_ADULT_BB = "m_adultbb";
	static final String M_CHILD = "m_child";
    
	/**
	 * Stage keys for the main line. Each extra letter is one A/B branch, so a stage has twice as
	 * many keys as the one before it.
	 */
	static final String BABY = "baby";
                           
	static final String CHILD_A = "childa";
	static final String CHILD_B = "childb";
    
	static final String TEEN_AA = "teenaa" ;
	static final String TEEN_AB = "teenab" ;
	static final String TEEN_BA = "teenba" ;
	static final String TEEN_BB = "teenbb" ;
    
	static final String ADULT_AAA = "adultaaa" ;
	static final String ADULT_AAB = "adultaab" ;
	static final String ADULT_ABA = "adultaba" ;
	static final String ADULT_ABB = "adultabb" ;
	static final String ADULT_BAA = "adultbaa" ;
	static final String ADULT_BAB = "adultbab" ;
	static final String ADULT_BBA = "adultbba" ;
	static final String ADULT_BBB = "adultbbb" ;

	/**
	 * These hold the same strings as YEAR, MONTH and DAY, so either set reads the same field.
	 */
	static final String DEATH_YEAR = "year";
	static final String DEATH_MONTH = "month";
	static final String DEATH_DAY ="day";
	
	

    /**
     * Per-stat rate values, one per tracked stat.
     */
    static final int ENERGY_RATE_DOWN = 35;
    static final int HAPPY_RATE_DOWN = 20;
    static final int HYGIENE_RATE_DOWN = 30;
    static final int HUNGER_RATE_DOWN = 29;
    static final int ACTIVE_RATE_DOWN = 32;
    static final int SMARTS_RATE_DOWN = 32;
    /**
     * Separate values per stage for the app and for the widget. The two baby values are floats
     * while the rest are ints.
     */
    static final int SMELLY_ADULT = 6;
    static final int SMELLY_TEEN = 6;
    static final int SMELLY_CHILD = 6;
    static final int SMELLY_CHILD_WIDGET = 6;
    static final int SMELLY_TEEN_WIDGET = 14;
    static final int SMELLY_ADULT_WIDGET = 14;
    static final float SMELLY_BABY_WIDGET = 4;
    static final float SMELLY_BABY = 6;

    
    /**
     * kNumberOfAdultsCount is 3 even though eight adult keys exist; it is not derived from them.
     */
    static final int    kNumberOfAdultsCount = 3;
    /**
     * Lengths in oneDay units. 7 × 8640 = 60480. 30.4368 × 8640 ≈ 262974, about an average month.
     * 365.2422 × 8640 ≈ 3155692.6, truncated to 3155692.
     */
    static final int    kLength7Days         = 60480;
    static final int    kLength1Month        = 262974;
    static final int    kLength1Year        = 3155692;
    
    /**
     * Starting stat values, named to pair with the preference keys above: energy 100, happy,
     * hygiene and hunger 50, and all counters 0.
     */
    static final int    ENERGY_PREF_INT = 100;
    static final int    HAPPY_PREF_INT = 50;
    static final int    HYGIENE_PREF_INT = 50;
    static final int    HUNGER_PREF_INT = 50;
    static final int    LIFE_TIME_PREF_INT = 0; 
    static final int    SMARTS_PREF_INT = 0; 
    static final int    ACTIVE_PREF_INT = 0; 
    static final int    ACTION_COUNTER_PREF_INT = 0; 
    
    /**
     * oneDay (8640) is the base unit behind the stage, sickness, poop and length values above.
     */
    static final int    oneDay               = 8640;    
    /**
     * argb with all channels at 255 gives opaque white.
     */
    static final int	colour_white		= Color.argb(255,255,255,255);
    /**
     * An HSV value of 0 always yields black, so the hue and saturation given here have no effect.
     */
    static final int	colour_black		= Color.HSVToColor(new float[]{64.296f, 0f, 0f});
    static final int	colour_gameboyGreen	= Color.HSVToColor(new float[]{64.296f, 1f, .3887f});
    static final int	colour_prettyPink	= Color.HSVToColor(new float[]{330.12f, .3371f, 1f});
    static final int	colour_bondaiBlue	= Color.HSVToColor(new float[]{ 188.604f, 1f, .5894f});
	static final int	colour_chocolate1	= Color.rgb(106,54,0);
	static final int	colour_purplePeopleEater=Color.rgb(133,33,180);
	static final int	colour_vermilion	= Color.rgb(204,0,0);
	
    
    /**
     * Six selectable colours; white and black are left out. A saved index picks one entry, e.g. 0
     * is gameboy green and 5 is vermilion, so reordering the list changes which colour an existing
     * index gives.
     */
    static final int	colourList[] = 
	{
		colour_gameboyGreen,
		colour_chocolate1,
		colour_bondaiBlue,
		colour_purplePeopleEater,
		colour_prettyPink,
		colour_vermilion
	};
    /**
     * Each string ends with an underscore so a suffix can be joined on. The letters in the
     * constant names differ from those in the strings (for example MOUNTAIN_ADULT_AA holds "aaa"),
     * so always refer to the constant, not the string.
     */
    static final String MOUNTAIN_ADULT_AA = "mountain_adult_aaa_";
    static final String MOUNTAIN_ADULT_AB = "mountain_adult_aab_" ;
    static final String MOUNTAIN_ADULT_BA = "mountain_adult_aba_" ;
    static final String MOUNTAIN_ADULT_BB = "mountain_adult_abb_" ;

    static final String MOUNTAIN_TEEN_A = "mountain_teen_aa_";
    static final String MOUNTAIN_TEEN_B = "mountain_teen_ab_" ;

    static final String MOUNTAIN_CHILD = "mountain_child_a_";
    
    static final String MOUNTAIN_BABY = "mountain_baby_";
    
    /**
     * The botanical prefixes follow the same layout as the mountain ones.
     */
    static final String BOTANICAL_ADULT_AA = "botanical_adult_aaa_";
    
    static final String BOTANICAL_ADULT_AB = "botanical_adult_aab_" ;
    static final String BOTANICAL_ADULT_BA = "botanical_adult_aba_" ;
    static final String BOTANICAL_ADULT_BB = "botanical_adult_abb_" ;

    static final String BOTANICAL_TEEN_A = "botanical_teen_aa_";
    static final String BOTANICAL_TEEN_B = "botanical_teen_ab_" ;

    static final String BOTANICAL_CHILD = "botanical_child_a_";
    
    static final String BOTANICAL_BABY = "botanical_baby_";

    /**
     * The alien prefixes follow the same layout as well.
     */
    static final String ALIEN_ADULT_AA = "alien_adult_aaa_";
    static final String ALIEN_ADULT_AB = "alien_adult_aab_";
    static final String ALIEN_ADULT_BA = "alien_adult_aba_";
    static final String ALIEN_ADULT_BB = "alien_adult_abb_";
    
    static final String ALIEN_TEEN_A = "alien_teen_aa_";
    static final String ALIEN_TEEN_B = "alien_teen_ab_";

    static final String ALIEN_CHILD = "alien_child_a_";
    
    static final String ALIEN_BABY = "alien_baby_";
    
	/**
	 * Achievement keys: one adult-count key, and one DARWIN key per adult stage.
	 */
	static final String ACHIEVEMENT_ADULT_COUNT = "ADULT_COUNT";
    
	/**
	 * Each string is "DARWIN_" followed by the matching ADULT_ key, e.g. ADULT_AAA "adultaaa"
	 * gives "DARWIN_adultaaa".
	 */
	static final String ACHIEVEMENT_DARWIN_AAA = "DARWIN_adultaaa";
	static final String ACHIEVEMENT_DARWIN_AAB = "DARWIN_adultaab";
	static final String ACHIEVEMENT_DARWIN_ABA = "DARWIN_adultaba";
	static final String ACHIEVEMENT_DARWIN_ABB = "DARWIN_adultabb";
	static final String ACHIEVEMENT_DARWIN_BAA = "DARWIN_adultbaa";
	static final String ACHIEVEMENT_DARWIN_BAB = "DARWIN_adultbab";
	static final String ACHIEVEMENT_DARWIN_BBA = "DARWIN_adultbba";
	static final String ACHIEVEMENT_DARWIN_BBB = "DARWIN_adultbbb";
	/**
	 * Stage numbers run 0 to 3 in life order, so numeric order matches stage order.
	 */
	static final int STATE_BABY  = 0;
	static final int STATE_CHILD = 1;
	static final int STATE_TEEN = 2;
	static final int STATE_ADULT   = 3;
	/**
	 * Egg object IDs are consecutive, from 600 (mysterious) to 603 (alien).
	 */
	static final int OBJECT_ID_MYSTERIOUS_EGG = 600;
	static final int OBJECT_ID_MOUNTAIN_EGG = 601;
	static final int OBJECT_ID_BOTANICAL_EGG = 602;
	static final int OBJECT_ID_ALIEN_EGG = 603;
	
	/**
	 * Command codes. They share one int range with the action codes below, so a new code must not
	 * reuse any number here.
	 */
	static final int COMMAND_FACEBOOK_POST = 20;
	static final int COMMAND_FACEBOOK_LIKE = 21;
	static final int COMMAND_WATCH_VIDEO = 22;
	
	static final int COMMAND_BUYGAME = 9;
	static final int COMMAND_TWITTER = 10;
	static final int COINS_FOR_VIDEO = 25;
	
	/**
	 * ACTION_RECHARGE is a double set from the float literal 1.0f; 1.0 is exact in both types, so
	 * no precision is lost.
	 */
	static final int ACTION_BUY_GAME = 4;
	static final int ACTION_UNBUY_GAME = 11;
	static final int ACTION_WIDGET_INSTALLEVENT = 3;
	static final int ACTION_WIDGET_LIGHTSOFF = 2;
	static final int ACTION_WIDGET_LIGHTSON = 1;
	static final double ACTION_RECHARGE = 1.0f;
	/**
	 * ACTION_ALLOWED and ANIMATION_SPEED_CONST are both 1000, and SHOW_APP_OF_THE_DAY_FB_DIALOG is
	 * its own code, 98.
	 */
	static final int ACTION_ALLOWED = 1000;
	static final int ANIMATION_SPEED_CONST = 1000;	
	static final int SHOW_APP_OF_THE_DAY_FB_DIALOG = 98;

	/**
	 * Preference key for the action counter whose starting value is ACTION_COUNTER_PREF_INT.
	 */
	static final String ACTION_COUNTER_PREF = "action_counter_pref";
	
	static final String FB_ID_DEEP_LINKING = "fbiddeeplink";
	
	/**
	 * Preference flags and keys for coins earned through social features and the app-of-the-day
	 * offer.
	 */
	static final String EARNED_LIKE_COINS = "prefs_earned_coins";
	static final String APP_OF_THE_DAY = "appofthedayredeemed";
	static final String FB_POST_ACHIEVEMENTS = "fbpostachievements";
	static final String FB_POST_ITEMS_BOUGHT = "fbpostitemsbought";
	static final String FB_EARNT_SIGNED_IN_COINS = "fbearntcoinsforsigningin";
	
	/**
	 * Players start with 100 coins. timeFactor is 10, and 8640 × 10 = 86400, the number of seconds
	 * in a day.
	 */
	static final int START_COINS = 100;
	static final int timeFactor = 10;

	/**
	 * Key for the mystery-box flag, next to kEvolutionCount (15).
	 */
	static final String NEXT_MYSTERY_BOX_CONTAINS_EVOLUTION_GUIDE = "nxtmysteryboxcontainsevolguide";
	static final int kEvolutionCount = 15;
	
	/**
	 * Basket item IDs for shop extras: coin doubler, vaccination, fountain of youth, forced
	 * evolution, resurrection and unstable DNA. The widget ID (122) sits well apart from the rest.
	 */
	static final int	BASKET_ID_COIN_DOUBLER = 17;
	static final int	BASKET_ID_VACCINATION  = 18;
	static final int	BASKET_ID_FOUNTAIN_OF_YOUTH  = 19;
	static final int	BASKET_ID_FORCE_EVO  = 21;
	static final int	BASKET_ID_RESURRECT_PET = 22;
	static final int	BASKET_ID_UNSTABLE_DNA = 23;
	
	static final int	BASKET_ID_WIDGET = 122;
	
	/**
	 * Key for the stored number of days the pet has been alive.
	 */
	static final String DAYS_ALIVE = "daysAlive";
}
