/*
 * Maps asset file names such as "apple1.png" to Android drawable resource ids, so code that refers
 * to images by name can get the compiled id. All state is static. On its first call, getResource
 * fills the shared map through init, guarded by the initted flag, and then answers every lookup
 * from that map. A name with no entry, including null, does not raise an error to the caller: the
 * failed unboxing is caught and logged, and the blank drawable id is returned instead. Entries are
 * added only in init, so a new image can be reached by name only once it is registered there.
 */
package com.garmerio.hatchilib;

import android.util.Log;

import java.util.HashMap;

/**
 * Provides a resolution mechanism from asset name to resource id.
 */
public class AssetMapping {
    /**
     * Keys are file names including the ".png" suffix, matched exactly and case-sensitively by
     * HashMap equality, and values are boxed R.drawable ids. The map stays empty until the first
     * getResource call runs init.
     */
    static HashMap<String, Integer> assetMap = new HashMap<String, Integer>();

    /**
     * Only getResource sets this flag, so calling init directly leaves it false. The next
     * getResource then runs init again, which puts the same pairs again and changes nothing.
     */
    static boolean initted = false;

    /**
     * Returns the drawable id for an asset file name, so "cake2.png" gives R.drawable.cake2, and
     * returns R.drawable.blank for any name not registered in init.
     */
    static int getResource(String asset) {
        // Lazy initialisation: the first call pays for building the map, and later calls go
        // straight to the lookup.
        if (!initted) {
            init();
            // Set after init returns, so the flag is true only once every entry has been put.
            initted = true;
        }

        try {
            // HashMap.get returns null for an unknown key, and returning that as int unboxes it,
            // which throws NullPointerException. That exception, not a containsKey check, is how a
            // missing name reaches the fallback below. For example, "apple5.png" or "Apple1.png"
            // has no entry and yields blank.
            return assetMap.get(asset);
        } catch (Exception e) {
            // The log line carries the requested name, under an empty tag, so an unmatched lookup
            // can be traced to the exact string passed in.
            Log.e("", "*** RETURN BLANK **** asset=" + asset + "]");

            // A missing name yields the blank drawable id instead of an exception reaching the
            // caller.
            return R.drawable.blank;
        }
    }

