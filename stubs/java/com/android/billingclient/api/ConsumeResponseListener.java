/* Stand-in for Play Billing's ConsumeResponseListener: receives the answer of consumeAsync and the token. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
	void onConsumeResponse(BillingResult result, String purchaseToken);
}
