/*
 * Robolectric tests of the game's purchase flow on the PSGN billing calls. Each test starts the
 * game from its built package and gets its AndroidPurchase from PurchaseManager. The unlock helper
 * makes a request and then idles the main looper, so the answers reach Game.engine() before its
 * lines are compared.
 */
package com.telvinix.AlabamaSmithPompeii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.playphone.psgn.PSGN;
import com.telvinix.purchase.manager.AndroidPurchase;
import com.telvinix.purchase.manager.PurchaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Game.class)
public class PurchaseTest {
    private static AndroidPurchase startGame() throws Exception {
        Game.apk = Game.builtApk();
        Game.start();
        return PurchaseManager.getPurchase();
    }

    private static List<String> unlock(AndroidPurchase purchase, String item) throws Exception {
        purchase.unlock(Collections.singletonMap("purchaseId", item));
        shadowOf(Looper.getMainLooper()).idle();
        return Game.engine();
    }

    @Test
    public void unpaidPurchaseFailsOnceWhilePending() throws Exception {
        AndroidPurchase purchase = startGame();
        assertTrue(Game.log("PSGN").containsAll(Arrays.asList("setProperty SECRET_KEY YOUR_PLAYPHONE_KEY", "doAction SHOW_ICON")));
        // This request is made without idling, so two requests for sword are open before the
        // looper runs. The engine still gets exactly one onFail, with code -1.
        purchase.unlock(Collections.singletonMap("purchaseId", "sword"));
        assertEquals(Arrays.asList("onFail sword -1"), unlock(purchase, "sword"));
        assertFalse(purchase.isPurchased("sword"));
    }

    @Test
    public void paidPurchaseSucceedsConsumesAndRestores() throws Exception {
        AndroidPurchase purchase = startGame();
        PSGN.markPaid("gem");
        assertEquals(Arrays.asList("onSuccessfull gem"), unlock(purchase, "gem"));
        assertTrue(purchase.isPurchased("gem"));
        purchase.consume("gem");
        assertFalse(purchase.isPurchased("gem"));
        // PSGN keeps gem as bought, so the second request is answered with a restore, which the
        // engine shows as onAlreadyPurchased. The engine list also keeps its earlier line.
        assertEquals(Arrays.asList("onSuccessfull gem", "onAlreadyPurchased gem"), unlock(purchase, "gem"));
        assertTrue(purchase.isPurchased("gem"));
    }

    @Test
    public void unknownBillingNameStartsNothing() throws Exception {
        // A billing name that no branch knows makes PurchaseManager log only that name, and
        // PSGN.init is never called.
        Game.apk("game.xml", "<settings billing_name=\"nostore\"/>");
        Game.start();
        assertEquals(Arrays.asList("Unknown billing: nostore"), Game.log("PurchaseManager"));
        assertFalse(Game.log("PSGN").contains("init"));
    }
}
