/* Stand-in for Play Billing's BillingFlowParams: the product details a billing flow is launched for. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
	private final List<ProductDetailsParams> mProductDetailsParams;

	private BillingFlowParams(List<ProductDetailsParams> productDetailsParams) {
		mProductDetailsParams = productDetailsParams;
	}

	List<ProductDetailsParams> getProductDetailsParamsList() {
		return mProductDetailsParams;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private List<ProductDetailsParams> mList = new ArrayList<ProductDetailsParams>();

		private Builder() {
		}

		public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
			mList = new ArrayList<ProductDetailsParams>(list);
			return this;
		}

		/**
		 * Builds with an empty list as well, where Play Billing's builder throws
		 * IllegalArgumentException.
		 */
		public BillingFlowParams build() {
			return new BillingFlowParams(mList);
		}
	}

	/** One product of a billing flow. */
	public static final class ProductDetailsParams {
		private final ProductDetails mProductDetails;

		private ProductDetailsParams(ProductDetails productDetails) {
			mProductDetails = productDetails;
		}

		ProductDetails getProductDetails() {
			return mProductDetails;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private ProductDetails mProductDetails;

			private Builder() {
			}

			public Builder setProductDetails(ProductDetails productDetails) {
				mProductDetails = productDetails;
				return this;
			}

			public ProductDetailsParams build() {
				return new ProductDetailsParams(mProductDetails);
			}
		}
	}
}
