package com.dalvilio.cloudmobile.servers;

/** Simple interface for notifying an observer when a new server has been created */
public interface OnServerCreatedListener {
	/** Callback method when a new server has been successfully created 
	 * @param localId The server's local ID in the SyncAdapter database
	 * @param remoteId The server's remote ID on the Servers API */
	public void onServerCreated(int localId, String remoteId);
}
