/*
 * Checks redeeming codes from the shop's coin screen against a local RedeemServer that listens at
 * the port and path of redeem_url. The server is started inside a test and stopped after it. Each
 * test opens the shop with BUY_COINS, submits a code through the redeem dialog and waits for the
 * progress dialog to close. It then reads the coins preference, which counts as 100 when unset,
 * and the latest alert's message.
 */
package com.garmerio.hatchilib.shop;

import static com.garmerio.hatchilib.shop.Shop.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.garmerio.hatchilib.HatchiTestCase;
import com.garmerio.hatchilib.R;
import com.garmerio.redeem.RedeemServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;

public class RedeemTest extends HatchiTestCase {

	private RedeemServer server;

	@After
	public void stopServer() {
		// The server stays null in tests that never call startServer, such as the unreachable one.
		if (server != null)
			server.stop();
	}

	/** The stand-in redeem server where redeem_url points, knowing one code worth 750 coins. */
	private void startServer() throws Exception {
		URI url = URI.create(app().getString(R.string.redeem_url));
		server = new RedeemServer(url.getPort(), url.getPath());
		server.addCode("SPRING750", 750);
		server.start();
	}

	/** Types the code in the redeem dialog, sends it and waits for the answer. */
	private static void redeem(ShopActivity shop, String code) throws InterruptedException {
		shop.findViewById(R.id.button_redeem).performClick();
		idle();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText1)).setText(code);
		dialog.findViewById(R.id.button1).performClick();
		// Fetched after the send click, so this is the dialog shown for the request; waitFor idles
		// the main looper for about five seconds at most until it hides, and fails otherwise.
		android.app.Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
	}

	@Test
	public void aValidCodeGivesItsCoinsOnce() throws Exception {
		startServer();
		ShopActivity shop = openCoins();
		redeem(shop, "SPRING750");
		// The default 100 plus the code's 750.
		assertEquals(850, coins());
		assertEquals("850", ((TextView) shop.findViewById(R.id.textview_coins_remaining)).getText().toString());

		// The same code a second time is refused and the balance stays at 850.
		redeem(shop, "SPRING750");
		assertEquals(app().getString(R.string.already_redeemed), message());
		assertEquals(850, coins());
	}

	@Test
	public void anUnknownCodeIsInvalid() throws Exception {
		startServer();
		redeem(openCoins(), "WINTER");
		assertEquals(app().getString(R.string.code_invalid), message());
		assertEquals(100, coins());
	}

	@Test
	public void anUnreachableServerIsANetworkError() throws Exception {
		// No server is started, so nothing listens at redeem_url.
		redeem(openCoins(), "SPRING750");
		assertEquals(app().getString(R.string.redeem_server), message());
		assertEquals(100, coins());
	}

	@Test
	public void theAppOfTheDayCodeGivesTheFreeFlavour500CoinsOnceAndEndsTheShopWith98() throws Exception {
		ShopActivity shop = openCoins();
		// No server runs here, yet the code is accepted: 100 + 500 = 600.
		redeem(shop, "appoftheday");
		assertEquals(600, coins());
		assertEquals(98, shadowOf(shop).getResultCode());
		assertTrue(shop.isFinishing());

		redeem(openCoins(), "appoftheday");
		assertEquals(app().getString(R.string.already_redeemed), message());
		assertEquals(600, coins());
	}
}
