/*
 * Stand-in for Play Billing's ProductDetails: a one-time ("inapp") product with its price. No store
 * serves products here; a test makes one with the public constructor and registers it with
 * BillingClient.addProduct.
 */
package com.android.billingclient.api;

public final class ProductDetails {
	private final String mProductId;
	private final OneTimePurchaseOfferDetails mOffer;

	/** Test hook: a one-time product priced priceMicros (1990000 = 1.99) in currencyCode. */
	public ProductDetails(String productId, String currencyCode, long priceMicros) {
		mProductId = productId;
		mOffer = new OneTimePurchaseOfferDetails(currencyCode, priceMicros);
	}

	public String getProductId() {
		return mProductId;
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		return mOffer;
	}

	/** The price of a one-time product. */
	public static final class OneTimePurchaseOfferDetails {
		private final String mCurrencyCode;
		private final long mPriceMicros;

		private OneTimePurchaseOfferDetails(String currencyCode, long priceMicros) {
			mCurrencyCode = currencyCode;
			mPriceMicros = priceMicros;
		}

		public String getPriceCurrencyCode() {
			return mCurrencyCode;
		}

		public long getPriceAmountMicros() {
			return mPriceMicros;
		}
	}
}
