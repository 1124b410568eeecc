/*
 * Shares text, or a photo with a caption, to the user's Facebook feed through the Facebook Android
 * SDK, but only while the Facebook app is found on the device and posting is allowed. start must
 * run first, because it fills the static activity, app id and callback fields, creates the client
 * and reloads a saved token. Each share method checks the session: a valid one posts at once,
 * while an invalid one goes through loginAndPostToWall. Its completion handler saves the
 * credentials and finishes the pending post, choosing text or image by sImagePostFlag. SDK calls
 * are queued with PostCallback.postToGameThread.
 */
package com.telvinix.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.telvinix.GoogleMarketAppDetails;
import com.telvinix.PostCallback;
import com.telvinix.Utils;
import com.telvinix.diag.Log;

public class ShareToFacebook {
    
    private static final String APP_PACKAGE_NAME = "com.facebook.katana";
    
    private static final String KEY = "facebook-credentials";
    private static final String TOKEN = "access_token";
    private static final String EXPIRES = "expires_in";
    
    /**
     * Set by start and openMarketPage; while it is false every share method returns without doing
     * anything, and the facebook client is never created.
     */
    public static boolean sIsAppInstalled = false;
    
    /**
     * One array element holding the comma-joined permission names, passed unchanged to authorize.
     */
    static final String[] PERMISSIONS = new String[] {"user_photos,photo_upload,publish_actions,publish_stream"};
    private static final String TAG = "facebook";
    static Activity sActivity;
    private static String sAppId;
    private static boolean sIsAllowed = true;
    private static PostCallback facebookCallback;
    /**
     * Pending post content shared between the share methods and the login completion handler,
     * which reads these fields only after authorization finishes.
     */
    static String messageToPost;
    static String imageToPost;
    static Facebook facebook;
    
    /**
     * Tells the login completion handler which post is pending: true for an image, false for text.
     * Share methods set it before login, and postImageToWall resets it.
     */
    static boolean sImagePostFlag = false;

    
    /**
     * Must be called before any other method, since sActivity is used by the install check and by
     * both credential methods.
     */
    public static void start(Activity activity, String app_id, PostCallback callback) {
        sActivity = activity;
        sAppId = app_id;
        facebookCallback = callback;
        
        sIsAppInstalled = isFacebookAppInstalled();
        if(sIsAppInstalled) {
            facebook = new Facebook(sAppId);
            restoreCredentials(facebook);
        }
    }

    /**
     * Hands an activity result to the SDK's authorizeCallback through postToGameThread, the same
     * path the authorize call takes; facebook must already exist.
     */
    public static void authorizeCallback(final int requestCode, final int resultCode,
            final Intent data)
    {
        facebookCallback.postToGameThread(new Runnable() {
            
            @Override
            public void run() {
                facebook.authorizeCallback(requestCode, resultCode, data);
            }
        });
    }
    
    /**
     * If the app was not found, starts GoogleMarketAppDetails for the Facebook package and then
     * repeats the install check; if it now passes, it creates the client and restores credentials
     * just as start does.
     */
    public static void openMarketPage() {
        if(!sIsAppInstalled) {
            new GoogleMarketAppDetails(sActivity, APP_PACKAGE_NAME).execute();
            sIsAppInstalled = isFacebookAppInstalled();
            if(sIsAppInstalled) {
                facebook = new Facebook(sAppId);
                restoreCredentials(facebook);
            }
        }
    }
    
    public static void setMessageText(String message) {
        messageToPost = message;
    }
    
    public static void setImagePath(String imagePath) {
        imageToPost = imagePath;
    }
    
    /**
     * Writes token and expiry to the private preferences file and returns the commit result, so a
     * later start can reuse the session without another login.
     */
    static boolean saveCredentials(Facebook facebook) {
        Editor editor = sActivity.getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
        editor.putString(TOKEN, facebook.getAccessToken());
        editor.putLong(EXPIRES, facebook.getAccessExpires());
        return editor.commit();
    }

