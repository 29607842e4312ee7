/*
 * Tests purchases reached through EngineActivity's static calls, with a GoogleIAP handler put in
 * place by reflection. The BillingClient in this build answers from a static store that tests
 * fill, and it posts every answer to the main looper. So each test first clears that store, then
 * registers products or purchases, and idles the looper after each async call. It reads the
 * results from the native calls that GameHelper.count tallies, from shared preferences and from
 * the store itself.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

/** Purchases (job 13): GoogleIAP reached through EngineActivity's static calls, with no key set. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * "gems" is consumable, "noads" is not. isPurchased depends on this split.
	 */
	private static final String[] CONSUMABLES = { "gems" };
	private static final String[] FEATURES = { "gems", "noads" };

	private EngineActivity activity;

	@Before
	public void setUp() throws Exception {
		// The product and purchase maps are static, so without this a test would see what an
		// earlier one added.
		BillingClient.clearStore();
		activity = Robolectric.buildActivity(EngineActivity.class).setup().get();
	}

	/** Creates the handler as onCreate would with IAPFeatures set, and runs its setup. */
	private GoogleIAP startIAP() throws Exception {
		GoogleIAP iap = new GoogleIAP(activity, CONSUMABLES, FEATURES, null);
		// EngineActivity's static calls reach the handler only through this field.
		GameHelper.setField(activity, "mIAPHandler", iap);
		// Runs the connection and query answers that the handler's setup leaves posted on the main
		// looper.
		idle();
		return iap;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void purchaseOfKnownProductEndsCancelledAndUnknownFailsAtOnce() throws Exception {
		BillingClient.addProduct(new ProductDetails("gems", "USD", 990000));
		startIAP();

		// "coins" has no product details, so it fails at once, with no idle needed.
		EngineActivity.purchase("coins");
		assertEquals(1, GameHelper.count("nativePurchaseFailed coins 0"));

		// "gems" is known; the billing flow posts USER_CANCELED, which after idle ends as a
		// failure, and nothing succeeds.
		EngineActivity.purchase("gems");
		idle();
		assertEquals(1, GameHelper.count("nativePurchaseFailed gems 0"));
		assertEquals(0, GameHelper.count("nativePurchaseSucceeded"));
	}

	@Test
	public void purchaseWithBadSignatureIsNeitherGrantedNorConsumedNorAcknowledged() throws Exception {
		// Both purchases are in purchaseState 0 and carry a signature the handler does not accept.
		// No key is set.
		Purchase gems = new Purchase("{\"productId\":\"gems\",\"purchaseToken\":\"t-gems\",\"purchaseState\":0}", "c2lnbmF0dXJl");
		Purchase noads = new Purchase("{\"productId\":\"noads\",\"purchaseToken\":\"t-noads\",\"purchaseState\":0}", "c2lnbmF0dXJl");
		BillingClient.addPurchase(gems);
		BillingClient.addPurchase(noads);
		startIAP();
		EngineActivity.restorePurchases();
		idle();

		assertEquals(0, GameHelper.count("nativePurchaseSucceeded"));
		// Rejected purchases are neither acknowledged nor recorded: no token set is saved.
		assertFalse(EngineActivity.isPurchased("noads"));
		assertFalse(noads.isAcknowledged());
		Set<String> granted = activity.getSharedPreferences("iap_data_google", Context.MODE_PRIVATE)
				.getStringSet("purchaseTokens", null);
		assertEquals(null, granted);
		// Not consumed: a later query still finds both purchases in the store.
		assertEquals(2, storedPurchases());
	}

	/** Purchases a fresh client's query still finds. */
	private int storedPurchases() {
		// The array lets the lambda write the count. The count stays -1 if the query answer never
		// runs.
		final int[] n = { -1 };
		// A new client sees the same static store, and consuming would have removed a purchase
		// from it, so 2 means neither was consumed.
		final BillingClient client = BillingClient.newBuilder(activity).build();
		client.startConnection(new BillingClientStateListener() {
			public void onBillingSetupFinished(BillingResult r) {
				client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
						(result, list) -> n[0] = list.size());
			}

			public void onBillingServiceDisconnected() {
			}
		});
		// Runs the setup answer and then the query it posts from inside that answer.
		idle();
		return n[0];
	}

	@Test
	public void pricesComeFromMicrosAndCurrencyFromFirstProduct() throws Exception {
		BillingClient.addProduct(new ProductDetails("gems", "USD", 1990000));
		BillingClient.addProduct(new ProductDetails("noads", "EUR", 4990000));
		startIAP();

		// 1990000 micros / 1,000,000 = 1.99. An unknown product gives 0.
		assertEquals(1.99f, EngineActivity.getIAPValue("gems"), 0.0001f);
		assertEquals(0f, EngineActivity.getIAPValue("coins"), 0f);
		// Products are kept in insertion order, so "gems" (USD) comes first even though "noads" is
		// in EUR.
		assertEquals("USD", EngineActivity.getCurrency());
	}

	@Test
	public void setupReportsInitRestoreAndRestorePurchasesReportsQuery() throws Exception {
		// RestoreCode is static; a fresh process starts with INIT_RESTORE.
		GameHelper.setField(GoogleIAP.class, "RestoreCode", GoogleIAP.INIT_RESTORE);
		startIAP();
		assertEquals(1, GameHelper.count("nativeRestoreSucceeded 1"));

		EngineActivity.restorePurchases();
		idle();
		assertEquals(1, GameHelper.count("nativeRestoreSucceeded 2"));
		assertEquals(0, GameHelper.count("nativeRestoreFailed"));
	}

	@Test
	public void isPurchasedPassesOnTheHandlersAnswer() throws Exception {
		GoogleIAP iap = startIAP();
		@SuppressWarnings("unchecked")
		Set<String> bought = (Set<String>) GameHelper.field(iap, "mBoughtIAP");
		bought.add("noads");
		bought.add("gems");

		assertTrue(EngineActivity.isPurchased("noads"));
		assertFalse(EngineActivity.isPurchased("gems"));
		assertFalse(EngineActivity.isPurchased("coins"));
	}
}
