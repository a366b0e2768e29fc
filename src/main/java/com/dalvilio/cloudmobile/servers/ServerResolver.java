package com.dalvilio.cloudmobile.servers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Pair;

import com.dalvilio.cloudmobile.Constants;
import com.dalvilio.cloudmobile.servers.ServersConstants.OSDistro;
import com.dalvilio.cloudmobile.servers.ServersConstants.ServerStatus;
import com.dalvilio.cloudmobile.servers.ServersConstants.StatusIndicator;
import com.dalvilio.cloudmobile.servers.data.FirstGenServersResponseJSON.FirstGenServerJSON;
import com.dalvilio.cloudmobile.servers.data.ServersResponseJSON.ServerJSON;
import com.dalvilio.cloudmobile.servers.data.ServersResponseJSON.ServerJSON.IPAddressJSON;
import com.dalvilio.cloudmobile.utils.Utils;

import java.util.Map.Entry;
import java.util.Set;

/** Used to resolve server information between API and SyncAdapter content provider */
public class ServerResolver {
	
	/**
	 * Sync updates skip rows whose status is PENDING_DELETE, so a server being deleted locally
	 * keeps that status until the delete finishes.
	 */
	public static final String SERVER_UPDATE_SELECTION = new StringBuilder("servers_status_int" + "!=").append(ServersConstants.ServerStatus.PENDING_DELETE.getCode()).toString();
	public static final String ADDRESSES_DELETE_SELECTION = String.format("%s=?", "addresses_server_id");
	public static final String[] SERVER_PROJECTION = new String[] { "_id" };
	public static final String[] FLAVOR_PROJECTION = new String[] { "_id", "flavors_ram" };
	public static final String[] IMAGE_PROJECTION = new String[] { "_id", "images_os_distro" };
	
	/**
	 * Deletes a single server
	 * @param cr Content Resolver that will be used to delete the server from the local SyncAdapter database
	 * @param profileId The SyncAdapter profile ID of the server's owner
	 * @param isFirstGen True if Servers API represented is the First Generation version
	 * @param remoteServerId The server's ID in the Servers API
	 * @param regionCode Code representing the region where server is located 
	 */
	public static void deleteServer(ContentResolver cr, String profileId, boolean isFirstGen, String remoteServerId, int regionCode) {
		String serverSel;
		String[] serverArgs;
		if (isFirstGen) {
			// First-generation matches ignore region. Next-generation matches add region, so one
			// remote ID in two regions maps to separate rows.
			serverSel = String.format("%s=? AND %s=? AND %s=?", "servers_is_first_gen", "servers_owner", "servers_rs_id");
			serverArgs = new String[] { "1", profileId, remoteServerId };

		} else {
			serverSel = String.format("%s=? AND %s=? AND %s=? AND %s=?", "servers_is_first_gen", "servers_owner", 
					"servers_region", "servers_rs_id");
			serverArgs = new String[] { "0", profileId, Integer.toString(regionCode), remoteServerId };

		}

		cr.delete(ServersConstants.SERVERS_URI, serverSel, serverArgs);
	}
	
	/**
	 * Retrieves information for a specific flavor from the local SyncAdapter database
	 * @param isFirstGen True if it is for a first generation server 
	 * @param remoteFlavorid The remote ID of the flavor on the Servers API
	 * @param serverRegionCode The region code of the region in which the server is located
	 * @param cr Content Resolver to be used for getting flavor information
	 * @param profileId ID of the profile that owns the flavor
	 * @return Pair<Integer, Integer> value where the first item is the local SyncAdapter database flavor's ID and the second is the flavor's RAM
	 */
	public static Pair<Integer, Integer> getFlavor(boolean isFirstGen, String remoteFlavorid, int serverRegionCode, ContentResolver cr, String profileId) {
		String flavorSel;
		String[] flavorArgs;
		if (isFirstGen) {
			flavorSel = String.format("%s=? AND %s=? AND %s=?", "flavors_is_first_gen", "flavors_owner", "flavors_rs_id");
			flavorArgs = new String[] { "1", profileId, remoteFlavorid };
		} else {
			flavorSel = String.format("%s=? AND %s=? AND %s=? AND %s=?", "flavors_is_first_gen", "flavors_owner", "flavors_region", "flavors_rs_id");
			flavorArgs = new String[] { "0", profileId, Integer.toString(serverRegionCode), remoteFlavorid };
		}

		int flavorId = -1;
		// -3 marks an unknown RAM. saveFirstGenServer and saveServer test for it before writing
		// servers_ram.
		int flavorRam = -3;
		Cursor flavorCursor = cr.query(ServersConstants.FLAVORS_URI, FLAVOR_PROJECTION, flavorSel, flavorArgs, null);
		try {
			// Only the first matching row is used if several match.
			if (flavorCursor != null && flavorCursor.getCount() > 0) {
				flavorCursor.moveToFirst();
				flavorId = flavorCursor.getInt(0);
				flavorRam = flavorCursor.getInt(1);
			}
		} finally {
			if (flavorCursor != null)
				flavorCursor.close();
		}

		// Returns null when no flavor matched, and -1 marks that no row was read.
		if (flavorId != -1)
			return new Pair<Integer, Integer>(flavorId, flavorRam);
		else
			return null;
	}
	
