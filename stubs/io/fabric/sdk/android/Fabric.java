/*
 * Stand-in for Fabric, the crash-reporting SDK's kit loader (not served on Maven Central; see
 * README, "Stand-ins"). It starts the kits it is given with the application's context.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            kit.onStart(context.getApplicationContext());
        }
    }
}
