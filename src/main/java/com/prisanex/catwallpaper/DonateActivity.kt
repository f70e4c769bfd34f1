/*
 * Runs a donation screen whose two buttons buy in-app items through IabHelper. onCreate wires the
 * clicks and starts billing setup, and the setup callback stores its outcome in isSetUp. A tap
 * goes through the permission check to donate, which queries the inventory, consumes an owned copy
 * of the item and then launches the purchase flow. The purchase reply arrives in onActivityResult,
 * which hands it to the helper.
 */
package com.prisanex.catwallpaper

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.prisanex.catwallpaper.ggutils.IabHelper
import com.prisanex.catwallpaper.ggutils.IabResult
import com.prisanex.catwallpaper.ggutils.Purchase

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class DonateActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Created in initPurchase from onCreate; every later use dereferences it with !!, so it relies
     * on onCreate having run first.
     */
    private var mIabHelper: IabHelper? = null
    /**
     * Stays false until the async setup reports success, and while it is false a donate tap does
     * nothing.
     */
    var isSetUp: Boolean = false

    private fun initPurchase() {
        val key: String = "YOUR_BASE64_ENCODED_PUBLIC_KEY"
        mIabHelper = IabHelper(this, key)
        mIabHelper!!.startSetup(object : IabHelper.OnIabSetupFinishedListener {
            override fun onIabSetupFinished(result: IabResult) {
                isSetUp = result.isSuccess
            }
        })
    }

    /**
     * Reports the purchase outcome with a toast; if another helper operation is still running, the
     * call throws and the user sees the generic error string instead.
     */
    private fun launchPurchase(sku: String, requestCode: Int) {
        try {
            mIabHelper!!.launchPurchaseFlow(this, sku, requestCode, IabHelper.OnIabPurchaseFinishedListener { result, purchase ->
                if (result.isSuccess) {
                    Toast.makeText(this@DonateActivity, "Thank you for donate", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@DonateActivity, "Donate fail", Toast.LENGTH_SHORT).show()
                }
            })
        } catch (e: IabHelper.IabAsyncInProgressException) {
            Toast.makeText(this@DonateActivity, R.string.error, Toast.LENGTH_SHORT).show()
        }

    }

    private fun setListeners() {
        findViewById<View>(com.prisanex.luffy.R.id.imgBack).setOnClickListener(this)
        findViewById<View>(R.id.fabCup1).setOnClickListener(this)
        findViewById<View>(R.id.fabCup2).setOnClickListener(this)
    }

    @NeedsPermission("com.android.vending.BILLING")
    internal fun donate(sku: String, requestCode: Int) {
        if (isSetUp) {
            try {
                // The query result picks the path: an owned sku is consumed before buying again,
                // while anything else, including a failed query, goes straight to launchPurchase.
                mIabHelper!!.queryInventoryAsync(IabHelper.QueryInventoryFinishedListener { result, inventory ->
                    if (result.isSuccess && inventory.hasPurchase(sku)) {
                        // An owned item is consumed first so that it can be bought again
                        val purchase = inventory.getPurchase(sku)
                        try {
                            mIabHelper!!.consumeAsync(purchase, object : IabHelper.OnConsumeFinishedListener {
                                override fun onConsumeFinished(purchase: Purchase?, result: IabResult?) {
                                    // The purchase is launched from the consume callback without
                                    // checking its result.
                                    launchPurchase(sku, requestCode)
                                }
                            })
                        } catch (e: IabHelper.IabAsyncInProgressException) {
                            e.printStackTrace()
                        }

                    } else {
                        launchPurchase(sku, requestCode)
                    }
                })
            } catch (e: IabHelper.IabAsyncInProgressException) {
                Toast.makeText(this@DonateActivity, R.string.error, Toast.LENGTH_SHORT).show()
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets IabHelper complete the flow started in launchPurchase.
        mIabHelper!!.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // With two arguments this resolves to the dispatcher's extension function, not to this
        // override, so it is not recursive.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.prisanex.luffy.R.id.imgBack -> onBackPressed()
            // For example, the first cup calls donate with sku donate_35 and request code 35, and
            // that code goes on to launchPurchaseFlow.
            R.id.fabCup1 -> donateWithPermissionCheck("donate_35", 35)
            R.id.fabCup2 -> donateWithPermissionCheck("donate_45", 45)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_donate)
        setListeners()
        initPurchase()
    }
}
