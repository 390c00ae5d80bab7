// Stand-in for the Facebook sharing service's app request dialog. Showing a request sends it at
// once from the signed-in local user to the given friends: it is recorded in
// FacebookState.sentRequests and the registered callback hears of it from the main looper. No
// signed-in user, no recipients or a recipient who is not a friend is reported to onError.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookState;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GameRequestDialog {

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        public Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = Collections.unmodifiableList(new ArrayList<String>(requestRecipients));
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }

    private FacebookCallback<Result> callback;

    /**
     * The activity is ignored, whereas the SDK shows its dialog from it.
     */
    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    /**
     * No dialog appears and onCancel is never called, whereas the SDK shows a dialog the user can
     * cancel.
     */
    public void show(final GameRequestContent content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FacebookState.AppRequest sent = null;
                String problem = null;
                synchronized (FacebookState.class) {
                    if (AccessToken.getCurrentAccessToken() == null) {
                        problem = "The user is not logged in";
                    } else if (content == null || content.getRecipients().isEmpty()) {
                        problem = "No recipients";
                    } else {
                        for (String recipient : content.getRecipients()) {
                            if (FacebookState.findFriend(recipient) == null) {
                                problem = "Not a friend of the user: " + recipient;
                                break;
                            }
                        }
                    }
                    if (problem == null) {
                        sent = new FacebookState.AppRequest(FacebookState.newId(),
                                FacebookState.user, content.getRecipients(), content.getMessage(),
                                null,
                                content.getActionType() == null ? null : content.getActionType().name(),
                                content.getObjectId(), FacebookState.appNamespace);
                        FacebookState.sentRequests.add(sent);
                    }
                }
                if (callback == null) {
                    return;
                }
                if (problem != null) {
                    callback.onError(new FacebookException(problem));
                } else {
                    callback.onSuccess(new Result(sent.id, sent.to));
                }
            }
        });
    }
}