    /**
     * Fills assetMap with each name-to-id pair. Each key is a resource's base name plus ".png" and
     * each value is the R.drawable field of the same base name, so if a drawable is removed from
     * resources, this method fails to compile instead of failing at lookup. Putting a key twice
     * keeps only the later id.
     */
    static void init() {
        // Sixteen adult entries: the three letters after "adult" take every combination of a and
        // b, each with a trailing 1 and 2.
        assetMap.put("adultaaa1.png", R.drawable.adultaaa1);
        assetMap.put("adultaaa2.png", R.drawable.adultaaa2);
        assetMap.put("adultaab1.png", R.drawable.adultaab1);
        assetMap.put("adultaab2.png", R.drawable.adultaab2);
        assetMap.put("adultaba1.png", R.drawable.adultaba1);
        assetMap.put("adultaba2.png", R.drawable.adultaba2);
        assetMap.put("adultabb1.png", R.drawable.adultabb1);
        assetMap.put("adultabb2.png", R.drawable.adultabb2);
        assetMap.put("adultbaa1.png", R.drawable.adultbaa1);
        assetMap.put("adultbaa2.png", R.drawable.adultbaa2);
        assetMap.put("adultbab1.png", R.drawable.adultbab1);
        assetMap.put("adultbab2.png", R.drawable.adultbab2);
        assetMap.put("adultbba1.png", R.drawable.adultbba1);
        assetMap.put("adultbba2.png", R.drawable.adultbba2);
        assetMap.put("adultbbb1.png", R.drawable.adultbbb1);
        assetMap.put("adultbbb2.png", R.drawable.adultbbb2);
        // Most numbered groups in this method run 1 to 4, but ball runs to 5, subinfo to 7,
        // syringe and z to 3, and the lettered names to 2. Asking for a number beyond a group's
        // range falls back to blank.
        assetMap.put("apple1.png", R.drawable.apple1);
        assetMap.put("apple2.png", R.drawable.apple2);
        assetMap.put("apple3.png", R.drawable.apple3);
        assetMap.put("apple4.png", R.drawable.apple4);
        // baby has two numbered entries and no letter part.
        assetMap.put("baby1.png", R.drawable.baby1);
        assetMap.put("baby2.png", R.drawable.baby2);
        assetMap.put("ball1.png", R.drawable.ball1);
        assetMap.put("ball2.png", R.drawable.ball2);
        assetMap.put("ball3.png", R.drawable.ball3);
        assetMap.put("ball4.png", R.drawable.ball4);
        assetMap.put("ball5.png", R.drawable.ball5);
        assetMap.put("book1.png", R.drawable.book1);
        assetMap.put("book2.png", R.drawable.book2);
        assetMap.put("book3.png", R.drawable.book3);
        assetMap.put("book4.png", R.drawable.book4);
        assetMap.put("bread1.png", R.drawable.bread1);
        assetMap.put("bread2.png", R.drawable.bread2);
        assetMap.put("bread3.png", R.drawable.bread3);
        assetMap.put("bread4.png", R.drawable.bread4);
        assetMap.put("burger1.png", R.drawable.burger1);
        assetMap.put("burger2.png", R.drawable.burger2);
        assetMap.put("burger3.png", R.drawable.burger3);
        assetMap.put("burger4.png", R.drawable.burger4);
        assetMap.put("cake1.png", R.drawable.cake1);
        assetMap.put("cake2.png", R.drawable.cake2);
        assetMap.put("cake3.png", R.drawable.cake3);
        assetMap.put("cake4.png", R.drawable.cake4);
        // Child names carry one letter, a or b, teen names two and adult names three, so each step
        // doubles the number of letter combinations.
        assetMap.put("childa1.png", R.drawable.childa1);
        assetMap.put("childa2.png", R.drawable.childa2);
        assetMap.put("childb1.png", R.drawable.childb1);
        assetMap.put("childb2.png", R.drawable.childb2);
        // foodunknown, poop, skull and wave are single entries with no number.
        assetMap.put("foodunknown.png", R.drawable.foodunknown);
        assetMap.put("icecream1.png", R.drawable.icecream1);
        assetMap.put("icecream2.png", R.drawable.icecream2);
        assetMap.put("icecream3.png", R.drawable.icecream3);
        assetMap.put("icecream4.png", R.drawable.icecream4);
        assetMap.put("meat1.png", R.drawable.meat1);
        assetMap.put("meat2.png", R.drawable.meat2);
        assetMap.put("meat3.png", R.drawable.meat3);
        assetMap.put("meat4.png", R.drawable.meat4);
        assetMap.put("pizza1.png", R.drawable.pizza1);
        assetMap.put("pizza2.png", R.drawable.pizza2);
        assetMap.put("pizza3.png", R.drawable.pizza3);
        assetMap.put("pizza4.png", R.drawable.pizza4);
        assetMap.put("poop.png", R.drawable.poop);
        assetMap.put("skull.png", R.drawable.skull);
        // The smellline names exist both plain and with an s before ".png". These are distinct
        // keys, so callers must pass the exact variant.
        assetMap.put("smellline1.png", R.drawable.smellline1);
        assetMap.put("smellline1s.png", R.drawable.smellline1s);
        assetMap.put("smellline2.png", R.drawable.smellline2);
        assetMap.put("smellline2s.png", R.drawable.smellline2s);
        assetMap.put("subinfo1.png", R.drawable.subinfo1);
        assetMap.put("subinfo2.png", R.drawable.subinfo2);
        assetMap.put("subinfo3.png", R.drawable.subinfo3);
        assetMap.put("subinfo4.png", R.drawable.subinfo4);
        assetMap.put("subinfo5.png", R.drawable.subinfo5);
        assetMap.put("subinfo6.png", R.drawable.subinfo6);
        assetMap.put("subinfo7.png", R.drawable.subinfo7);
        assetMap.put("syringe1.png", R.drawable.syringe1);
        assetMap.put("syringe2.png", R.drawable.syringe2);
        assetMap.put("syringe3.png", R.drawable.syringe3);
        // Eight teen entries: aa, ab, ba and bb, each with 1 and 2.
        assetMap.put("teenaa1.png", R.drawable.teenaa1);
        assetMap.put("teenaa2.png", R.drawable.teenaa2);
        assetMap.put("teenab1.png", R.drawable.teenab1);
        assetMap.put("teenab2.png", R.drawable.teenab2);
        assetMap.put("teenba1.png", R.drawable.teenba1);
        assetMap.put("teenba2.png", R.drawable.teenba2);
        assetMap.put("teenbb1.png", R.drawable.teenbb1);
        assetMap.put("teenbb2.png", R.drawable.teenbb2);
        assetMap.put("wave.png", R.drawable.wave);
        // Names may contain underscores, and each key must match its drawable field name exactly,
        // as wilderness_background does.
        assetMap.put("wilderness_background.png", R.drawable.wilderness_background);
        assetMap.put("z1.png", R.drawable.z1);
        assetMap.put("z2.png", R.drawable.z2);
        assetMap.put("z3.png", R.drawable.z3);

        // Later groups follow the same four-number pattern. Adding a new group means one put per
        // number, since getResource does no pattern matching.
        assetMap.put("capsule1.png", R.drawable.capsule1);
        assetMap.put("capsule2.png", R.drawable.capsule2);
        assetMap.put("capsule3.png", R.drawable.capsule3);
        assetMap.put("capsule4.png", R.drawable.capsule4);

        assetMap.put("strawberry1.png", R.drawable.strawberry1);
        assetMap.put("strawberry2.png", R.drawable.strawberry2);
        assetMap.put("strawberry3.png", R.drawable.strawberry3);
        assetMap.put("strawberry4.png", R.drawable.strawberry4);

        assetMap.put("cappuccino1.png", R.drawable.cappuccino1);
        assetMap.put("cappuccino2.png", R.drawable.cappuccino2);
        assetMap.put("cappuccino3.png", R.drawable.cappuccino3);
        assetMap.put("cappuccino4.png", R.drawable.cappuccino4);

        assetMap.put("melon1.png", R.drawable.melon1);
        assetMap.put("melon2.png", R.drawable.melon2);
        assetMap.put("melon3.png", R.drawable.melon3);
        assetMap.put("melon4.png", R.drawable.melon4);

        assetMap.put("salmon1.png", R.drawable.salmon1);
        assetMap.put("salmon2.png", R.drawable.salmon2);
        assetMap.put("salmon3.png", R.drawable.salmon3);
        assetMap.put("salmon4.png", R.drawable.salmon4);

        assetMap.put("milkshake1.png", R.drawable.milkshake1);
        assetMap.put("milkshake2.png", R.drawable.milkshake2);
        assetMap.put("milkshake3.png", R.drawable.milkshake3);
        assetMap.put("milkshake4.png", R.drawable.milkshake4);

        assetMap.put("grapes1.png", R.drawable.grapes1);
        assetMap.put("grapes2.png", R.drawable.grapes2);
        assetMap.put("grapes3.png", R.drawable.grapes3);
        assetMap.put("grapes4.png", R.drawable.grapes4);

        assetMap.put("sushi1.png", R.drawable.sushi1);
        assetMap.put("sushi2.png", R.drawable.sushi2);
        assetMap.put("sushi3.png", R.drawable.sushi3);
        assetMap.put("sushi4.png", R.drawable.sushi4);

        assetMap.put("chocolate1.png", R.drawable.chocolate1);
        assetMap.put("chocolate2.png", R.drawable.chocolate2);
        assetMap.put("chocolate3.png", R.drawable.chocolate3);
        assetMap.put("chocolate4.png", R.drawable.chocolate4);

        assetMap.put("cherries1.png", R.drawable.cherries1);
        assetMap.put("cherries2.png", R.drawable.cherries2);
        assetMap.put("cherries3.png", R.drawable.cherries3);
        assetMap.put("cherries4.png", R.drawable.cherries4);

        assetMap.put("banana1.png", R.drawable.banana1);
        assetMap.put("banana2.png", R.drawable.banana2);
        assetMap.put("banana3.png", R.drawable.banana3);
        assetMap.put("banana4.png", R.drawable.banana4);

        assetMap.put("carrot1.png", R.drawable.carrot1);
        assetMap.put("carrot2.png", R.drawable.carrot2);
        assetMap.put("carrot3.png", R.drawable.carrot3);
        assetMap.put("carrot4.png", R.drawable.carrot4);

        assetMap.put("water1.png", R.drawable.water1);
        assetMap.put("water2.png", R.drawable.water2);
        assetMap.put("water3.png", R.drawable.water3);
        assetMap.put("water4.png", R.drawable.water4);

        assetMap.put("lemonade1.png", R.drawable.lemonade1);
        assetMap.put("lemonade2.png", R.drawable.lemonade2);
        assetMap.put("lemonade3.png", R.drawable.lemonade3);
        assetMap.put("lemonade4.png", R.drawable.lemonade4);

        assetMap.put("sweet1.png", R.drawable.sweet1);
        assetMap.put("sweet2.png", R.drawable.sweet2);
        assetMap.put("sweet3.png", R.drawable.sweet3);
        assetMap.put("sweet4.png", R.drawable.sweet4);

        assetMap.put("gingerbread1.png", R.drawable.gingerbread1);
        assetMap.put("gingerbread2.png", R.drawable.gingerbread2);
        assetMap.put("gingerbread3.png", R.drawable.gingerbread3);
        assetMap.put("gingerbread4.png", R.drawable.gingerbread4);

        assetMap.put("marshmallow1.png", R.drawable.marshmallow1);
        assetMap.put("marshmallow2.png", R.drawable.marshmallow2);
        assetMap.put("marshmallow3.png", R.drawable.marshmallow3);
        assetMap.put("marshmallow4.png", R.drawable.marshmallow4);

        // Multi-word names such as mince_pie and hot_chocolate have no underscore before the
        // number, so "mince_pie1.png" matches but "mince_pie_1.png" does not.
        assetMap.put("mince_pie1.png", R.drawable.mince_pie1);
        assetMap.put("mince_pie2.png", R.drawable.mince_pie2);
        assetMap.put("mince_pie3.png", R.drawable.mince_pie3);
        assetMap.put("mince_pie4.png", R.drawable.mince_pie4);

        assetMap.put("pudding1.png", R.drawable.pudding1);
        assetMap.put("pudding2.png", R.drawable.pudding2);
        assetMap.put("pudding3.png", R.drawable.pudding3);
        assetMap.put("pudding4.png", R.drawable.pudding4);

        assetMap.put("lollipop1.png", R.drawable.lollipop1);
        assetMap.put("lollipop2.png", R.drawable.lollipop2);
        assetMap.put("lollipop3.png", R.drawable.lollipop3);
        assetMap.put("lollipop4.png", R.drawable.lollipop4);

        assetMap.put("hot_chocolate1.png", R.drawable.hot_chocolate1);
        assetMap.put("hot_chocolate2.png", R.drawable.hot_chocolate2);
        assetMap.put("hot_chocolate3.png", R.drawable.hot_chocolate3);
        assetMap.put("hot_chocolate4.png", R.drawable.hot_chocolate4);

        assetMap.put("cupcake1.png", R.drawable.cupcake1);
        assetMap.put("cupcake2.png", R.drawable.cupcake2);
        assetMap.put("cupcake3.png", R.drawable.cupcake3);
        assetMap.put("cupcake4.png", R.drawable.cupcake4);

        // The m_ set has fewer combinations than the unprefixed set. Child has no letter, teens
        // have a and b, and adults have aa to bb, sixteen entries in all.
        assetMap.put("m_baby1.png", R.drawable.m_baby1);
        assetMap.put("m_baby2.png", R.drawable.m_baby2);
        assetMap.put("m_child1.png", R.drawable.m_child1);
        assetMap.put("m_child2.png", R.drawable.m_child2);
        assetMap.put("m_teena1.png", R.drawable.m_teena1);
        assetMap.put("m_teena2.png", R.drawable.m_teena2);
        assetMap.put("m_teenb1.png", R.drawable.m_teenb1);
        assetMap.put("m_teenb2.png", R.drawable.m_teenb2);
        assetMap.put("m_adultaa1.png", R.drawable.m_adultaa1);
        assetMap.put("m_adultaa2.png", R.drawable.m_adultaa2);
        assetMap.put("m_adultab1.png", R.drawable.m_adultab1);
        assetMap.put("m_adultab2.png", R.drawable.m_adultab2);
        assetMap.put("m_adultba1.png", R.drawable.m_adultba1);
        assetMap.put("m_adultba2.png", R.drawable.m_adultba2);
        assetMap.put("m_adultbb1.png", R.drawable.m_adultbb1);
        assetMap.put("m_adultbb2.png", R.drawable.m_adultbb2);

        // The mountain set puts underscores between parts and before the number. Its letter codes
        // cover child a, teen aa and ab, and adult aaa through abb, sixteen entries, so a name
        // such as mountain_teen_ba_1.png has no entry.
        assetMap.put("mountain_baby_1.png", R.drawable.mountain_baby_1);
        assetMap.put("mountain_baby_2.png", R.drawable.mountain_baby_2);
        assetMap.put("mountain_child_a_1.png", R.drawable.mountain_child_a_1);
        assetMap.put("mountain_child_a_2.png", R.drawable.mountain_child_a_2);
        assetMap.put("mountain_teen_aa_1.png", R.drawable.mountain_teen_aa_1);
        assetMap.put("mountain_teen_aa_2.png", R.drawable.mountain_teen_aa_2);
        assetMap.put("mountain_teen_ab_1.png", R.drawable.mountain_teen_ab_1);
        assetMap.put("mountain_teen_ab_2.png", R.drawable.mountain_teen_ab_2);
        assetMap.put("mountain_adult_aaa_1.png", R.drawable.mountain_adult_aaa_1);
        assetMap.put("mountain_adult_aaa_2.png", R.drawable.mountain_adult_aaa_2);
        assetMap.put("mountain_adult_aab_1.png", R.drawable.mountain_adult_aab_1);
        assetMap.put("mountain_adult_aab_2.png", R.drawable.mountain_adult_aab_2);
        assetMap.put("mountain_adult_aba_1.png", R.drawable.mountain_adult_aba_1);
        assetMap.put("mountain_adult_aba_2.png", R.drawable.mountain_adult_aba_2);
        assetMap.put("mountain_adult_abb_1.png", R.drawable.mountain_adult_abb_1);
        assetMap.put("mountain_adult_abb_2.png", R.drawable.mountain_adult_abb_2);

        // The botanical set has the same sixteen names as the mountain set, with only the prefix
        // changed.
        assetMap.put("botanical_baby_1.png", R.drawable.botanical_baby_1);
        assetMap.put("botanical_baby_2.png", R.drawable.botanical_baby_2);
        assetMap.put("botanical_child_a_1.png", R.drawable.botanical_child_a_1);
        assetMap.put("botanical_child_a_2.png", R.drawable.botanical_child_a_2);
        assetMap.put("botanical_teen_aa_1.png", R.drawable.botanical_teen_aa_1);
        assetMap.put("botanical_teen_aa_2.png", R.drawable.botanical_teen_aa_2);
        assetMap.put("botanical_teen_ab_1.png", R.drawable.botanical_teen_ab_1);
        assetMap.put("botanical_teen_ab_2.png", R.drawable.botanical_teen_ab_2);
        assetMap.put("botanical_adult_aaa_1.png", R.drawable.botanical_adult_aaa_1);
        assetMap.put("botanical_adult_aaa_2.png", R.drawable.botanical_adult_aaa_2);
        assetMap.put("botanical_adult_aab_1.png", R.drawable.botanical_adult_aab_1);
        assetMap.put("botanical_adult_aab_2.png", R.drawable.botanical_adult_aab_2);
        assetMap.put("botanical_adult_aba_1.png", R.drawable.botanical_adult_aba_1);
        assetMap.put("botanical_adult_aba_2.png", R.drawable.botanical_adult_aba_2);
        assetMap.put("botanical_adult_abb_1.png", R.drawable.botanical_adult_abb_1);
        assetMap.put("botanical_adult_abb_2.png", R.drawable.botanical_adult_abb_2);
        
        // alien repeats that sixteen-name layout. A new set following it needs all sixteen puts,
        // or the missing names fall back to blank.
        assetMap.put("alien_baby_1.png", R.drawable.alien_baby_1);
        assetMap.put("alien_baby_2.png", R.drawable.alien_baby_2);
        assetMap.put("alien_child_a_1.png", R.drawable.alien_child_a_1);
        assetMap.put("alien_child_a_2.png", R.drawable.alien_child_a_2);
        assetMap.put("alien_teen_aa_1.png", R.drawable.alien_teen_aa_1);
        assetMap.put("alien_teen_aa_2.png", R.drawable.alien_teen_aa_2);
        assetMap.put("alien_teen_ab_1.png", R.drawable.alien_teen_ab_1);
        assetMap.put("alien_teen_ab_2.png", R.drawable.alien_teen_ab_2);
        assetMap.put("alien_adult_aaa_1.png", R.drawable.alien_adult_aaa_1);
        assetMap.put("alien_adult_aaa_2.png", R.drawable.alien_adult_aaa_2);
        assetMap.put("alien_adult_aab_1.png", R.drawable.alien_adult_aab_1);
        assetMap.put("alien_adult_aab_2.png", R.drawable.alien_adult_aab_2);
        assetMap.put("alien_adult_aba_1.png", R.drawable.alien_adult_aba_1);
        assetMap.put("alien_adult_aba_2.png", R.drawable.alien_adult_aba_2);
        assetMap.put("alien_adult_abb_1.png", R.drawable.alien_adult_abb_1);
        assetMap.put("alien_adult_abb_2.png", R.drawable.alien_adult_abb_2);
    }
}
