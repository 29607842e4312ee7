/*
 * Wraps Play Billing for a fixed list of one-time products and reports outcomes to the native
 * engine through EngineActivity. Construction starts the connection, which is retried on
 * disconnect. Once set up, it loads product details into mPrices and the currency, then queries
 * owned purchases, and each purchase goes through handlePurchase. handlePurchase verifies the RSA
 * signature, records granted tokens in SharedPreferences, then consumes consumables or
 * acknowledges other products. restorePurchases and onResume rerun the queries with RestoreCode
 * set. Restore results are posted to the activity's job handler, while purchase results are called
 * directly from billing callbacks.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoogleIAP {
	/**
	 * Name of the private SharedPreferences file whose "purchaseTokens" set records every purchase
	 * token already granted to the game.
	 */
	private static final String SHARED_IAP_DATA = "iap_data_google";
	
	static final String		TAG = "[DEBUG][Store]";
	
	/**
	 * Restore codes tell native code which query finished: INIT_RESTORE for the startup query,
	 * QUERY_RESTORE from restorePurchases and RESUME_RESTORE from onResume, which queryPurchases
	 * does not report as success.
	 */
	static final int		INIT_RESTORE	= 1;
	static final int 		QUERY_RESTORE	= 2;
	static final int 		RESUME_RESTORE	= 3;

	
	private Context 		mContext;
	// IAP Helper
	private BillingClient	billingClient;
	private Activity		mActivity;
	private String[]		mFeatures = null;
	/**
	 * Product IDs of non-consumables granted during this process, held only in memory.
	 */
	private Set<String>     mBoughtIAP = new HashSet<String>();
	/**
	 * Tokens whose consume call has been started, so repeated purchase queries start at most one
	 * consume per token.
	 */
	private Set<String>     mConsumingIAP = new HashSet<String>();
	/**
	 * Product details by product ID, filled by querySkuDetails; purchase only works for IDs
	 * present here.
	 */
	private Map<String,ProductDetails> mPrices = new HashMap<String,ProductDetails>();
	private String[]        mConsumables;

	/**
	 * Currency code of the first product whose details arrive; stays empty until then.
	 */
	private String          mCurrency = "";

	private boolean 		mSetupFinished = false;
	
	private boolean			mInitInProgress = false;
	
	/**
	 * Counts connection attempts including the first, so a disconnecting service is tried at most
	 * three times.
	 */
	private int 			mInitTries = 0;
	
	private final String	mBase64PublicKey;
	private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

	static final int RC_REQUEST = 10001; // arbitrary request code for the purchase flow
	/**
	 * Static and shared by all instances; the restore callbacks read it when they run, so the last
	 * value set decides the code they report.
	 */
	private static int RestoreCode = INIT_RESTORE;
	
	/**
	 * Product of the last launched billing flow, reported as failed when a failed update carries
	 * no purchase list.
	 */
	private static String   LastPurchased = "";

	
	ConsumeResponseListener mConsumeResponseListener =  new ConsumeResponseListener() 
		{
			@Override
			public void onConsumeResponse(BillingResult result, String purchaseToken) 
			{
	            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
	            {
	                Log.d(TAG, "Consumption successful. Provisioning.");
	                // handlePurchase added this token. If consuming fails, the token stays in the
	                // set, so no new consume is started for it in this process.
	                mConsumingIAP.remove(purchaseToken);
	            }
	            else
	            {
	                Log.w(TAG, "Error while consuming: " + result.getDebugMessage());
	            }
			}
	
		};
	
	AcknowledgePurchaseResponseListener acknowledgeResponseListener = new AcknowledgePurchaseResponseListener() {
		
		@Override
		public void onAcknowledgePurchaseResponse(BillingResult result) {
			Log.d(TAG, "acknowledgePurchase: " + result.getResponseCode() + " " + result.getDebugMessage());
		}
	};

	/**
	 * OK updates go through handlePurchase. Cancellation and every other error both report the
	 * first product of each purchase as failed with code 0, or LastPurchased when the list is
	 * null.
	 */
	PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener(){

		@Override
		public void onPurchasesUpdated(BillingResult result,
				List<Purchase> list) {
			
			if(result.getResponseCode()==BillingClient.BillingResponseCode.OK && list!=null){
				for (Purchase purchase : list) 
				{
					handlePurchase(purchase);
				}		
			}else if(result.getResponseCode()==BillingClient.BillingResponseCode.USER_CANCELED){
				if(list==null)
					EngineActivity.nativePurchaseFailed(LastPurchased,0);
				else{
					for (Purchase purchase : list) 
					{
						EngineActivity.nativePurchaseFailed(purchase.getProducts().get(0) ,0);
					}					
				}
			}else{
				if(list==null)
					EngineActivity.nativePurchaseFailed(LastPurchased,0);
				else{
					for (Purchase purchase : list) 
					{
						EngineActivity.nativePurchaseFailed(purchase.getProducts().get(0) ,0);
					}										
				}
			}
		}
	};

	
	public GoogleIAP(Activity activity, String[] consumables, String[] products, String key) {
		
		mConsumables = consumables;
		
		mFeatures = products;
		mBase64PublicKey = key;
		mActivity = activity;
		// The connection starts here, so product and purchase queries begin during construction.
		init();
	}
	
	/**
	 * Each attempt builds a new client, replacing any earlier one; pending purchases are enabled,
	 * but handlePurchase grants only completed ones.
	 */
	private void init(){
		try
		{

			mInitInProgress = true;
			mInitTries++;
			billingClient = BillingClient.newBuilder(mActivity)
					.setListener(purchasesUpdatedListener)
					.enablePendingPurchases()
					.build();
			
			billingClient.startConnection(new BillingClientStateListener() {

				@Override
				public void onBillingSetupFinished(BillingResult result) {
					// Only an OK setup result continues to the product query; other results leave
					// the flow stopped without a retry or a restore failure.
					if (result.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
						mInitInProgress = false;
						mSetupFinished = true;
						querySkuDetails();
		            }
				}

				@Override
				public void onBillingServiceDisconnected() {
					Log.w(TAG,"onBillingServiceDisconnected");
					mInitInProgress = false;
					// Example: attempts 1 and 2 disconnect and retry; after attempt 3 disconnects,
					// mInitTries is 3 and no further attempt is made.
					if(mInitTries<3){
						init();
					}
				}
			});
		} 
		catch (Exception e) {
			Log.w(TAG, "error:"+e);
		}
	}
	
	public void querySkuDetails() {
		
		ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<QueryProductDetailsParams.Product>();

		// Every configured product is queried as a one-time INAPP product.
		for( String p : mFeatures){
			productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(p).setProductType(BillingClient.ProductType.INAPP).build());
		}
		
		QueryProductDetailsParams queryProductDetailsParams =
			    QueryProductDetailsParams.newBuilder()
			        .setProductList(productList)
			        .build();

			
		billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
			
			@Override
			public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
				
		        if (billingResult == null) {
		            Log.wtf(TAG, "onProductDetailsResponse: null BillingResult");
		            // A null result is treated as a failed restore with the current RestoreCode.
		            EngineActivity.getInstance().getJobHandler().post(new Runnable ()
		    	    {
		    		    @Override
		    		    public void run()
		    		    {
		    		       EngineActivity.nativeRestoreFailed(RestoreCode);
		    		    }
		    	    });
		            return;
		        }

		        int response = billingResult.getResponseCode();
		        String debugMessage = billingResult.getDebugMessage();
		        // Only OK returns early, after chaining queryPurchases. Every other code falls
		        // through to the log and restore failure below, and FEATURE_NOT_SUPPORTED also
		        // shows the store popup.
		        switch (response) {
		            case BillingClient.BillingResponseCode.OK:
		                Log.i(TAG, "onProductDetailsResponse: " + response + " " + debugMessage);
		                if (skuDetailsList == null) {
		                    Log.w(TAG, "onProductDetailsResponse: null SkuDetails list");

		                } else{
		                	for (ProductDetails details : skuDetailsList){
		                        mPrices.put(details.getProductId(), details);

		                        if(mCurrency.length() == 0)
		                        	mCurrency = details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
		                    }
		                    Log.i(TAG, "onProductDetailsResponse: count " + mPrices.size());
		                }
		                
		                // Owned purchases are queried even when the details list was null, so
		                // restores still run without prices.
		                queryPurchases();
		                
		                return;
		            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
		                Log.w(TAG, "onProductDetailsResponse: " + response + " " + debugMessage);
		                
		                EngineActivity.getInstance().getJobHandler().post(new Runnable ()
		        	    {
		        		    @Override
		        		    public void run()
		        		    {
		        		        EngineActivity.iapPopup();
		        		    }
		        	    });
		                
		                break;
		            case BillingClient.BillingResponseCode.USER_CANCELED:
		                Log.i(TAG, "onProductDetailsResponse: " + response + " " + debugMessage);
		                break;
		            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
		            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
		            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
		            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
		            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
		            case BillingClient.BillingResponseCode.ERROR:
		            	Log.e(TAG, "onProductDetailsResponse: " + response + " " + debugMessage);
		        		break;
		            default:
		                Log.w(TAG, "onProductDetailsResponse: " + response + " " + debugMessage);
		        }

		        Log.w(TAG,"Failed to query inventory!");

 	    		EngineActivity.getInstance().getJobHandler().post(new Runnable ()
        	    {
        		    @Override
        		    public void run()
        		    {
        		       EngineActivity.nativeRestoreFailed(RestoreCode);
        		    }
        	    });
			}
		});	
	}
	
	public void queryPurchases()
	{
		// Without a ready client nothing is queried and no restore result is reported.
		if(!billingClient.isReady())
		{
		    Log.e(TAG, "queryPurchases: BillingClient is not ready");
		    return;
		}
		Log.d(TAG, "queryPurchases: INAPP");
		billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
			
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
				// Each owned purchase goes through handlePurchase, so granting, consuming and
				// acknowledging happen for restored items too.
				for (Purchase purchase : list) 
				{
					handlePurchase(purchase);
				}
			}
		});
					
		// Success is posted as soon as the query is started, before its results are handled;
		// RestoreCode 1 or 2 is reported, while 3 from onResume is not.
		if(RestoreCode < RESUME_RESTORE)
			EngineActivity.getInstance().getJobHandler().post(new Runnable ()
    	    {
    		    @Override
    		    public void run()
    		    {
    		        EngineActivity.nativeRestoreSucceeded(RestoreCode);
    		    }
    	    });

	}
	
	private void handlePurchase(Purchase purchase) 
	{
		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) 
		{ 
			// A failed signature check stops here, so the purchase is neither granted nor consumed
			// nor acknowledged.
			if (!verifyPurchase(purchase))
			{
				Log.w(TAG, "Purchase signature does not match for " + purchase.getProducts().get(0));
				return;
			}
			// Only the first product of a purchase is considered.
			if (isConsumable(purchase.getProducts().get(0))) 
			{
	            // The persisted token set grants a consumable once across restarts, even if its
	            // consume fails and the purchase is seen again.
	            if ((!checkGrantedPurchase(purchase.getPurchaseToken())))
	            {
	            	Log.i(TAG, "Purchase is NOT granted for " + purchase.getProducts().get(0));
	            	setGrantedPurchase(purchase.getPurchaseToken());
	            	EngineActivity.nativePurchaseSucceeded(purchase.getProducts().get(0),0);
	            }
	            // The consume is started at most once per token while the process lives, since the
	            // token is removed only on success or when starting fails.
	            if(mConsumingIAP.contains(purchase.getPurchaseToken()) == false)
	            {
	            	mConsumingIAP.add(purchase.getPurchaseToken());

					try 
					{
						ConsumeParams consumeParams =
								ConsumeParams.newBuilder()
										.setPurchaseToken(purchase.getPurchaseToken())
										.build();

						
						billingClient.consumeAsync(consumeParams, mConsumeResponseListener);	            		
					}
					catch(Exception e)
		        	{
		        		Log.w(TAG, e.toString());
		        		// Removing the token lets the next purchase query try consuming again.
		        		mConsumingIAP.remove(purchase.getPurchaseToken());
		        	}
	    		}
			}
			else 
			{	

	            // A non-consumable is reported again when its product is missing from the
	            // in-memory set, so each new process re-reports owned products once and
	            // repopulates mBoughtIAP.
	            if (!(checkGrantedPurchase(purchase.getPurchaseToken())) || (isPurchased(purchase.getProducts().get(0)) == false))
	            {
	            	Log.i(TAG, "Purchase is NOT granted for " + purchase.getProducts().get(0));
	            	setGrantedPurchase(purchase.getPurchaseToken());
	            	EngineActivity.nativePurchaseSucceeded(purchase.getProducts().get(0),0);
	            	mBoughtIAP.add(purchase.getProducts().get(0));
	            }
	            // Acknowledgement is requested on every query until the store reports the purchase
	            // acknowledged; the result is only logged.
	            if (!purchase.isAcknowledged()) 
				{

	        		try 
					{
	        			AcknowledgePurchaseParams acknowledgePurchaseParams =
	        			        AcknowledgePurchaseParams.newBuilder()
	        			                .setPurchaseToken(purchase.getPurchaseToken())
	        			                .build();

	        			
						billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeResponseListener);						

					}
					catch(Exception e)
		        	{
		        		Log.w(TAG, e.toString());
		        	}
	            
				}
			}
		}
	}
	
	/**
	 * Checks the SHA1withRSA signature of the purchase's original JSON against the Base64 X.509
	 * public key, decoding the key on each call. Any exception, such as a malformed key or
	 * signature, counts as a failed check.
	 */
	private boolean verifyPurchase(Purchase purchase)
	{
		try
		{
			byte[] keyBytes = Base64.decode(mBase64PublicKey, Base64.DEFAULT);
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(publicKey);
			sig.update(purchase.getOriginalJson().getBytes("UTF-8"));
			return sig.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
		}
		catch (Exception e)
		{
			Log.w(TAG, "Signature verification error: " + e);
			return false;
		}
	}
	
	/**
	 * Returns whether the given token is in the stored set; with no stored set the empty default
	 * gives false.
	 */
	private boolean checkGrantedPurchase(String orderId)
	{
		Set<String> defaultSet = new HashSet<String>();
		SharedPreferences sharedPref  = EngineActivity.getInstance().getSharedPreferences(SHARED_IAP_DATA, Context.MODE_PRIVATE);
		Set<String> orders = sharedPref.getStringSet("purchaseTokens", defaultSet);
		if (orders.contains(orderId))
			return true;
		else
			return false;
	}
	
	private void setGrantedPurchase(String purchase)
	{
		Log.i(TAG,"Set granted for purchase");
		Set<String> defaultSet = new HashSet<String>();
		SharedPreferences sharedPref  = EngineActivity.getInstance().getSharedPreferences(SHARED_IAP_DATA, Context.MODE_PRIVATE);
		// copy, since the set returned by SharedPreferences must not be modified
		Set<String> orders = new HashSet<String>(sharedPref.getStringSet("purchaseTokens", defaultSet));
		orders.add(purchase);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putStringSet("purchaseTokens", orders);
		// apply writes to disk asynchronously but updates the in-memory preferences at once, so an
		// immediate check already sees the token.
		editor.apply();
	}

	public void onResume() 
	{
		// Nothing happens until the client is ready, so a resume during setup triggers no query.
		if(!billingClient.isReady()){
			return; 
		}
		// Marks this as a resume refresh, so queryPurchases grants purchases without posting a
		// restore success.
		RestoreCode = RESUME_RESTORE;
		queryPurchases();
	}

	public void onDestroy() 
	{
		// The connection is ended and the client dropped only when it is ready.
		if ((billingClient!=null) && billingClient.isReady()) 
		{
			Log.d(TAG, "BillingClient can only be used once -- closing connection");
			billingClient.endConnection();
			billingClient = null;
	    }
	}

	public void onPause() 
	{
	}

	/**
	 * The billing result arrives later through purchasesUpdatedListener; only an unready client or
	 * a product without details is reported as failed right away.
	 */
	public void purchase(String sku)
	{
		if(!billingClient.isReady())
		{
			EngineActivity.nativePurchaseFailed(sku,0);
			return;
		}
		if (mPrices.containsKey(sku))
		{
			LastPurchased = sku;
			
			ProductDetails skuDetails = mPrices.get(sku);


			try 
				{
	
					ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
							new ArrayList<BillingFlowParams.ProductDetailsParams>();
				
					productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
							// product details retrieved by queryProductDetailsAsync()
							.setProductDetails(skuDetails)
							.build()
							);
					
					
					BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
							.setProductDetailsParamsList(productDetailsParamsList)
							.build();
					
					billingClient.launchBillingFlow(mActivity, billingFlowParams);
				}catch (Exception e) {
					// An exception while launching is only logged, so native code gets no failure
					// for it.
					Log.w(TAG, e.toString());
				}
		}
		else
		{
			Log.d(TAG,"Not found skuDetails for " + sku);
			EngineActivity.nativePurchaseFailed(sku,0);
		}
	}
	
	/**
	 * Consumables always report false; others are true only once granted in this process. The loop
	 * below only logs.
	 */
	public boolean isPurchased(String sku) 
	{
		Log.d(TAG,"Check in purchased: " + sku);
		Log.d(TAG,"bought array length:" + mBoughtIAP.size());
		for (String bought : mBoughtIAP) 
	    {
	        Log.d(TAG,"bought item:" + bought);
	    }
		if (isConsumable(sku))
			return false;
		else 
			return mBoughtIAP.contains(sku);
	}
	
	public float getIAPValue(String sku)
	{
		if(mPrices.containsKey(sku)){
			// Prices come in micros: 1990000 micros gives 1.99, and unknown products give 0.
			return  (float)mPrices.get(sku).getOneTimePurchaseOfferDetails().getPriceAmountMicros()/1000000f; 
		}else{
			return 0.0f; 
		}

	}
	
	/**
	 * Reruns both queries with QUERY_RESTORE, so native code receives restore success or failure
	 * with code 2.
	 */
	public void restorePurchases() 
	{
		if(!billingClient.isReady())
		{
			return;
		}
		RestoreCode = QUERY_RESTORE;
		querySkuDetails();
	}

	public String getCurrency()
	{
		return mCurrency;
	}

	private boolean isConsumable(String sku) 
	{
		// Linear scan over the consumable list with exact, case-sensitive matching.
		for (String item : mConsumables) 
		{
			if (sku.equals(item)) 
			{
				return true;
			}
		}
		
		return false;
	}

}
