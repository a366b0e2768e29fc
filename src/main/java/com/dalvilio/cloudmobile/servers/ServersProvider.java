/*
 * Serves the app's local SQLite tables of servers, images, flavors, addresses, volumes, limits and
 * attachments through content URIs. A static UriMatcher turns each URI into a code, and query,
 * insert, update, delete and getType each switch on that code to pick a table and decide whether
 * the last path segment is a row id. Query also serves a joined servers view and grouped image
 * lists, some built as raw UNION ALL statements. Writes notify observers of the URI and, for
 * tables that feed the join, of the joins URI. All data access goes through dbHelper, so onCreate
 * must have run first.
 */
package com.dalvilio.cloudmobile.servers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import androidx.core.database.DatabaseUtilsCompat;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.dalvilio.cloudmobile.DbHelper;
import com.dalvilio.cloudmobile.utils.Logger;

import java.util.HashMap;


/**
 * Database calls below go through SQLiteInstrumentation so the agent can time them; the annotation
 * marks the class for that instrumentation.
 */
@Instrumented
public class ServersProvider extends ContentProvider {

	public static final String TAG = Logger.makeLogTag(ServersProvider.class);

	/**
	 * getType returns these; the "dir" forms describe collection URIs and the "item" forms
	 * describe single-row URIs, following the Android cursor type convention.
	 */
	public static final String MULTIPLE_SERVERS_MIME_TYPE = "vnd.android.cursor.dir/vnd.com.rackspace.server";
	public static final String SINGLE_SERVER_MIME_TYPE = "vnd.android.cursor.item/vnd.com.rackspace.server";
	public static final String MULTIPLE_IMAGES_MIME_TYPE = "vnd.android.cursor.dir/vnd.com.rackspace.image";
	public static final String SINGLE_IMAGE_MIME_TYPE = "vnd.android.cursor.item/vnd.com.rackspace.image";
	public static final String MULTIPLE_FLAVORS_MIME_TYPE = "vnd.android.cursor.dir/vnd.com.rackspace.flavor";
	public static final String SINGLE_FLAVOR_MIME_TYPE = "vnd.android.cursor.item/vnd.com.rackspace.flavor";
	public static final String MULTIPLE_ADDRESSES_MIME_TYPE = "vnd.android.cursor.dir/vnd.com.rackspace.address";
	public static final String SINGLE_ADDRESS_MIME_TYPE = "vnd.android.cursor.item/vnd.com.rackspace.address";
	public static final String MULTIPLE_VOLUMES_MIME_TYPE = "vnd.android.cursor.dir/vnd.com.rackspace.volume";
	public static final String SINGLE_VOLUME_MIME_TYPE = "vnd.android.cursor.item/vnd.com.rackspace.volume";
	public static final String MULTIPLE_ATTACHMENTS_MIME_TYPE = "vnd.android.cursor.dir/vnd.com.rackspace.attachment";
	public static final String SINGLE_ATTACHMENT_MIME_TYPE = "vnd.android.cursor.item/vnd.com.rackspace.attachment";
	public static final String MULTIPLE_LIMITS_MIME_TYPE = "vnd.android.cursor.dir/vnd.com.rackspace.limit";
	public static final String SINGLE_LIMIT_MIME_TYPE = "vnd.android.cursor.item/vnd.com.rackspace.limit";

	/**
	 * Codes returned by uriMatcher.match; several codes share one table and differ only in row
	 * filtering or grouping.
	 */
	public static final int URI_SERVER_ID = 1;
	public static final int URI_SERVERS = 2;
	public static final int URI_IMAGES = 3;
	public static final int URI_IMAGE_ID = 4;
	public static final int URI_FLAVORS = 5;
	public static final int URI_FLAVOR_ID = 6;
	public static final int URI_ADDRESSES = 7;
	public static final int URI_ADDRESS_ID = 8;
	public static final int URI_SERVER_JOINS_ID = 9;
	public static final int URI_SERVERS_JOINS = 10;
	public static final int URI_FLAVORS_CLASSES = 11;
	public static final int URI_IMAGES_OS_DISTROS = 12;
	public static final int URI_IMAGES_TYPES = 13;
	public static final int URI_VOLUMES = 14;
	public static final int URI_VOLUMES_ID = 15;
	public static final int URI_LIMITS = 16;
	public static final int URI_LIMITS_ID = 17;
	public static final int URI_ATTACHMENTS = 18;
	public static final int URI_ATTACHMENTS_ID = 19;

