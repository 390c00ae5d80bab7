// Stand-in for the game server's sign-in base activity: one local player, signed in on request,
// and the achievements unlocked while signed in, all kept in this process only.
package com.google.example.games.basegameutils;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseGameActivity extends FragmentActivity {

    /** The one player of this machine; a test may replace it before signing in. */
    public static Player localPlayer = new Player("local-player-1", "Local Player");

    private static boolean signedIn;
    private static final Set<String> unlockedAchievements = new LinkedHashSet<String>();

    /** Signs the local player out and forgets its achievements (for tests). */
    public static void resetLocalPlayer() {
        signedIn = false;
        unlockedAchievements.clear();
    }

    public abstract void onSignInSucceeded();

    public abstract void onSignInFailed();

    /** Reports the sign-in state kept from earlier in this process, as a start-up sign-in would. */
    @Override
    protected void onStart() {
        super.onStart();
        if (signedIn) {
            onSignInSucceeded();
        } else {
            onSignInFailed();
        }
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    /** Signs the local player in and calls onSignInSucceeded() before returning. */
    public void beginUserInitiatedSignIn() {
        signedIn = true;
        onSignInSucceeded();
    }

    public void signOut() {
        signedIn = false;
    }

    /** The signed-in player, or null when nobody is signed in. */
    public Player getCurrentPlayer() {
        return signedIn ? localPlayer : null;
    }

    /** Unlocks the achievement for the signed-in player; does nothing when nobody is signed in. */
    public void unlockAchievement(String achievementId) {
        if (signedIn && achievementId != null) {
            unlockedAchievements.add(achievementId);
        }
    }

    /** The achievement ids unlocked so far, in unlock order. */
    public static List<String> getUnlockedAchievements() {
        return Collections.unmodifiableList(new ArrayList<String>(unlockedAchievements));
    }

    /** Shows the unlocked achievement ids in a plain dialog; does nothing when nobody is signed in. */
    public void showAchievements() {
        if (!signedIn) {
            return;
        }
        new AlertDialog.Builder(this)
                .setItems(unlockedAchievements.toArray(new String[0]), null)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
