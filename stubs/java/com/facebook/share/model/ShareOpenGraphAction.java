// Stand-in for the Facebook sharing service's Open Graph action: a type, objects and photos.
package com.facebook.share.model;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ShareOpenGraphAction {
    private final String actionType;
    private final Map<String, ShareOpenGraphObject> objects;
    /**
     * Objects and photos are kept apart, so one key can hold both, whereas the SDK keeps one
     * bundle, where a later put replaces the earlier value.
     */
    private final Map<String, SharePhoto> photos;

    private ShareOpenGraphAction(Builder builder) {
        actionType = builder.actionType;
        objects = new LinkedHashMap<String, ShareOpenGraphObject>(builder.objects);
        photos = new LinkedHashMap<String, SharePhoto>(builder.photos);
    }

    public String getActionType() {
        return actionType;
    }

    public ShareOpenGraphObject getObject(String key) {
        return objects.get(key);
    }

    public SharePhoto getPhoto(String key) {
        return photos.get(key);
    }

    public static final class Builder {
        private String actionType;
        private final Map<String, ShareOpenGraphObject> objects = new LinkedHashMap<String, ShareOpenGraphObject>();
        private final Map<String, SharePhoto> photos = new LinkedHashMap<String, SharePhoto>();

        public Builder setActionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject object) {
            objects.put(key, object);
            return this;
        }

        public Builder putPhoto(String key, SharePhoto photo) {
            photos.put(key, photo);
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(this);
        }
    }
}