	public static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Only the presence of this query parameter matters, whatever its value; when present, change
	 * notifications are sent with syncToNetwork false.
	 */
	public static final String CALLER_IS_SYNCADAPTER = "caller_is_syncadapter";
	/**
	 * Presence of this query parameter, with any value, makes insert replace a conflicting row
	 * instead of failing.
	 */
	public static final String INSERT_ON_CONFLICT_REPLACE = "insert_on_conflict_replace";

	static {
		// uris handled by this provider
		uriMatcher.addURI("com.dalvilio.cloudmobile.serversprovider", "servers", URI_SERVERS);
		// "#" matches only a numeric segment, so servers/42 maps to URI_SERVER_ID.
		uriMatcher.addURI("com.dalvilio.cloudmobile.serversprovider", "servers/#", URI_SERVER_ID);
		uriMatcher.addURI("com.dalvilio.cloudmobile.serversprovider", "images", URI_IMAGES);
		uriMatcher.addURI("com.dalvilio.cloudmobile.serversprovider", "images/#", URI_IMAGE_ID);
		uriMatcher.addURI("com.dalvilio.cloudmobile.serversprovider", "flavors", URI_FLAVORS);
		uriMatcher.addURI("com.dalvilio.cloudmobile.serversprovider", "flavors/#", URI_FLAVOR_ID);
		uriMatcher.addURI("com.dalvilio.cloudmobile.serversprovider", "addresses", URI_ADDRESSES);
		uriMatcher.addURI("com.dalvilio.cloudmobile.serversprovider", "addresses/#", URI_ADDRESS_ID);
		// Literal segments such as "classes", "os_distros", "joins" and "types" are not numeric,
		// so they never collide with the "#" patterns: flavors/classes gives URI_FLAVORS_CLASSES
		// while flavors/5 gives URI_FLAVOR_ID.
		uriMatcher.addURI("com.dalvilio.cloudmobile.serversprovider", "flavors/classes", URI_FLAVORS_CLASSES);
		uriMatcher.addURI("com.dalvilio.cloudmobile.serversprovider", "images/os_distros", URI_IMAGES_OS_DISTROS);
		uriMatcher.addURI("com.dalvilio.cloudmobile.serversprovider", "servers/joins", URI_SERVERS_JOINS);
		uriMatcher.addURI("com.dalvilio.cloudmobile.serversprovider", "servers/joins/#", URI_SERVER_JOINS_ID);
		uriMatcher.addURI("com.dalvilio.cloudmobile.serversprovider", "images/types", URI_IMAGES_TYPES);
		uriMatcher.addURI("com.dalvilio.cloudmobile.serversprovider", "volumes", URI_VOLUMES);
		uriMatcher.addURI("com.dalvilio.cloudmobile.serversprovider", "volumes/#", URI_VOLUMES_ID);
		uriMatcher.addURI("com.dalvilio.cloudmobile.serversprovider", "limits", URI_LIMITS);
		uriMatcher.addURI("com.dalvilio.cloudmobile.serversprovider", "limits/#", URI_LIMITS_ID);
		uriMatcher.addURI("com.dalvilio.cloudmobile.serversprovider", "attachments", URI_ATTACHMENTS);
		uriMatcher.addURI("com.dalvilio.cloudmobile.serversprovider", "attachments/#", URI_ATTACHMENTS_ID);
	}

	/**
	 * Each map sends a column name a caller asks for to the SQL expression used for it; "_id" is
	 * qualified with its table so joins stay unambiguous.
	 */
	public static final HashMap<String, String> SERVERS_PROJECTION_MAP;
	public static final HashMap<String, String> FLAVORS_PROJECTION_MAP;
	public static final HashMap<String, String> IMAGES_PROJECTION_MAP;
	public static final HashMap<String, String> SERVERS_JOIN_PROJECTION;
	public static final HashMap<String, String> VOLUMES_PROJECTION_MAP;
	public static final HashMap<String, String> LIMITS_PROJECTION_MAP;

