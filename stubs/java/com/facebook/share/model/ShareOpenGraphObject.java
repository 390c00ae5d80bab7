// Stand-in for the Facebook sharing service's Open Graph object: named string properties.
package com.facebook.share.model;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ShareOpenGraphObject {
    private final Map<String, String> strings;

    private ShareOpenGraphObject(Builder builder) {
        strings = new LinkedHashMap<String, String>(builder.strings);
    }

    public String getString(String key) {
        return strings.get(key);
    }

    public static final class Builder {
        private final Map<String, String> strings = new LinkedHashMap<String, String>();

        public Builder putString(String key, String value) {
            strings.put(key, value);
            return this;
        }

        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject(this);
        }
    }
}
