/* Stand-in for Play Billing's AcknowledgePurchaseParams: names the purchase token to acknowledge. */
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
	private final String mPurchaseToken;

	private AcknowledgePurchaseParams(String purchaseToken) {
		mPurchaseToken = purchaseToken;
	}

	String getPurchaseToken() {
		return mPurchaseToken;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private String mPurchaseToken;

		private Builder() {
		}

		public Builder setPurchaseToken(String purchaseToken) {
			mPurchaseToken = purchaseToken;
			return this;
		}

		/**
		 * Builds even with no token set. Play Billing's builder throws IllegalArgumentException in
		 * that case.
		 */
		public AcknowledgePurchaseParams build() {
			return new AcknowledgePurchaseParams(mPurchaseToken);
		}
	}
}