	static {
		// Columns that we'll want to return to the application
		SERVERS_PROJECTION_MAP = new HashMap<String, String>() {
			// HashMap is Serializable, so each anonymous subclass declares its own
			// serialVersionUID; the instance initializer block fills the map at construction.
			private static final long serialVersionUID = 1L;

			{
				put("_id", "servers._id AS _id");
				put("servers_owner", "servers_owner");
				put("servers_name", "servers_name");
				put("servers_rs_id", "servers_rs_id");
				put("servers_is_first_gen", "servers_is_first_gen");
				put("servers_region", "servers_region");
				put("servers_status_int", "servers_status_int");
				put("servers_status_name", "servers_status_name");
				put("servers_image_rs_id", "servers_image_rs_id");
				put("servers_image_id", "servers_image_id");
				put("servers_flavor_rs_id", "servers_flavor_rs_id");
				put("servers_flavor_id", "servers_flavor_id");
				put("servers_os_indicator", "servers_os_indicator");
				put("servers_ram", "servers_ram");
				put("servers_status_indicator", "servers_status_indicator");
				put("servers_entity_id", "servers_entity_id");
				put("servers_entity_rs_id", "servers_entity_rs_id");
				put("servers_progress", "servers_progress");
			}
		};

		// Columns that we'll want to return to the application
		FLAVORS_PROJECTION_MAP = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;

			{
				put("_id", "flavors._id AS _id");
				put("flavors_owner", "flavors_owner");
				put("flavors_name", "flavors_name");
				put("flavors_rs_id", "flavors_rs_id");
				put("flavors_is_first_gen", "flavors_is_first_gen");
				put("flavors_region", "flavors_region");
				put("flavors_disk", "flavors_disk");
				put("flavors_ram", "flavors_ram");
				put("flavors_vcpus", "flavors_vcpus");
				put("flavors_retired", "flavors_retired");
				put("flavors_class", "flavors_class");
				put("flavors_policy_class", "flavors_policy_class");
				put("flavors_ephemeral", "flavors_ephemeral");
				put("flavors_network_bandwith", "flavors_network_bandwith");
				put("flavors_disk_io", "flavors_disk_io");
			}
		};

