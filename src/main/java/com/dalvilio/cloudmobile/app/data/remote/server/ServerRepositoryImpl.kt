/*
 * Backs the server-creation flow. It reads images, volumes, OS types, distros, flavor classes,
 * flavors and account limits from content providers, and it sends create-server and key-pair-list
 * requests over Volley. Each query method builds a selection string and an argument list in the
 * same order, then runs the query on the calling thread with loadInBackground. It maps rows to
 * model objects by fixed column indexes that must match the projection arrays, closes the cursor
 * and reports through the callback's onSuccess or onFailure. The network methods share the
 * application's request queue and send an auth token from AccountManager for the account captured
 * at construction. Their base URLs come from getServiceEndpoint.
 */
package com.dalvilio.cloudmobile.app.data.remote.server

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.content.CursorLoader
import android.database.Cursor
import android.text.TextUtils

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.gson.GsonBuilder
import com.newrelic.agent.android.instrumentation.Instrumented
import com.dalvilio.cloudmobile.Constants
import com.dalvilio.cloudmobile.R
import com.dalvilio.cloudmobile.RackspaceCloudApplication
import com.dalvilio.cloudmobile.app.model.server.CloudServer
import com.dalvilio.cloudmobile.servers.ServersConstants
import com.dalvilio.cloudmobile.servers.data.ServerRequestJSON

import org.json.JSONObject

import kotlin.text.Charsets

@Instrumented
class ServerRepositoryImpl(private val mContext: Context) : ServerRepository {
    /**
     * Column indexes into DISTRO_VERSION_PROJECTION, which lists _id, images_os_distro,
     * images_name, images_rs_id, images_min_ram, images_min_disk, images_server_id,
     * images_config_options and images_flavor_classes. Reordering that array without updating
     * these values makes the getters read the wrong columns.
     */
    val SERVER_IMAGE_NAME_COL: Int = 2
    val SERVER_IMAGE_ID_COL: Int = 0
    val SERVER_IMAGE_RSID_COL: Int = 3
    /**
     * Index 1 is images_os_distro in both DISTRO_OS_PROJECTION and DISTRO_VERSION_PROJECTION, so
     * getDistroTypes and getImages share this one constant.
     */
    val IMAGE_OS_DISTRO_COL: Int = 1
    val IMAGE_NAME_COL: Int = 2
    /**
     * Index 2 of DISTRO_OS_PROJECTION (images_os_version). It has the same value as IMAGE_NAME_COL
     * but is used against a different projection.
     */
    val IMAGE_OS_DISTRO_VERSION_COL: Int = 2
    val SERVER_IMAGE_MIN_RAM_COL: Int = 4
    val IMAGE_SERVER_ID_COL: Int = 6
    /**
     * Index 0 of DISTRO_TYPE_PROJECTION, the distinct images_os_type column read by getOSTypes.
     */
    val IMAGE_OS_TYPE_COL: Int = 0

    val IMAGE_OS_DISTRO_ID_COL = 0
    /**
     * Indexes into BOOTABLE_VOLUME_PROJECTION (_id, volumes_rs_id, volumes_name, volumes_size).
     * The name is at 2 and the rs id at 1, the reverse of the image projection.
     */
    val SERVER_IMAGE_VOLUME_ID_COL = 0
    val SERVER_IMAGE_VOLUME_NAME_COL = 2
    val SERVER_IMAGE_VOLUME_RSID_COL = 1
    val SERVER_IMAGE_VOLUME_SIZE_COL = 3

    /**
     * Indexes into the local LIMITS_PROJECTION in getAvailableRam, where the maximum total RAM
     * comes first and the RAM used second.
     */
    private val LIMITS_TOTAL_RAM_USED_COL: kotlin.Int = 1
    private val LIMITS_MAX_TOTAL_RAM_SIZE_COL: Int = 0
    val SERVER_IMAGE_MIN_HD_COL: kotlin.Int = 5
    val SERVER_IMAGE_SERVER_ID_COL: kotlin.Int = 6
    val SERVER_IMAGE_CONFIG_OPTIONS_COL: kotlin.Int = 7
    val SERVER_IMAGE_FLAVOR_CLASS_RULE_COL: kotlin.Int = 8

    /**
     * Indexes into FLAVOR_CLASSES_PROJECTION (_id, flavors_class, flavors_rs_id).
     */
    val SERVER_FLAVOR_CLASS_ID: kotlin.Int = 0
    val SERVER_FLAVOR_CLASS_NAME: kotlin.Int = 1
    val SERVER_FLAVOR_CLASS_RS_ID: kotlin.Int = 2

    /**
     * Indexes into FLAVOR_LIST_PROJECTION. Each value must stay equal to the position of its
     * column in that array.
     */
    val SERVER_FLAVORS_ID: kotlin.Int = 0
    val SERVER_FLAVORS_RAM = 1
    val SERVER_FLAVORS_RS_ID = 2
    val SERVER_FLAVORS_DISK = 3
    val SERVER_FLAVORS_VCPUS = 4
    val SERVER_FLAVORS_NAME = 5
    val SERVER_FLAVORS_EPHEMERAL: kotlin.Int = 6
    val SERVER_FLAVORS_NETWORK_BANDWITH: kotlin.Int = 7
    val SERVER_FLAVORS_DISK_IO: kotlin.Int = 8

