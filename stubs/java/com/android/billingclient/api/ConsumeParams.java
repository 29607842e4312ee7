/* Stand-in for Play Billing's ConsumeParams: names the purchase token to consume. */
package com.android.billingclient.api;

public final class ConsumeParams {
	private final String mPurchaseToken;

	private ConsumeParams(String purchaseToken) {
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
		 * Builds even with no token set, unlike Play Billing, whose builder throws
		 * IllegalArgumentException.
		 */
		public ConsumeParams build() {
			return new ConsumeParams(mPurchaseToken);
		}
	}
}