		// Columns that we'll want to return to the application
		IMAGES_PROJECTION_MAP = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
			{
				put("_id", "images, _id AS _id");
				put("images_is_first_gen", "images_is_first_gen");
				put("images_min_disk", "images_min_disk");
				put("images_min_ram", "images_min_ram");
				put("images_name", "images_name");
				put("images_os_distro", "images_os_distro");
				put("images_config_options", "images_config_options");
				put("images_os_type", "images_os_type");
				put("images_os_version", "images_os_version");
				put("images_owner", "images_owner");
				put("images_region", "images_region");
				put("images_rs_id", "images_rs_id");
				put("images_server_id", "images_server_id");
				put("images_flavor_classes", "images_flavor_classes");
				put("images_status", "images_status");
				put("images_type", "images_type");
				put("images_created_at", "images_created_at");
				put("images_visibility", "images_visibility");
			}
		};

		// Merging puts the flavor and server columns into the images map; servers is merged last,
		// so "_id" ends up mapped to "servers._id AS _id".
		IMAGES_PROJECTION_MAP.putAll(FLAVORS_PROJECTION_MAP);
		IMAGES_PROJECTION_MAP.putAll(SERVERS_PROJECTION_MAP);

		// Same map object as IMAGES_PROJECTION_MAP, not a copy, so a later change to either one
		// shows in both.
		SERVERS_JOIN_PROJECTION = IMAGES_PROJECTION_MAP;
	}

	/**
	 * Left outer joins keep every server even without a flavor, attachment, volume or image,
	 * leaving those columns null. An image matches either through servers_image_id or, for a
	 * server whose image comes via an attached volume, through that volume's image id within the
	 * server's region. A server with several attachments yields several rows, which query
	 * collapses by grouping on servers_rs_id.
	 */
	public static final String SERVERS_JOINS = "servers"
			+ " LEFT OUTER JOIN flavors ON (servers_flavor_id = flavors._id) "
			+ "LEFT OUTER JOIN attachments ON (servers.servers_rs_id = attachments.attachments_server_rs_id) "
			+ "LEFT OUTER JOIN volumes ON (attachments.attachments_volume_rs_id = volumes.volumes_rs_id) "
			+ "LEFT OUTER JOIN images ON ("
			+ "(servers.servers_image_id = images._id)"
			+ " OR "
			+ "(volumes.volumes_image_id = images.images_rs_id"
			+ " AND servers.servers_region = images.images_region)"
			+ ")";

	static {
		// Columns that we'll want to return to the application
		VOLUMES_PROJECTION_MAP = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
			{
				put("_id", "volumes, _id AS _id");
				put("volumes_owner", "volumes_owner");
				put("volumes_name", "volumes_name");
				put("volumes_rs_id", "volumes_rs_id");
				put("volumes_status", "volumes_status");
				put("volumes_region", "volumes_region");
				put("volumes_availability_zone", "volumes_availability_zone");
				put("volumes_bootable", "volumes_bootable");
				put("volumes_volume_type", "volumes_volume_type");
				put("volumes_display_description", "volumes_display_description");
				put("volumes_encrypted", "volumes_encrypted");
				put("volumes_size", "volumes_size");
				put("volumes_image_id", "volumes_image_id");
			}
		};
	}

	static {
		// Columns that we'll want to return to the application
		LIMITS_PROJECTION_MAP = new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
			{
				put("_id", "limits, _id AS _id");
				put("limits_owner", "limits_owner");
				put("limits_region", "limits_region");
				put("limits_total_instances_used", "limits_total_instances_used");
				put("limits_total_ram_used", "limits_total_ram_used");
				put("limits_max_total_instances", "limits_max_total_instances");
				put("limits_max_total_ram_size", "limits_max_total_ram_size");
			}
		};
	}

	/**
	 * Set in onCreate and used by every data method.
	 */
	public DbHelper dbHelper;

	@Override
	public boolean onCreate() {
		// Returning true tells the platform the provider loaded.
		dbHelper = DbHelper.getHelper(getContext());
		return true;
	}

	/**
	 * Closes the shared helper; any later query or write opens it again through the helper's
	 * database getters.
	 */
	public void close() {
		dbHelper.close();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		// Used only on the builder path; raw union queries bypass it.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String groupBy = null;
		String queryString = null;
		String[] queryArgs = null;

		// Non-null means "filter to the row whose _id is the last path segment"; collection cases
		// set it to null.
		String rowId = "_id";

		String tableName;

		// Cases fall through on purpose: a collection case clears rowId, then shares the table
		// choice of its id case below it.
		int match = uriMatcher.match(uri);

		// Choose the table to query and the grouping based on the incoming URI
		switch (match) {

		case URI_SERVERS:
			rowId = null;
		case URI_SERVER_ID:
			tableName = "servers";
			break;

		case URI_IMAGES:
			rowId = null;
			tableName = "images";
			break;

		// Keeps rowId, so a row filter on the last segment is added and results are grouped by OS
		// distro, unless the image block below changes the grouping.
		case URI_IMAGE_ID:
			groupBy = "images_os_distro";
			tableName = "images";
			break;

		case URI_FLAVORS:
			rowId = null;
			tableName = "flavors";
			break;

		// No row filter; grouping on flavors_class returns one row per flavor class.
		case URI_FLAVORS_CLASSES:
			rowId = null;
		case URI_FLAVOR_ID:
			tableName = "flavors";
			groupBy = "flavors_class";
			break;

		case URI_ADDRESSES:
			rowId = null;
		case URI_ADDRESS_ID:
			tableName = "addresses";
			break;

		case URI_IMAGES_OS_DISTROS:
			rowId = null;
			tableName = "images";
			groupBy = "images_os_distro";
			break;

		case URI_IMAGES_TYPES:
			rowId = null;
			tableName = "images";
			break;

		case URI_SERVERS_JOINS:
			rowId = null;
		case URI_SERVER_JOINS_ID:
			// Requested columns are translated through the merged map, so "_id" resolves to
			// servers._id in the join.
			qb.setProjectionMap(SERVERS_JOIN_PROJECTION);
			groupBy = "servers_rs_id";
			tableName = SERVERS_JOINS;
			break;

		case URI_VOLUMES:
			rowId = null;
		case URI_VOLUMES_ID:
			tableName = "volumes";
			break;

		case URI_LIMITS:
			rowId = null;
		case URI_LIMITS_ID:
			tableName = "limits";
			break;

		default:
			// Attachment URIs are not listed in this switch and end here.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// image lookups by id, by os distro and by type may need a combined raw query
		if (match == URI_IMAGE_ID || match == URI_IMAGES_OS_DISTROS || match == URI_IMAGES_TYPES) {
			// a first selection argument of "0" asks for images together with saved images and bootable volumes
			if (!selectionArgs[0].equals("0")) {
				// Replaces any grouping chosen above, so URI_IMAGE_ID and URI_IMAGES_OS_DISTROS
				// are grouped by OS type in this case. selectionArgs must be non-null with at
				// least one element for these three codes.
				groupBy = "images_os_type";
			} else {
				// The first part uses the caller's projection, selection and arguments; projection
				// must be non-null here because buildRawQuery iterates over it.
				queryString = buildRawQuery(projection, "images", selection, selectionArgs, null);
				queryArgs = selectionArgs;

				// saved images and volumes are left out when images of excluded flavor classes are asked for
				if (!selection.contains(String.format("%s %s", "images_flavor_classes", "NOT LIKE"))) {

					// When the selection excludes flavor classes, queryString stays the images
					// part alone and is bound with selectionArgs only.
					String savedSearchQueryString = buildRawQuery(SAVED_TYPE_PROJECTION, "images", selection, selectionArgs, null);

					// all available bootable volumes in the region given by the second selection argument
					String newSelectionArgs[] = {
							selectionArgs[1],
							ServersConstants.VolumeStatus.AVAILABLE.getName(),
							"1"
					};
					// selectionArgs must hold at least two elements on this path, since the second
					// one gives the volume region.
					String newSelectionArgs2 = String.format("%s=? AND %s=? AND %s=?", "volumes_region", "volumes_status", "volumes_bootable");
					// The ordering goes only on the last part; in SQLite an ORDER BY after a
					// compound select sorts the whole union, here by order_key and then
					// images_os_type.
					String volumeSearchQueryString = buildRawQuery(VOLUME_TYPE_PROJECTION, "volumes", newSelectionArgs2,
							newSelectionArgs, "order_key,images_os_type");

					// UNION ALL needs every part to have the same column count, so the caller's
					// projection must yield two columns lining up with images_os_type and
					// order_key.
					queryString = queryString + " union all " + savedSearchQueryString + " union all " + volumeSearchQueryString;
					// Arguments are bound in the order the three parts appear: images, saved,
					// volumes. With two selection args this gives 2 + 2 + 3 = 7 values.
					queryArgs = DatabaseUtilsCompat.appendSelectionArgs(
							DatabaseUtilsCompat.appendSelectionArgs(selectionArgs, selectionArgs), newSelectionArgs);
				}
			}
		}

		// a raw query is run with its selection arguments bound in order
		Cursor c = null;
		// The instanceof test is true for any non-null database, so the instrumented rawQuery is
		// the path taken.
		if (queryString != null) {
			if(dbHelper.getReadableDatabase() instanceof SQLiteDatabase) {
				c = SQLiteInstrumentation.rawQuery(dbHelper.getReadableDatabase(), queryString, queryArgs);
			} else {
				c = dbHelper.getReadableDatabase().rawQuery(queryString, queryArgs);
			}
		} else {
			// set the table
			qb.setTables(tableName);

			// If this is a query for a specific row then append the row id to the querybuilder
			if (rowId != null) {
				// The segment is written into the clause directly; for .../servers/42 this adds
				// "_id=42".
				qb.appendWhere(String.format("%s=%s", rowId, uri.getLastPathSegment()));
			}

			// return distinct rows if requested
			String distinct = uri.getQueryParameter("distinct");
			// Only presence is tested, so ?distinct=false still makes the query distinct.
			if (distinct != null) {
				qb.setDistinct(true);
			}

			// run the query
			c = qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, groupBy, null, sortOrder);
		}

		// Tell the cursor what uri to watch, so it knows when its source data changes
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * A distinct constant yields at most one row: one if any bootable volume matches, none
	 * otherwise. order_key '3' sorts these rows after the saved row.
	 */
	public static final String[] VOLUME_TYPE_PROJECTION = {
		"distinct " + ServersConstants.OSType.VOLUME.getCode() + " as images_os_type",
		"'3' as order_key"
	};

	/**
	 * Same pattern as the volume projection, with order_key '2' placing the saved row before the
	 * volume row.
	 */
	public static final String[] SAVED_TYPE_PROJECTION = {
		"distinct " + ServersConstants.OSType.SAVED.getCode() + " as images_os_type",
		"'2' as order_key"
	};

	/**
	 * Builds "select <cols> from <table> [where <selection>] [order by <groupBy>]". For projection
	 * {"a","b"}, table "images" and selection "x=?", it returns "select a, b from images where
	 * x=?"; despite its name, groupBy becomes an ORDER BY clause.
	 */
	private String buildRawQuery(String[] projection, String table, String selection, String[] selectionArgs, String groupBy) {
		// construct the appropriate query
		String adjTable = "from " + table;
		String adjSelection = "where " + selection;
		String columns = "select";
		for (int i = 0; i < projection.length; i++) {
			// Only the last column omits the trailing comma.
			if (i == projection.length - 1) {
				columns = String.format("%s %s", columns, projection[i]);
			} else {
				columns = String.format("%s %s,", columns, projection[i]);
			}
		}
		String queryString = String.format("%s %s", columns, adjTable);
		// adjSelection is built even for a null selection but used only when one exists, so a null
		// selection produces no where clause.
		if (selection != null) {
			// the placeholders are kept so that the arguments are bound when the query runs
			queryString = String.format("%s %s", queryString, adjSelection);
		}
		if (groupBy != null) {
			queryString = String.format("%s %s", queryString, String.format("%s %s", "order by", groupBy));
		}

		return queryString;
	}

	@Override
	public String getType(Uri uri) {
		// The classes, os_distros, types and joins collections report the same collection type as
		// their base table, and a single join row reports a single server.
		switch (uriMatcher.match(uri)) {
		case URI_SERVERS:
			return MULTIPLE_SERVERS_MIME_TYPE;
		case URI_SERVER_ID:
			return SINGLE_SERVER_MIME_TYPE;
		case URI_FLAVORS:
			return MULTIPLE_FLAVORS_MIME_TYPE;
		case URI_FLAVOR_ID:
			return SINGLE_FLAVOR_MIME_TYPE;
		case URI_IMAGES:
			return MULTIPLE_IMAGES_MIME_TYPE;
		case URI_IMAGE_ID:
			return SINGLE_IMAGE_MIME_TYPE;
		case URI_ADDRESSES:
			return MULTIPLE_ADDRESSES_MIME_TYPE;
		case URI_ADDRESS_ID:
			return SINGLE_ADDRESS_MIME_TYPE;
		case URI_FLAVORS_CLASSES:
			return MULTIPLE_FLAVORS_MIME_TYPE;
		case URI_IMAGES_OS_DISTROS:
			return MULTIPLE_IMAGES_MIME_TYPE;
		case URI_SERVERS_JOINS:
			return MULTIPLE_SERVERS_MIME_TYPE;
		case URI_SERVER_JOINS_ID:
			return SINGLE_SERVER_MIME_TYPE;
		case URI_IMAGES_TYPES:
			return MULTIPLE_IMAGES_MIME_TYPE;
		case URI_VOLUMES:
			return MULTIPLE_VOLUMES_MIME_TYPE;
		case URI_VOLUMES_ID:
			return SINGLE_VOLUME_MIME_TYPE;
		case URI_LIMITS:
			return MULTIPLE_LIMITS_MIME_TYPE;
		case URI_LIMITS_ID:
			return SINGLE_LIMIT_MIME_TYPE;
		case URI_ATTACHMENTS:
			return MULTIPLE_ATTACHMENTS_MIME_TYPE;
		case URI_ATTACHMENTS_ID:
			return SINGLE_ATTACHMENT_MIME_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		Logger.LOGV(TAG, "inserting ");

		String tableName;

		// Choose the table to insert into based on the incoming URI
		switch (uriMatcher.match(uri)) {
		// Only collection URIs are accepted; an id URI such as servers/3 falls to the default and
		// throws.
		case URI_SERVERS:
			tableName = "servers";
			break;
		case URI_IMAGES:
			tableName = "images";
			break;
		case URI_FLAVORS:
			tableName = "flavors";
			break;
		case URI_ADDRESSES:
			tableName = "addresses";
			break;
		case URI_VOLUMES:
			tableName = "volumes";
			break;
		case URI_LIMITS:
			tableName = "limits";
			break;
		case URI_ATTACHMENTS:
			tableName = "attachments";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId = -1;

		// replace an existing row on conflict if requested
		String conciliationStr = uri.getQueryParameter(INSERT_ON_CONFLICT_REPLACE);
		// Presence alone decides; any value, including an empty one, selects replace.
		boolean wantReplace = conciliationStr != null ? true : false;
		if (wantReplace) {
			if (db instanceof SQLiteDatabase) {
				// insertWithOnConflict returns -1 on error rather than throwing.
				rowId = SQLiteInstrumentation.insertWithOnConflict((SQLiteDatabase) db, tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			} else {
				rowId = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
		} else {
			if (db instanceof SQLiteDatabase) {
				// insertOrThrow throws SQLException on failure, so the -1 branch below is reached
				// through the replace path.
				rowId = SQLiteInstrumentation.insertOrThrow((SQLiteDatabase) db, tableName, null, values);
			} else {
				rowId = db.insertOrThrow(tableName, null, values);
			}
		}

		// rowId is the _ID value for the new row
		if (rowId != -1) {
			// construct the uri of the new record
			Uri insertedUri = ContentUris.withAppendedId(uri, rowId);

			// notify observers that the data has changed
			boolean callerIsSyncAdapter = uri.getQueryParameter(CALLER_IS_SYNCADAPTER) != null ? true : false;

			// The third argument is syncToNetwork; a change made by a sync adapter does not
			// request another network sync.
			getContext().getContentResolver().notifyChange(uri, null, !callerIsSyncAdapter);

			// the joined servers view is built from the remaining tables
			if (uriMatcher.match(uri) != URI_ADDRESSES && uriMatcher.match(uri) != URI_LIMITS) {
				getContext().getContentResolver().notifyChange(ServersConstants.SERVERS_JOINS_URI, null, callerIsSyncAdapter ? false : true);
			}

			// return the uri to the record
			return insertedUri;
		} else {
			throw new SQLException("Failed to insert row into " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {

		boolean callerIsSyncAdapter = uri.getQueryParameter(CALLER_IS_SYNCADAPTER) != null ? true : false;

		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;

		// rowId is only a flag for "filter by the last segment"; tableId is the column that filter
		// uses.
		String rowId = "_id";
		String tableId = "_id";
		String tableName;

		switch (uriMatcher.match(uri)) {

		case URI_SERVERS:
			rowId = null;
		case URI_SERVER_ID:
			tableName = "servers";
			break;

		case URI_IMAGES:
			rowId = null;
		case URI_IMAGE_ID:
			tableName = "images";
			break;

		case URI_FLAVORS:
			rowId = null;
		case URI_FLAVOR_ID:
			tableName = "flavors";
			break;

		case URI_ADDRESSES:
			rowId = null;
		case URI_ADDRESS_ID:
			tableName = "addresses";
			break;

		case URI_VOLUMES:
			rowId = null;
		case URI_VOLUMES_ID:
			tableName = "volumes";
			break;

		case URI_LIMITS:
			rowId = null;
		case URI_LIMITS_ID:
			tableName = "limits";
			break;

		case URI_ATTACHMENTS:
			rowId = null;
		case URI_ATTACHMENTS_ID:
			tableName = "attachments";
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		if (rowId != null) {
			// concatenateWhere joins both clauses with AND, or uses only the id clause when
			// selection is empty. For servers/7 with selection "x=?" and args {"a"}, the result is
			// "(x=?) AND (_id=?)" with args {"a","7"}.
			selection = DatabaseUtilsCompat.concatenateWhere(selection, tableId + "=?");
			selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
		}

		if (db instanceof SQLiteDatabase) {
			// A null selection on a collection URI deletes every row of the table and returns
			// their count.
			count = SQLiteInstrumentation.delete((SQLiteDatabase) db, tableName, selection, selectionArgs);
		} else {
			count = db.delete(tableName, selection, selectionArgs);
		}

		// No notification is sent when nothing matched.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null, !callerIsSyncAdapter);

			// the joined servers view is built from the remaining tables
			if (uriMatcher.match(uri) != URI_ADDRESSES && uriMatcher.match(uri) != URI_LIMITS
					&& uriMatcher.match(uri) != URI_ADDRESS_ID && uriMatcher.match(uri) != URI_LIMITS_ID) {
				getContext().getContentResolver().notifyChange(ServersConstants.SERVERS_JOINS_URI, null, !callerIsSyncAdapter);
			}
		}

		// return the number of records deleted
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

		// Same table and row-id resolution as delete, except that the joins and grouping URIs are
		// rejected too.
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;

		String rowId = "_id";
		String tableId = "_id";
		String tableName;

		switch (uriMatcher.match(uri)) {

		case URI_SERVERS:
			rowId = null;
		case URI_SERVER_ID:
			tableName = "servers";
			break;

		case URI_IMAGES:
			rowId = null;
		case URI_IMAGE_ID:
			tableName = "images";
			break;

		case URI_FLAVORS:
			rowId = null;
		case URI_FLAVOR_ID:
			tableName = "flavors";
			break;

		case URI_ADDRESSES:
			rowId = null;
		case URI_ADDRESS_ID:
			tableName = "addresses";
			break;

		case URI_VOLUMES:
			rowId = null;
		case URI_VOLUMES_ID:
			tableName = "volumes";
			break;

		case URI_LIMITS:
			rowId = null;
		case URI_LIMITS_ID:
			tableName = "limits";
			break;

		case URI_ATTACHMENTS:
			rowId = null;
		case URI_ATTACHMENTS_ID:
			tableName = "attachments";
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		if (rowId != null) {
			selection = DatabaseUtilsCompat.concatenateWhere(selection, tableId + "=?");
			selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
		}
		// As in query, the instrumented update is used whenever the database is non-null.
		if (db instanceof SQLiteDatabase) {
			count = SQLiteInstrumentation.update((SQLiteDatabase) db, tableName, values, selection, selectionArgs);
		} else {
			count = db.update(tableName, values, selection, selectionArgs);
		}

		// callerIsSyncAdapter is read only after a row has changed, because it matters only for
		// notifications.
		if (count > 0) {
			// notify observers that the data has changed
			boolean callerIsSyncAdapter = uri.getQueryParameter(CALLER_IS_SYNCADAPTER) != null ? true : false;

			getContext().getContentResolver().notifyChange(uri, null, !callerIsSyncAdapter);

			// the joined servers view is built from the remaining tables
			if (uriMatcher.match(uri) != URI_ADDRESSES && uriMatcher.match(uri) != URI_LIMITS
					&& uriMatcher.match(uri) != URI_ADDRESS_ID && uriMatcher.match(uri) != URI_LIMITS_ID) {
				// Same syncToNetwork rule as for the URI itself: false when a sync adapter made
				// the change.
				getContext().getContentResolver().notifyChange(ServersConstants.SERVERS_JOINS_URI, null, callerIsSyncAdapter ? false : true);
			}
		}

		return count;
	}
}
