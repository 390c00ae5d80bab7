// Stand-in for the game server's sign-in base activity: one local player, signed in on request,
// the achievements unlocked while signed in, and a quick match with one stand-in opponent, all
// kept in this process only.
package com.google.example.games.basegameutils;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public abstract class BaseGameActivity extends FragmentActivity {

    /** The one player of this machine; a test may replace it before signing in. */
    public static Player localPlayer = new Player("local-player-1", "Local Player");

    /** The opponent a quick match finds, and what its app sends: its hatchi (JSON), then its score. */
    public static Player opponent = new Player("opponent-1", "Opponent");
    public static String opponentHatchi = "{\"mName\":\"Rival\",\"mTrait\":\"Brave\",\"mGenderIsMale\":true,\"mIsAlive\":true}";
    /** The opponent's score; null draws one from 0 to 100 when it has played. */
    public static Integer opponentScore;
    /** How long after joining the opponent has played its games and sends its score. */
    public static long opponentPlayMillis = 15000;
    /** The messages the opponent has received, in order. */
    public static final List<String> messagesToOpponent = new ArrayList<String>();

    private static boolean signedIn;
    private static final Set<String> unlockedAchievements = new LinkedHashSet<String>();
    private final Handler room = new Handler(Looper.getMainLooper());
    private final Random random = new Random();

    /** Events of a quick match: the opponent joins, then its messages arrive in order. */
    public interface RoomListener {
        void onOpponentJoined(Player opponent);

        void onRealTimeMessageReceived(byte[] message);
    }

    /** Signs the local player out and forgets its achievements and the opponent's state (for tests). */
    public static void resetLocalPlayer() {
        signedIn = false;
        unlockedAchievements.clear();
        opponentScore = null;
        messagesToOpponent.clear();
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

    /** Finds the opponent: it joins and sends its hatchi, and sends its score once it has played. */
    public void startQuickGame(final RoomListener listener) {
        room.post(new Runnable() {
            public void run() {
                listener.onOpponentJoined(opponent);
                listener.onRealTimeMessageReceived(opponentHatchi.getBytes());
            }
        });
        room.postDelayed(new Runnable() {
            public void run() {
                int score = opponentScore != null ? opponentScore : random.nextInt(101);
                listener.onRealTimeMessageReceived(String.valueOf(score).getBytes());
            }
        }, opponentPlayMillis);
    }

    public void sendReliableMessage(byte[] message) {
        messagesToOpponent.add(new String(message));
    }

    /** Leaves the match: nothing more arrives from the opponent. */
    public void leaveRoom() {
        room.removeCallbacksAndMessages(null);
    }
}
