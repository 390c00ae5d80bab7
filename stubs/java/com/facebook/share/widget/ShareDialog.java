// Stand-in for the Facebook sharing service's share dialog. Showing content shares it at once as
// the local user: the share is recorded in FacebookState.shares and the registered callback hears
// of it from the main looper. Content that cannot be shared (none, a link without URL, an Open
// Graph action without the object named for preview) is reported to onError instead.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookState;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphContent;

public final class ShareDialog {

    public enum Mode {
        AUTOMATIC
    }

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    /** The stand-in service can always show its dialog. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager,
            FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(final ShareContent content, Mode mode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String problem = problemWith(content);
                if (problem != null) {
                    if (callback != null) {
                        callback.onError(new FacebookException(problem));
                    }
                    return;
                }
                FacebookState.Share share;
                synchronized (FacebookState.class) {
                    share = new FacebookState.Share(FacebookState.newId(), content);
                    FacebookState.shares.add(share);
                }
                if (callback != null) {
                    callback.onSuccess(new Sharer.Result(share.postId));
                }
            }
        });
    }

    private static String problemWith(ShareContent content) {
        if (content == null) {
            return "Must provide non-null content to share";
        }
        if (content instanceof ShareLinkContent
                && ((ShareLinkContent) content).getContentUrl() == null) {
            return "Must specify a content URL";
        }
        if (content instanceof ShareOpenGraphContent) {
            ShareOpenGraphContent og = (ShareOpenGraphContent) content;
            if (og.getAction() == null) {
                return "Must specify a non-null ShareOpenGraphAction";
            }
            if (og.getPreviewPropertyName() == null
                    || og.getAction().getObject(og.getPreviewPropertyName()) == null) {
                return "Property \"" + og.getPreviewPropertyName() + "\" was not found on the action";
            }
        }
        return null;
    }
}
