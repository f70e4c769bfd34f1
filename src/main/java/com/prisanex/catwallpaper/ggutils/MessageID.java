/*
 * Int constants naming the toast messages that PurchaseContract.showMessage can display, checked
 * only at compile time.
 */
package com.prisanex.catwallpaper.ggutils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MessageID {
    int PURCHASE_SUCCESS = 1;
    int PURCHASE_FAILED = 2;
    int UNPUCHASED = 3;
    int IAB_NOT_READY = 4;
    int RESTORE_SUCCESS = 5;
    int RESTORE_FAILED = 6;
}