    /**
     * Missing values load as a null token and a zero expiry, which the SDK reports as an invalid
     * session, so the first share on a new install triggers login.
     */
    private static boolean restoreCredentials(Facebook facebook) {
        SharedPreferences sharedPreferences = sActivity.getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE);
        facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
        facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
        return facebook.isSessionValid();
    }
    
    /**
     * Posts whatever setMessageText stored earlier; without a session it logs in first, with the
     * flag cleared so a text post follows.
     */
    public static void share() {
        if(sIsAppInstalled) {
            if(!facebook.isSessionValid()) {
                sImagePostFlag = false;
                loginAndPostToWall();
            } else {
                postToWall(messageToPost);
            }
        }
    }
    
    public static void share(String message) {
        if(sIsAppInstalled) {
            Log.e(TAG, "Share. Set text");
            setMessageText(message);
            
            Log.e(TAG, "Share. Check session");
            if(!facebook.isSessionValid()) {
                Log.d(TAG, "Session is not valid!");
                sImagePostFlag = false;
                loginAndPostToWall();
            } else {
                Log.d(TAG, "Session is valid!");
                postToWall(messageToPost);
            }
        }
    }
    
    /**
     * Stores path and message before checking the session, and sets the flag to true before login
     * so the completion handler uploads the photo rather than posting text.
     */
    public static void shareImage(String imagePath, String message) {
        if(sIsAppInstalled) {
            Log.e(TAG, "Share. Set text");
            
            Log.w(TAG, "Path: " + imagePath + " Message: " + message);
            
            setMessageText(message);
            setImagePath(imagePath);
            
            Log.e(TAG, "Share. Check session");
            if(!facebook.isSessionValid()) {
                Log.d(TAG, "Session is not valid!");
                sImagePostFlag = true;
                loginAndPostToWall();
            } else {
                Log.d(TAG, "Session is valid!");
                postImageToWall(imageToPost, messageToPost);
            }
        }
    }
    
    /**
     * Errors and cancellation are only logged, so the pending post is dropped and the caller is
     * not told.
     */
    public static void loginAndPostToWall() {
        
        facebookCallback.postToGameThread(new Runnable() { 

            @Override
            public void run() {
                
                facebook.authorize(sActivity, PERMISSIONS, new DialogListener() {
                    
                    @Override
                    public void onError(DialogError e) {
                        Log.d(TAG, "Authentication with Facebook failed!");
                    }
                    
                    @Override
                    public void onComplete(Bundle values) {
                        // Saved before posting, so a later start restores the session even if the
                        // post itself fails.
                        saveCredentials(facebook);
                        // After login, finish whichever post was pending
                        if(sImagePostFlag == false) {
                            // A text post is skipped entirely when no message was ever set.
                            if(messageToPost != null) {
                                postToWall(messageToPost);
                            }
                        } else {
                            postImageToWall(imageToPost, messageToPost);
                        }
                        Log.d(TAG, "Authentication success!");
                        
                    }
                    
                    @Override
                    public void onFacebookError(FacebookError e) {
                        Log.d(TAG, "Authentication with Facebook failed!");
                    }
                    
                    @Override
                    public void onCancel() {
                        Log.d(TAG, "Authentication with Facebook cancelled!");
                    }
                });
            }
        });
    }

    /**
     * Sends a POST to the "me/feed" graph path; a null, empty or "false" response is logged as
     * blank, and exceptions are logged with their stack trace, none of it reported to the caller.
     */
    public static void postToWall(final String message) {
        
        facebookCallback
                .postToGameThread(new Runnable() {

                    @Override
                    public void run() {

                        Bundle parameters = new Bundle();
                        parameters.putString("message", message);

                        try {
                            String response = facebook.request("me/feed",
                                    parameters, "POST");

                            Log.d(TAG, "got response: " + response);
                            if (response == null || response.equals("")
                                    || response.equals("false")) {

                                Log.d(TAG, "Blank response.");
                            } else {

                                Log.d(TAG,
                                        "Message posted to your facebook wall!");
                            }
                        } catch (Exception e) {

                            Log.d(TAG, "Failed to post to wall!");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The flag is cleared as soon as publishPhoto returns, although the upload itself may still be
     * waiting on the game thread.
     */
    public static void postImageToWall(String image, String message) {
        
        ShareToFacebook.publishPhoto(image, message);
        sImagePostFlag = false;
            
    }

    /**
     * Reads the image bytes with Utils.getImageData and sends them in a request with a null graph
     * path and a "method" parameter of photos.upload, along with the token and the caption.
     */
    private static void publishPhoto(String imageData, final String msg) {
        byte[] data = Utils.getImageData(imageData, sActivity.getApplicationContext());
        if (data == null) {
            // No image could be read; fall back to a text-only post
            ShareToFacebook.postToWall(msg);
        } else {

            final Bundle parameters = new Bundle();
            // The bundle is built on the calling thread, so the token in it is the one current at
            // that moment, not when the queued request runs.
            parameters.putString("access_token", facebook.getAccessToken());
            parameters.putString("method", "photos.upload");
            parameters.putByteArray("picture", data);
            parameters.putString("caption", msg);
            
            facebookCallback.postToGameThread(new Runnable() {
                
                @Override
                public void run() {
                    try {
                        String response = facebook.request(null, parameters,
                                "POST");

                        Log.d(TAG, "got response: " + response);
                        if (response == null || response.equals("")
                                || response.equals("false")) {

                            Log.d(TAG, "Blank response.");
                        } else {

                            Log.d(TAG,
                                    "Image with message posted to your facebook wall!");
                        }
                    } catch (Exception e) {

                        Log.d(TAG, "Failed to post to wall!");
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    
    /**
     * Returns false without asking PackageManager after allowPost(false); otherwise true exactly
     * when the package lookup does not throw NameNotFoundException.
     */
    public static boolean isFacebookAppInstalled() {
        boolean app_installed = false;
        if (sIsAllowed) {
            try {
                sActivity.getPackageManager().getApplicationInfo(
                        APP_PACKAGE_NAME, 0);
                app_installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                app_installed = false;
            }
        }
        return app_installed;
    }

    /**
     * Affects only later install checks; an sIsAppInstalled value already computed stays as it is.
     */
    public static void allowPost(boolean isAllowed) {
        sIsAllowed = isAllowed;
    }
}
