/*
 * Wraps twitter4j. Each call builds a fresh Twitter client from the OAuth token and secret stored
 * in the given SharedPreferences under "oauth_token" and "oauth_token_secret", plus the consumer
 * key pair. sendTweet posts a status; when a file is given, it first uploads the image to TwitPic
 * and appends the returned link. isAuthenticated checks the stored credentials with a live
 * request.
 */
package com.garmerio.hatchilib;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

public class TwitterUtils {

    static final String TwitPic_api_Key = "YOUR_TWITPIC_API_KEY";

    /**
     * Makes a network request. Any TwitterException yields false, whether it comes from bad
     * credentials or a failed connection.
     */
    public static boolean isAuthenticated(SharedPreferences prefs) {

        Twitter twitter = getTwitter(prefs);

        boolean isAuthenticated = false;
        try {
            twitter.getAccountSettings();
            isAuthenticated = true;
        } catch (TwitterException e) {
        }

        return isAuthenticated;
    }

    private static Twitter getTwitter(SharedPreferences prefs) {
        ConfigurationBuilder builder = getTwitterConfigurationBuilder(prefs);
        return new TwitterFactory(builder.build()).getInstance();
    }

    private static ConfigurationBuilder getTwitterConfigurationBuilder(SharedPreferences prefs) {
        // Missing values default to empty strings, so a user who never signed in gets a client
        // with empty tokens rather than an error here.
        String token = prefs.getString("oauth_token","");
        String secret = prefs.getString("oauth_token_secret","");
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
        builder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
        builder.setOAuthAccessToken(token);
        builder.setOAuthAccessTokenSecret(secret);
        return builder;
    }

    public static void sendTweet(SharedPreferences prefs, String msg, File file) throws Exception {
        Twitter twitter = getTwitter(prefs);


        // With a file, the tweet text is msg, then a space, then the upload link. A null file
        // tweets msg alone.
        if(file!=null){
            String url = uploadTwitpic(prefs,file);
            twitter.updateStatus(msg + " " + url);

        } else {
            twitter.updateStatus(msg);
        }


    }

    public static String uploadTwitpic(SharedPreferences prefs, File file) throws TwitterException {
        return uploadImageToTwitpic(prefs, file);
    }

    /**
     * Reuses the same OAuth settings with the media provider key added. Any upload exception is
     * logged and swallowed, so on failure the result is an empty string, and sendTweet then posts
     * msg followed by a trailing space.
     */
    private static String uploadImageToTwitpic(SharedPreferences prefs, File file) {
        Configuration conf = getTwitterConfigurationBuilder(prefs).setMediaProviderAPIKey(TwitPic_api_Key).build();
        ImageUploadFactory factory = new ImageUploadFactory(conf);
        ImageUpload upload = factory.getInstance(MediaProvider.TWITPIC);
        String pictureLink = "";
        try {
            pictureLink = upload.upload(file);
        } catch (Exception e) {
            Log.e("Hatchi", "Failed to upload image ", e);
        }
        return pictureLink;
    }
}
