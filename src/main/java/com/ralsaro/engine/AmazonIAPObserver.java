/*
 * Bridges the in-app purchasing SDK to the engine's native code and caches product prices. init
 * registers an observer, collects the SKUs from EngineActivity.IAPFeatures and requests their item
 * data. onItemDataResponse parses each returned price into a float stored per SKU in the iap_data
 * preferences and records the currency it sees. A purchase starts with purchase and ends in
 * onPurchaseResponse, which reports the outcome to native callbacks. All cached state is static,
 * so it is shared across observer instances.
 */
package com.ralsaro.engine;

import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AmazonIAPObserver extends BasePurchasingObserver {

    private static final String TAG = "IAP";
    /**
     * Set by init; onResume does nothing until then.
     */
    private static boolean inited = false;
    private static Set<String> skus = new HashSet<String>(); 
    /**
     * Empty until a price with a recognised symbol is parsed, then holds the last one matched; a
     * later price with no known symbol leaves it unchanged.
     */
    private static String Currency = "";
    private static final String SHARED_IAP_DATA = "iap_data";
    private static final float defaultValue = 0.0f;
    
    private static final String DOLLAR = "$";
    private static final String EURO = "EUR";
    private static final String YEN = "JPY";
    private static final String POUND = "GBP";
    
    public AmazonIAPObserver()
    {
        super(EngineActivity.getInstance());
    }
    
	@Override
	public void onSdkAvailable(boolean isSandboxMode) {
		Log.v(TAG, "onSdkAvailable recieved: Response -" + isSandboxMode);
		PurchasingManager.initiateGetUserIdRequest();
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
		Log.v(TAG, "onGetUserIdResponse recieved: Response -" + getUserIdResponse);
		Log.v(TAG, "RequestId:" + getUserIdResponse.getRequestId());
		Log.v(TAG, "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());
	}

	@Override
	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
		Log.v(TAG, "onItemDataResponse recieved");
		Log.v(TAG, "ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
		Log.v(TAG, "ItemDataRequestId" + itemDataResponse.getRequestId());
		// Only fully or partly successful responses reach the price loop; FAILED and any other
		// status leave the stored prices as they were.
		switch (itemDataResponse.getItemDataRequestStatus())
		{
		case SUCCESSFUL:
			break;
		case FAILED:
			Log.v(TAG, "onItemDataResponse FAILED !");
			return;
		case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
			for (String sku: itemDataResponse.getUnavailableSkus()) {
				Log.v(TAG, "Unavailable SKU:" + sku);
			}
			break;
		default:
			return;
		}

		SharedPreferences settings = EngineActivity.getInstance().getSharedPreferences(SHARED_IAP_DATA, android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		Map<String, Item> itemData = itemDataResponse.getItemData();
		for(String key: itemData.keySet()) {
			Item i = itemData.get(key);
			Log.v(TAG, String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", i.getTitle(), i.getItemType(), i.getSku(), i.getPrice(), i.getDescription()));
		    try
			{
                String priceStr = i.getPrice();
                // Symbols are tested in the order dollar, euro, yen, pound, and the first match
                // wins.
                if (priceStr.contains(DOLLAR))
                {
                    Currency = DOLLAR;
                }
                else if (priceStr.contains("\u20AC"))
                {
                    Currency = EURO;  
                }
                else if (priceStr.contains("\u00A5"))
                {
                    Currency = YEN;
                }
                else if (priceStr.contains("\u00A3"))
                {
                    Currency = POUND;
                }
		    	// Everything but digits, dots and commas is stripped, and commas become dots. So
		    	// $1.99 gives 1.99 and 0,99 € gives 0.99, but 1,234.56 becomes 1.234.56, which
		    	// parseFloat rejects, so that SKU is skipped.
		    	priceStr = priceStr.replaceAll("[^\\d.,]", "").replaceAll(",", ".");
		    	Log.i(TAG, String.format("original price:%s \nprocessed price:%s", i.getPrice(), priceStr));
				float price = Float.parseFloat(priceStr);
		    	editor.putFloat(i.getSku(), price);
			}
			catch(Exception ex)
			{
				Log.w(TAG, ex.toString());
			}
		}		
		// All parsed prices are written in one commit after the loop.
		editor.commit();
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		// Without a receipt, the feature is reported as an empty string.
		final String feature = (purchaseResponse != null &&
				purchaseResponse.getReceipt() != null) ? purchaseResponse.getReceipt().getSku() : "";
		switch (purchaseResponse.getPurchaseRequestStatus())
		{
		case SUCCESSFUL:
			Log.v(TAG, "Purchase Succesful! feature:" + feature);
			EngineActivity.nativePurchaseSucceeded(feature, 0);
			break;
		case FAILED:
			Log.v(TAG, "Purchase FAILED! feature:" + feature);
			EngineActivity.nativePurchaseFailed(feature, 0);
			break;
		case INVALID_SKU:
			Log.v(TAG, "Purchase INVALID_SKU! feature:" + feature);
			EngineActivity.nativePurchaseFailed(feature, 0);
			break;
		// Already-owned items are only logged, and statuses not listed here are ignored, so native
		// code gets no callback for them.
		case ALREADY_ENTITLED:
			Log.v(TAG, "Purchase ALREADY_ENTITLED");
			break;
		}
	}  

	public static void onResume() {
		if (inited) {
			PurchasingManager.initiateGetUserIdRequest();
		}
	}
	
	public static void init() {
		PurchasingManager.registerObserver(new AmazonIAPObserver());
		inited = true;
		// The set drops duplicate IDs before the item data request.
		for(String id: EngineActivity.IAPFeatures) {
			skus.add(id);
		}
		updateIAPData();
		Log.v(TAG, "Inited!!!");
	}
	
	public static void purchase(String productName) {
		PurchasingManager.initiatePurchaseRequest(productName);
		Log.v(TAG, "purchase:" + productName);
	}

	public static float getIAPValue(String productName) {
	    SharedPreferences settings = EngineActivity.getInstance().getSharedPreferences(SHARED_IAP_DATA, android.content.Context.MODE_PRIVATE);
	    // A missing SKU returns 0.0, and a stored price of exactly 0.0 is logged the same way.
	    float res = settings.getFloat(productName, defaultValue);
	    if (res == defaultValue) {
	    	Log.v(TAG, "getIAPValue:" + productName + " has default value!");
	    }
	    return res;
	}

	public static String getCurrency() {
		return Currency;
	}
	
    private static void updateIAPData() {
        PurchasingManager.initiateItemDataRequest(skus);
    }
	
}
