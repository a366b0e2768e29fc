package com.dalvilio.cloudmobile.servers;

import android.net.Uri;

import com.dalvilio.cloudmobile.network.AbstractSyncer;

import java.util.concurrent.Callable;

/** Abstract class for all classes that require getting information from Servers API for a specific region and persisting it in the local SyncAdapter database */
public abstract class AbstractRegionSyncer extends AbstractSyncer implements Callable<Integer> {

	/** URI used for persisting server data to local SyncAdapter database; sets the caller_is_syncadapter and insert_on_conflict_replace query parameters to true */
	public static final Uri SERVERS_ADAPTER_URI = ServersConstants.SERVERS_URI.buildUpon()
			.appendQueryParameter("caller_is_syncadapter", "true")
			.appendQueryParameter("insert_on_conflict_replace", "true").build();
	
	/** URI used for persisting image data to local SyncAdapter database; sets the caller_is_syncadapter query parameter to true */
	public static final Uri IMAGES_ADAPTER_URI = ServersConstants.IMAGES_URI.buildUpon().appendQueryParameter(
			"caller_is_syncadapter", "true").build();

	/** URI used for persisting flavor data to local SyncAdapter database; sets the caller_is_syncadapter query parameter to true */
	public static final Uri FLAVORS_ADAPTER_URI = ServersConstants.FLAVORS_URI.buildUpon().appendQueryParameter(
			"caller_is_syncadapter", "true").build();
	
	/** URI used for persisting address data to local SyncAdapter database; sets the caller_is_syncadapter and insert_on_conflict_replace query parameters to true */
	public static final Uri ADDRESSES_ADAPTER_URI = ServersConstants.ADDRESSES_URI.buildUpon()
			.appendQueryParameter("caller_is_syncadapter", "true")
			.appendQueryParameter("insert_on_conflict_replace", "true").build();
	
	/** URI used for persisting volume data to local SyncAdapter database; sets the caller_is_syncadapter query parameter to true */
	public static final Uri VOLUMES_ADAPTER_URI = ServersConstants.VOLUMES_URI.buildUpon().appendQueryParameter(
			"caller_is_syncadapter", "true").build();

	/** URI used for persisting limit data to local SyncAdapter database; sets the caller_is_syncadapter and insert_on_conflict_replace query parameters to true */
	public static final Uri LIMITS_ADAPTER_URI = ServersConstants.LIMITS_URI.buildUpon()
			.appendQueryParameter("caller_is_syncadapter", "true")
			.appendQueryParameter("insert_on_conflict_replace", "true").build();

	/** URI used for persisting volume attachment data to local SyncAdapter database; sets the caller_is_syncadapter query parameter to true */
	public static final Uri ATTACHMENTS_ADAPTER_URI = ServersConstants.ATTACHMENTS_URI.buildUpon().appendQueryParameter(
			"caller_is_syncadapter", "true").build();

}
