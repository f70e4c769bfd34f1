/*
 * Wraps an IabHelper to set up billing, buy the item ITEM_IMAGE_1 and check whether a product is
 * owned, and reports each outcome through small callback interfaces. initHelper must run first,
 * because it creates mIabHelper, which purchaseItem and checkAvailablePurchaseAsync dereference
 * without a null check. The setup outcome is kept in isIabSetupOk. handleResult lets the hosting
 * Activity pass its activity result to the helper. showMessage is a static helper that maps
 * MessageID values to toast strings.
 */
package com.prisanex.catwallpaper.ggutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.prisanex.catwallpaper.R;

public class PurchaseContract {

    public static final String ITEM_IMAGE_1 = "bts_1";

    /**
     * Given to the purchase flow, so the hosting Activity's result for this code is expected to
     * reach handleResult.
     */
    public static final int ITEM_IMAGE_1_REQUEST_CODE = 10001;


    public static final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * Stays null until initHelper runs, and each initHelper call replaces it with a new helper.
     */
    public IabHelper mIabHelper;


    public Context context;
    public PurchaseContract(Context context) {
        this.context = context;
    }

    /**
     * Creates the billing helper and starts its setup.
     * @param callback notified when setup succeeds or fails
     */
    public void initHelper(InitHelperCallback callback) {
        mIabHelper = new IabHelper(context, BASE_64_ENCODED_PUBLIC_KEY);
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // Runs asynchronously once setup ends; the flag is set before the callback so the
                // callback can already read it.
                if(result.isSuccess()) {
                    isIabSetupOk = true;
                    callback.done();

                } else {
                    isIabSetupOk = false;
                    callback.fail();
                }
            }
        });
    }

    /**
     * Purchase callback
     */
    public interface PurchaseCallback {
        void onSuccess(Purchase purchase);
        void onFailure();
    }

    /**
     * Stays false until setup succeeds, and is reset to false if a later setup fails.
     */
    public boolean isIabSetupOk;

    /**
     * Purchase item
     * @param callback notified with the purchase result
     */
    public void purchaseItem(PurchaseCallback callback) {
        try {
            // The context must be an Activity here, or the cast throws ClassCastException.
            mIabHelper.launchPurchaseFlow((Activity) context, ITEM_IMAGE_1, ITEM_IMAGE_1_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    Log.i("tag1",result.getMessage());
                    // A Purchase reaches the caller only on success; on failure the caller gets no
                    // purchase at all.
                    if (result.isFailure()) {
                        callback.onFailure();
                    } else {
                        callback.onSuccess(purchase);
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            // Another async helper operation is still running, so this purchase is reported as
            // failed straight away.
            callback.onFailure();
            e.printStackTrace();
        }
    }

    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        // Returns false before initHelper has created the helper; the short-circuit also keeps a
        // null helper from being called.
        return mIabHelper != null && mIabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public boolean isIabSetupOk() {
        return isIabSetupOk;
    }

    public IabHelper getIabHelper() {
        return mIabHelper;
    }


    /**
     * Reports available only when the query succeeds and the inventory holds a purchase for sku.
     */
    public void checkAvailablePurchaseAsync(String sku, CheckCallback callback) {
        try {
            mIabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    // The short-circuit reads the inventory only after a successful query, so a
                    // failed query counts as unavailable.
                    if (result.isSuccess() && inventory.hasPurchase(sku)) {
                        callback.onAvailable();
                    } else {
                        callback.onUnavailable();
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            // The exception is only printed here, so neither callback runs while another operation
            // is in progress.
            e.printStackTrace();
        }
    }
    public static void showMessage(Context context, @MessageID int messageID) {
        // An ID not listed below matches no case, so no toast is shown.
        switch (messageID) {
            case MessageID.PURCHASE_SUCCESS:
                Toast.makeText(context, context.getResources().getString(R.string.inapp_done_purchased), Toast.LENGTH_SHORT).show();
                break;
            case MessageID.PURCHASE_FAILED:
                Toast.makeText(context, context.getResources().getString(R.string.inapp_fail_purchase), Toast.LENGTH_SHORT).show();
                break;
            case MessageID.UNPUCHASED:
                Toast.makeText(context, context.getResources().getString(R.string.inapp_error_unpurchased), Toast.LENGTH_SHORT).show();
                break;
            case MessageID.IAB_NOT_READY:
                Toast.makeText(context, context.getResources().getString(R.string.inapp_error_iabnotready), Toast.LENGTH_SHORT).show();
                break;
            case MessageID.RESTORE_SUCCESS:
                Toast.makeText(context, context.getResources().getString(R.string.inapp_restore_success), Toast.LENGTH_SHORT).show();
                break;
            case MessageID.RESTORE_FAILED:
                Toast.makeText(context, context.getResources().getString(R.string.inapp_restore_failed), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Receives the result of checkAvailablePurchaseAsync: exactly one method is called per
     * completed query.
     */
    public interface CheckCallback {
        void onAvailable();
        void onUnavailable();
    }
    /**
     * Receives the setup outcome from initHelper: done on success, fail otherwise.
     */
    public interface InitHelperCallback {
        void done();
        void fail();
    }
}
