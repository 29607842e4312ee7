/* Stand-in for Play Billing's QueryProductDetailsParams: the product ids (and types) whose details are asked for. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsParams {
	private final List<Product> mProducts;

	private QueryProductDetailsParams(List<Product> products) {
		mProducts = products;
	}

	List<Product> getProductList() {
		return mProducts;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private List<Product> mProducts = new ArrayList<Product>();

		private Builder() {
		}

		public Builder setProductList(List<Product> products) {
			mProducts = new ArrayList<Product>(products);
			return this;
		}

		/**
		 * The list is built as given, even when it is empty; Play Billing's build throws
		 * IllegalArgumentException for an empty product list.
		 */
		public QueryProductDetailsParams build() {
			return new QueryProductDetailsParams(mProducts);
		}
	}

	/** One product asked for: its id and product type. */
	public static final class Product {
		private final String mProductId;
		private final String mProductType;

		private Product(String productId, String productType) {
			mProductId = productId;
			mProductType = productType;
		}

		String getProductId() {
			return mProductId;
		}

		String getProductType() {
			return mProductType;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private String mProductId;
			private String mProductType;

			private Builder() {
			}

			public Builder setProductId(String productId) {
				mProductId = productId;
				return this;
			}

			public Builder setProductType(String productType) {
				mProductType = productType;
				return this;
			}

			public Product build() {
				return new Product(mProductId, mProductType);
			}
		}
	}
}
