/*
 * Runs the donate screen, PurchaseContract and IabBroadcastReceiver under Robolectric, with a
 * StoreBillingService bound where the store's billing service would be. The tests drive the flow
 * through clicks, permission results and activity results. They wait for async steps with
 * TestSupport.idleUntil or by idling the main looper, and Calls records callbacks in order so
 * whole sequences can be compared. One test makes the service unbindable to check that setup fails
 * and no checkout starts.
 */
package com.prisanex.catwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.android.vending.billing.StoreBillingService;
import com.prisanex.catwallpaper.ggutils.IabBroadcastReceiver;
import com.prisanex.catwallpaper.ggutils.MessageID;
import com.prisanex.catwallpaper.ggutils.Purchase;
import com.prisanex.catwallpaper.ggutils.PurchaseContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * The same action and package that IabHelper.startSetup binds with.
     */
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    private final Application app = RuntimeEnvironment.getApplication();

    /** A device with the store: its billing service answers the store's bind intent. */
    @Before
    public void installStore() {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), new StoreBillingService(app));
    }

    @Test
    public void donateCupLaunchesTheCheckoutOnceBillingIsGrantedAndAnUnpaidResultFails() throws Exception {
        DonateActivity donate = Robolectric.setupActivity(DonateActivity.class);
        // Setup binds asynchronously, so the clicks below wait until the activity reports it is
        // set up.
        TestSupport.idleUntil(donate::isSetUp);

        donate.findViewById(R.id.fabCup1).performClick();
        // The permission result arrives after the click, and the checkout is expected only after
        // it.
        donate.onRequestPermissionsResult(1, new String[]{"com.android.vending.BILLING"},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity shadow = shadowOf(donate);
        TestSupport.idleUntil(() -> shadow.getLastIntentSenderRequest() != null);
        // The first cup's checkout carries request code 35, and the result below must reuse that
        // code to count as its answer.
        assertEquals(35, shadow.getLastIntentSenderRequest().requestCode);

        // A canceled checkout with no data must end in the Donate fail toast.
        donate.onActivityResult(35, Activity.RESULT_CANCELED, null);
        assertEquals("Donate fail", ShadowToast.getTextOfLatestToast());

        donate.findViewById(com.prisanex.luffy.R.id.imgBack).performClick();
        assertTrue(donate.isFinishing());
    }

    @Test
    public void withNoBillingServiceSetupFailsAndDonateDoesNothing() throws Exception {
        // Binding the store's action now fails, so setup reports at once: fail is already recorded
        // without any looper idle.
        shadowOf(app).declareActionUnbindable(BIND);
        Calls calls = new Calls();
        new PurchaseContract(app).initHelper(calls);
        assertEquals(Arrays.asList("fail"), calls);

        // With the permission granted up front and setup failed, tapping the second cup must start
        // no checkout. The sleep and idle first give any worker thread and posted callback time to
        // run.
        shadowOf(app).grantPermissions("com.android.vending.BILLING");
        DonateActivity donate = Robolectric.setupActivity(DonateActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(donate.isSetUp());

        donate.findViewById(R.id.fabCup2).performClick();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(donate).getLastIntentSenderRequest());
    }

    @Test
    public void purchaseContractRunsAgainstTheStoreAndNoCheckoutPassesTheKeyInForce() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PurchaseContract contract = new PurchaseContract(activity);
        Calls calls = new Calls();
        contract.initHelper(calls);
        TestSupport.idleUntil(() -> calls.contains("done"));

        // The inventory query is now the operation in flight.
        contract.checkAvailablePurchaseAsync(PurchaseContract.ITEM_IMAGE_1, calls);
        // A purchase asked for while the inventory query runs fails at once.
        contract.purchaseItem(calls);
        assertEquals(Arrays.asList("done", "onFailure"), calls);
        // Once the query finishes, ITEM_IMAGE_1 is reported unavailable, and a purchase can start.
        TestSupport.idleUntil(() -> calls.contains("onUnavailable"));

        contract.purchaseItem(calls);
        assertEquals(PurchaseContract.ITEM_IMAGE_1_REQUEST_CODE, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // Request code 1 is not the checkout's, so that result is refused. The matching code is
        // taken and, being canceled, adds onFailure.
        assertFalse(contract.handleResult(1, Activity.RESULT_CANCELED, null));
        assertTrue(contract.handleResult(PurchaseContract.ITEM_IMAGE_1_REQUEST_CODE, Activity.RESULT_CANCELED, null));

        // A checkout that says paid, with a signature that the key in force does not accept.
        contract.purchaseItem(calls);
        // Each handled result ends its checkout, so another purchaseItem call came first. This
        // paid result fails verification, so it adds onFailure rather than onSuccess.
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl")
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"bts_1\",\"purchaseToken\":\"t1\"}");
        assertTrue(contract.handleResult(PurchaseContract.ITEM_IMAGE_1_REQUEST_CODE, Activity.RESULT_OK, paid));
        // The full order is setup done, the purchase refused during the query, the query result,
        // the canceled checkout and the unverified checkout.
        assertEquals(Arrays.asList("done", "onFailure", "onUnavailable", "onFailure", "onFailure"), calls);

        int[] texts = {R.string.inapp_done_purchased, R.string.inapp_fail_purchase, R.string.inapp_error_unpurchased,
                R.string.inapp_error_iabnotready, R.string.inapp_restore_success, R.string.inapp_restore_failed};
        // Each id picks texts[id - 1], so the ids from PURCHASE_SUCCESS to RESTORE_FAILED must run
        // consecutively from 1, in the order of the six strings.
        for (int id = MessageID.PURCHASE_SUCCESS; id <= MessageID.RESTORE_FAILED; id++) {
            PurchaseContract.showMessage(activity, id);
            assertEquals(activity.getString(texts[id - 1]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void billingBroadcastReachesItsListener() {
        boolean[] received = {false};
        // The listener sets a flag. The broadcast is delivered only when the main looper is idled.
        app.registerReceiver(new IabBroadcastReceiver(() -> received[0] = true),
                new IntentFilter(IabBroadcastReceiver.ACTION), Context.RECEIVER_EXPORTED);
        app.sendBroadcast(new Intent(IabBroadcastReceiver.ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received[0]);
        // A receiver with no listener must take the broadcast without throwing; the test asserts
        // nothing beyond that.
        new IabBroadcastReceiver(null).onReceive(app, new Intent(IabBroadcastReceiver.ACTION));
    }

    /** Records the name of each PurchaseContract callback called. */
    private static class Calls extends ArrayList<String> implements PurchaseContract.InitHelperCallback,
            PurchaseContract.CheckCallback, PurchaseContract.PurchaseCallback {
        /**
         * Because Calls is a list, it compares directly with Arrays.asList in call order.
         */
        public void done() { add("done"); }
        public void fail() { add("fail"); }
        public void onAvailable() { add("onAvailable"); }
        public void onUnavailable() { add("onUnavailable"); }
        public void onSuccess(Purchase purchase) { add("onSuccess"); }
        public void onFailure() { add("onFailure"); }
    }
}
