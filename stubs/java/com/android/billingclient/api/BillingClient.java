/*
 * Stand-in for Play Billing's BillingClient. There is no Play Store service here: the client
 * connects at once, answers unpaid from a process-wide store that only a test fills
 * (addProduct / addPurchase), and every billing flow ends USER_CANCELED, so nothing is ever bought.
 * Consuming removes a stored purchase, acknowledging marks it. All answers come on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BillingClient {
	private static final String TAG = "PlayBilling";
	/** Play's code for a token that is not owned (not used by the callers, so not public). */
	private static final int ITEM_NOT_OWNED = 8;

	private static final Map<String, ProductDetails> sProducts = new LinkedHashMap<String, ProductDetails>();
	private static final Map<String, Purchase> sPurchases = new LinkedHashMap<String, Purchase>();

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final PurchasesUpdatedListener mPurchasesListener;
	private volatile boolean mReady;
	private volatile boolean mClosed;

	private BillingClient(PurchasesUpdatedListener listener) {
		mPurchasesListener = listener;
	}

	/** Test hook: makes a product known to every client of this process. */
	public static void addProduct(ProductDetails product) {
		synchronized (sProducts) {
			sProducts.put(product.getProductId(), product);
		}
	}

	/** Test hook: makes a purchase owned, keyed by its purchase token. */
	public static void addPurchase(Purchase purchase) {
		synchronized (sPurchases) {
			sPurchases.put(purchase.getPurchaseToken(), purchase);
		}
	}

	/** Test hook: forgets all products and purchases, so tests in one process do not share them. */
	public static void clearStore() {
		synchronized (sProducts) {
			sProducts.clear();
		}
		synchronized (sPurchases) {
			sPurchases.clear();
		}
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public void startConnection(final BillingClientStateListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				if (mClosed) {
					listener.onBillingSetupFinished(result(BillingResponseCode.DEVELOPER_ERROR, "Client is already closed"));
					return;
				}
				mReady = true;
				Log.d(TAG, "connected");
				listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
			}
		});
	}

	public boolean isReady() {
		return mReady;
	}

	public void endConnection() {
		mReady = false;
		mClosed = true;
		Log.d(TAG, "connection ended");
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
		final List<ProductDetails> found = new ArrayList<ProductDetails>();
		final BillingResult result = readyResult();
		if (mReady) {
			synchronized (sProducts) {
				for (QueryProductDetailsParams.Product p : params.getProductList()) {
					ProductDetails details = sProducts.get(p.getProductId());
					if (details != null && ProductType.INAPP.equals(p.getProductType()))
						found.add(details);
				}
			}
			Log.d(TAG, "product details: " + found.size() + " of " + params.getProductList().size() + " known");
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onProductDetailsResponse(result, found);
			}
		});
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
		final List<Purchase> found = new ArrayList<Purchase>();
		final BillingResult result = readyResult();
		if (mReady && ProductType.INAPP.equals(params.getProductType())) {
			synchronized (sPurchases) {
				found.addAll(sPurchases.values());
			}
			Log.d(TAG, "purchases: " + found.size());
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryPurchasesResponse(result, found);
			}
		});
	}

	/** Starts no payment: when ready the flow reports USER_CANCELED to the purchases listener. */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (!mReady)
			return readyResult();
		for (BillingFlowParams.ProductDetailsParams p : params.getProductDetailsParamsList())
			Log.d(TAG, "billing flow for " + p.getProductDetails().getProductId() + ": no payment service, canceled");
		post(new Runnable() {
			@Override
			public void run() {
				if (mPurchasesListener != null)
					mPurchasesListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "No payment service"), null);
			}
		});
		return result(BillingResponseCode.OK, "");
	}

	public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
		final String token = params.getPurchaseToken();
		BillingResult r = readyResult();
		if (mReady) {
			synchronized (sPurchases) {
				r = sPurchases.remove(token) != null ? result(BillingResponseCode.OK, "")
						: result(ITEM_NOT_OWNED, "Unknown purchase token");
			}
			Log.d(TAG, "consume " + token + ": " + r.getResponseCode());
		}
		final BillingResult result = r;
		post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeResponse(result, token);
			}
		});
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
		String token = params.getPurchaseToken();
		BillingResult r = readyResult();
		if (mReady) {
			synchronized (sPurchases) {
				Purchase purchase = sPurchases.get(token);
				if (purchase != null)
					purchase.setAcknowledged();
				r = purchase != null ? result(BillingResponseCode.OK, "")
						: result(ITEM_NOT_OWNED, "Unknown purchase token");
			}
			Log.d(TAG, "acknowledge " + token + ": " + r.getResponseCode());
		}
		final BillingResult result = r;
		post(new Runnable() {
			@Override
			public void run() {
				listener.onAcknowledgePurchaseResponse(result);
			}
		});
	}

	/** OK while connected, SERVICE_DISCONNECTED otherwise. */
	private BillingResult readyResult() {
		return mReady ? result(BillingResponseCode.OK, "")
				: result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
	}

	private static BillingResult result(int code, String message) {
		return new BillingResult(code, message);
	}

	private void post(Runnable r) {
		mMainHandler.post(r);
	}

	public static final class Builder {
		private PurchasesUpdatedListener mListener;

		private Builder() {
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			mListener = listener;
			return this;
		}

		/** Pending purchases need no switch here: stored purchases keep their own state. */
		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return new BillingClient(mListener);
		}
	}

	public static final class BillingResponseCode {
		public static final int SERVICE_DISCONNECTED = -1;
		public static final int FEATURE_NOT_SUPPORTED = -2;
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int SERVICE_UNAVAILABLE = 2;
		public static final int BILLING_UNAVAILABLE = 3;
		public static final int ITEM_UNAVAILABLE = 4;
		public static final int DEVELOPER_ERROR = 5;
		public static final int ERROR = 6;

		private BillingResponseCode() {
		}
	}

	public static final class ProductType {
		public static final String INAPP = "inapp";

		private ProductType() {
		}
	}
}
