/*
 * Asks for read access to external storage on behalf of a ticket screen and, once it is granted,
 * opens that screen's gallery. requestPermission stores the caller's feature id in the activity's
 * own intent before asking, and onPermissionRequestResult reads it back from that intent to choose
 * which activity type to cast to. Both calls must therefore be made on the same activity instance,
 * with the extra still present when the result arrives.
 */
package com.dalvilio.cloudmobile.app.utils.security

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.app.features.base.BaseActivity
import com.dalvilio.cloudmobile.app.features.ctTickets.create.ConsolidatedTicketCreateIssueDetailsActivity
import com.dalvilio.cloudmobile.app.features.ctTickets.details.ConsolidatedTicketUpdateActivity

object PermissionManager{
    /**
     * Key of the intent extra shared by both methods; changing it between a request and its result
     * makes the lookup miss.
     */
    var EXTRA_FEATURE_ID = "EXTRA_FEATURE_ID"

    /**
     * The request code and permission names are not examined, so only the first grant result and
     * the stored feature id decide what happens.
     */
    fun onPermissionRequestResult(
        baseActivity: BaseActivity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {

        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            // -1 when no id was stored, which matches no branch, so nothing happens.
            var externalStorageCode = baseActivity.intent.getIntExtra(EXTRA_FEATURE_ID, -1)
            // 101: ticket creation screen, 202: ticket update screen
            when (externalStorageCode) {
                // The cast throws if the stored id does not match the activity's actual type.
                101 -> {
                    (baseActivity as ConsolidatedTicketCreateIssueDetailsActivity)
                        .openGalleryActivity()
                }
                202 -> {
                    (baseActivity as ConsolidatedTicketUpdateActivity)
                        .openGalleryActivity()
                }
            }

        }
    }


    /**
     * Returns true only when access is already held, so the caller can continue at once; false
     * means a toast was shown or the system dialog is pending, with the outcome arriving later
     * through onPermissionRequestResult.
     */
    fun requestPermission(baseActivity: BaseActivity, requestFeatureId: Int): Boolean {
        baseActivity.intent.putExtra(EXTRA_FEATURE_ID, requestFeatureId)
        when {
            ContextCompat.checkSelfPermission(baseActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED -> {
                return true
            }
            ActivityCompat.shouldShowRequestPermissionRationale(baseActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE) -> {
                // After an earlier denial, only a toast is shown and the permission is not
                // requested again on this path.
                baseActivity.showToast(R.string.permission_storage_denied)
            }
            else -> {
                // You can directly ask for the permission.
                ActivityCompat.requestPermissions(baseActivity,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                   1100)
            }
        }
        return false
    }

}
