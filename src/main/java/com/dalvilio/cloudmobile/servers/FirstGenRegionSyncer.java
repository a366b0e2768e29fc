/*
 * Mirrors the first-generation servers, flavors and images that a cloud account reports into the
 * local content provider, one sync per instance. sync() queues three jobs on a one-thread
 * executor: fetch the server list, then reconcile flavors, then reconcile images. The flavor and
 * image jobs each return a map from remote id to (local _id, extra value). FirstGenServersSyncer
 * then uses both maps to upsert servers and their addresses, deletes servers that are no longer
 * listed, and prunes retired images and flavors no server uses. Ids that are missing from a map
 * are fetched one by one and cached in that map by the resolver classes.
 */
package com.dalvilio.cloudmobile.servers;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.database.DatabaseUtilsCompat;

import com.android.volley.ServerError;
import com.dalvilio.cloudmobile.Constants.Region;
import com.dalvilio.cloudmobile.network.NetworkClient;
import com.dalvilio.cloudmobile.servers.ServersConstants.ImageStatus;
import com.dalvilio.cloudmobile.servers.ServersConstants.OSDistro;
import com.dalvilio.cloudmobile.servers.ServersConstants.ServerStatus;
import com.dalvilio.cloudmobile.servers.ServersConstants.StatusIndicator;
import com.dalvilio.cloudmobile.servers.data.FirstGenFlavorsResponseJSON;
import com.dalvilio.cloudmobile.servers.data.FirstGenFlavorsResponseJSON.ListFirstGenFlavorsResponseJSON;
import com.dalvilio.cloudmobile.servers.data.FirstGenImagesResponseJSON;
import com.dalvilio.cloudmobile.servers.data.FirstGenImagesResponseJSON.ListFirstGenImagesResponseJSON;
import com.dalvilio.cloudmobile.servers.data.FirstGenServersResponseJSON;
import com.dalvilio.cloudmobile.servers.data.FirstGenServersResponseJSON.ListFirstGenServersResponseJSON;
import com.dalvilio.cloudmobile.utils.Logger;
import com.dalvilio.cloudmobile.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reconciler for one region endpoint; the base class supplies the SERVERS, ADDRESSES, IMAGES and
 * FLAVORS adapter URIs that every query and write here targets.
 */
public class FirstGenRegionSyncer extends AbstractRegionSyncer {
    public static final String TAG = Logger.makeLogTag(ServersSyncAdapter.class);

    /**
     * Inner syncer and resolver classes read these outer fields directly, so they share one
     * context, account, token and base URI.
     */
    public final Context mContext;
    public final ExecutorService mExecutor;
    public final Account mAccount;
    public final Uri mUri;
    public final String mAuthtoken;

    public ContentResolver mResolver;
    public NetworkClient mNetworkClient;

    /**
     * Static counters of records received from the list endpoints; they add up across every
     * instance and are never reset in this class.
     */
    public static AtomicInteger _unittest_firstgenimages_count = new AtomicInteger(0);
    public static AtomicInteger _unittest_firstgenflavors_count = new AtomicInteger(0);
    public static AtomicInteger _unittest_firstgenservers_count = new AtomicInteger(0);

    public FirstGenRegionSyncer(Context context, NetworkClient networkClient, Account account, Uri uri,
                         String authtoken) {
        mContext = context;
        mResolver = context.getContentResolver();
        // A one-thread pool runs submitted tasks one after another in submission order, so the
        // flavor and image reconcilers never touch the provider at the same time.
        mExecutor = Executors.newFixedThreadPool(1);
        mAccount = account;
        // Timestamp query parameter so every sync request gets a distinct URL.
        mUri = uri.buildUpon()
                .appendQueryParameter("cache-buster", Long.toString(System.currentTimeMillis()))
                .build();
        mAuthtoken = authtoken;
        mNetworkClient = networkClient;
    }

