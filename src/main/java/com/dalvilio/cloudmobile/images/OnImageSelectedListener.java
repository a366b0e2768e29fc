/*
 * Callback with the chosen distro code, an image count and an image Bundle.
 */
package com.dalvilio.cloudmobile.images;

import android.os.Bundle;

public interface OnImageSelectedListener {
    public void onImageSelected(int osDistroCode, int imageCount, Bundle image);
}
