/*
 * Runs one account's servers sync. It first gets an auth token, then queues work on a thread pool:
 * one RegionSyncer for each region that has images, servers and volumes endpoints, and one
 * FirstGenRegionSyncer when the legacy compute role and endpoint exist. It waits for every task,
 * adds up the change counts they return and reports the outcome as a local broadcast whose intent
 * carries the account. Failures become SyncResult counters and intent extras, and the per-account
 * preferences record whether a sync has ever succeeded.
 */
package com.dalvilio.cloudmobile.servers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.dalvilio.cloudmobile.Constants;
import com.dalvilio.cloudmobile.R;
import com.dalvilio.cloudmobile.RSSyncAdapter;
import com.dalvilio.cloudmobile.RackspaceCloudApplication;
import com.dalvilio.cloudmobile.network.CloudServerError;
import com.dalvilio.cloudmobile.network.NetworkClient;
import com.dalvilio.cloudmobile.network.RoleChangeError;
import com.dalvilio.cloudmobile.utils.Compatibility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.auth.AuthenticationException;

public class ServersSyncAdapter extends RSSyncAdapter {
  public static final String TAG = "ServersSyncAdapter";
  
  /**
   * The three sync strings are set as the intent's action; BROADCAST_ERROR_MESSAGE is used only as
   * an extra key.
   */
  public static final String BROADCAST_SUCCESS_SYNC = "com.dalvilio.cloudmobile.servers.syncsuccess";
  public static final String BROADCAST_FAILED_SYNC = "com.dalvilio.cloudmobile.servers.syncfail";
  public static final String BROADCAST_INTERRUPTED_SYNC = "com.dalvilio.cloudmobile.servers.syncinterrupted";
  public static final String BROADCAST_ERROR_MESSAGE = "com.dalvilio.cloudmobile.servers.errorMessage";

  public ServersSyncAdapter(Context context, NetworkClient networkClient) {
    super(context, networkClient);
  }
  
  /**
   * Prefixes the account name with "serversSync:" so the servers sync keeps a preferences file of
   * its own, apart from other adapters.
   */
  public static String getSyncPreferencesName(String accountName) {
    return RSSyncAdapter.getSyncPreferencesName("serversSync:", accountName);
  }

