/*
 * Callback carrying a flavor class code and a flavor Bundle, like those getFlavor builds.
 */
package com.dalvilio.cloudmobile.flavors;

import android.os.Bundle;

public interface OnFlavorSelectedListener {
    public void onFlavorSelected(int flavorClassCode, Bundle flavor);
}