    /**
     * The account is resolved once at construction, so this instance keeps using that account even
     * if the application's current account changes later.
     */
    val mAccountManager: AccountManager
    val mAccount: Account?
    private var mRequestQueue: RequestQueue

    /**
     * Replaced in init by the application's changePassUri.
     */
    private var GET_CHANGE_USER_PASSWORD_URL =
        "https://identity.api.rackspacecloud.com/v2.0/users/RAX-AUTH/change-pwd"

    private val REQUEST_HEADER_X_AUTH_TOKEN = "X-Auth-Token"

    /**
     * The leading "distinct" makes the provider return each images_os_type once. The constant
     * order_key column is not read back.
     */
    private val DISTRO_TYPE_PROJECTION = arrayOf("distinct images_os_type", "'1' as order_key")

    private val DISTRO_OS_PROJECTION = arrayOf(
        "_id",
        "images_os_distro", "images_os_version"
    )

    private val DISTRO_VERSION_PROJECTION = arrayOf(
        "_id",
        "images_os_distro", "images_name",
        "images_rs_id", "images_min_ram", "images_min_disk",
        "images_server_id", "images_config_options",
        "images_flavor_classes"
    )

    private val BOOTABLE_VOLUME_PROJECTION = arrayOf(
        "_id",
        "volumes_rs_id", "volumes_name",
        "volumes_size"
    )

    private val FLAVOR_CLASSES_PROJECTION = arrayOf(
        "_id",
        "flavors_class", "flavors_rs_id"
    )

    private val FLAVOR_CLASSES_SORT_ORDER = "flavors_class ASC"

    private val FLAVOR_LIST_PROJECTION = arrayOf(
        "_id",
        "flavors_ram", "flavors_rs_id", "flavors_disk",
        "flavors_vcpus", "flavors_name", "flavors_ephemeral",
        "flavors_network_bandwith", "flavors_disk_io"
    )

    /**
     * Flavors are listed from the smallest up: RAM first, then disk, vCPUs and ephemeral size
     * break ties.
     */
    private val FLAVOR_LIST_SORT_ORDER = "flavors_ram ASC, flavors_disk ASC, flavors_vcpus ASC, flavors_ephemeral ASC"

    private val PROTOCOL_CONTENT_TYPE = "application/json"

    /**
     * Reuses the application's single Volley queue, so requests from this repository are
     * dispatched alongside the rest of the app's traffic.
     */
    init {
        val app = mContext.applicationContext as RackspaceCloudApplication
        mRequestQueue = app.requestQueue
        GET_CHANGE_USER_PASSWORD_URL = app.changePassUri
        mAccount = (mContext.applicationContext as RackspaceCloudApplication).currentAccount
        mAccountManager = AccountManager.get(mContext)
    }

    /**
     * Turns the three nullable toggles into one comma-separated build_config string. A null toggle
     * counts as off because of the == true checks. For example, monitoring and auto-update on with
     * backup off gives "monitoring_defaults,monitoring_agent_only,auto_updates". All three off
     * gives an empty string.
     */
    private fun buildMetaDataJson(cloudServer: CloudServer.Server): ServerRequestJSON.CreateMetadata {

        val metaDataList = ArrayList<String>()
        if (cloudServer.isMonitoringEnabled == true) {
            metaDataList.add("monitoring_defaults")
            metaDataList.add("monitoring_agent_only")
        }

        if (cloudServer.isAutoBackupEnabled == true) {
            metaDataList.add("backup_defaults")
            metaDataList.add("backup_agent_only")
        }

        if (cloudServer.isAutoUpdateEnabled == true) {
            metaDataList.add("auto_updates")
        }

        val metaData = ServerRequestJSON.CreateMetadata()
        metaData.build_config = TextUtils.join(",", metaDataList)
        return metaData
    }

