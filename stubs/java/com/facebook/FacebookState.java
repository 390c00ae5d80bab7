// Stand-in for the Facebook sign-in and sharing service: the state of the service on this
// machine. One local user with friends; app requests received and sent, posts made through the
// Graph API and shares made through the dialogs are kept here, and every stand-in answer is read
// from it. Tests may change and inspect the public fields; reset() restores the starting state.
package com.facebook;

import com.facebook.share.model.ShareContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FacebookState {

    private FacebookState() {
    }

    public static final class User {
        public final String id;
        public final String firstName;
        public final String name;

        public User(String id, String firstName, String name) {
            this.id = id;
            this.firstName = firstName;
            this.name = name;
        }
    }

    /** An app request, received by the local user or sent by it. */
    public static final class AppRequest {
        public final String id;
        public final User from;
        public final List<String> to;
        public final String message;
        /** The request's extra data string (JSON text), or null. */
        public final String data;
        /** For sent requests: the action type and object id the sender gave; else null. */
        public final String actionType;
        public final String objectId;
        /** The namespace of the app the request was made in. */
        public String appNamespace;

        public AppRequest(String id, User from, List<String> to, String message, String data,
                String actionType, String objectId, String appNamespace) {
            this.id = id;
            this.from = from;
            this.to = Collections.unmodifiableList(new ArrayList<String>(to));
            this.message = message;
            this.data = data;
            this.actionType = actionType;
            this.objectId = objectId;
            this.appNamespace = appNamespace;
        }
    }

    /** A POST made through the Graph API, e.g. to "me/achievements". */
    public static final class Post {
        public final String id;
        public final String path;
        public final Map<String, String> params;

        public Post(String id, String path, Map<String, String> params) {
            this.id = id;
            this.path = path;
            this.params = Collections.unmodifiableMap(new LinkedHashMap<String, String>(params));
        }
    }

    /** Something shared through a ShareDialog. */
    public static final class Share {
        public final String postId;
        public final ShareContent content;

        public Share(String postId, ShareContent content) {
            this.postId = postId;
            this.content = content;
        }
    }

    /** The namespace of the app registered with the service (its Open Graph types use it). */
    public static String appNamespace;
    public static User user;
    public static List<User> friends;
    public static List<AppRequest> receivedRequests;
    public static List<AppRequest> sentRequests;
    public static List<Post> posts;
    public static List<Share> shares;
    /** URL of the user's profile picture; null means a small picture file made on first use. */
    public static String pictureUrl;
    private static int nextId;

    static {
        init();
    }

    /** Restores the starting state and signs the user out. */
    public static synchronized void reset() {
        init();
        AccessToken.setCurrentAccessToken(null);
    }

    private static void init() {
        appNamespace = "hatchiapp";
        user = new User("1000001", "Pat", "Pat Local");
        friends = new ArrayList<User>();
        friends.add(new User("1000002", "Robin", "Robin Friend"));
        friends.add(new User("1000003", "Kim", "Kim Friend"));
        receivedRequests = new ArrayList<AppRequest>();
        sentRequests = new ArrayList<AppRequest>();
        posts = new ArrayList<Post>();
        shares = new ArrayList<Share>();
        pictureUrl = null;
        nextId = 5000000;
    }

    public static synchronized String newId() {
        return String.valueOf(nextId++);
    }

    public static User findFriend(String id) {
        for (User friend : friends) {
            if (friend.id.equals(id)) {
                return friend;
            }
        }
        return null;
    }

    /**
     * A friend sends the local user an app request of this app. data is the request's extra data
     * string (JSON text) or null. Returns the stored request.
     */
    public static synchronized AppRequest receiveRequest(String fromFriendId, String message,
            String data) {
        User from = findFriend(fromFriendId);
        if (from == null) {
            throw new IllegalArgumentException("not a friend of the local user: " + fromFriendId);
        }
        AppRequest request = new AppRequest(newId(), from, Collections.singletonList(user.id),
                message, data, null, null, appNamespace);
        receivedRequests.add(request);
        return request;
    }

    static synchronized String pictureUrl() {
        if (pictureUrl == null) {
            try {
                File file = File.createTempFile("fb_profile", ".png");
                file.deleteOnExit();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(java.util.Base64.getDecoder().decode(
                            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNoaGgAAAMEAYFL09IQAAAAAElFTkSuQmCC"));
                } finally {
                    out.close();
                }
                pictureUrl = file.toURI().toString();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return pictureUrl;
    }
}
