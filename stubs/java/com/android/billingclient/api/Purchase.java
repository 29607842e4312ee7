/*
 * Stand-in for Play Billing's Purchase: a purchase read from its original JSON ("productId" or
 * "productIds", "purchaseToken", "purchaseState", "acknowledged") plus its signature. Nothing is
 * bought here; a test makes one and registers it with BillingClient.addPurchase.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Purchase {
	/** JSON purchaseState values: 0 purchased, 4 pending; the others have no state. */
	private static final int JSON_PENDING = 4;
	private static final int PENDING = 2;
	private static final int UNSPECIFIED_STATE = 0;

	private final String mOriginalJson;
	private final String mSignature;
	private final JSONObject mJson;
	private boolean mAcknowledged;

	public Purchase(String originalJson, String signature) throws JSONException {
		mOriginalJson = originalJson;
		mSignature = signature;
		mJson = new JSONObject(originalJson);
		mAcknowledged = mJson.optBoolean("acknowledged", false);
	}

	public List<String> getProducts() {
		List<String> products = new ArrayList<String>();
		JSONArray ids = mJson.optJSONArray("productIds");
		if (ids != null) {
			for (int i = 0; i < ids.length(); i++)
				products.add(ids.optString(i));
		} else if (mJson.has("productId")) {
			products.add(mJson.optString("productId"));
		}
		return products;
	}

	public int getPurchaseState() {
		int state = mJson.optInt("purchaseState", 0);
		if (state == 0)
			return PurchaseState.PURCHASED;
		return state == JSON_PENDING ? PENDING : UNSPECIFIED_STATE;
	}

	public String getPurchaseToken() {
		return mJson.optString("purchaseToken");
	}

	public boolean isAcknowledged() {
		return mAcknowledged;
	}

	/** Set by BillingClient once the purchase is acknowledged; the original JSON stays as signed. */
	void setAcknowledged() {
		mAcknowledged = true;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public static final class PurchaseState {
		public static final int PURCHASED = 1;

		private PurchaseState() {
		}
	}
}
