/* Stand-in for Play Billing's QueryPurchasesParams: the product type whose purchases are asked for. */
package com.android.billingclient.api;

public final class QueryPurchasesParams {
	private final String mProductType;

	private QueryPurchasesParams(String productType) {
		mProductType = productType;
	}

	String getProductType() {
		return mProductType;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private String mProductType;

		private Builder() {
		}

		public Builder setProductType(String productType) {
			mProductType = productType;
			return this;
		}

		/**
		 * The product type is not checked here, while Play Billing's build rejects an unset one.
		 */
		public QueryPurchasesParams build() {
			return new QueryPurchasesParams(mProductType);
		}
	}
}