	/**
	 * Retrieves information for a specific image from the local SyncAdapter database
	 * @param isFirstGen True if it is for a first generation server 
	 * @param remoteImageId The remote ID of the image on the Servers API
	 * @param serverRegionCode The region code of the region in which the server is located
	 * @param cr Content Resolver to be used for getting image information
	 * @param profileId ID of the profile that owns the image
	 * @return Pair<Integer, Integer> value where the first item is the local SyncAdapter database image's ID and the second is the image's OS indicator
	 */
	public static Pair<Integer, Integer> getImage(boolean isFirstGen, String remoteImageId, int serverRegionCode, ContentResolver cr, String profileId) {
		Cursor imageCursor;
		String[] imageArgs;
		String imageSel;
		if (isFirstGen) {
			imageSel = String.format("%s=? AND %s=? AND %s=?", "images_is_first_gen", "images_owner", "images_rs_id");
			imageArgs = new String[] { "1", profileId, remoteImageId };
		} else {
			imageSel = String.format("%s=? AND %s=? AND %s=? AND %s=?", "images_is_first_gen", "images_owner", "images_region", "images_rs_id");
			imageArgs = new String[] { "0", profileId, Integer.toString(serverRegionCode), remoteImageId };
		}

		imageCursor = cr.query(ServersConstants.IMAGES_URI, IMAGE_PROJECTION, imageSel, imageArgs, null);

		int imageId = -1;
		// -3 marks an unknown OS. It stays -3 when the stored code does not map to an OSDistro.
		int osIndicator = -3;
		try {
			if (imageCursor != null && imageCursor.getCount() > 0) {
				imageCursor.moveToFirst();
				imageId = imageCursor.getInt(0);
				OSDistro osDistro = OSDistro.getByCode(imageCursor.getInt(1));
				if (osDistro != null)
					osIndicator = osDistro.getCode();
			}
		} finally {
			if (imageCursor != null)
				imageCursor.close();
		}

		// Returns null when no image matched.
		if (imageId != -1)
			return new Pair<Integer, Integer>(imageId, osIndicator);
		else
			return null;
	}
	
	/**
	 * Retrieves the server's database ID from an SyncAdapter owner ID, server ID in origin API, and the origin region
	 * @param cr Content Resolver to be used for getting the sever ID
	 * @param profileId The SyncAdapter owner's ID
	 * @param isFirstGen Will be true if the server is for a First Generation Servers API server
	 * @param remoteServerId The ID of the server on its origin Servers API
	 * @param regionCode The region code for the server's location
	 * @return Int representation of the ID in the local SyncAdapter database
	 */
	public static int getServerId(ContentResolver cr, String profileId, boolean isFirstGen, String remoteServerId, int regionCode) {
		// Returns -1 when no local row matches.
		int dbId = -1;
		String sel;
		String[] args;
		if (isFirstGen) {
			sel = String.format("%s=? AND %s=? AND %s=?", "servers_is_first_gen", "servers_owner", "servers_rs_id");
			args = new String[] { "1", profileId, remoteServerId };
		} else {
			sel = String.format("%s=? AND %s=? AND %s=? AND %s=?", "servers_is_first_gen", "servers_owner", "servers_region", "servers_rs_id");
			args = new String[] { "0", profileId, Integer.toString(regionCode), remoteServerId };
		}

		Cursor cursor = cr.query(ServersConstants.SERVERS_URI, SERVER_PROJECTION, sel, args, null);
		// A null cursor is treated like no match and returns -1.
		if (cursor == null)
			return dbId;
		try {
			if (cursor.moveToFirst())
				dbId = cursor.getInt(0);
		} finally {
			cursor.close();
		}

		return dbId;
	}
	
