/*
 * Binds the sync framework to a single ServersSyncAdapter that every instance of the service
 * shares, created lazily under a static lock.
 */
package com.dalvilio.cloudmobile.servers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalvilio.cloudmobile.RackspaceCloudApplication;
import com.dalvilio.cloudmobile.network.NetworkClient;

public class ServersSyncService extends Service {
  public static String TAG = ServersSyncAdapter.TAG;
  /**
   * Static, so the adapter and its NetworkClient outlive one service instance; onBind depends on
   * onCreate having set it first.
   */
  public static ServersSyncAdapter adapter = null;
  public static final Object sSyncAdapterLock = new Object();

  @Override
  public IBinder onBind(Intent intent) {
    return adapter.getSyncAdapterBinder();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    synchronized (sSyncAdapterLock) {
      if (adapter == null) {
        RackspaceCloudApplication application = (RackspaceCloudApplication) getApplication();
        adapter = new ServersSyncAdapter(application, new NetworkClient(application.getRequestQueue(), application.getObjectMapper()));
      }
    }
  }
}
