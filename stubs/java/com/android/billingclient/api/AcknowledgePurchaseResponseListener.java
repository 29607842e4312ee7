/* Stand-in for Play Billing's AcknowledgePurchaseResponseListener: receives the answer of acknowledgePurchase. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
	void onAcknowledgePurchaseResponse(BillingResult result);
}
