/*
 * Posts a text status, or an image with text, through twitter4j using an OAuth access token kept
 * in private SharedPreferences. tweet and publishPhoto first store the pending message and image
 * path, then call Authorize. Authorize applies a saved token or, when none is stored, fetches a
 * request token and starts GetAccessToken. When the callback URI later reaches onIntent, the
 * verifier is exchanged for an access token, which is saved, and the pending photo or message is
 * posted. A TwitterException while posting wipes the stored token, so the next attempt authorizes
 * afresh.
 */
package com.telvinix.twitter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.telvinix.Utils;
import com.telvinix.diag.Log;

import java.io.IOException;
import java.io.InputStream;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterWrapper {

    // Constants
    private final static String TAG = "TwitterWrapper";
    /**
     * Preferences file name and keys holding the token and secret, shared by saveAccessToken and
     * getAccessToken.
     */
    private static final String PREFERENCES = "twitter_preferences";
    private static final String OAUTH_TOKEN = "oauth_token";
    private static final String OAUTH_TOKEN_SECRET = "oauth_token_secret";
    private static final String OAUTH_CALLBACK_SCHEME = "telvinix";
    private static final String OAUTH_CALLBACK_HOST = "twitter_response";
    /**
     * Sent with the request token. onIntent accepts only URIs starting with this value, so the two
     * must agree.
     */
    private static final String OAUTH_CALLBACK_URL = OAUTH_CALLBACK_SCHEME + "://" + OAUTH_CALLBACK_HOST;

    // Twitter
    private static String sConsumerKey;
    /**
     * Static, so every new wrapper overwrites the key and secret seen by all instances.
     */
    private static String sConsumerSecret;
    private Twitter m_Twitter;
    private RequestToken m_RequestToken;

    // Members
    private TwitterWrapperCallback m_Callback;
    private Context m_Context;
    /**
     * Pending post data that has to survive the browser round trip until onIntent posts it.
     */
    private String m_Message = "";
    private String m_ImagePath = "";

    /**
     * Constructor
     * 
     * @param consumerKey Twitter consumer key
     * @param consumerSecret Twitter consumer secret
     * @param callback Callback
     */
    public TwitterWrapper(String consumerKey, String consumerSecret, TwitterWrapperCallback callback) {
        // The callback must not be null. Its context serves preferences, image loading and
        // GetAccessToken.
        m_Context = callback.getContext();
        m_Callback = callback;

        sConsumerKey = consumerKey;
        sConsumerSecret = consumerSecret;

        ConfigurationBuilder cb = new ConfigurationBuilder();
        cb.setDebugEnabled(true);
        cb.setOAuthConsumerKey(sConsumerKey);
        cb.setOAuthConsumerSecret(sConsumerSecret);

        TwitterFactory factory = new TwitterFactory(cb.build());
        m_Twitter = factory.getInstance();
    }

    /**
     * Safe tweet method
     * Updates status with new message.
     * It authorizes in twitter automatically.
     * 
     * @param message Message
     * @return Value indicating status
     */
    public boolean tweet(String message) {
        Log.d(TAG, "Trying to authorize in twitter");
        try {
            m_Message = message;
            if (Authorize()) {
                m_Twitter.updateStatus(m_Message);
                m_Message = null;
                m_Callback.onTweetSend();
                return true;
            }
        } catch (TwitterException te) {
            // Resets both the stored and the in-memory token so the next call starts authorization
            // again.
            clearAccessTokens();
            m_Twitter.setOAuthAccessToken(null);

            Log.d(TAG, "Error has occured during authentication. " + te.getMessage());
            te.printStackTrace();
        }

        return false;
    }
    
    /**
     * Safe method to publish photo
     * @param path - image path
     * @param message - image title
     * @return True, if image has been published
     */
    public boolean publishPhoto(String path, String message) {
        Log.d(TAG, "Trying to authorize in twitter");
        try {
            m_Message = message;
            m_ImagePath = path;
            // The && means tweetPhoto runs only when a stored token was applied. Otherwise the
            // message and path stay pending for onIntent.
            if (Authorize() && tweetPhoto()) {
                m_Callback.onTweetSend();
                return true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        return false;
    }
    
    /**
     * TweetPhoto method
     * Posts image with message.
     * @return True, if the image has been posted
     */
    private boolean tweetPhoto() {
        boolean bResult = false;
        try {
            InputStream imageStream = Utils.getImageInputStream(m_ImagePath, m_Context);
            if(imageStream != null) {
                try {
                    m_Twitter.updateStatus(new StatusUpdate(m_Message).media(m_ImagePath, imageStream));
                    bResult = true;
                } finally {
                    try {
                        imageStream.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (TwitterException te) {
            clearAccessTokens();
            m_Twitter.setOAuthAccessToken(null);

            Log.d(TAG, "Error has occured during authentication. " + te.getMessage());
            te.printStackTrace();
        }

        m_Message = null;
        m_ImagePath = null;
        return bResult;
    }

    /**
     * Authorize
     * 
     * @return True, if a stored access token has been applied
     */
    public boolean Authorize() {
        boolean bResult = false;

        try {
            AccessToken accessToken = getAccessToken();
            if (accessToken != null) {
                m_Twitter.setOAuthAccessToken(accessToken);
                bResult = true;
            } else {
                // make sure we clean up the access token before authorizing
                m_Twitter.setOAuthAccessToken(null);

                // get a new request token
                m_RequestToken = m_Twitter.getOAuthRequestToken(OAUTH_CALLBACK_URL);

                // start authorization flow
                new GetAccessToken(m_Context, m_RequestToken).execute();
            }
        } catch (TwitterException te) {
            // A failure while fetching the request token also wipes any stored token.
            m_Twitter.setOAuthAccessToken(null);
            clearAccessTokens();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bResult;
    }

    /**
     * Runs when browser has obtain access to twitter
     * 
     * @param intent Intent
     */
    public void onIntent(Intent intent) {
        if (intent != null && intent.getData() != null) {
            Uri uri = intent.getData();

            if (uri != null && uri.toString().startsWith(OAUTH_CALLBACK_URL)) {
                Log.d(TAG, "Access url has been received");

                try {
                    // Get verifier received from server.
                    String verifier = uri.getQueryParameter("oauth_verifier");

                    AccessToken accessToken = m_Twitter.getOAuthAccessToken(m_RequestToken, verifier);
                    saveAccessToken(accessToken);

                    m_Twitter.setOAuthAccessToken(accessToken);
                    m_Callback.onAuthenticate();

                    // A pending image takes precedence over a pending message.
                    if (m_ImagePath != null && m_ImagePath.length() > 0)
                        tweetPhoto();
                    else if (m_Message != null && m_Message.length() > 0)
                        tweet(m_Message);
                }
                // Catch exception if unable to tweet.
                catch (TwitterException e) {
                    Log.e(TAG, "Error while tweet: " + e.getErrorMessage());
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.e(TAG, "Error while tweet! ", e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Saves access token
     * 
     * @param accessToken Access token
     */
    private void saveAccessToken(AccessToken accessToken) {
        // Called with the exchanged token and also by clearAccessTokens. commit writes the values
        // synchronously.
        SharedPreferences storedPreferences = m_Context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = storedPreferences.edit();
        editor.putString(OAUTH_TOKEN, accessToken.getToken());
        editor.putString(OAUTH_TOKEN_SECRET, accessToken.getTokenSecret());
        editor.commit();
    }

    /**
     * Gets access token
     * 
     * @return Access token
     */
    private AccessToken getAccessToken() {
        // Both values default to an empty string. For example, a stored token with an empty secret
        // gives null, which sends Authorize back into the browser flow.
        SharedPreferences storedPreferences = m_Context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String accessToken = storedPreferences.getString(OAUTH_TOKEN, "");
        String accessTokenSecret = storedPreferences.getString(OAUTH_TOKEN_SECRET, "");

        if (accessToken != null && accessToken.length() != 0 && accessTokenSecret != null
                && accessTokenSecret.length() != 0) {
            // return saved settings stored in preferences
            return new AccessToken(accessToken, accessTokenSecret);
        } else
            return null;
    }

    /**
     * Clears access token
     */
    public void clearAccessTokens() {
        // Stores empty strings rather than removing the keys. getAccessToken treats empty values
        // as having no token.
        saveAccessToken(new AccessToken("", ""));
    }
}
