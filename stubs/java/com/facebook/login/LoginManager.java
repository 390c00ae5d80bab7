// Stand-in for the Facebook sign-in service's login manager. Logging in signs in the local user
// of FacebookState: the new current token holds the permissions asked for (added to those of an
// earlier token and "public_profile"), and the registered callback's onSuccess gets the result
// from the main looper. Nothing leaves the machine.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookState;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager,
            FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(final Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Set<String> granted = new LinkedHashSet<String>();
                AccessToken previous = AccessToken.getCurrentAccessToken();
                if (previous != null && previous.getUserId().equals(FacebookState.user.id)) {
                    granted.addAll(previous.getPermissions());
                }
                granted.add("public_profile");
                Set<String> asked = new LinkedHashSet<String>();
                if (permissions != null) {
                    asked.addAll(permissions);
                }
                granted.addAll(asked);
                AccessToken token = new AccessToken(FacebookState.user.id, granted);
                AccessToken.setCurrentAccessToken(token);
                if (callback != null) {
                    callback.onSuccess(new LoginResult(token, asked));
                }
            }
        });
    }
}
