/*
 * Fetches the metric names for a monitoring check and delivers them as a Bundle. getCheckMetrics
 * blocks on each Volley request through a RequestFuture, following next_href page by page. It
 * keeps the metrics whose names contain any name listed for the check type, so it must run off the
 * main thread. listMetrics starts a worker thread for this, and results reach the callback through
 * the given Handler via sendResult.
 */
package com.dalvilio.cloudmobile.monitoring;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalvilio.cloudmobile.app.data.remote.monitoring.MonitoringRepository;
import com.dalvilio.cloudmobile.monitoring.data.CheckMetric;
import com.dalvilio.cloudmobile.monitoring.data.CheckMetricsRequestJSON;
import com.dalvilio.cloudmobile.monitoring.data.ListMetricsResponseJSON;
import com.dalvilio.cloudmobile.monitoring.data.ListMetricsResponseJSON.ValueJSON;
import com.dalvilio.cloudmobile.monitoring.data.MonitoringRequestJSON.MultiplePlotRequestJSON.MetricRequestJSON;
import com.dalvilio.cloudmobile.network.NetworkClient;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class CheckMetricsClient extends NetworkClient {

	public Context mContext;
	public Account mAccount;
	
	public CheckMetricsClient(RequestQueue requestQueue,  ObjectMapper objectMapper, Context context, Account account) {
		super(requestQueue, objectMapper);
		mContext = context;
		mAccount = account;
	}
	
	private void sendResult(final Bundle result, final Handler handler, final MonitoringRepository.CheckMetricsCallbacks callback) {
        // Thread.interrupted() also clears the interrupt flag. A thread that is marked interrupted
        // has its result dropped rather than posted.
        if (handler != null && callback != null && !Thread.interrupted()) {
        	handler.post(new Runnable() {
    			@Override
    			public void run() {
    				callback.onCheckMetricsResult(result);
    			}
    		});
        }
	}

	/**
	 * Returns the same Bundle it sends: the check id, the "check_metrics" list and, after a
	 * request failure, an "error" message. If the type has no target metrics, the loop is skipped
	 * and an empty list is sent.
	 */
	public Bundle getCheckMetrics(String monitoringServiceUrl, 
			String entityRsId,
			int checkId, 
			String checkRsId, 
			String checkType, 
			Handler handler, 
			MonitoringRepository.CheckMetricsCallbacks listener) {
		
		String urlNext = monitoringServiceUrl;
        RequestFuture<ListMetricsResponseJSON> future;
        Request<ListMetricsResponseJSON> listMetricsRequest;
        boolean hasNext = true;

		ObjectMapper objectMapper = getObjectMapper();
		
        ArrayList<String> targetMetrics = CheckMetric.getMetricsListByType(checkType);
        ArrayList<MetricRequestJSON> apiMetrics = new ArrayList<MetricRequestJSON>();
        Bundle bundle = new Bundle();
        bundle.putInt(MonitoringConstants.CHECK_METRICS_CHECK_ID, checkId);

        // Page through the metrics list, keeping those that match the check type
        while (hasNext && targetMetrics != null && targetMetrics.size() > 0) {
        	future = RequestFuture.newFuture();
        	// The future serves as both the response and the error listener, so future.get() below
        	// either returns the page or throws an ExecutionException.
        	listMetricsRequest = new CheckMetricsRequestJSON(objectMapper, urlNext, mContext, mAccount, future, future);			
			// Tagging with the context lets cancelAll(mContext) in the catch blocks cancel this
			// request.
			listMetricsRequest.setTag(mContext);
			future.setRequest(getRequestQueue().add(listMetricsRequest));

			try {
				ListMetricsResponseJSON metricsResponse = future.get();
				if (metricsResponse != null) {
					ValueJSON[] values = metricsResponse.values;
                    boolean save = false;
					for (ValueJSON v: values) {
                        for (String metricName : targetMetrics) {
                            // Matching uses substring containment, so a value is saved if any
                            // target name appears anywhere in it. The flag is reset after each add
                            // so the next value is tested afresh.
                            if (v.name.contains(metricName)) {
                                save = true;
                                break;
                            }
                        }

                        if (save) {
                            apiMetrics.add(new MetricRequestJSON(entityRsId, checkRsId, v.name));
                            save = false;
                        }
					}
					urlNext = metricsResponse.metadata.next_href;
                    hasNext = urlNext != null ? true : false;
				} else {
					// A null response ends paging, and the metrics gathered so far are still sent
					// after the loop.
					break;
				}
            } catch (InterruptedException e) {
				getRequestQueue().cancelAll(mContext);
				e.printStackTrace();
				// Unlike the other paths, this failure callback is called directly on the worker
				// thread rather than through the handler. Re-setting the interrupt flag makes the
				// later sendResult drop the partial result.
				listener.onCheckMetricsFailure(null);
				Thread.currentThread().interrupt();
				break;
			} catch (ExecutionException e) {
				getRequestQueue().cancelAll(mContext);
				e.printStackTrace();
				try {
					// The cause, which is usually the Volley error, is unwrapped so its message
					// goes into "error". If there is no cause, the ExecutionException's own
					// message is used.
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					} else {
						e.printStackTrace();
						throw e;
					}
				} catch(Exception ex) {
					bundle.putString("error", ex.getMessage());
				} catch(Throwable ex) {
					bundle.putString("error", ex.getMessage());
				}
				bundle.putParcelableArrayList("check_metrics", apiMetrics);
				// Partial results are sent here with the error. The "error" key then stops the
				// send after the loop, so the listener gets only one result.
				sendResult(bundle, handler, listener);
				listMetricsRequest.cancel();
				future.cancel(true);
				break;
			}
		}

		bundle.putParcelableArrayList("check_metrics", apiMetrics);
		if (!bundle.containsKey("error")) {
			sendResult(bundle, handler, listener);
		}
        return bundle;
	}

	/**
	 * Returns the started thread so the caller can interrupt it. Interruption during a request
	 * cancels the queued requests and suppresses the posted result.
	 */
	public Thread listMetrics(final String monitoringServiceUrl, final String entityRsId,
			final int checkId, final String checkRsId, final String checkType,
			final Handler handler, final MonitoringRepository.CheckMetricsCallbacks listener) {
	        Thread thread = new Thread() {
	            @Override
	            public void run() {
	            	getCheckMetrics(monitoringServiceUrl, entityRsId, checkId, checkRsId, checkType, handler, listener);
	            }
	        };
	        thread.start();
	        return thread;
	    }
}
