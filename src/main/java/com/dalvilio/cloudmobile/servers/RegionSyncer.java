/*
 * Mirrors one account's server data for one region from the cloud API into local content-provider
 * tables: images, flavors, volumes with their attachments, limits, and servers with their
 * addresses. sync() queues the images, flavors, volumes, limits and server-list fetches on a
 * single worker thread, so they run one after another in that order. It then waits on them and
 * runs ServersSyncer on the calling thread with the image and flavor lookup maps that the first
 * two tasks built. ServersSyncer fills lookup gaps through ServerImageResolver and
 * ServerFlavorResolver, removes servers, images and flavors no longer needed, and stores the sync
 * times that decide what the next run sends with its server-list request.
 */
package com.dalvilio.cloudmobile.servers;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.database.DatabaseUtilsCompat;

import com.android.volley.ServerError;
import com.dalvilio.cloudmobile.Constants;
import com.dalvilio.cloudmobile.RackspaceCloudApplication;
import com.dalvilio.cloudmobile.network.NetworkClient;
import com.dalvilio.cloudmobile.servers.ServersConstants.ImageStatus;
import com.dalvilio.cloudmobile.servers.ServersConstants.ImageType;
import com.dalvilio.cloudmobile.servers.ServersConstants.ImageVisibility;
import com.dalvilio.cloudmobile.servers.ServersConstants.OSDistro;
import com.dalvilio.cloudmobile.servers.ServersConstants.OSType;
import com.dalvilio.cloudmobile.servers.ServersConstants.ServerStatus;
import com.dalvilio.cloudmobile.servers.ServersConstants.StatusIndicator;
import com.dalvilio.cloudmobile.servers.data.FlavorsResponseJSON.FlavorJSON;
import com.dalvilio.cloudmobile.servers.data.FlavorsResponseJSON.ListFlavorsResponseJSON;
import com.dalvilio.cloudmobile.servers.data.FlavorsResponseJSON.SingleFlavorResponseJSON;
import com.dalvilio.cloudmobile.servers.data.ImagesResponseJSON.ImageJSON;
import com.dalvilio.cloudmobile.servers.data.ImagesResponseJSON.ListImagesResponseJSON;
import com.dalvilio.cloudmobile.servers.data.LimitsResponseJSON.LimitJSON;
import com.dalvilio.cloudmobile.servers.data.LimitsResponseJSON.SingleLimitResponseJSON;
import com.dalvilio.cloudmobile.servers.data.ServersResponseJSON.ListServersResponseJSON;
import com.dalvilio.cloudmobile.servers.data.ServersResponseJSON.ServerJSON;
import com.dalvilio.cloudmobile.servers.data.ServersResponseJSON.ServerJSON.IPAddressJSON;
import com.dalvilio.cloudmobile.servers.data.VolumesResponseJSON.ListVolumesResponseJSON;
import com.dalvilio.cloudmobile.servers.data.VolumesResponseJSON.VolumeJSON;
import com.dalvilio.cloudmobile.servers.data.VolumesResponseJSON.VolumeJSON.VolumeAttachmentJSON;
import com.dalvilio.cloudmobile.utils.Logger;
import com.dalvilio.cloudmobile.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Manages the contents of the database for Servers (flavors, images, limits, servers, and volumes) against the Cloud
 */
public class RegionSyncer extends AbstractRegionSyncer implements Callable<Integer> {
    /**
     * Test counters, static so they accumulate across every instance; each task adds one per item
     * in its fetched response, before any filtering such as skipped performance flavors or images
     * lacking a distro.
     */
    public static AtomicInteger _unittest_images_count = new AtomicInteger(0);
    public static AtomicInteger _unittest_flavors_count = new AtomicInteger(0);
    public static AtomicInteger _unittest_volumes_count = new AtomicInteger(0);
    public static AtomicInteger _unittest_servers_count = new AtomicInteger(0);

    /**
     * The tag is built from ServersSyncAdapter, so log lines from this class carry that adapter's
     * tag.
     */
    public static final String TAG = Logger.makeLogTag(ServersSyncAdapter.class);

    /** Format string for converting a Date object to an HTTP Header string */
    public static final SimpleDateFormat responseDateFormat;
    /**
     * Pattern with milliseconds and a numeric zone offset, fixed to UTC; ServersSyncer formats the
     * stored server sync time with it, and sync() later reads that string back and passes it to
     * the server-list Fetcher.
     */
    public static final SimpleDateFormat requestDateFormat;

