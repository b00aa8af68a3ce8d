/* Stand-in for Fabric's kit base (see Fabric in this folder). */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    protected abstract void onStart(Context context);
}
