/*
 * Robolectric tests of TwitterWrapper's sign-in and posting against a StandInServer on
 * StandInServer.PORT. A tweet made before any token is stored returns false and opens an
 * authorization page. authorizeInBrowser loads that page as a browser would and passes the
 * redirect back through onIntent, after which the held tweet is sent. The callback writes
 * "authenticated " and "sent " into events in the order they happen, and the server keeps each
 * posted status in tweets.
 */
package com.telvinix.AlabamaSmithPompeii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telvinix.twitter.TwitterWrapper;
import com.telvinix.twitter.TwitterWrapperCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Game.class)
public class TwitterTest {
    private MainActivity game;
    private StandInServer server;
    private TwitterWrapper twitter;
    private final StringBuilder events = new StringBuilder();

    @Before
    public void start() throws Exception {
        Game.apk = Game.builtApk();
        game = Game.start();
        server = new StandInServer(StandInServer.PORT);
        twitter = new TwitterWrapper("key", "secret", new TwitterWrapperCallback() {
            @Override
            public Context getContext() {
                return game;
            }

            @Override
            public void onTweetSend() {
                events.append("sent ");
            }

            @Override
            public void onAuthenticate() {
                events.append("authenticated ");
            }
        });
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Follows the authorization page that the game opened, as a browser would, back to the game. */
    private void authorizeInBrowser() throws Exception {
        Intent page = shadowOf(game).getNextStartedActivity();
        HttpURLConnection browser = (HttpURLConnection) new URL(page.getDataString()).openConnection();
        // Redirects are not followed, so the 302 and its Location, the address that leads back to
        // the game, stay readable here.
        browser.setInstanceFollowRedirects(false);
        assertEquals(302, browser.getResponseCode());
        twitter.onIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(browser.getHeaderField("Location"))));
    }

    @Test
    public void tweetAuthorizesThroughTheBrowserThenPosts() throws Exception {
        // With no token yet, tweet returns false. The authorization that follows still sends this
        // hello.
        assertFalse(twitter.tweet("hello"));
        authorizeInBrowser();
        assertEquals("authenticated sent ", events.toString());
        assertEquals("hello", server.tweets.get(0).get("status"));
    }

    @Test
    public void storedTokenPostsAtOnceUntilCleared() throws Exception {
        twitter.tweet("hello");
        authorizeInBrowser();
        assertTrue(twitter.tweet("again"));
        assertEquals("again", server.tweets.get(1).get("status"));
        twitter.clearAccessTokens();
        // Once the tokens are cleared, tweet goes back to false and posts nothing, so the count
        // stays at 2.
        assertFalse(twitter.tweet("later"));
        assertEquals(2, server.tweets.size());
    }

    @Test
    public void photoIsPostedWithItsText() throws Exception {
        twitter.tweet("hello");
        authorizeInBrowser();
        File image = new File(game.getFilesDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(image);
        out.write(new byte[1000]);
        out.close();
        assertTrue(twitter.publishPhoto(image.getPath(), "pic"));
        // The server records the upload's size as media, so the 1000 bytes written show as 1000.
        assertEquals("pic 1000", server.tweets.get(1).get("status") + " " + server.tweets.get(1).get("media"));
        assertFalse(twitter.publishPhoto("/no/such.png", "none"));
        server.stop();
        assertFalse(twitter.publishPhoto(image.getPath(), "offline"));
        // The missing file and the stopped server both return false without calling onTweetSend,
        // so only two sends appear.
        assertEquals("authenticated sent sent ", events.toString());
    }

    @Test
    public void intentThatIsNotTheCallbackIsIgnored() throws Exception {
        twitter.tweet("hello");
        // An address other than the callback, even one with an oauth_verifier, neither
        // authenticates nor sends the held tweet.
        twitter.onIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/?oauth_verifier=1")));
        assertEquals("", events.toString());
        assertTrue(server.tweets.isEmpty());
    }
}
