/* Stand-in for Play Billing's ProductDetailsResponseListener: receives the answer of queryProductDetailsAsync. */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
	void onProductDetailsResponse(BillingResult result, List<ProductDetails> details);
}
