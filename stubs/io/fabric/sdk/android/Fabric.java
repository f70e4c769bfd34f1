// Stand-in for the crash reporting SDK's entry point: the real one is not served. It starts no
// reporting and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
