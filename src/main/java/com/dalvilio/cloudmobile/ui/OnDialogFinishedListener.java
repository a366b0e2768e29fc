/*
 * Lets a dialog hand a result bundle back to its host when it finishes.
 */
package com.dalvilio.cloudmobile.ui;

import android.os.Bundle;

public interface OnDialogFinishedListener {
	public void onDialogFinished(Bundle data);
}
