/* Stand-in for the Fabric SDK (not served here). Plain: it records which kits were started. */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static final List<Object> sKits = new ArrayList<>();

    public static void with(Context context, Object... kits) {
        sKits.addAll(Arrays.asList(kits));
    }
}
