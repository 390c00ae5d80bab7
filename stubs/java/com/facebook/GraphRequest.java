// Stand-in for the Facebook Graph API's request. Requests are answered from FacebookState (the
// stand-in service's own state), never sent off the machine; executeAsync delivers the answer to
// the callback from the main looper. Paths answered: "me", "me/friends", "me/apprequests",
// POSTs to "me/<edge>" (recorded as posts) and DELETE of a received request's id.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
            HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken,
            final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    JSONObject body = response.getJSONObject();
                    callback.onCompleted(body != null ? body.optJSONArray("data") : null, response);
                }
            }
        });
    }

    public void executeAsync() {
        // Unlike the SDK's executeAsync, which returns a GraphRequestAsyncTask, this returns
        // nothing, and the answer is worked out on the main looper itself.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = answer();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse answer() {
        synchronized (FacebookState.class) {
            // Unlike the real service, a valid token other than the current one is refused, so a
            // token kept from before a new login or reset() fails here.
            if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken()) {
                return error(2500, "An active access token must be used to query information about the current user.");
            }
            try {
                String path = graphPath == null ? "" : graphPath;
                if (path.startsWith("/")) {
                    path = path.substring(1);
                }
                switch (httpMethod) {
                    case GET:
                        if (path.equals("me")) {
                            return me();
                        } else if (path.equals("me/friends")) {
                            return ok(new JSONObject().put("data", friends()));
                        } else if (path.equals("me/apprequests")) {
                            return ok(new JSONObject().put("data", appRequests()));
                        }
                        break;
                    case POST:
                        // Any edge under me/ is accepted and recorded as a post with its
                        // parameters as strings, whereas the real service checks the edge and its
                        // parameters.
                        if (path.startsWith("me/") && path.length() > 3) {
                            return post(path);
                        }
                        break;
                    case DELETE:
                        return delete(path);
                }
                return error(2500, "Unknown path components: /" + path);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private GraphResponse me() throws JSONException {
        FacebookState.User user = FacebookState.user;
        String fields = parameters.getString("fields");
        if (fields == null || fields.trim().length() == 0) {
            fields = "id,name";
        }
        JSONObject me = new JSONObject();
        for (String field : fields.split(",")) {
            field = field.trim();
            // a field may carry modifiers, e.g. picture.height(150).width(150)
            int modifiers = field.indexOf('.');
            // Modifiers are dropped, so picture.height(150) gives the same picture as plain
            // picture, whereas the real service sizes it.
            String name = modifiers >= 0 ? field.substring(0, modifiers) : field;
            if (name.equals("id")) {
                me.put("id", user.id);
            } else if (name.equals("name")) {
                me.put("name", user.name);
            } else if (name.equals("first_name")) {
                me.put("first_name", user.firstName);
            } else if (name.equals("picture")) {
                me.put("picture", new JSONObject().put("data",
                        new JSONObject().put("url", FacebookState.pictureUrl())));
            } else {
                // Only id, name, first_name and picture are known here, and other fields the real
                // service has are refused.
                return error(100, "(#100) Tried accessing nonexisting field (" + name + ")");
            }
        }
        return ok(me);
    }

    private static JSONArray friends() throws JSONException {
        JSONArray array = new JSONArray();
        for (FacebookState.User friend : FacebookState.friends) {
            array.put(new JSONObject().put("id", friend.id).put("name", friend.name));
        }
        return array;
    }

    private static JSONArray appRequests() throws JSONException {
        JSONArray array = new JSONArray();
        for (FacebookState.AppRequest request : FacebookState.receivedRequests) {
            JSONObject json = new JSONObject();
            json.put("id", request.id);
            json.put("application", new JSONObject().put("namespace", request.appNamespace));
            json.put("from", new JSONObject().put("id", request.from.id).put("name", request.from.name));
            json.put("to", new JSONObject().put("id", FacebookState.user.id).put("name", FacebookState.user.name));
            if (request.message != null) {
                json.put("message", request.message);
            }
            if (request.data != null) {
                json.put("data", request.data);
            }
            array.put(json);
        }
        return array;
    }

    private GraphResponse post(String path) throws JSONException {
        if (!accessToken.getPermissions().contains("publish_actions")) {
            return error(200, "(#200) Requires extended permission: publish_actions");
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (String key : parameters.keySet()) {
            Object value = parameters.get(key);
            params.put(key, value == null ? null : String.valueOf(value));
        }
        FacebookState.Post post = new FacebookState.Post(FacebookState.newId(), path, params);
        FacebookState.posts.add(post);
        return ok(new JSONObject().put("id", post.id));
    }

    private static GraphResponse delete(String id) throws JSONException {
        Iterator<FacebookState.AppRequest> it = FacebookState.receivedRequests.iterator();
        while (it.hasNext()) {
            if (it.next().id.equals(id)) {
                it.remove();
                return ok(new JSONObject().put("success", true));
            }
        }
        return error(100, "(#100) Object " + id + " does not exist");
    }

    private static GraphResponse ok(JSONObject body) {
        return new GraphResponse(body, null);
    }

    private static GraphResponse error(int code, String message) {
        return new GraphResponse(null, new FacebookRequestError(code, message));
    }
}