    /**
     * Copies a flavor's disk, name, ram and remote id into values; the id is stored as its decimal
     * string (id 3 becomes "3"), the same form used as the map keys elsewhere.
     */
    private void parseFlavorJSON(ContentValues values, FirstGenFlavorsResponseJSON.FirstGenFlavorJSON flavor) {
        values.put("flavors_disk", flavor.disk);
        values.put("flavors_name", flavor.name);
        values.put("flavors_ram", flavor.ram);
        values.put("flavors_rs_id", Integer.toString(flavor.id));
    }

    /**
     * Fills image columns from the JSON; status and min_ram are only put when present, so an
     * update leaves the stored values of absent fields unchanged.
     */
    private void parseImageJSON(ContentValues values, FirstGenImagesResponseJSON.FirstGenImageJSON jsonImage) {
        ImageStatus status = ImageStatus.getByName(jsonImage.status);
        if (status != null) {
            values.put("images_status", status.getCode());
        }

        if (jsonImage.minRam != null) {
            values.put("images_min_ram", jsonImage.minRam);
        }
        values.put("images_name", jsonImage.name);
        values.put("images_rs_id", Integer.toString(jsonImage.id));

        // An image tied to a server gets distro UNKNOWN and a null OS type instead of a distro
        // read from its name.
        if (jsonImage.serverId != null) {
            values.put("images_server_id", Integer.toString(jsonImage.serverId));
            values.put("images_os_distro", OSDistro.UNKNOWN.getCode());
            values.putNull("images_os_type");
        } else {
            // The distro comes from the first word of the name, e.g. "Ubuntu 10.04" looks up
            // "Ubuntu" by display name; no match falls back to UNKNOWN.
            OSDistro distro = OSDistro.getDisplayNameOSDistro(jsonImage.name.split(" ")[0]);
            if (distro == null) {
                distro = OSDistro.UNKNOWN;
            }
            values.put("images_os_distro", distro.getCode());
            if (distro == OSDistro.UNKNOWN || distro == OSDistro.UNAVAILABLE) {
                values.putNull("images_os_type");
            } else {
                values.put("images_os_type", distro.getOSType().getCode());
            }
        }
    }

    /**
     * Because sync() shuts the executor down, a later submit on the same instance would be
     * rejected; build a new syncer for each run.
     */
    @Override
    public Integer sync() throws Exception {
        Logger.LOGV(TAG, "Started syncing cloudServers");

        String serversUrl = mUri.buildUpon()
                .appendPath("servers")
                .appendPath("detail")
                .build()
                .toString();
        // Queued first, so the server fetch runs before the flavor and image reconcilers on the
        // single worker thread.
        Future<? extends Pair<ListFirstGenServersResponseJSON, ?>> sFuture =
                mExecutor.submit(new Fetcher<>(mContext,
                        ListFirstGenServersResponseJSON.class,
                        mAccount, mNetworkClient, mAuthtoken, serversUrl, null));

        String flavorImagesUrl = mUri.buildUpon()
                .appendPath("flavors")
                .appendPath("detail")
                .build()
                .toString();
        Future<HashMap<String, Pair<Integer, Integer>>> fFuture =
                mExecutor.submit(new FirstGenFlavorsSyncer(flavorImagesUrl));

        String imagesUrl = mUri.buildUpon()
                .appendPath("images")
                .appendPath("detail")
                .build()
                .toString();
        Future<HashMap<String, Pair<Integer, OSDistro>>> iFuture =
                mExecutor.submit(new FirstGenImagesSyncer(imagesUrl));
        // All tasks are submitted; the worker thread ends once they have run.
        mExecutor.shutdown();

        // get() blocks in order; a failure in any task surfaces here as an ExecutionException and
        // stops the sync before any server rows are written.
        ListFirstGenServersResponseJSON jsonServers = sFuture.get().first;
        HashMap<String, Pair<Integer, Integer>> flavorRamMap = fFuture.get();
        HashMap<String, Pair<Integer, OSDistro>> imageDistroMap = iFuture.get();

        _unittest_firstgenservers_count.addAndGet(jsonServers.servers.length);

        // Runs on the calling thread, after both maps are complete, so server rows can point at
        // local image and flavor _ids.
        int ret = new FirstGenServersSyncer(jsonServers, imageDistroMap, flavorRamMap).call();

        Logger.LOGV(TAG, "Finished syncing cloudServers");
        return ret;
    }