	/**
	 * Saves a first generation server to the local SyncAdapter database along with its addresses from a FirstGenServerJSON
	 * @param serverJSON JSON containing information from the First Generation Severs API
	 * @param cr Content Resolver to be used for saving the server
	 * @param owner The SyncAdapter owner's user name
	 * @return The ID of the saved server in the local SyncAdapter database
	 */
	public static int saveFirstGenServer(FirstGenServerJSON serverJSON, ContentResolver cr, String owner) {
		if (serverJSON == null)
			return -1;
		
		ContentValues values = new ContentValues();
		// First-generation IDs are integers. They are stored as strings to match the
		// next-generation text IDs.
		String remoteId = Integer.toString(serverJSON.id);
		ServerStatus status = ServerStatus.getByName(serverJSON.status);
		Constants.Region serverRegion = Constants.Region.getByName(serverJSON.region);
		// An unknown region returns -1 before anything is written, including the DELETED handling
		// below.
		if (serverRegion == null)
			return -1;
		int serverRegionCode = serverRegion.getCode();

		// A DELETED status removes the local row and returns -1, and no addresses are written.
		if (status == ServerStatus.DELETED) {
			ServerResolver.deleteServer(cr, owner, true, remoteId, serverRegionCode);
			return -1;
		}
		
		// An unrecognized status leaves the status int and indicator columns unset. saveServer
		// writes -1 and YELLOW instead.
		if (status != null) {
			values.put("servers_status_int", status.getCode());
			values.put("servers_status_indicator", status.getStatusIndicator().getCode());
		}
		values.put("servers_status_name", serverJSON.status);
		values.put("servers_owner", owner);
		values.put("servers_is_first_gen", 1);
		values.put("servers_region", serverRegionCode);
		values.put("servers_name", serverJSON.name);
		String imageRemoteid = Integer.toString(serverJSON.imageId);
		values.put("servers_image_rs_id", imageRemoteid);
		Pair<Integer, Integer> imageInfo = ServerResolver.getImage(true, imageRemoteid, serverRegionCode, cr, owner);
		int osDistro = -3;
		if (imageInfo != null) {
			osDistro = imageInfo.second;
			values.put("servers_image_id", imageInfo.first);
		}
		// -3 means no image or OS was found. The column is explicitly nulled so an update clears
		// any earlier OS indicator.
		if (osDistro != -3)
			values.put("servers_os_indicator", osDistro);
		else
			values.putNull("servers_os_indicator");
		String flavorRemoteid = Integer.toString(serverJSON.flavorId);
		values.put("servers_flavor_rs_id", flavorRemoteid);
		Pair<Integer, Integer> flavorInfo = ServerResolver.getFlavor(true, flavorRemoteid, serverRegionCode, cr, owner);
		int ram = -3;
		if (flavorInfo != null) {
			values.put("servers_flavor_id", flavorInfo.first);
			ram = flavorInfo.second;
		}
		// RAM is written only when the flavor is known, so an update keeps any earlier value when
		// the flavor lookup fails.
		if (ram != -3)
			values.put("servers_ram", ram);
		values.put("servers_rs_id", remoteId);
		values.put("servers_progress", serverJSON.progress);
		// Server rows are identified by owner, generation, remote ID and, for next-generation
		// servers, region. A match is updated, and otherwise a new row is inserted.
		int dbServerId = ServerResolver.getServerId(cr, owner, true, remoteId, serverRegionCode);
		if (dbServerId != -1) {
			String dbServerIdStr = Integer.toString(dbServerId);
			// The update carries SERVER_UPDATE_SELECTION, so a PENDING_DELETE row is left as it
			// is. Its addresses below are still deleted and rewritten.
			cr.update(Uri.withAppendedPath(ServersConstants.SERVERS_URI, dbServerIdStr), values, 
					SERVER_UPDATE_SELECTION, null);
			String[] addressArgs = new String[] { dbServerIdStr };
			cr.delete(ServersConstants.ADDRESSES_URI, ADDRESSES_DELETE_SELECTION, addressArgs);
		}
		else {
			Uri serverUri = cr.insert(ServersConstants.SERVERS_URI, values);
			// The new local ID is read from the last path segment of the URI that insert returns.
			dbServerId = Integer.parseInt(serverUri.getLastPathSegment());
		}
		// The server columns must be cleared so they are not inserted into address rows. The map
		// is cleared again after each address for the same reason.
		values.clear();
		// serverJSON.addresses must not be null. An empty map just leaves the server with no
		// address rows.
		Set<Entry<String, String[]>> networks = serverJSON.addresses.entrySet();
		for (Entry<String, String[]> nets : networks) {
			// The network name is proper-cased once and shared by every address in that network.
			String properCaseName = Utils.toProperCase(nets.getKey());
			for (String address : nets.getValue()) {
				values.put("addresses_name", properCaseName);
				values.put("addresses_owner", owner);
				values.put("addresses_server_id", dbServerId);
				values.put("addresses_value", address);
				// Addresses containing a colon are treated as IPv6
				values.put("addresses_version", address.indexOf(':') >= 0 ? 6 : 4);
				cr.insert(ServersConstants.ADDRESSES_URI, values);
				values.clear();
			}
		}
		
		return dbServerId;
	}
	