    /**
     * Builds the JSON body for the create-server POST. Boot from a volume is chosen when the OS
     * type is VOLUME or when the flavor's bootSourceType matches the bootable_volume string
     * resource. Otherwise the server boots straight from the image's rs id.
     */
    private fun getServerBody(cloudServer: CloudServer.Server): String {
        val body = ServerRequestJSON.CreateNextGenServerJSON()
        body.name = cloudServer.name
        val flavor: CloudServer.ServerFlavor? = cloudServer.flavor
        body.flavorRef = flavor?.rsId.toString()
        if ((cloudServer.osType != null && cloudServer.osType?.code == ServersConstants.OSType.VOLUME.code) ||
            flavor?.bootSourceType.equals(mContext.getString(R.string.bootable_volume))) {
            // A single block-device entry with boot index "0" makes the volume the boot disk.
            // delete_on_termination false keeps the volume after the server is deleted.
            val serverblockMappings = arrayOfNulls<ServerRequestJSON.CreateBlockDeviceMapping>(1)
            serverblockMappings[0] = ServerRequestJSON.CreateBlockDeviceMapping()
            serverblockMappings[0]?.boot_index = "0"
            serverblockMappings[0]?.uuid = cloudServer.serverImage?.rsId
            serverblockMappings[0]?.destination_type = "volume"
            serverblockMappings[0]?.delete_on_termination = false

            // An existing volume is attached as the source directly. Otherwise a new volume sized
            // by the flavor's bootSource is created from the image whose rs id was placed in uuid.
            if (cloudServer.osType != null &&
                cloudServer.osType?.code == ServersConstants.OSType.VOLUME.code
            ) {
                serverblockMappings[0]?.source_type = "volume"
            } else {
                serverblockMappings[0]?.volume_size = cloudServer.flavor?.bootSource
                serverblockMappings[0]?.source_type = "image"
            }
            // With a block-device mapping the image is carried in uuid, so imageRef is sent empty.
            body.imageRef = ""
            body.block_device_mapping_v2 = serverblockMappings
        } else {
            body.imageRef = cloudServer.serverImage?.rsId
        }

        if (cloudServer.sshKeyName != null) {
            body.key_name = cloudServer.sshKeyName
        }

        body.metadata = buildMetaDataJson(cloudServer)

        // Gson leaves out null fields by default, so unset optional fields such as key_name and
        // block_device_mapping_v2 are not sent. The result is wrapped as {"server": {...}}.
        return "{ \"server\": " + GsonBuilder().create().toJson(body) + "}"
    }

    /**
     * Posts the new server to the region's "/servers" endpoint. On success it reads server.id and
     * server.adminPass from the reply and passes them to the callback with the region's
     * isRegionVirtual flag. Any Volley error is reported as the fixed server_create_error_txt
     * message.
     */
    override fun createServer(
        cloudServer: CloudServer.Server,
        callback: ServerRepository.AddServer
    ) {
        val getServersEndpoint = cloudServer.region?.let { getServiceEndpoint(it) } + "/servers"

        val stringRequest = object : StringRequest(
            Request.Method.POST, getServersEndpoint, Response.Listener<String> { response ->
                val server_object: Any =
                    JSONObject(response).get("server")
                val server_id: Any =
                    JSONObject(server_object.toString()).get("id")
                val password: Any =
                    JSONObject(server_object.toString()).get("adminPass")
                callback.onSuccess(
                    cloudServer.isRegionVirtual, password.toString(), server_id.toString()
                )
            }, Response.ErrorListener { error ->
                callback.onFailure(mContext.getString(R.string.server_create_error_txt))
            }) {

            @Throws(com.android.volley.AuthFailureError::class)
            override fun getBody(): ByteArray {
                // Send all of our data to the new server
                val requestData: String? = getServerBody(cloudServer)
                val bytes: ByteArray? = requestData?.toByteArray(charset = Charsets.UTF_8)
                return bytes!!
            }

            override fun getBodyContentType(): String {
                return PROTOCOL_CONTENT_TYPE
            }

            @Throws(com.android.volley.AuthFailureError::class)
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                // getResult blocks until the account manager returns a token. Passing true for
                // notifyAuthFailure lets the platform show a notification when the user must sign
                // in again. Volley calls getHeaders on its network thread, not on the main thread.
                val userToken =
                    mAccountManager.getAuthToken(
                        mAccount,
                        "com.dalvilio.cloudmobile",
                        true,
                        null,
                        null
                    )
                        .getResult()
                        .getString(AccountManager.KEY_AUTHTOKEN)
                headers[REQUEST_HEADER_X_AUTH_TOKEN] = userToken

                return headers
            }
        }