    /**
     * Age limit in milliseconds, compared in syncIsStale against how long ago the last completed
     * local sync started; past it, the stored server time is not sent.
     */
    public static final long STALE_TIMEOUT = 2505600000L;
    static {
        requestDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        requestDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    static {
        responseDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        responseDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public ContentResolver mResolver;
    public NetworkClient mNetworkClient;

    public final Context mContext;
    public final Account mAccount;
    /**
     * Base URI for both the image list and single-image requests, while flavor, limit and server
     * URLs start from mPrivateServersUri.
     */
    public final Uri mImagesUri;
    public final Uri mPrivateVolumesUri;
    public final Uri mPrivateServersUri;
    public final Constants.Region mRegion;
    public final String mAuthtoken;
    /**
     * Endpoint key built from the region name; it prefixes both preference keys through
     * getServersSyncKey and getServersLocalSyncKey, so each region keeps its own sync times.
     */
    public final String mKey;
    /**
     * Single-thread pool: tasks submitted in sync() run strictly in submission order, and each
     * instance's pool takes only one round because sync() shuts it down.
     */
    public final ExecutorService mExecutor;

    /**
     * Device time when this instance was created; ServersSyncer subtracts the time elapsed since
     * then from the server time and also stores this value as the local sync time.
     */
    public Long mStartTime;
    public SharedPreferences mSyncPrefs;

    /**
     * mStartTime is taken here, so the elapsed time later subtracted from the server time includes
     * any delay between construction and sync().
     */
    public RegionSyncer(Context context, NetworkClient networkClient, Account account, Uri imagesUri,
            Uri privateServersUri, Uri privateVolumesUri, Constants.Region region, String authtoken,
            SharedPreferences syncPrefs) {
        mContext = context;
        mResolver = context.getContentResolver();
        mExecutor = Executors.newFixedThreadPool(1);
        mAccount = account;
        mImagesUri = imagesUri;
        mPrivateServersUri = privateServersUri;
        mPrivateVolumesUri = privateVolumesUri;
        mRegion = region;
        mAuthtoken = authtoken;
        mKey = Constants.getEndpointKey("cloudServersOpenStack", region.getName());
        mStartTime = System.currentTimeMillis();
        mSyncPrefs = syncPrefs;
        mNetworkClient = networkClient;
    }

    /**
     * Runs one full region sync and returns the count ServersSyncer reports for newly inserted
     * servers. Each get() rethrows its task's failure wrapped in ExecutionException, so a failed
     * image, flavor, volume, limit or server fetch aborts the run before ServersSyncer touches the
     * servers table or writes any sync time.
     */
    @Override
    public Integer sync() throws Exception {
        Logger.LOGV(TAG, "Started syncing " + mRegion.getName());

        // Future images sync task
        Uri.Builder imagesUriBuilder = mImagesUri.buildUpon().appendPath("images");
        // The limit query parameter caps the image list request at 1000 entries.
        imagesUriBuilder.appendQueryParameter("limit", "1000");
        String imagesUri = imagesUriBuilder.build().toString();
        Future<HashMap<String, Pair<Integer, OSDistro>>> imagesFuture = mExecutor
                .submit(new ImagesSyncer(imagesUri));

        // Future flavors sync task
        Uri.Builder flavorsUriBuilder = mPrivateServersUri.buildUpon();
        flavorsUriBuilder.appendPath("flavors").appendPath("detail");
        String flavorsUri = flavorsUriBuilder.build().toString();
        Future<HashMap<String, Pair<Integer, Integer>>> flavorsFuture = mExecutor
                .submit(new FlavorsSyncer(flavorsUri));

        // Future volumes sync task
        Uri.Builder volumesUriBuilder = mPrivateVolumesUri.buildUpon();
        volumesUriBuilder.appendPath("volumes").appendPath("detail");
        String volumesUri = volumesUriBuilder.build().toString();
        Future<HashMap<String, Pair<Integer, Integer>>> volumesFuture = mExecutor
                .submit(new VolumesSyncer(volumesUri));

        // Future limits sync task
        Uri.Builder prefUriBuilder = ((RackspaceCloudApplication) mContext.getApplicationContext())
                .getPrivateServersLimitUri(mPrivateServersUri).buildUpon();
        // Limits and servers URLs come from application helpers that derive them from
        // mPrivateServersUri, rather than from that URI directly as for flavors.
        prefUriBuilder.appendPath("limits");
        Future<Integer> prefFuture = mExecutor
                .submit(new LimitsSyncer(prefUriBuilder.build().toString()));

        // Servers sync task
        Uri.Builder serversUriBuilder = ((RackspaceCloudApplication) mContext.getApplicationContext())
                .getPrivateServersServersUri(mPrivateServersUri).buildUpon();
        serversUriBuilder.appendPath("servers").appendPath("detail");
        String serversUri = serversUriBuilder.build().toString();

        // A missing local key reads as -1, so the elapsed time exceeds STALE_TIMEOUT and
        // lastSyncTime stays null; a null here both goes to the Fetcher and sets ServersSyncer's
        // usesSince flag to false.
        String lastSyncTime = null;
        if (!syncIsStale(Long.valueOf(mSyncPrefs.getLong(getServersLocalSyncKey(mKey), -1))))
            lastSyncTime = mSyncPrefs.getString(getServersSyncKey(mKey), null);
        // Submitted last, so on the one worker the server list is fetched only after images,
        // flavors, volumes and limits have been written.
        final Future<Pair<ListServersResponseJSON, Long>> serversFuture = mExecutor
                .submit(new Fetcher<ListServersResponseJSON>(mContext,
                        ListServersResponseJSON.class, mAccount, mNetworkClient, mAuthtoken, serversUri,
                        lastSyncTime));
        // All tasks are submitted; the worker thread ends once they have run.
        mExecutor.shutdown();

        // Most existing servers will reference their images rsIds, but not the image db id we would like
        // The following map gives us a way to lookup images by RsId and get the db id
        HashMap<String, Pair<Integer, OSDistro>> distroMap = imagesFuture.get();

        // Most existing servers will reference their flavors rsIds, but not the flavor db id we would like
        // The following map gives us a way to lookup flavors by RsId and get the db id
        HashMap<String, Pair<Integer, Integer>> ramMap = flavorsFuture.get();

        // Now that we have the images and flavors that we will need for servers, go grab all servers
        Pair<ListServersResponseJSON, Long> pair = serversFuture.get();
        // pair.second is the time value the Fetcher returned with the server list; ServersSyncer
        // turns it into the next stored sync time.
        ListServersResponseJSON serverResponse = pair.first;
        long serverTime = pair.second;

        // Wait for the volumes and limits to finish
        volumesFuture.get();
        prefFuture.get();

        // usesSince is true exactly when a stored server time was sent, which makes ServersSyncer
        // keep local servers that the response does not mention.
        ServersSyncer serversSyncer = new ServersSyncer(serverResponse, distroMap, ramMap, serverTime,
                lastSyncTime != null);
        int n = serversSyncer.call();
        Logger.LOGV(TAG, "Finished syncing " + mRegion.getName());
        return n;
    }

    /**
     * Takes lastSync as epoch milliseconds; example: a lastSync of -1 gives an elapsed time equal
     * to the current time plus one, far above STALE_TIMEOUT, so it counts as stale.
     */
    private boolean syncIsStale(long lastSync) {
        long timeSince = System.currentTimeMillis() - lastSync;
        return timeSince > STALE_TIMEOUT;
    }

    /**
     * Preference key for the formatted server-side sync time; example: key "k" gives "k:servers".
     */
    public static String getServersSyncKey(String key) {
        return key + ":servers";
    }

    /**
     * Preference key for the device time at which the last completed sync began, the value
     * syncIsStale checks.
     */
    public static String getServersLocalSyncKey(String key) {
        return key + ":serversLocal";
    }

    /**
     * Copies a flavor into flavors_* columns, rs id and RAM included; the policy class, flavor
     * class and disk IO columns are only put when the flavor carries extra specs, so otherwise
     * they are absent from values.
     */
    private void parseFlavorJSON(ContentValues values, FlavorJSON flavorJSON) {
        values.put("flavors_disk", flavorJSON.disk);
        values.put("flavors_name", flavorJSON.name);
        values.put("flavors_ram", flavorJSON.ram);
        values.put("flavors_rs_id", flavorJSON.id);
        values.put("flavors_vcpus", flavorJSON.vcpus);
        values.put("flavors_ephemeral", flavorJSON.ephemeral);
        values.put("flavors_network_bandwith", flavorJSON.networkBandwidth);
        if (flavorJSON.extraSpec != null) {
            values.put("flavors_policy_class", flavorJSON.extraSpec.policyClass);
            values.put("flavors_class", flavorJSON.extraSpec.flavorClass);
            values.put("flavors_disk_io", flavorJSON.extraSpec.diskIO);
        }
    }

    /**
     * Copies an image into images_* columns. An image with a missing or zero minimum disk is
     * skipped entirely: values stay as they came in, so callers find no images_os_distro and do
     * not insert it.
     */
    private void parseImageJSON(ContentValues values, ImageJSON imageJSON) {
        if (imageJSON.minDisk == null || imageJSON.minDisk == 0) {
            return;
        }
        // Status, OS type, image type and visibility are stored as codes looked up by name; an
        // unrecognized name leaves that column unset rather than failing.
        ImageStatus status = ImageStatus.getByName(imageJSON.status.toUpperCase());
        if (status != null) {
            values.put("images_status", status.getCode());
        }
        values.put("images_min_disk", imageJSON.minDisk);
        values.put("images_min_ram", imageJSON.minRam);
        values.put("images_name", imageJSON.name);

        // An empty or missing flavor-class list falls back to the default list, so the stored
        // column is never empty.
        if (TextUtils.isEmpty(imageJSON.flavorClasses)) {
            imageJSON.flavorClasses = ServersConstants.IMAGE_FLAVOR_GROUPS_DEFAULT_ACL;
        }
        values.put("images_flavor_classes", imageJSON.flavorClasses);

        OSType osType = OSType.getByName(imageJSON.osType);

        if (osType != null) {
            values.put("images_os_type", osType.getCode());
        }

        // Distro is resolved in order: the os distro field; else the text after the first '.' of
        // openstack__1__os_distro ("a.b" gives "b", and with no dot idx is -1 so the whole string
        // is used); else a distro named like the OS type, which may store null; else UNKNOWN, only
        // when there is no OS type at all. A null stored here makes ImagesSyncer skip inserting
        // the image.
        OSDistro osDistro = OSDistro.getByName(imageJSON.osDistro);

        if (osDistro != null) {
            values.put("images_os_distro", osDistro.getCode());
        } else {
            if (imageJSON.openstack__1__os_distro != null) {
                int idx = imageJSON.openstack__1__os_distro.indexOf('.');
                osDistro = OSDistro
                        .getByName(imageJSON.openstack__1__os_distro.substring(idx + 1));
            }
            
            if (osDistro != null) {
                values.put("images_os_distro", osDistro.getCode());
            } else if (osType != null) {
                osDistro = OSDistro.getByName(osType.getName());
                values.put("images_os_distro", osDistro != null ? osDistro.getCode() : null);
            } else {
                values.put("images_os_distro", OSDistro.UNKNOWN.getCode());
            }
        }
        
        values.put("images_config_options", imageJSON.imageConfigOptions);

        ImageType imageType = ImageType.getByName(imageJSON.imageType);
        if (imageType != null) {
            values.put("images_type", imageType.getCode());
        }

        ImageVisibility imageVisibility = ImageVisibility.getByName(imageJSON.visibility);
        if (imageVisibility != null) {
            values.put("images_visibility", imageVisibility.getCode());
        }

        values.put("images_created_at", imageJSON.createdAt);
        values.put("images_os_version", imageJSON.osVersion);
        values.put("images_rs_id", imageJSON.id);
        
        // The server id is only recorded for images built from a server.
        if (imageJSON.server != null)
            values.put("images_server_id", imageJSON.server.id);
    }
    
    /**
     * Stores only the absolute block: used and maximum instance counts and RAM.
     */
    private void parseLimitJSON(ContentValues values, LimitJSON limitJSON) {
        LimitJSON.Absolute absolute = limitJSON.absolute;
        values.put("limits_total_instances_used", absolute.totalInstancesUsed);
        values.put("limits_total_ram_used", absolute.totalRAMUsed);
        values.put("limits_max_total_instances", absolute.maxTotalInstances);
        values.put("limits_max_total_ram_size", absolute.maxTotalRAMSize);
    }

    /**
     * Syncs this account and region's non-first-gen images with the list at url and returns a map
     * from image rs id to (local row id, distro) for ServersSyncer. Existing rows are updated in
     * place, new ones are inserted only when a distro resolved, and rows missing from the response
     * are marked RETIRED instead of deleted, so servers still referencing them keep a valid image
     * id.
     */
    public class ImagesSyncer implements Callable<HashMap<String, Pair<Integer, OSDistro>>> {
        public final String url;

        public ImagesSyncer(String url) {
            this.url = url;
        }

        @Override
        public HashMap<String, Pair<Integer, ServersConstants.OSDistro>> call() throws Exception {
            // whereOldGen and whereArgsOldGen scope every query and update to rows with first-gen
            // 0, this account and this region; whereExactOldGen adds an rs id match whose argument
            // is appended per image.
            String whereOldGen = String.format("%s=? AND %s=? AND %s=?", "images_is_first_gen",
                    "images_owner", "images_region");
            String[] whereArgsOldGen = new String[] { (0) + "", mAccount.name,
                    Integer.toString(mRegion.getCode()) };
            String whereExactOldGen = DatabaseUtilsCompat.concatenateWhere(whereOldGen,
                    "images_rs_id" + "=?");

            // Seeded from the database first, so servers can still resolve images that the
            // response no longer lists.
            HashMap<String, Pair<Integer, ServersConstants.OSDistro>> imageIds = new HashMap<String, Pair<Integer, OSDistro>>();
            Cursor imagesCursor = null;
            try {
                imagesCursor = mResolver.query(IMAGES_ADAPTER_URI, new String[] { "_id",
                        "images_rs_id", "images_os_distro" }, whereOldGen, whereArgsOldGen, null);

                if (imagesCursor != null && imagesCursor.getCount() > 0) {
                    int iRsIdCol = imagesCursor.getColumnIndex("images_rs_id");
                    int idCol = imagesCursor.getColumnIndex("_id");
                    int distroCol = imagesCursor.getColumnIndex("images_os_distro");
                    imagesCursor.moveToFirst();
                    while (!imagesCursor.isAfterLast()) {
                        String rsId = imagesCursor.getString(iRsIdCol);
                        int id = imagesCursor.getInt(idCol);
                        OSDistro dis = ServersConstants.OSDistro.getByCode(imagesCursor
                                .getInt(distroCol));
                        imageIds.put(rsId, new Pair<Integer, OSDistro>(id, dis));

                        imagesCursor.moveToNext();
                    }
                }
            } finally {
                if (imagesCursor != null) {
                    imagesCursor.close();
                }
            }

            HashSet<String> imagesRsIds = new HashSet<String>();

            ListImagesResponseJSON response = new Fetcher<ListImagesResponseJSON>(mContext,
                    ListImagesResponseJSON.class, mAccount, mNetworkClient, mAuthtoken, url,
                    mSyncPrefs.getString(null, null)).call().first;

            for (int i = 0; i < response.images.length; i++)
                _unittest_images_count.incrementAndGet();

            ContentValues commonValues = new ContentValues();
            commonValues.put("images_is_first_gen", false);
            commonValues.put("images_owner", mAccount.name);
            commonValues.put("images_region", mRegion.getCode());

            ContentValues imageValue = new ContentValues();
            // imageValue is reused: each pass refills it from commonValues and clears it at the
            // end, so no column from one image carries into the next.
            for (ImageJSON imageJSON : response.images) {
                String iRsId = imageJSON.id;
                imageValue.putAll(commonValues);
                parseImageJSON(imageValue, imageJSON);
                // Ids are SQL-escaped and quoted because the set is later joined straight into a
                // NOT IN clause rather than bound as arguments; skipped images are added too, so
                // they never count as missing.
                imagesRsIds.add(DatabaseUtils.sqlEscapeString(iRsId));
                if (imageIds.containsKey(iRsId)) {
                    String[] selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(whereArgsOldGen,
                            new String[] { iRsId });
                    mResolver.update(IMAGES_ADAPTER_URI, imageValue,
                            whereExactOldGen, selectionArgs);
                } else {
                    // The interrupt check guards only inserts, so updates of known rows go on;
                    // Thread.interrupted also clears the flag before returning null.
                    if (Thread.interrupted()) {
                        return null;
                    }
                    
                    if (imageValue.getAsInteger("images_os_distro") != null) {
                        Uri imgUri = mResolver.insert(IMAGES_ADAPTER_URI, imageValue);
                        // The provider's returned URI ends in the new row id, which is parsed and
                        // cached with the distro so later images and servers can look it up.
                        int id = Integer.parseInt(imgUri.getLastPathSegment());
                        imageIds.put(iRsId, new Pair<Integer, OSDistro>(id, ServersConstants.OSDistro
                                .getByCode(imageValue.getAsInteger("images_os_distro"))));
                    }
                }
                imageValue.clear();
            }
            String whereUpdateNotInOldCode = DatabaseUtilsCompat.concatenateWhere(whereOldGen,
                    "images_rs_id" + " NOT IN (" + TextUtils.join(", ", imagesRsIds) + ")");
            // After the loop imageValue is empty, so this update sets only images_status to
            // RETIRED on every scoped row whose rs id is absent from the response.
            imageValue.put("images_status", ImageStatus.RETIRED.getCode());
            mResolver.update(IMAGES_ADAPTER_URI, imageValue, whereUpdateNotInOldCode,
                    whereArgsOldGen);

            return imageIds;
        }
    }

    /**
     * Syncs non-first-gen flavors for this account and region with the detailed flavor list and
     * returns rs id mapped to (row id, RAM). Performance-policy flavors are skipped, and flavors
     * that are absent or skipped are flagged retired instead of deleted; ServersSyncer later
     * deletes retired ones that no server uses.
     */
    public class FlavorsSyncer implements Callable<HashMap<String, Pair<Integer, Integer>>> {
        public final String url;

        public FlavorsSyncer(String url) {
            this.url = url;
        }

        @Override
        public HashMap<String, Pair<Integer, Integer>> call() throws Exception {
            String whereOldGen = String.format("%s=? AND %s=? AND %s=?", "flavors_is_first_gen",
                    "flavors_owner", "flavors_region");
            String[] whereArgsOldGen = new String[] { (0) + "", mAccount.name,
                    Integer.toString(mRegion.getCode()) };

            HashMap<String, Pair<Integer, Integer>> flavorRam = new HashMap<String, Pair<Integer, Integer>>();
            Cursor flavorsCursor = null;
            try {
                flavorsCursor = mResolver.query(FLAVORS_ADAPTER_URI, new String[] { "_id",
                        "flavors_rs_id", "flavors_ram" }, whereOldGen, whereArgsOldGen, null);

                if (flavorsCursor != null && flavorsCursor.getCount() > 0) {
                    int iRsIdCol = flavorsCursor.getColumnIndex("flavors_rs_id");
                    int idCol = flavorsCursor.getColumnIndex("_id");
                    int ramCol = flavorsCursor.getColumnIndex("flavors_ram");
                    flavorsCursor.moveToFirst();
                    while (!flavorsCursor.isAfterLast()) {
                        String rsId = flavorsCursor.getString(iRsIdCol);
                        int id = flavorsCursor.getInt(idCol);
                        int ram = flavorsCursor.getInt(ramCol);
                        flavorRam.put(rsId, new Pair<Integer, Integer>(id, ram));

                        flavorsCursor.moveToNext();
                    }
                }
            } finally {
                if (flavorsCursor != null) {
                    flavorsCursor.close();
                }
            }

            HashSet<String> flavorsRsIds = new HashSet<String>();
            ListFlavorsResponseJSON response = new Fetcher<ListFlavorsResponseJSON>(mContext,
                    ListFlavorsResponseJSON.class, mAccount, mNetworkClient, mAuthtoken, url, null)
                    .call().first;

            for (int i = 0; i < response.flavors.length; i++)
                _unittest_flavors_count.incrementAndGet();

            ContentValues commonValues = new ContentValues();
            commonValues.put("flavors_is_first_gen", false);
            commonValues.put("flavors_owner", mAccount.name);
            commonValues.put("flavors_region", mRegion.getCode());
            // Every flavor written in this pass is marked not retired, which revives a previously
            // retired flavor that is listed again.
            commonValues.put("flavors_retired", false);

            ContentValues flavorValue = new ContentValues();
            for (FlavorJSON FlavorJSON : response.flavors) {
                // Flavors with the performance_flavor policy class are neither stored nor added to
                // flavorsRsIds, so an already stored one is marked retired below.
                if (FlavorJSON.extraSpec != null
                        && "performance_flavor".equals(FlavorJSON.extraSpec.policyClass)) {
                    continue;
                }
                flavorValue.putAll(commonValues);
                parseFlavorJSON(flavorValue, FlavorJSON);
                String fRsId = FlavorJSON.id;
                flavorsRsIds.add(DatabaseUtils.sqlEscapeString(fRsId));
                // Known flavors are updated through their row URI with no selection, using the id
                // cached from the initial query.
                if (flavorRam.containsKey(fRsId)) {
                    mResolver.update(
                            Uri.withAppendedPath(FLAVORS_ADAPTER_URI,
                                    Integer.toString(flavorRam.get(fRsId).first)), flavorValue, null,
                            null);
                } else {
                    if (Thread.interrupted()) {
                        return null;
                    }
                    
                    Uri imgUri = mResolver.insert(FLAVORS_ADAPTER_URI, flavorValue);
                    int id = Integer.parseInt(imgUri.getLastPathSegment());
                    flavorRam.put(fRsId, new Pair<Integer, Integer>(id, FlavorJSON.ram));
                }
                flavorValue.clear();
            }
            String whereUpdateNotInOldCode = DatabaseUtilsCompat.concatenateWhere(whereOldGen,
                    "flavors_rs_id" + " NOT IN (" + TextUtils.join(", ", flavorsRsIds) + ")");

            // flavorValue was cleared in the loop, so this update changes only flavors_retired.
            flavorValue.put("flavors_retired", true);
            mResolver.update(FLAVORS_ADAPTER_URI, flavorValue, whereUpdateNotInOldCode,
                    whereArgsOldGen);

            return flavorRam;
        }
    }

    /**
     * Upserts every volume listed for this account and region keyed by rs id, then upserts each
     * volume's attachments, returning rs id mapped to (row id, size). Its queries filter on owner
     * and region only, with no first-gen column.
     */
    public class VolumesSyncer implements
            Callable<HashMap<String, Pair<Integer, Integer>>> {
        public final String url;

        public VolumesSyncer(String url) {
            this.url = url;
        }

        /**
         * A null description is stored as an empty string; bootable arrives as text and
         * Boolean.parseBoolean turns anything but a case-insensitive "true", null included, into
         * false. The image id is only set when image metadata exists.
         */
        private void parseVolumeJSON(ContentValues values, VolumeJSON volumeJSON) {
            values.put("volumes_name", volumeJSON.displayName);
            values.put("volumes_rs_id", volumeJSON.id);
            values.put("volumes_status", volumeJSON.status);
            values.put("volumes_availability_zone", volumeJSON.availabilityZone);
            values.put("volumes_bootable", Boolean.parseBoolean(volumeJSON.bootable));
            values.put("volumes_volume_type", volumeJSON.volumeType);
            values.put("volumes_display_description", volumeJSON.displayDescription == null ? "" : volumeJSON.displayDescription);
            values.put("volumes_encrypted", volumeJSON.encrypted);
            values.put("volumes_size", volumeJSON.size);
            if (volumeJSON.imageMetadata != null)
                values.put("volumes_image_id", volumeJSON.imageMetadata.imageId);
        }

        /**
         * Upsert by attachment rs id: an update matching no row returns 0 and triggers an insert.
         * It runs for every listed volume, new or existing, after that volume's row is written.
         */
        private void persistAttachments(VolumeJSON volJson) {
            ContentValues attachmentValues = new ContentValues();
            for (VolumeAttachmentJSON attachment : volJson.attachments) {
                attachmentValues.put("attachments_rs_id", attachment.attachmentId);
                attachmentValues.put("attachments_server_rs_id", attachment.serverId);
                attachmentValues.put("attachments_volume_rs_id", attachment.volumeId);

                String whereAttachmentStr = String.format("%s=?", "attachments_rs_id");
                String[] whereAttachmentArgs = new String[] { attachment.attachmentId };

                Integer i = mResolver.update(ATTACHMENTS_ADAPTER_URI, attachmentValues,
                        whereAttachmentStr, whereAttachmentArgs);
                if (i == 0) {
                    mResolver.insert(ATTACHMENTS_ADAPTER_URI, attachmentValues);
                }

                attachmentValues.clear();
            }
        }

        @Override
        public HashMap<String, Pair<Integer, Integer>> call() throws Exception {
            String whereOldGen = String.format("%s=? AND %s=?", "volumes_owner",
                    "volumes_region");
            String[] whereArgsOldGen = new String[] { mAccount.name,
                    Integer.toString(mRegion.getCode()) };

            HashMap<String, Pair<Integer, Integer>> volumeIds = new HashMap<String, Pair<Integer, Integer>>();
            Cursor volumesCursor = null;
            try {
                volumesCursor = mResolver.query(VOLUMES_ADAPTER_URI, new String[] { "_id",
                        "volumes_rs_id", "volumes_size" }, whereOldGen, whereArgsOldGen, null);

                if (volumesCursor != null && volumesCursor.getCount() > 0) {
                    int idCol = volumesCursor.getColumnIndex("_id");
                    int iRsIdCol = volumesCursor.getColumnIndex("volumes_rs_id");
                    int sizeCol = volumesCursor.getColumnIndex("volumes_size");
                    volumesCursor.moveToFirst();
                    while (!volumesCursor.isAfterLast()) {
                        String rsId = volumesCursor.getString(iRsIdCol);
                        int id = volumesCursor.getInt(idCol);
                        int size = volumesCursor.getInt(sizeCol);
                        volumeIds.put(rsId, new Pair<Integer, Integer>(id, size));

                        volumesCursor.moveToNext();
                    }
                }
            } finally {
                if (volumesCursor != null) {
                    volumesCursor.close();
                }
            }

            Fetcher<ListVolumesResponseJSON> f = new Fetcher<ListVolumesResponseJSON>(mContext,
                    ListVolumesResponseJSON.class, mAccount, mNetworkClient, mAuthtoken, url, null);

            ListVolumesResponseJSON response = f.call().first;

            for (int i = 0; i < response.volumes.length; i++)
                _unittest_volumes_count.incrementAndGet();

            HashSet<String> volumesRsIds = new HashSet<String>();
            ContentValues commonValues = new ContentValues();
            commonValues.put("volumes_owner", mAccount.name);
            commonValues.put("volumes_region", mRegion.getCode());

            ContentValues flavorValue = new ContentValues();
            for (VolumeJSON volumeJSON : response.volumes) {
                flavorValue.putAll(commonValues);
                parseVolumeJSON(flavorValue, volumeJSON);
                String fRsId = volumeJSON.id;
                volumesRsIds.add(DatabaseUtils.sqlEscapeString(fRsId));
                if (volumeIds.containsKey(fRsId)) {
                    mResolver.update(
                            Uri.withAppendedPath(VOLUMES_ADAPTER_URI,
                                    Integer.toString(volumeIds.get(fRsId).first)), flavorValue, null,
                            null);
                } else {
                    if (Thread.interrupted()) {
                        return null;
                    }
                    
                    Uri imgUri = mResolver.insert(VOLUMES_ADAPTER_URI, flavorValue);
                    int id = Integer.parseInt(imgUri.getLastPathSegment());
                    volumeIds.put(fRsId, new Pair<Integer, Integer>(id, volumeJSON.size));
                }
                flavorValue.clear();
                persistAttachments(volumeJSON);
            }

            return volumeIds;
        }
    }
    
    /**
     * Keeps one limits row per account and region: finds an existing row, fetches the limits, then
     * updates that row or inserts a new one. Returns the existing row id, or 0 when a row was
     * inserted; sync() only waits on it.
     */
    public class LimitsSyncer implements
            Callable<Integer> {
        public final String url;

        public LimitsSyncer(String url) {
            this.url = url;
        }

        @Override
        public Integer call() throws Exception {
            String whereLimitsStr = String.format("%s=? AND %s=?", "limits_owner",
                    "limits_region");
            String[] whereLimitsArgs = new String[] { mAccount.name,
                    Integer.toString(mRegion.getCode()) };
            // 0 stands for no existing row; if several rows match, the loop leaves the last one's
            // id.
            Integer id = 0;

            Cursor limitsCursor = null;
            try {
                String[] projection = new String[] { "_id" };
                limitsCursor = mResolver.query(LIMITS_ADAPTER_URI, projection, whereLimitsStr, whereLimitsArgs, null);
                
                if (limitsCursor != null && limitsCursor.getCount() > 0) {
                    int idCol = limitsCursor.getColumnIndex("_id");
                    limitsCursor.moveToFirst();
                    while (!limitsCursor.isAfterLast()) {
                        id = limitsCursor.getInt(idCol);
                        limitsCursor.moveToNext();
                    }
                }
            } finally {
                if (limitsCursor != null) {
                    limitsCursor.close();
                }
            }
            
            Fetcher<SingleLimitResponseJSON> f = new Fetcher<SingleLimitResponseJSON>(mContext,
                    SingleLimitResponseJSON.class, mAccount, mNetworkClient, mAuthtoken, url,
                    mSyncPrefs.getString(null, null));

            SingleLimitResponseJSON response = f.call().first;

            ContentValues limitValue = new ContentValues();
            limitValue.put("limits_owner", mAccount.name);
            limitValue.put("limits_region", mRegion.getCode());
            parseLimitJSON(limitValue, response.limits);
            
            // An interrupt only prevents inserting a new row; updating an existing one still
            // proceeds.
            if (id != 0) {
                mResolver.update(
                        Uri.withAppendedPath(LIMITS_ADAPTER_URI,
                                Integer.toString(id)), limitValue, null,
                        null);
            } else {
                if (Thread.interrupted()) {
                    return null;
                }
                
                mResolver.insert(LIMITS_ADAPTER_URI, limitValue);
            }
            
            return id;
        }
    }

    /**
     * Applies a fetched server list to the local servers table for this account and region and
     * returns how many server rows were inserted, or null if interrupted. It relies on the image
     * and flavor maps from the earlier tasks and adds resolver results to them, rewrites each
     * server's addresses, deletes servers that are gone, prunes retired images and flavors no
     * server uses, and only then records the sync times.
     */
    public class ServersSyncer implements Callable<Integer> {
        public final ListServersResponseJSON serversResponseJSON;
        public HashMap<String, Pair<Integer, OSDistro>> distroMap;
        public HashMap<String, Pair<Integer, Integer>> ramMap;
        public long mServerTime;
        public boolean mUsesSince;

        public ServersSyncer(ListServersResponseJSON serversResponseJSON,
                HashMap<String, Pair<Integer, OSDistro>> distroMap,
                HashMap<String, Pair<Integer, Integer>> ramMap, Long serverTime, boolean usesSince) {
            this.serversResponseJSON = serversResponseJSON;
            this.distroMap = distroMap;
            this.ramMap = ramMap;
            mServerTime = serverTime;
            mUsesSince = usesSince;
        }

        @Override
        public Integer call() throws Exception {
            String whereOldGenStr = String.format("%s=? AND %s=? AND %s=?",
                    "servers_is_first_gen", "servers_owner", "servers_region");
            String[] whereOldGenArgs = new String[] { "0", mAccount.name,
                    Integer.toString(mRegion.getCode()) };
            // serverIds maps rs id to local row id; serverRsIds collects escaped ids of servers to
            // keep, and every scoped server missing from it is deleted after the loop.
            HashMap<String, Integer> serverIds = new HashMap<String, Integer>();
            HashSet<String> serverRsIds = new HashSet<String>();

            Cursor serversCursor = null;
            try {
                String[] projection = new String[] { "servers_rs_id", "_id" };
                serversCursor = mResolver.query(SERVERS_ADAPTER_URI, projection, whereOldGenStr,
                        whereOldGenArgs, null);

                if (serversCursor != null && serversCursor.getCount() > 0) {
                    int srsidCol = serversCursor.getColumnIndex("servers_rs_id");
                    int sidCol = serversCursor.getColumnIndex("_id");

                    serversCursor.moveToFirst();
                    while (!serversCursor.isAfterLast()) {
                        String rsId = serversCursor.getString(srsidCol);
                        Integer id = serversCursor.getInt(sidCol);
                        serverIds.put(rsId, id);
                        // When a stored sync time was sent, existing servers start in the keep
                        // set, so only servers reported DELETED are removed; on a full fetch the
                        // set starts empty and any server not listed is deleted.
                        if (mUsesSince) {
                            serverRsIds.add(DatabaseUtils.sqlEscapeString(rsId));
                        }
                        serversCursor.moveToNext();
                    }
                }
            } finally {
                if (serversCursor != null) {
                    serversCursor.close();
                }
            }

            for (int i = 0; i < serversResponseJSON.servers.length; i++)
                _unittest_servers_count.incrementAndGet();

            ContentValues commonValues = new ContentValues();
            commonValues.put("servers_is_first_gen", false);
            commonValues.put("servers_owner", mAccount.name);
            commonValues.put("servers_region", mRegion.getCode());
            Integer id;
            ContentValues serverValues = new ContentValues();
            // Selection matching only rows whose status is not PENDING_DELETE, passed with each
            // row update; the code is concatenated as a literal, so no arguments are bound.
            String selection = "servers_status_int" + "!="
                    + ServersConstants.ServerStatus.PENDING_DELETE.getCode();
            Integer newRows = 0;

            String whereCascadeAddressStr = String.format("%s=?", "addresses_server_id");
            for (ServerJSON serverJSON : serversResponseJSON.servers) {
                String rsId = serverJSON.id;
                id = serverIds.get(rsId);
                ServerStatus status = ServerStatus.getByName(serverJSON.status);

                if (status == ServerStatus.DELETED) {
                    // Leaving it out of the kept ids removes it from the local database below
                    serverRsIds.remove(DatabaseUtils.sqlEscapeString(rsId));
                    continue;
                } else {
                    serverRsIds.add(DatabaseUtils.sqlEscapeString(rsId));
                }

                serverValues.putAll(commonValues);
                // An unknown status name is stored as code -1 with a YELLOW indicator, while the
                // raw name still goes to servers_status_name.
                if (status != null) {
                    serverValues.put("servers_status_int", status.getCode());
                    StatusIndicator statusIndicator = status.getStatusIndicator();
                    serverValues.put("servers_status_indicator", statusIndicator.getCode());
                } else {
                    serverValues.put("servers_status_int", -1);
                    serverValues.put("servers_status_indicator",
                            StatusIndicator.YELLOW.getCode());
                }
                serverValues.put("servers_status_name", serverJSON.status);
                serverValues.put("servers_name", serverJSON.name);

                if (serverJSON.image != null) {
                    String iRsId = serverJSON.image.id;
                    serverValues.put("servers_image_rs_id", iRsId);
                    // A distroMap miss fetches and inserts the image through ServerImageResolver;
                    // a non-null result is cached so later servers with the same image skip the
                    // fetch, and a null result leaves servers_image_id and the OS indicator unset.
                    Pair<Integer, ServersConstants.OSDistro> imageInfo = distroMap.get(iRsId);
                    if (imageInfo == null) {
                        ServerImageResolver serverImageResolver = new ServerImageResolver(iRsId);
                        imageInfo = serverImageResolver.call();
                        distroMap.put(iRsId, imageInfo);
                    }
                    if (imageInfo != null) {
                        serverValues.put("servers_image_id", imageInfo.first);
                        ServersConstants.OSDistro distro = imageInfo.second;
                        if (distro != null) {
                            serverValues.put("servers_os_indicator", distro.getCode());
                        }
                    }
                }

                String fRsId = serverJSON.flavor.id;
                serverValues.put("servers_flavor_rs_id", fRsId);
                // Flavor misses are resolved the same way through ServerFlavorResolver, which
                // inserts a retired flavor row; RAM then comes from that flavor, or is -1 when the
                // API answered 404.
                Pair<Integer, Integer> ramInfo = ramMap.get(fRsId);
                if (ramInfo == null) {
                    ServerFlavorResolver serverFlavorResolver = new ServerFlavorResolver(fRsId);
                    ramInfo = serverFlavorResolver.call();
                    ramMap.put(fRsId, ramInfo);
                }
                serverValues.put("servers_flavor_id", ramInfo.first);
                serverValues.put("servers_ram", ramInfo.second);
                serverValues.put("servers_rs_id", rsId);
                serverValues.put("servers_progress", serverJSON.progress);

                // Existing servers are updated, then all their address rows are deleted so the
                // loop below inserts the current set; new servers are inserted, and newRows is
                // incremented before the interrupt check.
                if (id != null) {
                    String idUriStr = Integer.toString(id);
                    mResolver.update(Uri.withAppendedPath(SERVERS_ADAPTER_URI, idUriStr),
                            serverValues, selection, null);
                    String[] whereCascadeAddressArgs = new String[]{idUriStr};
                    mResolver.delete(ADDRESSES_ADAPTER_URI, whereCascadeAddressStr,
                            whereCascadeAddressArgs);
                } else {
                    newRows++;
                    if (Thread.interrupted()) {
                        return null;
                    }
                    
                    Uri returnedUri = mResolver.insert(SERVERS_ADAPTER_URI, serverValues);
                    String lastPathSegment = returnedUri.getLastPathSegment();
                    // This row id, parsed from the returned URI, is what each address row stores
                    // in addresses_server_id.
                    id = Integer.parseInt(lastPathSegment);
                }
                
                // update addresses
                serverValues.clear();
                ContentValues values = new ContentValues();
                Map<String, IPAddressJSON[]> addresses = serverJSON.addresses;
                // Each network name key, proper-cased by Utils.toProperCase, becomes
                // addresses_name on one row per IP address together with its version.
                for (Map.Entry<String, IPAddressJSON[]> addrObj : addresses.entrySet()) {
                    String name = Utils.toProperCase(addrObj.getKey());
                    IPAddressJSON[] ipAddresses = addrObj.getValue();
                    for (IPAddressJSON address : ipAddresses) {
                        values.put("addresses_name", name);
                        values.put("addresses_owner", mAccount.name);
                        values.put("addresses_server_id", id);
                        values.put("addresses_value", address.addr);
                        values.put("addresses_version", address.version);
                        if (Thread.interrupted()) {
                            return null;
                        }
                        
                        mResolver.insert(ADDRESSES_ADAPTER_URI, values);
                        values.clear();
                    }
                }
            }

            // Removes every scoped server whose rs id is not in serverRsIds, covering servers
            // reported DELETED and, on a full fetch, servers no longer listed.
            String whereUpdateDeleted = DatabaseUtilsCompat.concatenateWhere(whereOldGenStr,
                    "servers_rs_id" + " NOT IN (" + TextUtils.join(", ", serverRsIds.toArray()) + ")");
            mResolver.delete(SERVERS_ADAPTER_URI, whereUpdateDeleted, whereOldGenArgs);


            // Delete dangling images
            ArrayList<Integer> imagesIds = new ArrayList<Integer>();
            Cursor serversImagesCursor = null;
            try {
                String[] projection = new String[] { "servers_image_id" };
                // The distinct query parameter is sent to the provider so each referenced image id
                // is collected once; these ids protect their images from the deletion below.
                Uri serversUri = SERVERS_ADAPTER_URI.buildUpon()
                        .appendQueryParameter("distinct", "1").build();
                serversImagesCursor = mResolver.query(serversUri, projection, whereOldGenStr,
                        whereOldGenArgs, null);

                if (serversImagesCursor != null && serversImagesCursor.getCount() > 0) {
                    int sidCol = serversImagesCursor.getColumnIndexOrThrow("servers_image_id");
                    serversImagesCursor.moveToFirst();
                    while (!serversImagesCursor.isAfterLast()) {
                        int FlavorId = serversImagesCursor.getInt(sidCol);
                        imagesIds.add(FlavorId);
                        serversImagesCursor.moveToNext();
                    }
                }
            } finally {
                if (serversImagesCursor != null) {
                    serversImagesCursor.close();
                }
            }

            // Deletes this account and region's images that are RETIRED or DELETED and referenced
            // by no remaining server; when no server references any image, the NOT IN clause is
            // dropped and all such images are deleted.
            String whereDelImages = String.format("%s=? AND %s=? AND %s=? AND (%s=? OR %s=?)",
                    "images_is_first_gen", "images_owner", "images_region",
                    "images_status", "images_status");
            String[] whereDelImagesArgs = new String[] {
                    "0", mAccount.name, Integer.toString(mRegion.getCode()),
                    Integer.toString(ImageStatus.RETIRED.getCode()),
                    Integer.toString(ImageStatus.DELETED.getCode())
            };
            String whereDelImagesStr = imagesIds.size() > 0 ? DatabaseUtilsCompat.concatenateWhere(
                    whereDelImages,
                    "_id" + " NOT IN (" + TextUtils.join(", ", imagesIds) + ")")
                    : whereDelImages;

            mResolver.delete(IMAGES_ADAPTER_URI, whereDelImagesStr,
                    whereDelImagesArgs);

            // Delete dangling flavors
            ArrayList<Integer> flavorIds = new ArrayList<Integer>();
            Cursor serversFlavorsCursor = null;
            try {
                String[] projection = new String[] { "servers_flavor_id" };
                Uri serversUri = SERVERS_ADAPTER_URI.buildUpon()
                        .appendQueryParameter("distinct", "1").build();
                serversFlavorsCursor = mResolver.query(serversUri, projection, whereOldGenStr,
                        whereOldGenArgs, null);

                if (serversFlavorsCursor != null && serversFlavorsCursor.getCount() > 0) {
                    int sidCol = serversFlavorsCursor.getColumnIndexOrThrow("servers_flavor_id");
                    serversFlavorsCursor.moveToFirst();
                    while (!serversFlavorsCursor.isAfterLast()) {
                        int FlavorId = serversFlavorsCursor.getInt(sidCol);
                        flavorIds.add(FlavorId);
                        serversFlavorsCursor.moveToNext();
                    }
                }
            } finally {
                if (serversFlavorsCursor != null) {
                    serversFlavorsCursor.close();
                }
            }

            // Same pruning for flavors: retired ones ("1" as the stored true) referenced by no
            // remaining server are deleted, including rows ServerFlavorResolver inserted once
            // their servers are gone.
            String whereDelFlavors = String.format("%s=? AND %s=? AND %s=? AND %s=?",
                    "flavors_is_first_gen", "flavors_owner", "flavors_region",
                    "flavors_retired");
            String[] whereDelFlavorsArgs = new String[] {
                    "0", mAccount.name, Integer.toString(mRegion.getCode()), "1"
            };
            String whereDelFlavorsStr = flavorIds.size() > 0 ? DatabaseUtilsCompat.concatenateWhere(
                    whereDelFlavors,
                    "_id" + " NOT IN (" + TextUtils.join(", ", flavorIds) + ")")
                    : whereDelFlavors;

            mResolver.delete(FLAVORS_ADAPTER_URI, whereDelFlavorsStr,
                    whereDelFlavorsArgs);
            
            // Store the sync time
            long now = System.currentTimeMillis();
            // The stored time is the server time moved back by this sync's own duration, so it is
            // not later than the server clock when the sync started. Example: started at 1,000,000
            // ms and now 1,030,000 gives msSince 30,000; with mServerTime 5,000,000 the stored
            // date is 4,970,000 ms.
            long msSince = now - mStartTime;
            Date date = new Date(mServerTime - msSince);
            SharedPreferences.Editor editor = mSyncPrefs.edit();
            editor.putString(getServersSyncKey(mKey), requestDateFormat.format(date));
            // The device start time is stored beside it for the next staleness check; apply()
            // writes in the background, and these keys are reached only after every step above
            // succeeded.
            editor.putLong(getServersLocalSyncKey(mKey), mStartTime);
            editor.apply();
            
            return newRows;
        }
    }

    /**
     * Fetches one image by rs id for a server whose image is not in the local map, inserts it as
     * RETIRED for this account and region, and returns (row id, distro). A 404 yields a
     * placeholder row with the UNAVAILABLE distro; other server errors propagate. It returns null
     * when interrupted or when no distro was set, and then inserts nothing.
     */
    public class ServerImageResolver implements Callable<Pair<Integer, OSDistro>> {
        public String mImageRsId;

        public ServerImageResolver(String iRsId) {
            mImageRsId = iRsId;
        }

        @Override
        public Pair<Integer, OSDistro> call() throws Exception {
            Integer id;
            ContentValues imageValues = new ContentValues();
            imageValues.put("images_is_first_gen", false);
            imageValues.put("images_owner", mAccount.name);
            imageValues.put("images_region", mRegion.getCode());

            try {
                Uri.Builder imagesUriBuilder = mImagesUri.buildUpon();
                imagesUriBuilder.appendPath("images").appendPath(mImageRsId);
                String imagesUri = imagesUriBuilder.build().toString();

                Fetcher<ImageJSON> f = new Fetcher<ImageJSON>(mContext, ImageJSON.class, mAccount,
                        mNetworkClient, mAuthtoken, imagesUri, null);
                ImageJSON image = f.call().first;
                
                if (image != null) {
                    parseImageJSON(imageValues, image);
                }
                // Forced to RETIRED, overriding the parsed status, so the dangling-image pruning
                // can delete the row once no server uses it.
                imageValues.put("images_status", ImageStatus.RETIRED.getCode());
                
            } catch (ServerError e) {
                if (e.networkResponse != null
                        && e.networkResponse.statusCode == 404) {
                    // The placeholder takes the UNAVAILABLE distro's display name and code and a
                    // minimum RAM of -1; having a distro, it always passes the insert check below.
                    imageValues.put("images_status", ImageStatus.RETIRED.getCode());
                    imageValues.put("images_rs_id", mImageRsId);
                    imageValues.put("images_name", OSDistro.UNAVAILABLE.getDisplayName());
                    imageValues.put("images_os_distro", OSDistro.UNAVAILABLE.getCode());
                    imageValues.put("images_min_ram", -1);
                } else {
                    throw e;
                }
            }

            if (Thread.interrupted()) {
                return null;
            }
            
            // An image skipped by parseImageJSON for a missing or zero minimum disk, or a null
            // response, carries no distro, so it is not inserted and the caller gets null.
            if (imageValues.getAsInteger("images_os_distro") != null) {
                Uri imgUri = mResolver.insert(IMAGES_ADAPTER_URI, imageValues);
                id = Integer.parseInt(imgUri.getLastPathSegment());
                return new Pair<Integer, OSDistro>(id, ServersConstants.OSDistro
                        .getByCode(imageValues.getAsInteger("images_os_distro")));
            } else {
                return null;
            }
        }
    }

    /**
     * Fetches one flavor by rs id, inserts it with flavors_retired set, and returns (row id, RAM).
     * A 404 becomes a placeholder named "Unavailable" with RAM and disk of -1; other server errors
     * propagate, and an interrupt returns null before inserting.
     */
    public class ServerFlavorResolver implements Callable<Pair<Integer, Integer>> {
        public String mFlavorRsId;

        public ServerFlavorResolver(String fRsId) {
            mFlavorRsId = fRsId;
        }

        @Override
        public Pair<Integer, Integer> call() throws Exception {
            Integer id;
            ContentValues flavorValues = new ContentValues();
            flavorValues.put("flavors_is_first_gen", false);
            flavorValues.put("flavors_owner", mAccount.name);
            flavorValues.put("flavors_region", mRegion.getCode());
            // Marked retired from the start so the dangling-flavor pruning in ServersSyncer
            // deletes the row once no server references it.
            flavorValues.put("flavors_retired", true);

            Integer ram = null;
            try {
                Uri.Builder flavorsUriBuilder = mPrivateServersUri.buildUpon();
                flavorsUriBuilder.appendPath("flavors").appendPath(mFlavorRsId);
                String flavorsUri = flavorsUriBuilder.build().toString();

                Fetcher<SingleFlavorResponseJSON> f = new Fetcher<SingleFlavorResponseJSON>(
                        mContext,
                        SingleFlavorResponseJSON.class, mAccount, mNetworkClient, mAuthtoken,
                        flavorsUri, null);
                FlavorJSON flavor = f.call().first.flavor;
                
                parseFlavorJSON(flavorValues, flavor);
                ram = flavor.ram;
                
            } catch (ServerError e) {
                if (e.networkResponse != null
                        && e.networkResponse.statusCode == 404) {
                    ram = -1;
                    flavorValues.put("flavors_name", "Unavailable");
                    flavorValues.put("flavors_rs_id", mFlavorRsId);
                    flavorValues.put("flavors_ram", -1);
                    flavorValues.put("flavors_disk", -1);
                } else {
                    throw e;
                }
            }
            
            if (Thread.interrupted()) {
                return null;
            }
            
            Uri flvUri = mResolver.insert(FLAVORS_ADAPTER_URI, flavorValues);
            id = Integer.parseInt(flvUri.getLastPathSegment());
            return new Pair<Integer, Integer>(id, ram);
        }
    }
}
