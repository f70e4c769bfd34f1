/*
 * Wraps the store's IInAppBillingService binder. startSetup binds the service and keeps the binder
 * in mService, which queryInventoryAsync, consumeAsync and launchPurchaseFlow all use, so setup
 * must have reported success first. Each of those three first claims mAsyncOperation through
 * flagStartAsync. The first two make their service call on a new thread and release the claim
 * through report, while a purchase holds it until handleActivityResult, fed from the caller's
 * onActivityResult, turns the checkout's result into an IabResult. Purchase data, from a checkout
 * or from the owned list, goes through verifyPurchase before a Purchase is built from it.
 */
package com.prisanex.catwallpaper.ggutils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * The store's in-app billing service (API 3). One async operation at a time: inventory and consume
 * run off the main thread and report on it; a purchase lasts until its result is handled. A
 * purchase counts only when its signature verifies against the app's public key.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    // The helper's own codes; getResponseDesc reads them from HELPER_DESCS in this order.
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_ERROR = -1006;

    /**
     * Indexed by the store's response code, 0 to 8; for example, code 7 reads Item already owned.
     */
    private static final String[] RESPONSE_DESCS = {"OK", "User canceled", "Unknown", "Billing unavailable",
            "Item unavailable", "Developer error", "Error", "Item already owned", "Item not owned"};
    private static final String[] HELPER_DESCS = {"Remote exception", "Bad response", "Signature verification failed",
            "Send intent failed", "User cancelled", "Unknown error"};
    /**
     * Billing API version sent with every service call.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper, so report's callbacks run on the UI thread whichever thread posts
     * them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set when the service connects and cleared when it disconnects.
     */
    private IInAppBillingService mService;
    /**
     * Name of the one operation in progress, or null when none is.
     */
    private String mAsyncOperation;
    /**
     * Request code and listener of the checkout in progress. handleActivityResult needs both to
     * claim a result.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        mContext = context;
        mSignatureBase64 = base64PublicKey;
    }

    public static String getResponseDesc(int code) {
        if (code >= 0 && code < RESPONSE_DESCS.length) {
            return RESPONSE_DESCS[code];
        }
        // Helper codes count down from -1001. For -1003 the index is -1001 - (-1003) = 2, which
        // reads Signature verification failed. A code such as 9 fits neither table and gets
        // Unknown response 9.
        int helperIndex = IABHELPER_REMOTE_EXCEPTION - code;
        if (helperIndex >= 0 && helperIndex < HELPER_DESCS.length) {
            return HELPER_DESCS[helperIndex];
        }
        return "Unknown response " + code;
    }

    /** Binds the store's billing service and reports whether it supports in-app items. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Android calls these on the main thread, so the setup listener runs there too.
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mService = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                try {
                    // The store's own code becomes the result code, so 0 means setup succeeded and
                    // any other value is reported with its code.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "In-app billing is not supported.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Could not ask for billing support.");
                }
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Calls made after this find mService null.
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        // bindService returns false when nothing answers the intent. The listener then hears code
        // 3 at once, inside this call.
        if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /** Lists the owned items; one whose signature fails is left out, and the result says so. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Throws before any thread starts, leaving the running operation untouched.
        flagStartAsync("queryInventory");
        new Thread(() -> {
            Inventory inventory = new Inventory();
            // The blocking service call runs on this worker thread.
            IabResult result = queryPurchases(inventory);
            report(() -> listener.onQueryInventoryFinished(result, inventory));
        }).start();
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        new Thread(() -> {
            IabResult result = consume(purchase);
            report(() -> listener.onConsumeFinished(purchase, result));
        }).start();
    }

    /** Starts the store's checkout, whose result comes back to handleActivityResult; a refusal reports at once. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        // Marks the purchase as in flight; only a failed launch below or handleActivityResult
        // clears it.
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            // RESPONSE_CODE carries the store's answer, and any value other than 0 is reported as
            // the failure's code.
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response == BILLING_RESPONSE_RESULT_OK) {
                // Stored only once checkout is about to start, so handleActivityResult can tell
                // whether a result is owed.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // The checkout's result arrives in act's onActivityResult under requestCode, and
                // the caller must pass it on to handleActivityResult.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            failure = new IabResult(response, "Unable to buy " + sku + ".");
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Unable to buy " + sku + ".");
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Could not start the checkout.");
        }
        // A refused launch ends the operation before the listener hears of it, so the listener may
        // try again at once.
        mAsyncOperation = null;
        mPurchaseListener = null;
        listener.onIabPurchaseFinished(failure, null);
    }

    /** False for a result that is not the checkout's; otherwise tells the purchase listener. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // With no pending checkout, or with another request code, the result belongs elsewhere and
        // nothing is changed.
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Clearing the state before calling the listener lets the listener start another purchase
        // from inside its callback.
        mPurchaseListener = null;
        mAsyncOperation = null;
        // Missing data counts as a bad response, and data without a RESPONSE_CODE extra counts as
        // 0.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        IabResult result;
        Purchase purchase = null;
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            // A canceled result always gives -1005. Otherwise a failing store code such as 7
            // passes through, and an unexpected result code with response 0 gives -1006.
            result = new IabResult(resultCode == Activity.RESULT_CANCELED ? IABHELPER_USER_CANCELLED
                    : response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_UNKNOWN_ERROR, "No purchase.");
        } else {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // Unsigned, unreadable or wrongly signed data fails here and yields no Purchase.
            if (!verifyPurchase(purchaseData, signature)) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Purchase not verified.");
            } else {
                try {
                    // The JSON must hold productId and purchaseToken; otherwise parsing throws and
                    // purchase stays null.
                    purchase = new Purchase(purchaseData);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Could not read the purchase.");
                }
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    private IabResult queryPurchases(Inventory inventory) {
        boolean allVerified = true;
        try {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Could not query owned items.");
            }
            ArrayList<String> purchaseData = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists pair up by index. A failed signature only clears allVerified, and the
            // loop goes on.
            for (int i = 0; i < purchaseData.size(); i++) {
                if (verifyPurchase(purchaseData.get(i), signatures.get(i))) {
                    Purchase purchase = new Purchase(purchaseData.get(i));
                    // Keyed by sku, so a later purchase of the same sku replaces the earlier one.
                    inventory.mPurchaseMap.put(purchase.mSku, purchase);
                } else {
                    allVerified = false;
                }
            }
        } catch (RemoteException | JSONException e) {
            // Either exception discards the verdict, but purchases added before a JSON failure
            // remain in the inventory the listener receives.
            return new IabResult(e instanceof RemoteException ? IABHELPER_REMOTE_EXCEPTION : IABHELPER_BAD_RESPONSE,
                    "Could not query owned items.");
        }
        return allVerified ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed.")
                : new IabResult(IABHELPER_VERIFICATION_FAILED, "An owned item failed verification.");
    }

    private IabResult consume(Purchase purchase) {
        try {
            // The token parsed from the purchase data names the purchase to the store. The store's
            // code, 0 or not, is returned as it is.
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
            return new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                    ? "Consumed " + purchase.mSku + "." : "Could not consume " + purchase.mSku + ".");
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Could not consume " + purchase.mSku + ".");
        }
    }

    /** True only when signature is the store's signature of purchaseData under the app's key. */
    private boolean verifyPurchase(String purchaseData, String signature) {
        try {
            // Checks an RSA signature over the SHA-1 of the UTF-8 purchase data, using the public
            // key decoded from Base64 as an X.509 key spec.
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // Any exception, such as a null argument, bad Base64 or an unusable key, counts as not
            // verified.
            return false;
        }
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // Example message: Can't start consume because queryInventory is in progress.
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start " + operation + " because "
                    + mAsyncOperation + " is in progress.");
        }
        mAsyncOperation = operation;
    }

    /** Ends the async operation on the main thread, then runs its listener there. */
    private void report(Runnable callback) {
        mHandler.post(() -> {
            // Cleared before the callback runs, so the callback can start the next operation.
            mAsyncOperation = null;
            callback.run();
        });
    }

    /**
     * Thrown by queryInventoryAsync, consumeAsync and launchPurchaseFlow when another operation is
     * in flight.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