  @Override
  public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResults) {
    // checkDbVersioning runs before the preferences are opened, and the same name is passed to
    // setSynced and hasSynced below.
    final String prefsName = getSyncPreferencesName(account.name);
    checkDbVersioning(mContext, prefsName);

    SharedPreferences syncPreferences = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

    // One intent serves every outcome; only its action and extras change, and the account extra
    // lets receivers tell accounts apart.
    Intent intent = new Intent();
    intent.putExtra("account", account);

    String authToken = null;
    try {
      // Use the account manager to request the credentials
      Bundle bundle = Compatibility.getAuthBundle(accountManager, account);
      // The assignment inside the condition stores the token. A null bundle and a bundle without a
      // token both end in an AuthenticationException, whose message is the bundle's error text
      // when a bundle exists.
      if (bundle == null || (authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN)) == null) {
        String errorMessage = bundle == null ? "No valid auth token found!" : bundle.getString(AccountManager.KEY_ERROR_MESSAGE);
        throw new AuthenticationException(errorMessage);
      }
    } catch (final AuthenticatorException e) {
      syncResults.stats.numAuthExceptions++;
      intent.setAction(BROADCAST_FAILED_SYNC);
      mLocalBroadcaster.sendBroadcast(intent);
      return;
    } catch (final OperationCanceledException e) {
      syncResults.stats.numIoExceptions++;
      intent.setAction(BROADCAST_FAILED_SYNC);
      mLocalBroadcaster.sendBroadcast(intent);
      return;
    } catch (final IOException e) {
      syncResults.stats.numIoExceptions++;
      intent.setAction(BROADCAST_FAILED_SYNC);
      mLocalBroadcaster.sendBroadcast(intent);
      return;
    } catch (final AuthenticationException e) {
      e.printStackTrace();
      syncResults.stats.numAuthExceptions++;
      intent.setAction(BROADCAST_FAILED_SYNC);
      intent.putExtra("com.dalvilio.cloudmobile.authFailed", true);
      mLocalBroadcaster.sendBroadcast(intent);
      return;
    }

    // One worker per available processor, so on four cores four syncers run at once and the rest
    // wait in the queue.
    ExecutorService exec = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    List<Future<Integer>> futures = new ArrayList<Future<Integer>>();
    try {
      // Sync servers and volumes
      String userData = accountManager.getUserData(account, Constants.getRoleKey("nova"));
      if (userData != null) {
        RackspaceCloudApplication application = ((RackspaceCloudApplication) mContext.getApplicationContext());
        for (Constants.Region region : ServersConstants.serversRegions) {
          String userRegionData = application.getImagesUri(region.getName(), accountManager, account);
          // A region is skipped unless all three endpoints resolve; for example, a region with
          // images and servers but no volumes endpoint gets no syncer.
          if (userRegionData == null) {
            continue;
          }
          Uri imagesUri = Uri.parse(userRegionData);
          
          userRegionData = application.getPrivateServersUri(region.getName(), accountManager, account);
          if (userRegionData == null) {
            continue;
          }
          Uri serversUri = Uri.parse(userRegionData);
          
          userRegionData = application.getPrivateVolumesUri(region.getName(), accountManager, account);
          if (userRegionData == null) {
            continue;
          }
          Uri volumesUri = Uri.parse(userRegionData);
          
          futures.add(exec.submit(new RegionSyncer(mContext, mNetworkClient, account, imagesUri, serversUri, volumesUri, region, authToken,
              syncPreferences)));
        }
      }
      
      // Sync cloud servers
      userData = accountManager.getUserData(account, Constants.getRoleKey("legacyCompute"));
      // The legacy sync needs both the legacyCompute role and a cloudServers endpoint.
      if (userData != null) {
        userData = accountManager.getUserData(account, Constants.getEndpointKey("cloudServers", null));
        if (userData != null) {
          Uri cloudServersUri = Uri.parse(userData);
          futures.add(exec.submit(new FirstGenRegionSyncer(mContext, mNetworkClient, account, cloudServersUri, authToken)));
        }
      }
      
      String message = "Future size: " + futures.size();
      int numChanges = 0;
      // Futures are read in submission order, and get blocks until each task finishes. The first
      // task that threw surfaces here as an ExecutionException and ends the sum. Tasks returning 3
      // and 5 give num_inserted 8, and with no tasks queued the sync still succeeds with 0.
      for (Future<Integer> future : futures) {
        message = "Future: " + future.get().toString();
        message = "Future: " + future.get();
        numChanges += future.get().intValue();
      }
      // The synced flag becomes true only after every task has returned.
      setSynced(mContext, prefsName, true);
      intent.setAction(BROADCAST_SUCCESS_SYNC);
      intent.putExtra("num_inserted", numChanges);
      mLocalBroadcaster.sendBroadcast(intent);
    } catch (final ExecutionException e) {
      // A flag set by an earlier success is kept; false is written only when none is recorded.
      if (!hasSynced(mContext, prefsName)) {
        setSynced(mContext, prefsName, false);
      }
      intent.setAction(BROADCAST_FAILED_SYNC);
      // Rethrowing the task's cause lets the catch clauses below choose their handling by the real
      // exception type.
      try {
          Throwable ex = e.getCause();
          if (ex != null) {
            throw ex;
          } else {
            e.printStackTrace();
            syncResults.stats.numIoExceptions++;
          }
      } catch (AuthenticationException ex) {
        ex.printStackTrace();
        syncResults.stats.numAuthExceptions++;
        intent.putExtra("com.dalvilio.cloudmobile.authFailed", true);
      } catch (RoleChangeError ex) {
        ex.printStackTrace();
        syncResults.stats.numAuthExceptions++;
        intent.putExtra("com.dalvilio.cloudmobile.rolesChanged", true);
      } catch (OperationCanceledException ex) {
        ex.printStackTrace();
      } catch (AuthenticatorException ex) {
        ex.printStackTrace();
        syncResults.stats.numAuthExceptions++;
      } catch (JsonParseException ex) {
        ex.printStackTrace();
        syncResults.stats.numParseExceptions++;
      } catch (JsonMappingException ex) {
        ex.printStackTrace();
        syncResults.stats.numParseExceptions++;
      } catch (IOException ex) {
        ex.printStackTrace();
        syncResults.stats.numIoExceptions++;
      } catch (CloudServerError ex) {
        if (ex.getMessage() != null) {
          intent.putExtra(BROADCAST_ERROR_MESSAGE, ex.getMessage());
        }
        ex.printStackTrace();
        syncResults.stats.numAuthExceptions++;
      } catch (final TimeoutError e1) {
        intent.putExtra(BROADCAST_ERROR_MESSAGE, mContext.getString(R.string.timeout_error));
        e1.printStackTrace();
        syncResults.stats.numAuthExceptions++;
      } catch (final NetworkError e1) {
        intent.putExtra(BROADCAST_ERROR_MESSAGE, mContext.getString(R.string.network_error));
        e1.printStackTrace();
        syncResults.stats.numAuthExceptions++;
      } catch (final AuthFailureError e1) {
        // Auth failure cancels outstanding requests and interrupts the remaining workers, which
        // were all given the same token.
        mNetworkClient.cancelRequest(mContext);
        exec.shutdownNow();
        e1.printStackTrace();
        syncResults.stats.numAuthExceptions++;
        intent.putExtra("com.dalvilio.cloudmobile.authFailed", true);
      } catch (final ServerError e1) {
        intent.putExtra(BROADCAST_ERROR_MESSAGE, mContext.getString(R.string.server_error));
        e1.printStackTrace();
        syncResults.stats.numAuthExceptions++;
      } catch (final VolleyError e1) {
        e1.printStackTrace();
        syncResults.stats.numAuthExceptions++;
      } catch (final Exception ex) {
        ex.printStackTrace();
        syncResults.stats.numIoExceptions++;
      } catch (Throwable ex) {
        syncResults.stats.numIoExceptions++;
      }
      // The failure broadcast goes out once, carrying whatever extras were chosen above.
      mLocalBroadcaster.sendBroadcast(intent);
      return;
    } catch (final InterruptedException e2) {
      mNetworkClient.cancelRequest(mContext);
      exec.shutdownNow();
      if (!hasSynced(mContext, prefsName)) {
        setSynced(mContext, prefsName, false);
      }
      intent.setAction(BROADCAST_INTERRUPTED_SYNC);
      mLocalBroadcaster.sendBroadcast(intent);
      e2.printStackTrace();
      syncResults.stats.numIoExceptions++;
    } finally {
      // shutdown lets queued tasks finish but accepts no new ones; after shutdownNow it changes
      // nothing.
      exec.shutdown();
    }
  }
}