	/**
	 * Saves a server to the local SyncAdapter database along with its addresses
	 * @param serverJSON JSON containing information from the Servers API
	 * @param cr Content Resolver to be used for saving the server
	 * @param serverRegionCode The code of the region where the server is located
	 * @param owner The SyncAdapter owner's persisted username
	 * @return The ID of the saved server in the local SyncAdapter database
	 */
	public static int saveServer(ServerJSON serverJSON, ContentResolver cr, int serverRegionCode, String owner) {
		ContentValues values = new ContentValues();
		// A null JSON writes nothing and returns -1.
		if (serverJSON == null)
			return -1;
		String remoteId = serverJSON.id;
		ServerStatus status = ServerStatus.getByName(serverJSON.status);
		if (status == ServerStatus.DELETED) {
			ServerResolver.deleteServer(cr, owner, false, remoteId, serverRegionCode);
			return -1;
		}
		// A status that does not map to a ServerStatus is stored as -1 with a YELLOW indicator.
		// The raw name is still saved below.
		if (status == null) {
			values.put("servers_status_int", -1);
			values.put("servers_status_indicator", StatusIndicator.YELLOW.getCode());
		} else {
			values.put("servers_status_int", status.getCode());
			values.put("servers_status_indicator", status.getStatusIndicator().getCode());
		}
		values.put("servers_status_name", serverJSON.status);
		values.put("servers_is_first_gen", 0);
		values.put("servers_owner", owner);
		values.put("servers_region", serverRegionCode);
		values.put("servers_name", serverJSON.name);

		// When the JSON has no image, the image columns are left unset, so an update keeps their
		// earlier values.
		if (serverJSON.image != null) {
			String imageRemoteid = serverJSON.image.id;
			values.put("servers_image_rs_id", imageRemoteid);
			Pair<Integer, Integer> imageInfo = ServerResolver.getImage(false, imageRemoteid, serverRegionCode, cr, owner);
			int osDistro = -3;
			if (imageInfo != null) {
				values.put("servers_image_id", imageInfo.first);
				osDistro = imageInfo.second;
			}
			if (osDistro != -3)
				values.put("servers_os_indicator", osDistro);
			else
				values.putNull("servers_os_indicator");
		}
		// serverJSON.flavor must not be null.
		String flavorRemoteid = serverJSON.flavor.id;
		values.put("servers_flavor_rs_id", flavorRemoteid);
		Pair<Integer, Integer> flavorInfo = ServerResolver.getFlavor(false, flavorRemoteid, serverRegionCode, cr, owner);
		int ram = -3;
		if (flavorInfo != null) {
			values.put("servers_flavor_id", flavorInfo.first);
			ram = flavorInfo.second;
		}
		if (ram != -3)
			values.put("servers_ram", ram);
		values.put("servers_rs_id", remoteId);
		values.put("servers_progress", serverJSON.progress);
		int dbServerId = ServerResolver.getServerId(cr, owner, false, remoteId, serverRegionCode);
		if (dbServerId != -1) {
			String dbServerIdStr = Integer.toString(dbServerId);
			cr.update(Uri.withAppendedPath(ServersConstants.SERVERS_URI, dbServerIdStr), values, 
					SERVER_UPDATE_SELECTION, null);
			String[] addressArgs = new String[] { dbServerIdStr };
			cr.delete(ServersConstants.ADDRESSES_URI, ADDRESSES_DELETE_SELECTION, addressArgs);
		} else {
			Uri serverUri = cr.insert(ServersConstants.SERVERS_URI, values);
			// The new local ID is read from the last path segment of the URI that insert returns.
			dbServerId = Integer.parseInt(serverUri.getLastPathSegment());
		}
		// Clearing stops server columns from leaking into the address rows inserted below.
		values.clear();
		Set<Entry<String, IPAddressJSON[]>> networks = serverJSON.addresses.entrySet();
		for (Entry<String, IPAddressJSON[]> nets : networks) {
			// The network name is proper-cased once and shared by every address in that network.
			String properCaseName = Utils.toProperCase(nets.getKey());
			for (IPAddressJSON address : nets.getValue()) {
				values.put("addresses_name", properCaseName);
				values.put("addresses_owner", owner);
				values.put("addresses_server_id", dbServerId);
				values.put("addresses_value", address.addr);
				// The IP version comes straight from the JSON here. The first-generation path
				// guesses it from the address format.
				values.put("addresses_version", address.version);
				cr.insert(ServersConstants.ADDRESSES_URI, values);
				values.clear();
			}
		}
		
		return dbServerId;
	}
}