    /**
     * Upserts the fetched servers and their addresses, deletes local servers that are no longer
     * listed, and then removes retired images and flavors that no remaining server references. It
     * returns the number of newly inserted servers.
     */
    public class FirstGenServersSyncer implements Callable<Integer> {
        public final ListFirstGenServersResponseJSON serversResponseJSON;
        public HashMap<String, Pair<Integer, OSDistro>> distroMap;
        public HashMap<String, Pair<Integer, Integer>> ramMap;

        public FirstGenServersSyncer(ListFirstGenServersResponseJSON serversResponse,
                              HashMap<String, Pair<Integer, OSDistro>> imageDistroMap,
                              HashMap<String, Pair<Integer, Integer>> flavorRamMap) {
            this.serversResponseJSON = serversResponse;
            this.distroMap = imageDistroMap;
            this.ramMap = flavorRamMap;
        }

        @Override
        public Integer call() throws Exception {
            // Limits every query here to this account's first-gen rows; where and selectionArgs
            // are reused for the distinct image and flavor queries later.
            String where = String.format("%s=? AND %s=?",
                    "servers_is_first_gen",
                    "servers_owner");
            String[] selectionArgs = {"1", mAccount.name};
            HashMap<String, Integer> idMap = new HashMap<>();
            String[] projection = new String[]{"servers_rs_id", "_id"};
            // Builds remote id to local _id for existing servers; entries are removed as servers
            // are matched, so whatever remains afterwards is stale.
            Cursor cursor = mResolver.query(SERVERS_ADAPTER_URI, projection, where, selectionArgs, null);
            try {
                if (cursor != null && cursor.getCount() > 0) {
                    int rsid_idx = cursor.getColumnIndex("servers_rs_id");
                    int id_idx = cursor.getColumnIndex("_id");
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        idMap.put(cursor.getString(rsid_idx), cursor.getInt(id_idx));
                        cursor.moveToNext();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // uniqueValues and addrValues are reused per row and cleared after each write, so no
            // column leaks from one server or address into the next.
            int insertCount = 0;
            ContentValues sharedValues = new ContentValues();
            sharedValues.put("servers_is_first_gen", true);
            sharedValues.put("servers_owner", mAccount.name);

            ContentValues uniqueValues = new ContentValues();
            ContentValues addrValues = new ContentValues();
            // Updates skip rows whose status is PENDING_DELETE, so a locally pending delete is not
            // overwritten by the remote state.
            String serverWhere = "servers_status_int" + "!=" +
                    ServerStatus.PENDING_DELETE.getCode();
            String addrWhere =
                    String.format("%s=?", "addresses_server_id");
            for (FirstGenServersResponseJSON.FirstGenServerJSON server : serversResponseJSON.servers) {

                String rsId = Integer.toString(server.id);
                // remove() both finds the local row and marks it as still present; a null id means
                // the server is new.
                Integer id = idMap.remove(rsId);

                ServerStatus status = ServerStatus.getByName(server.status);

                uniqueValues.putAll(sharedValues);
                if (status != null) {
                    uniqueValues.put("servers_status_int", status.getCode());
                    uniqueValues.put("servers_status_indicator", status.getStatusIndicator().getCode());
                } else {
                    // An unrecognised status name is stored as -1 with a YELLOW indicator, while
                    // the raw name is still kept in servers_status_name.
                    uniqueValues.put("servers_status_int", -1);
                    uniqueValues.put("servers_status_indicator", StatusIndicator.YELLOW.getCode());
                }

                uniqueValues.put("servers_status_name", server.status);
                uniqueValues.put("servers_name", server.name);


                String imageRsId = Integer.toString(server.imageId);
                uniqueValues.put("servers_image_rs_id", imageRsId);
                // On a miss the image is fetched on its own and cached in distroMap, so later
                // servers with the same image cause no further request or insert.
                Pair<Integer, OSDistro> imagePair = distroMap.get(imageRsId);
                if (imagePair == null) {
                    imagePair = new ServerImageResolver(imageRsId).call();
                    distroMap.put(imageRsId, imagePair);
                }
                uniqueValues.put("servers_image_id", imagePair.first);
                if (imagePair.second != null) {
                    uniqueValues.put("servers_os_indicator", imagePair.second.getCode());
                }

                String flavorRsId = Integer.toString(server.flavorId);
                uniqueValues.put("servers_flavor_rs_id", flavorRsId);
                // Same caching for flavors; flavorPair holds (local flavor _id, ram).
                Pair<Integer, Integer> flavorPair = ramMap.get(flavorRsId);
                if (flavorPair == null) {
                    flavorPair = new ServerFlavorResolver(flavorRsId).call();
                    ramMap.put(flavorRsId, flavorPair);
                }
                uniqueValues.put("servers_flavor_id", flavorPair.first);
                uniqueValues.put("servers_ram", flavorPair.second);


                uniqueValues.put("servers_rs_id", rsId);

                Region region = Region.getByName(server.region);
                uniqueValues.put("servers_region", region.getCode());

                uniqueValues.put("servers_progress", server.progress);

                // For an existing row the update goes through its _id URI, and its addresses are
                // then deleted so the loop below can write the current set; the delete runs even
                // if the status filter blocked the update.
                if (id != null) {
                    Uri uri = Uri.withAppendedPath(SERVERS_ADAPTER_URI, Integer.toString(id));
                    mResolver.update(uri, uniqueValues, serverWhere, null);

                    // Existing server: its addresses are re-inserted below
                    String [] addrSelectionArgs = {Integer.toString(id)};
                    mResolver.delete(ADDRESSES_ADAPTER_URI, addrWhere, addrSelectionArgs);
                } else {
                    insertCount++;
                    // Thread.interrupted() clears the interrupt flag and the method returns null,
                    // leaving the rows written so far in place.
                    if (Thread.interrupted()) return null;
                    Uri result =
                            mResolver.insert(SERVERS_ADAPTER_URI, uniqueValues);
                    // The provider's insert URI ends in the new _id, which the addresses below use
                    // as their server id.
                    id = Integer.parseInt(result.getLastPathSegment());
                }
                uniqueValues.clear();

                for (Map.Entry<String, String[]> pair : server.addresses.entrySet()) {
                    String network = Utils.toProperCase(pair.getKey());
                    for (String ip : pair.getValue()) {

                        addrValues.put("addresses_name", network);
                        addrValues.put("addresses_owner", mAccount.name);
                        addrValues.put("addresses_server_id", id);
                        addrValues.put("addresses_value", ip);
                        int version = 4;
                        if (ip.indexOf(':') >= 0) {
                            version = 6;
                        }
                        addrValues.put("addresses_version", version);
                        if (Thread.interrupted()) return null;
                        mResolver.insert(ADDRESSES_ADAPTER_URI, addrValues);
                        addrValues.clear();
                    }
                }
            }

            // Servers no longer returned by the backend are removed
            if (idMap.size() > 0) {
                // The ids left in idMap are local _id integers, e.g. [7, 12] gives "_id IN (7,
                // 12)".
                String columnsList = TextUtils.join(", ", idMap.values());
                String finalWhereClause = "_id" + " IN (" + columnsList + ")";

                mResolver.delete(SERVERS_ADAPTER_URI, finalWhereClause, null);
            }

            // Collects the distinct local image _ids still used by this account's first-gen
            // servers; the distinct=1 query parameter is passed to the provider with the query.
            ArrayList<Integer> imageIds = new ArrayList<>();
            String[] imageCols = {"servers_image_id"};
            Uri imageUri = SERVERS_ADAPTER_URI.buildUpon().appendQueryParameter("distinct", "1").build();
            Cursor imageCursor = mResolver.query(imageUri, imageCols, where, selectionArgs, null);
            try {
                if (imageCursor != null && imageCursor.getCount() > 0) {
                    int imageId_idx = imageCursor.getColumnIndexOrThrow("servers_image_id");
                    imageCursor.moveToFirst();
                    while (!imageCursor.isAfterLast()) {
                        imageIds.add(imageCursor.getInt(imageId_idx));
                        imageCursor.moveToNext();
                    }
                }
            } finally {
                if (imageCursor != null) {
                    imageCursor.close();
                }
            }

            // Only images already marked RETIRED are candidates for deletion; listed images keep
            // their rows.
            String imageWhereClause = String.format("%s=? AND %s=? AND %s=?",
                    "images_is_first_gen",
                    "images_owner",
                    "images_status");
            String[] imageSelectionArgs = {"1",
                    mAccount.name, Integer.toString(ImageStatus.RETIRED.getCode())
            };

            // With ids [4, 9] this deletes retired images whose _id is NOT IN (4, 9); with no
            // servers left, every retired image of the account is deleted.
            if (imageIds.size() > 0) {
                String columnsList = TextUtils.join(", ", imageIds);
                String finalWhereClause =
                        DatabaseUtilsCompat.concatenateWhere(imageWhereClause,
                                "_id" + " NOT IN (" + columnsList + ")");
                mResolver.delete(IMAGES_ADAPTER_URI, finalWhereClause,
                        imageSelectionArgs);
            } else {
                mResolver.delete(IMAGES_ADAPTER_URI, imageWhereClause,
                        imageSelectionArgs);
            }

            // Same pass for flavors: gather the flavor _ids still referenced by servers.
            ArrayList<Integer> flavorIds = new ArrayList<>();
            String[] flavorCols = {"servers_flavor_id"};
            Uri flavorUri = SERVERS_ADAPTER_URI.buildUpon().appendQueryParameter("distinct", "1").build();
            Cursor flavorCursor = mResolver.query(flavorUri, flavorCols, where, selectionArgs, null);
            try {
                if (flavorCursor != null && flavorCursor.getCount() > 0) {
                    int flavorId_idx = flavorCursor.getColumnIndexOrThrow("servers_flavor_id");
                    flavorCursor.moveToFirst();
                    while (!flavorCursor.isAfterLast()) {
                        flavorIds.add(flavorCursor.getInt(flavorId_idx));
                        flavorCursor.moveToNext();
                    }
                }
            } finally {
                if (flavorCursor != null) {
                    flavorCursor.close();
                }
            }

            // Only flavors with flavors_retired = 1 are deleted, and only those that no server
            // references.
            String flavorWhereClause = String.format("%s=? AND %s=? AND %s=?",
                    "flavors_is_first_gen",
                    "flavors_owner",
                    "flavors_retired");

            String[] flavorSelectionArgs = {"1",
                    mAccount.name, "1",
            };

            if (flavorIds.size() > 0) {
                String columnsList = TextUtils.join(", ", flavorIds);
                String finalWhereClause =
                        DatabaseUtilsCompat.concatenateWhere(flavorWhereClause,
                                "_id" + " NOT IN (" + columnsList + ")");
                mResolver.delete(FLAVORS_ADAPTER_URI, finalWhereClause,
                        flavorSelectionArgs);
            } else {
                mResolver.delete(FLAVORS_ADAPTER_URI, flavorWhereClause,
                        flavorSelectionArgs);
            }

            // Updated servers are not counted; only inserts are.
            return insertCount;
        }
    }


    /**
     * Fetches a single image that the list response did not include, stores it as RETIRED, and
     * returns (local _id, distro). Each call performs one insert.
     */
    public class ServerImageResolver implements Callable<Pair<Integer, OSDistro>> {
        public String mImageRsId;

        public ServerImageResolver(String imageRsId) {
            mImageRsId = imageRsId;
        }

        /**
         * Any ServerError other than 404 is rethrown and aborts the whole server pass.
         */
        @Override
        public Pair<Integer, OSDistro> call() throws Exception {
            ContentValues values = new ContentValues();
            values.put("images_is_first_gen", true);
            values.put("images_owner", mAccount.name);
            values.putNull("images_region");
            try {
                String imageUrl = mUri.buildUpon()
                        .appendPath("images")
                        .appendPath(mImageRsId)
                        .build()
                        .toString();
                FirstGenImagesResponseJSON.FirstGenImageJSON image =
                        new Fetcher<>(mContext,
                                FirstGenImagesResponseJSON.SingleFirstGenImageResponseJSON.class,
                                mAccount, mNetworkClient, mAuthtoken, imageUrl, null).call().first.image;
                parseImageJSON(values, image);

                // Applied after parsing, so it overrides whatever status the fetched image
                // reported; the image was missing from the list, so it is treated as retired.
                values.put("images_status", ImageStatus.RETIRED.getCode());
            } catch (ServerError e) {
                if (e.networkResponse != null &&
                        e.networkResponse.statusCode == 404) {
                    // Image no longer exists: store a retired placeholder entry
                    values.put("images_status", ImageStatus.RETIRED.getCode());
                    // The placeholder uses the UNAVAILABLE distro and min_ram -1, and it sets no
                    // OS type.
                    values.put("images_rs_id", mImageRsId);
                    values.put("images_name", OSDistro.UNAVAILABLE.getDisplayName());
                    values.put("images_os_distro", OSDistro.UNAVAILABLE.getCode());
                    values.put("images_min_ram", -1);
                } else {
                    throw e;
                }
            }

            // Returns null without inserting if the thread was interrupted.
            if (Thread.interrupted()) return null;
            Uri uri = mResolver.insert(IMAGES_ADAPTER_URI, values);
            int imageId = Integer.parseInt(uri.getLastPathSegment());
            // The distro is decoded back from the code just stored, so the returned value matches
            // the saved row in both the fetched and the 404 case.
            return new Pair<>(imageId, OSDistro.getByCode(values.getAsInteger
                    ("images_os_distro")));
        }


    }

    /**
     * Flavor counterpart of ServerImageResolver: it inserts one flavor row marked retired and
     * returns (local _id, ram).
     */
    public class ServerFlavorResolver implements Callable<Pair<Integer, Integer>> {
        public String mFlavorRsId;

        public ServerFlavorResolver(String flavorRsId) {
            mFlavorRsId = flavorRsId;
        }

        @Override
        public Pair<Integer, Integer> call() throws Exception {
            int ram;
            ContentValues values = new ContentValues();
            values.put("flavors_is_first_gen", true);
            values.put("flavors_owner", mAccount.name);
            values.putNull("flavors_region");
            // Always retired, because this path only runs for flavors missing from the list
            // response.
            values.put("flavors_retired", true);

            try {
                String flavorUrl = mUri.buildUpon()
                        .appendPath("flavors")
                        .appendPath(mFlavorRsId)
                        .build()
                        .toString();
                FirstGenFlavorsResponseJSON.FirstGenFlavorJSON flavor =
                        new Fetcher<>(mContext,
                                FirstGenFlavorsResponseJSON.SingleFirstGenFlavorResponseJSON.class,
                                mAccount, mNetworkClient, mAuthtoken, flavorUrl, null).call().first.flavor;

                parseFlavorJSON(values, flavor);
                ram = flavor.ram;
            } catch (ServerError e) {
                if (e.networkResponse != null &&
                        e.networkResponse.statusCode == 404) {
                    // A 404 stores a placeholder named "Unavailable" with ram and disk set to -1,
                    // and returns -1 as the ram.
                    ram = -1;
                    values.put("flavors_name", "Unavailable");
                    values.put("flavors_rs_id", mFlavorRsId);
                    values.put("flavors_ram", ram);
                    values.put("flavors_disk", -1);
                } else {
                    throw e;
                }
            }

            if (Thread.interrupted()) return null;
            Uri uri = mResolver.insert(FLAVORS_ADAPTER_URI, values);
            int flavorId = Integer.parseInt(uri.getLastPathSegment());
            return new Pair<>(flavorId, ram);
        }
    }

    /**
     * Reconciles the account's first-gen flavors with the list endpoint. It returns remote id to
     * (local _id, ram) for every stored and newly inserted flavor.
     */
    public class FirstGenFlavorsSyncer implements Callable<HashMap<String, Pair<Integer, Integer>>> {
        public final String url;

        public FirstGenFlavorsSyncer(String url) {
            this.url = url;
        }

        @Override
        public HashMap<String, Pair<Integer, Integer>> call() throws Exception {
            // The same where/selectionArgs pair drives both the initial read and the final retire
            // update.
            String where = String.format("%s=? AND %s=?",
                    "flavors_is_first_gen",
                    "flavors_owner");
            String[] selectionArgs = {"1", mAccount.name};
            HashMap<String, Pair<Integer, Integer>> flavorRamMap = new HashMap<>();
            String[] projection = new String[]{"_id", "flavors_rs_id",
                    "flavors_ram"};
            Cursor cursor = mResolver.query(FLAVORS_ADAPTER_URI, projection, where, selectionArgs, null);
            try {
                if (cursor != null && cursor.getCount() > 0) {
                    int id_idx = cursor.getColumnIndex("_id");
                    int rsid_idx = cursor.getColumnIndex("flavors_rs_id");
                    int ram_idx = cursor.getColumnIndex("flavors_ram");
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        flavorRamMap.put(cursor.getString(rsid_idx),
                                new Pair<>(
                                        cursor.getInt(id_idx),
                                        cursor.getInt(ram_idx)));
                        cursor.moveToNext();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // The cache is read before the fetch, so a flavor is recognised as existing only if it
            // was stored before this call.
            ListFirstGenFlavorsResponseJSON flavorsResponseJSON =
                    new Fetcher<>(mContext, ListFirstGenFlavorsResponseJSON.class, mAccount, mNetworkClient, mAuthtoken, url, null).call().first;

            _unittest_firstgenflavors_count.addAndGet(flavorsResponseJSON.flavors.length);

            ContentValues sharedValues = new ContentValues();
            sharedValues.put("flavors_is_first_gen", true);
            sharedValues.put("flavors_owner", mAccount.name);
            sharedValues.putNull("flavors_region");
            // Sent with every listed flavor, so a flavor that reappears in the response is
            // un-retired.
            sharedValues.put("flavors_retired", false);

            ContentValues uniqueValues = new ContentValues();
            HashSet<String> rsIds = new HashSet<>();

            for (FirstGenFlavorsResponseJSON.FirstGenFlavorJSON flavor : flavorsResponseJSON.flavors) {
                uniqueValues.putAll(sharedValues);

                parseFlavorJSON(uniqueValues, flavor);

                String rsId = Integer.toString(flavor.id);
                rsIds.add(DatabaseUtils.sqlEscapeString(rsId));
                // Existing rows are updated by _id; their map entry keeps the pair read from the
                // store at the start.
                if (flavorRamMap.containsKey(rsId)) {
                    Uri uri = Uri.withAppendedPath(
                            FLAVORS_ADAPTER_URI,
                            Integer.toString(flavorRamMap.get(rsId).first));
                    // The update goes through the row's own _id URI, so no extra where clause is
                    // needed.
                    mResolver.update(uri, uniqueValues, null, null);
                } else {
                    if (Thread.interrupted()) return null;
                    Uri result = mResolver.insert(FLAVORS_ADAPTER_URI, uniqueValues);
                    int flavorId = Integer.parseInt(result.getLastPathSegment());
                    flavorRamMap.put(rsId, new Pair<>(flavorId, flavor.ram));
                }
                uniqueValues.clear();
            }

            // Flavors missing from the response are marked as retired
            String columnsList = TextUtils.join(", ", rsIds);
            // rsIds holds quoted strings such as '3', matching the text column flavors_rs_id;
            // every stored flavor not in that list gets retired.
            String finalWhereClause =
                    DatabaseUtilsCompat.concatenateWhere(where,
                            "flavors_rs_id" + " NOT IN (" + columnsList + ")");

            // uniqueValues was cleared in the loop, so this update changes only the retired flag.
            uniqueValues.put("flavors_retired", true);

            mResolver.update(FLAVORS_ADAPTER_URI, uniqueValues, finalWhereClause, selectionArgs);

            return flavorRamMap;
        }
    }

    /**
     * Reconciles the account's first-gen images with the list endpoint, returning remote id to
     * (local _id, distro) for stored and newly inserted images.
     */
    public class FirstGenImagesSyncer implements Callable<HashMap<String, Pair<Integer, OSDistro>>> {
        public final String url;

        public FirstGenImagesSyncer(String url) {
            this.url = url;
        }

        @Override
        public HashMap<String, Pair<Integer, OSDistro>> call() throws Exception {
            String whereClause = String.format("%s=? AND %s=?",
                    "images_is_first_gen",
                    "images_owner");
            String[] imageSelectionArgs = {"1", mAccount.name};
            // Adds an rs_id match to the account filter, so updates below address a row by remote
            // id instead of local _id.
            String converterWhereClause =
                    DatabaseUtilsCompat.concatenateWhere(whereClause,
                            "images_rs_id" + "=?");
            HashMap<String, Pair<Integer, OSDistro>> imageDistroMap = new HashMap<>();
            String[] imageProjection = new String[]{"_id", "images_rs_id",
                    "images_os_distro"};
            Cursor cursor = mResolver.query(IMAGES_ADAPTER_URI, imageProjection, whereClause, imageSelectionArgs, null);
            try {
                if (cursor != null && cursor.getCount() > 0) {
                    int id_idx = cursor.getColumnIndex("_id");
                    int rsid_idx = cursor.getColumnIndex("images_rs_id");
                    int distro_idx = cursor.getColumnIndex("images_os_distro");
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        imageDistroMap.put(cursor.getString(rsid_idx),
                                new Pair<>(
                                        cursor.getInt(id_idx),
                                        OSDistro.getByCode(cursor.getInt(distro_idx))));
                        cursor.moveToNext();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Quoted remote ids of every listed image, used for the NOT IN clause that retires the
            // rest.
            HashSet<String> rsIds = new HashSet<>();
            ListFirstGenImagesResponseJSON imagesResponseJSON =
                    new Fetcher<>(mContext, ListFirstGenImagesResponseJSON.class, mAccount, mNetworkClient, mAuthtoken, url, null)
                            .call()
                            .first;

            _unittest_firstgenimages_count.addAndGet(imagesResponseJSON.images.length);

            ContentValues sharedValues = new ContentValues();
            sharedValues.put("images_is_first_gen", true);
            sharedValues.put("images_owner", mAccount.name);
            sharedValues.putNull("images_region");

            ContentValues uniqueValues = new ContentValues();
            for (FirstGenImagesResponseJSON.FirstGenImageJSON image : imagesResponseJSON.images) {
                String rsId = Integer.toString(image.id);
                rsIds.add(DatabaseUtils.sqlEscapeString(rsId));
                uniqueValues.putAll(sharedValues);
                parseImageJSON(uniqueValues, image);

                // Existing images are updated in place; their map entry keeps the distro read
                // before the update.
                if (imageDistroMap.containsKey(rsId)) {
                    String[] finalImageSelectionArgs = DatabaseUtilsCompat.appendSelectionArgs(
                            imageSelectionArgs, new String[]{rsId});
                    mResolver.update(IMAGES_ADAPTER_URI, uniqueValues, converterWhereClause,
                            finalImageSelectionArgs);
                } else {
                    // New images are inserted and cached together with the distro code just
                    // computed by parseImageJSON.
                    if (Thread.interrupted()) return null;
                    Uri result = mResolver.insert(IMAGES_ADAPTER_URI, uniqueValues);
                    int imageId = Integer.parseInt(result.getLastPathSegment());
                    imageDistroMap.put(rsId, new Pair<>(imageId,
                            OSDistro.getByCode(uniqueValues.getAsInteger("images_os_distro"))));
                }

                uniqueValues.clear();
            }

            // Images missing from the response are marked as retired
            String columnsList = TextUtils.join(", ", rsIds);
            // Every stored first-gen image of the account whose remote id is absent from the
            // response is set to RETIRED; rows are not deleted here.
            String finalImageWhereClause =
                    DatabaseUtilsCompat.concatenateWhere(whereClause,
                            "images_rs_id" + " NOT IN (" + columnsList + ")");
            uniqueValues.put("images_status", ImageStatus.RETIRED.getCode());

            mResolver.update(IMAGES_ADAPTER_URI, uniqueValues, finalImageWhereClause,
                    imageSelectionArgs);

            return imageDistroMap;
        }
    }
}