        mRequestQueue.add(stringRequest)
    }

    /**
     * Returns the RAM still free for the account in one region: the maximum total RAM minus the
     * RAM used, both taken from the last matching limits row. For example, a limit of 131072 with
     * 8192 used returns 122880.
     */
    fun getAvailableRam(accountName: String, regionCode: Int): Int {
        val LIMITS_PROJECTION = arrayOf(
            "limits_max_total_ram_size", "limits_total_ram_used"
        )

        val placeholders = arrayOf(
            "limits_owner", "limits_region"
        )
        val selection = String.format("%s=? AND %s=?", *placeholders)
        val selectionArgs = arrayOf(accountName, regionCode.toString())

        val loader = CursorLoader(
            mContext,
            ServersConstants.LIMITS_URI, LIMITS_PROJECTION, selection, selectionArgs, null
        )
        loader.setUpdateThrottle(2000L)

        // loadInBackground runs the query on the calling thread, so this method blocks the thread
        // that calls it.
        val cursorLimits: Cursor = loader.loadInBackground()
        try {
            cursorLimits.moveToLast()

            return cursorLimits.getInt(LIMITS_MAX_TOTAL_RAM_SIZE_COL) -
                    cursorLimits.getInt(LIMITS_TOTAL_RAM_USED_COL)
        } finally {
            cursorLimits.close()
        }
    }

    /**
     * Lists the distros available for an OS type. SAVED selects the account's non-base images
     * (images_type <> BASE). Any other osCode filters on images_os_type. Both cases require
     * first-gen "0", the owner, the region and ACTIVE status. The images_flavor_classes test uses
     * LIKE when virtual is selected and NOT LIKE otherwise, against "%!onmetal%". The two modes
     * therefore split rows on whether their flavor-class text contains "!onmetal".
     */
    override fun getDistroTypes(
        regionCode: Int,
        osCode: Int,
        accountName: String,
        isVirtualSelected: Boolean,
        callback: ServerRepository.GETDISTROTYPES
    ) {
        val placeHolder: String = if (isVirtualSelected)
            "LIKE" else "NOT LIKE"
        val selectionPlaceholder: String
        val selectionArgument: Array<String>

        if (osCode == ServersConstants.OSType.SAVED.code) {
            val arr = arrayOf(
                "images_is_first_gen",
                "images_owner", "images_region",
                "images_status", "images_type",
                "images_flavor_classes", placeHolder
            )
            // The last two placeholder values are the column and the operator, so the format
            // produces "images_flavor_classes LIKE ?" or "images_flavor_classes NOT LIKE ?". Six
            // "?" remain, matching the six selection arguments.
            selectionPlaceholder = String.format("%s=? AND %s=? AND %s=? AND %s=? AND %s <> ? AND %s %s ?", *arr)
            selectionArgument = arrayOf("0", accountName, regionCode.toString(), ServersConstants.ServerStatus.ACTIVE
                .code.toString(),
                ServersConstants.ImageType.BASE.code.toString(), "%!onmetal%")
        } else {
            val arr = arrayOf(
                "images_is_first_gen", "images_owner",
                "images_region", "images_status",
                "images_os_type", "images_flavor_classes", placeHolder
            )
            selectionPlaceholder = String.format("%s=? AND %s=? AND %s=? AND %s=? AND %s=? AND %s %s ?", *arr)
            selectionArgument = arrayOf("0", accountName, regionCode.toString(), ServersConstants.ServerStatus.
            ACTIVE.code.toString(), osCode.toString(), "%!onmetal%")
        }

        // Used as the sort order, so distros come out in the fixed rank given by the CASE. Codes
        // not listed get no rank from the expression.
        val order_case = "CASE images_os_distro WHEN 201 THEN 0 WHEN 202 THEN 1 WHEN 200 THEN 2 WHEN 203 THEN 3 " +
                "WHEN 204 THEN 4 WHEN 100 THEN 5 WHEN 206 THEN 6 WHEN 207 THEN 7 WHEN 208 THEN 8 WHEN 210 THEN 9 " +
                "WHEN 209 THEN 10 WHEN 211 THEN 11 WHEN -1 THEN 12 WHEN 300 THEN 13 END"

        val loader = CursorLoader(
            mContext, ServersConstants.IMAGES_URI,
            DISTRO_OS_PROJECTION, selectionPlaceholder, selectionArgument, order_case
        )
        loader.setUpdateThrottle(2000L)

        val cursorDistros: Cursor = loader.loadInBackground()
        val distroArray =
            ArrayList<CloudServer.ServerImageDistro>()
        // Rows arrive in rank order, so the first row for each distro or Windows major version
        // wins and later duplicates are dropped.
        while (cursorDistros.moveToNext()) {
            val _osDistro = ServersConstants.OSDistro.getByCode(cursorDistros.getInt(IMAGE_OS_DISTRO_COL))
            val serverImageDistro =
                CloudServer.ServerImageDistro()
            serverImageDistro.id = cursorDistros.getInt(IMAGE_OS_DISTRO_ID_COL)
            serverImageDistro.osDistro = _osDistro
            serverImageDistro.version = cursorDistros.getString(IMAGE_OS_DISTRO_VERSION_COL)
            if (serverImageDistro.osDistro?.getOSType() != ServersConstants.OSDistro.WINDOWS.getOSType()) {
                // non-Windows distros are listed once per display name
                var distroPos = 0
                var shouldAdd = true
                while (distroPos < distroArray.size) {
                    // The comparison runs against every entry already collected, Windows entries
                    // included.
                    if (distroArray[distroPos].osDistro?.displayName == _osDistro?.displayName) {
                        shouldAdd = false
                        break
                    }
                    distroPos++
                }
                if (shouldAdd) {
                    distroArray.add(serverImageDistro)
                }
            } else {
                // Windows images are listed once per major version
                var distroPos = 0
                var shouldAdd = true
                while (distroPos < distroArray.size) {
                    // Only the part before the first dot is compared. For example, "2012.1" and
                    // "2012.2" both give "2012", so the second is skipped. The check runs against
                    // every entry already collected, not only Windows ones.
                    if (distroArray[distroPos].version?.split(".")?.get(0) == serverImageDistro
                            .version?.split(".")?.get(0)) {
                        shouldAdd = false
                        break
                    }
                    distroPos++
                }
                if (shouldAdd) {
                    distroArray.add(serverImageDistro)
                }
            }
        }
        cursorDistros.close()
        // An empty result goes to onFailure rather than to onSuccess with an empty array.
        if (distroArray.isEmpty()) {
            callback.onFailure()
        } else {
            callback.onSuccess(distroArray.toArray())
        }
    }

    /**
     * Builds the flavor-class list for a chosen image. It first queries the distinct flavor
     * classes allowed by the image's class rule. For each class it then fetches the matching
     * flavors through getFlavorsNonClasses. Classes with no fitting flavor are left out, and
     * onFailure is called when none remain.
     */
    override fun getFlavors(
        regionCode: Int,
        accountName: String,
        osType: Int,
        minRam: Int?,
        minDisk: Int,
        flavorClassRule: String?,
        callback: ServerRepository.GETFLAVORS
    ) {
        var selectionPlaceholder : String
        val selectionArgument : MutableList<String> = mutableListOf()
        var placeholders = arrayOf(
            "flavors_owner",
            "flavors_region", "flavors_is_first_gen",
            "flavors_retired"
        )
        // Base filter: owner, region, not first-gen ("0") and not retired ("0"). The four
        // arguments are added in the same order as the placeholders.
        selectionPlaceholder = String.format("%s=? AND %s=? AND %s=? AND %s=?", *placeholders)
        selectionArgument.add(accountName)
        selectionArgument.add(regionCode.toString())
        selectionArgument.add("0")
        selectionArgument.add("0")

        var flavorGroupRule: String? = flavorClassRule
        // Volume boots ignore the image's own rule and use the fixed volume flavor-group rule.
        if (osType == ServersConstants.OSType.VOLUME.code) {
            flavorGroupRule = ServersConstants.IMAGE_FLAVOR_GROUPS_VOLUME
        }
        val flavorData = ServersConstants.FlavorClassData(flavorGroupRule)
        // A list whose first entry is "*" adds no exclusion. Otherwise each excluded class appends
        // "AND flavors_class!=?" and its argument. For example, two exclusions a and b give "...
        // AND flavors_class!=? AND flavors_class!=?" with arguments a, b.
        if (flavorData.flavorClassesNotAllowed.isNotEmpty() &&
                flavorData.flavorClassesNotAllowed[0] != "*") {
            flavorData.flavorClassesNotAllowed.forEach {
                placeholders = arrayOf(selectionPlaceholder, "flavors_class")
                selectionPlaceholder = String.format("%s AND %s!=?", *placeholders)
                selectionArgument.add(it)
            }
        }

        // Allowed classes become one OR group in parentheses. For example, x and y give "AND
        // (flavors_class=? OR flavors_class=?)". The excluded classes' arguments were added first,
        // matching their earlier position in the string. A first entry of "*" skips this filter.
        if (flavorData.flavorClassesAllowed.isNotEmpty() &&
                flavorData.flavorClassesAllowed[0] != "*") {
            var sel = ""
            flavorData.flavorClassesAllowed.forEach {
                if (sel.isEmpty()) {
                    placeholders = arrayOf("flavors_class")
                    sel = String.format("%s=?", *placeholders)
                } else {
                    placeholders = arrayOf(sel, "flavors_class")
                    sel = String.format("%s OR %s=?", *placeholders)
                }

                selectionArgument.add(it)
            }
            placeholders = arrayOf(selectionPlaceholder, sel)
            selectionPlaceholder = String.format("%s AND (%s)", *placeholders)
        }

        // The "distinct" query parameter is passed to the flavor-classes provider along with the
        // query.
        val FLAVOR_CLASSES_URI = ServersConstants.FLAVORS_CLASSES_URI.buildUpon()
                .appendQueryParameter("distinct", "1").build()
        val loader = CursorLoader(
            mContext, FLAVOR_CLASSES_URI, FLAVOR_CLASSES_PROJECTION, selectionPlaceholder,
            selectionArgument.toTypedArray(), FLAVOR_CLASSES_SORT_ORDER
        )

        loader.setUpdateThrottle(2000L)

        val serverFlavorClassCursor: Cursor = loader.loadInBackground()
        // The free RAM is read once and passed to every per-class flavor query below.
        val availableRam = getAvailableRam(accountName, regionCode)
        val serverFlavorClassArray =
            ArrayList<CloudServer.ServerFlavorClass>()

        while (serverFlavorClassCursor.moveToNext()) {
            val flavorsClass = CloudServer.ServerFlavorClass()
            flavorsClass.serverId = serverFlavorClassCursor.getInt(SERVER_FLAVOR_CLASS_ID)
            flavorsClass.name = serverFlavorClassCursor.getString(SERVER_FLAVOR_CLASS_NAME)
            flavorsClass.rsId = serverFlavorClassCursor.getString(SERVER_FLAVOR_CLASS_RS_ID)

            if (flavorsClass.name != null) {
                // A null minRam is treated as 0, so it adds no RAM floor.
                val flavors = getFlavorsNonClasses(regionCode, accountName, osType, minRam ?:
                0, minDisk, availableRam, flavorsClass.name!!, flavorData)
                if (flavors.isNotEmpty()) {
                    flavorsClass.flavors = flavors
                    serverFlavorClassArray.add(flavorsClass)
                }
            }
        }
        serverFlavorClassCursor.close()
        if (serverFlavorClassArray.isEmpty()) {
            callback.onFailure()
        } else {
            callback.onSuccess(serverFlavorClassArray.toTypedArray())
        }
    }

    /**
     * Returns the flavors of one class for the account and region that are not first-gen, not
     * retired and have at least minRam RAM. The results are sorted by FLAVOR_LIST_SORT_ORDER. Two
     * conditions may be appended: an upper RAM bound and a lower disk bound.
     */
    fun getFlavorsNonClasses(regionCode: Int, accountName: String, osType: Int, minRam: Int,
                             minDisk: Int, availableRam: Int, currentFlavorClass: String, flavorClassData: ServersConstants.FlavorClassData): Array<CloudServer.ServerFlavor> {
        var selectionPlaceholder : String
        val selectionArgument : MutableList<String> = mutableListOf()
        var placeholders = arrayOf(
            "flavors_owner",
            "flavors_region", "flavors_is_first_gen",
            "flavors_retired",
            "flavors_ram", "flavors_class"
        )
        selectionPlaceholder = String.format("%s=? AND %s=? AND %s=? AND %s=?" +
                " AND %s>=? AND %s=?", *placeholders)
        selectionArgument.add(accountName)
        selectionArgument.add(regionCode.toString())
        selectionArgument.add("0")
        selectionArgument.add("0")
        selectionArgument.add(minRam.toString())
        selectionArgument.add(currentFlavorClass)

        // The RAM cap (flavors_ram <= availableRam) is applied only when the class rule excludes
        // one of the two onmetal classes.
        if (flavorClassData.flavorClassesNotAllowed.contains(ServersConstants.FlavorClass.ONMETAL.raxClass) ||
                flavorClassData.flavorClassesNotAllowed.contains(ServersConstants.FlavorClass.ONMETAL2.raxClass)) {
            placeholders = arrayOf(
                selectionPlaceholder, "flavors_ram"
            )
            selectionPlaceholder = String.format("%s AND %s<=?", *placeholders)
            selectionArgument.add(availableRam.toString())
        }
        // Compute and memory classes, and any volume boot, skip the minimum-disk check. All other
        // classes need flavors_disk >= minDisk.
        if (currentFlavorClass != ServersConstants.FlavorClass.COMPUTE.raxClass
                && currentFlavorClass != ServersConstants.FlavorClass.MEMORY.raxClass
                && osType != ServersConstants.OSType.VOLUME.code
        ) {
            placeholders = arrayOf(
                selectionPlaceholder, "flavors_disk"
            )
            selectionPlaceholder = String.format("%s AND %s>=?", *placeholders)
            selectionArgument.add(minDisk.toString())
        }
        val loader = CursorLoader(
            mContext,
            ServersConstants.FLAVORS_URI, FLAVOR_LIST_PROJECTION,
            selectionPlaceholder, selectionArgument.toTypedArray(), FLAVOR_LIST_SORT_ORDER
        )

        loader.setUpdateThrottle(2000L)

        val flavorCursor: Cursor = loader.loadInBackground()
        val serverFlavorList =
            ArrayList<CloudServer.ServerFlavor>()

        while (flavorCursor.moveToNext()) {
            val serverFlavor =
                CloudServer.ServerFlavor()
            serverFlavor.id = flavorCursor.getInt(SERVER_FLAVORS_ID)
            // SERVER_FLAVOR_CLASS_RS_ID equals 2, which is flavors_rs_id in
            // FLAVOR_LIST_PROJECTION.
            serverFlavor.rsId = flavorCursor.getString(SERVER_FLAVOR_CLASS_RS_ID)
            serverFlavor.disk = flavorCursor.getInt(SERVER_FLAVORS_DISK)
            serverFlavor.ram = flavorCursor.getInt(SERVER_FLAVORS_RAM)
            serverFlavor.vcpus = flavorCursor.getInt(SERVER_FLAVORS_VCPUS)
            serverFlavor.name = flavorCursor.getString(SERVER_FLAVORS_NAME)
            serverFlavor.ephemera = flavorCursor.getString(SERVER_FLAVORS_EPHEMERAL)
            serverFlavor.networkBandwith = flavorCursor.getInt(SERVER_FLAVORS_NETWORK_BANDWITH)
            serverFlavor.diskIO = flavorCursor.getString(SERVER_FLAVORS_DISK_IO)

            serverFlavorList.add(serverFlavor)
        }

        flavorCursor.close()
        return serverFlavorList.toTypedArray()
    }

    /**
     * Lists the choices for the chosen OS type. For VOLUME it returns available, bootable volumes
     * in the region, sorted by name. For other types it returns images of the chosen distro,
     * sorted by name. SAVED lists non-base images and other types list base images. accountName
     * and isVirtualSelected are used only in the image branch.
     */
    override fun getImages(regionCode: Int, osCode: Int, distroCode: Int, accountName: String,
                           isVirtualSelected: Boolean, callback: ServerRepository.GETIMAGES) {
        val placeHolder : String = if (isVirtualSelected)
            "LIKE" else "NOT LIKE"
        val selectionPlaceholder: String
        val selectionArgument: Array<String>

        val cursor: Cursor
        val imageArray =
            ArrayList<CloudServer.ServerImage>()

        if (osCode == ServersConstants.OSType.VOLUME.code) {
            val placeholders = arrayOf(
                "volumes_region", "volumes_status",
                "volumes_bootable"
            )
            selectionPlaceholder = String.format(
                "%s=? AND %s=? AND %s=?", *placeholders
            )
            // Volumes are filtered by region, AVAILABLE status and bootable "1" only, with no
            // owner condition.
            selectionArgument = arrayOf(regionCode.toString(), ServersConstants.VolumeStatus.AVAILABLE.getName(), "1")
            val loader = CursorLoader(
                mContext,
                ServersConstants.VOLUMES_URI, BOOTABLE_VOLUME_PROJECTION, selectionPlaceholder,
                selectionArgument, "volumes_name COLLATE NOCASE ASC"
            )
            loader.setUpdateThrottle(2000L)
            cursor = loader.loadInBackground()

            while (cursor.moveToNext()) {
                val serverImage = CloudServer.ServerImage()
                serverImage.id = cursor.getInt(SERVER_IMAGE_VOLUME_ID_COL)
                serverImage.name = cursor.getString(SERVER_IMAGE_VOLUME_NAME_COL)
                serverImage.rsId = cursor.getString(SERVER_IMAGE_VOLUME_RSID_COL)
                serverImage.size = cursor.getString(SERVER_IMAGE_VOLUME_SIZE_COL)
                // A volume's size doubles as its minimum disk. The stored string is parsed to an
                // Int.
                serverImage.minHd = cursor.getString(SERVER_IMAGE_VOLUME_SIZE_COL)?.toInt()
                var addImage = true
                // Volumes are de-duplicated by rs id. Each new row is checked against every one
                // already kept.
                imageArray.forEach {
                    if (it.rsId == serverImage.rsId) {
                        addImage = false
                    }
                }
                if (addImage) {
                    imageArray.add(serverImage)
                }
            }
        } else {

            // One argument array serves both branches. Its fifth value, BASE, is compared with <>
            // for SAVED and with = otherwise, and the seven arguments line up with the seven "?"
            // in either selection.
            selectionArgument = arrayOf("0", accountName, regionCode.toString(),
                ServersConstants.ServerStatus.ACTIVE
                    .code.toString(),
                ServersConstants.ImageType.BASE.code.toString(), distroCode.toString(), "%!onmetal%")

            // Eight placeholder values yield seven "?". The last value is the LIKE or NOT LIKE
            // operator for the flavor-classes test.
            if (osCode == ServersConstants.OSType.SAVED.code) {
                val placeholders = arrayOf(
                    "images_is_first_gen", "images_owner",
                    "images_region", "images_status",
                    "images_type", "images_os_distro",
                    "images_flavor_classes", placeHolder
                )
                selectionPlaceholder = String.format(
                    "%s=? AND %s=? AND %s=? AND %s=? AND %s <> ? AND %s=?" +
                            " AND %s %s ?", *placeholders)
            } else {
                val placeholders = arrayOf(
                    "images_is_first_gen", "images_owner",
                    "images_region", "images_status",
                    "images_type", "images_os_distro",
                    "images_flavor_classes", placeHolder
                )
                selectionPlaceholder = String.format(
                    "%s=? AND %s=? AND %s=? AND %s=? AND %s = ? " +
                            "AND %s=? AND %s %s ?", *placeholders
                )
            }

            val loader = CursorLoader(
                mContext, ServersConstants.IMAGES_URI,
                DISTRO_VERSION_PROJECTION, selectionPlaceholder, selectionArgument, "images_name" +
                        " COLLATE NOCASE ASC"
            )
            loader.setUpdateThrottle(2000L)
            cursor = loader.loadInBackground()

            while (cursor.moveToNext()) {
                val serverImage = CloudServer.ServerImage()
                val _osDistro = ServersConstants.OSDistro.getByCode(cursor.getInt(IMAGE_OS_DISTRO_COL))

                // Image rows carry only the distro enum. The distro id is left null.
                serverImage.osDistro =
                    CloudServer.ServerImageDistro(null, _osDistro)
                serverImage.id = cursor.getInt(SERVER_IMAGE_ID_COL)
                serverImage.name = cursor.getString(SERVER_IMAGE_NAME_COL)
                serverImage.rsId = cursor.getString(SERVER_IMAGE_RSID_COL)
                serverImage.minRam = cursor.getInt(SERVER_IMAGE_MIN_RAM_COL)
                serverImage.minHd = cursor.getInt(SERVER_IMAGE_MIN_HD_COL)
                serverImage.serverId = cursor.getString(SERVER_IMAGE_SERVER_ID_COL)
                serverImage.configOptions = cursor.getString(SERVER_IMAGE_CONFIG_OPTIONS_COL)
                serverImage.flavorClassRule = cursor.getString(SERVER_IMAGE_FLAVOR_CLASS_RULE_COL)
                imageArray.add(serverImage)
            }
        }

        cursor.close()
        if (imageArray.isEmpty()) {
            callback.onFailure()
        } else {
            callback.onSuccess(imageArray.toArray())
        }
    }

    /**
     * Lists the OS types that have active images in the region, filtered on flavor classes the
     * same way as getDistroTypes. The list has no owner filter, so a SAVED entry is checked
     * separately against the current account.
     */
    override fun getOSTypes(regionCode: Int, isVirtualSelected: Boolean
                            ,
                            callback: ServerRepository.GETOSTYPES) {
        val placeHolder : String = if (isVirtualSelected)
            "LIKE" else "NOT LIKE"
        val placeholders = arrayOf(
                "images_is_first_gen",
                "images_region", "images_status",
                "images_flavor_classes", placeHolder
        )
        val selectionPlaceholder = String.format("%s=? AND %s=? AND %s=? AND %s %s ?", *placeholders)

        val selectionArgument = arrayOf("0", regionCode.toString(), ServersConstants.ServerStatus.ACTIVE.code.toString(),
                "%!onmetal%")

        val loaderDistros = CursorLoader(
            mContext,
            ServersConstants.IMAGES_TYPES_URI,
            DISTRO_TYPE_PROJECTION,
            selectionPlaceholder,
            selectionArgument,
            "images_os_type"
        )
        loaderDistros.setUpdateThrottle(2000L)
        val cursorDistros = loaderDistros.loadInBackground()

        val images = ArrayList<ServersConstants.OSType>()
        while (cursorDistros.moveToNext()) {
            // Each distinct os-type code from the provider is mapped to its enum.
            images.add(ServersConstants.OSType.getByCode(cursorDistros.getInt(IMAGE_OS_TYPE_COL)))
        }
        cursorDistros.close()

        if (images.isEmpty()) {
            callback.onFailure()
        } else {
            val savedImageTypeArray =
                ArrayList<ServersConstants.OSType>()
            // Entries are matched by display name, and only the first match is checked below.
            images.forEach {
                if (it.displayName == ServersConstants.OSType.SAVED.displayName) {
                    savedImageTypeArray.add(it)
                }
            }
            if (!savedImageTypeArray.isEmpty()) {
                // getDistroTypes runs its query synchronously, so one of the callbacks below fires
                // before getOSTypes returns. If the account has no saved images, SAVED is removed
                // before reporting. Without an account or account name, the list is reported
                // unchecked.
                mAccount?.apply {
                    if (mAccount.name != null) {
                        getDistroTypes(regionCode, savedImageTypeArray[0].code, mAccount.name,
                                isVirtualSelected,
                                object : ServerRepository.GETDISTROTYPES {
                                    override fun onFailure() {
                                        images.remove(savedImageTypeArray[0])
                                        callback.onSuccess(images.toArray())
                                    }

                                    override fun onSuccess(response: Array<Any>) {
                                        callback.onSuccess(images.toArray())
                                    }
                                })
                    } else {
                        callback.onSuccess(images.toArray())
                    }
                } ?: run {
                    callback.onSuccess(images.toArray())
                }
            } else {
                callback.onSuccess(images.toArray())
            }
        }
    }

    /**
     * Fetches the key pairs of a region from "/os-keypairs" and returns their names in response
     * order. The reply shape is {"keypairs":[{"keypair":{"name":...}}]}. An empty array gives
     * onSuccess with an empty list, and any Volley error gives onFailure.
     */
    override fun getSSHKeyPairList(region: Constants.Region, callback: ServerRepository.GetSSHKeyPairList) {
        val endpoint = getServiceEndpoint(region)
        val stringRequest = object : StringRequest(
            Request.Method.GET, endpoint + "/os-keypairs", Response.Listener<String> { response ->
                val mSSHKeyPair = ArrayList<String>()
                val keypairs_object =
                            JSONObject(response).getJSONArray(
                                "keypairs")
                        for (pos in 0 until keypairs_object.length()) {
                            val keypair: JSONObject = keypairs_object.get(pos) as JSONObject
                            val bla3 = keypair.get("keypair") as JSONObject
                            mSSHKeyPair.add(bla3.get("name").toString())
                        }
                callback.onSuccess(mSSHKeyPair)
            },
            Response.ErrorListener { error -> callback.onFailure() }) {

            override fun getBodyContentType(): String {
                return PROTOCOL_CONTENT_TYPE
            }

            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers: MutableMap<String, String> = java.util.HashMap()
                // Gets the token the same way as createServer, and blocks the same way, on
                // Volley's network thread.
                val userToken =
                    mAccountManager.getAuthToken(mAccount, "com.dalvilio.cloudmobile", true, null, null)
                        .getResult()
                        .getString(AccountManager.KEY_AUTHTOKEN)
                headers[REQUEST_HEADER_X_AUTH_TOKEN] = userToken
                return headers
            }
        }
        mRequestQueue.add(stringRequest)
    }

    /**
     * Builds the endpoint key from "cloudServersOpenStack" and the region's name. It reads the
     * stored value for that key from the account's user data and passes it to the application's
     * getKeyPairUri. createServer and getSSHKeyPairList then append their resource paths to the
     * result.
     */
    fun getServiceEndpoint(region: Constants.Region): String {
        val sKey = Constants.getEndpointKey("cloudServersOpenStack", region.getName())
        val bla = (mContext.applicationContext as RackspaceCloudApplication).getKeyPairUri(mAccountManager.getUserData
        (mAccount, sKey))
        return bla
    }
}
