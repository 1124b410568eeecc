/*
 * Drives ShareToFacebook against the Facebook class used here, whose requests list records each
 * request Bundle and whose cancelLogin flag makes a login cancel. Sharing runs on the game thread,
 * so posted waits for that thread before reading the last recorded request. start resets the
 * recorded requests and allows posting before each test.
 */
package com.telvinix.AlabamaSmithPompeii;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.telvinix.facebook.ShareToFacebook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Game.class)
public class FacebookTest {
    private MainActivity game;

    @Before
    public void start() throws Exception {
        Game.apk = Game.builtApk();
        game = Game.start();
        Facebook.requests.clear();
        ShareToFacebook.allowPost(true);
    }

    private void installFacebookApp() {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.facebook.katana";
        // ShareToFacebook.start is called after the package is installed so that it finds the app.
        shadowOf(game.getPackageManager()).installPackage(app);
        ShareToFacebook.start(game, "42", game);
    }

    private static Bundle posted() throws Exception {
        // Two round trips, so work that the first batch of game-thread tasks posted onto the game
        // thread has run as well.
        Game.onGameThread();
        Game.onGameThread();
        return Facebook.requests.get(Facebook.requests.size() - 1);
    }

    private String token() {
        // The saved login lives in the facebook-credentials preferences under access_token.
        return game.getSharedPreferences("facebook-credentials", Context.MODE_PRIVATE).getString("access_token", null);
    }

    @Test
    public void shareLogsInOnceAndPosts() throws Exception {
        installFacebookApp();
        ShareToFacebook.share("hello");
        Bundle post = posted();
        assertEquals("me/feed POST hello", post.getString("path") + " " + post.getString("httpMethod") + " " + post.getString("message"));
        String token = token();
        assertNotNull(token);
        ShareToFacebook.share("again");
        assertEquals("again", posted().getString("message"));
        // The token is unchanged, so the second share used the saved login instead of logging in
        // again.
        assertEquals(token, token());
        ShareToFacebook.start(game, "42", game); // the game started again: the saved login is used
        ShareToFacebook.share("after restart");
        assertEquals("after restart", posted().getString("message"));
        assertEquals(token, token());
    }

    @Test
    public void imageIsUploadedOrItsTextPostedAlone() throws Exception {
        installFacebookApp();
        File image = new File(game.getFilesDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(image);
        // Three known bytes, which must come back in the picture field of the upload.
        out.write(new byte[] {1, 2, 3});
        out.close();
        ShareToFacebook.shareImage(image.getPath(), "pic");
        Bundle upload = posted();
        assertEquals("photos.upload pic", upload.getString("method") + " " + upload.getString("caption"));
        assertArrayEquals(new byte[] {1, 2, 3}, upload.getByteArray("picture"));
        // A path with no file falls back to a plain feed post of the caption, with no picture.
        ShareToFacebook.shareImage("/no/such.png", "text only");
        Bundle post = posted();
        assertEquals("me/feed text only", post.getString("path") + " " + post.getString("message"));
        assertNull(post.getByteArray("picture"));
    }

    @Test
    public void textSharedAfterACancelledImageLoginPostsTheText() throws Exception {
        installFacebookApp();
        File image = new File(game.getFilesDir(), "shot.png");
        new FileOutputStream(image).close();
        // The login for the image is cancelled; the text shared next must still reach the feed on
        // its own.
        Facebook.cancelLogin = true;
        ShareToFacebook.shareImage(image.getPath(), "pic");
        ShareToFacebook.share("text");
        Bundle post = posted();
        assertEquals("me/feed text", post.getString("path") + " " + post.getString("message"));
    }

    @Test
    public void withoutTheAppShareDoesNothingAndTheStorePageOpens() throws Exception {
        // No app with that package is installed, so share records nothing.
        ShareToFacebook.start(game, "42", game);
        ShareToFacebook.share("hello");
        Game.onGameThread();
        assertEquals(0, Facebook.requests.size());
        ShareToFacebook.openMarketPage();
        assertEquals("market://details?id=com.facebook.katana", shadowOf(game).getNextStartedActivity().getDataString());

        // With posting disallowed, nothing is recorded even with the app installed.
        ShareToFacebook.allowPost(false);
        installFacebookApp();
        ShareToFacebook.share("hello");
        Game.onGameThread();
        assertEquals(0, Facebook.requests.size());
    }
}
