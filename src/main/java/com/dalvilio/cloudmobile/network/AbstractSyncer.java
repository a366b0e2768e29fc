/*
 * Base for a sync task run as a Callable that returns the Integer produced by the subclass's sync.
 * call unwraps an ExecutionException so callers see the underlying exception rather than the
 * wrapper. Fetcher is an inner Callable that issues one blocking GET through NetworkClient for a
 * given URL, account, token and since value, and applies the same unwrapping.
 */
package com.dalvilio.cloudmobile.network;

import android.accounts.Account;
import android.content.Context;
import android.util.Pair;

import com.android.volley.Request;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public abstract class AbstractSyncer implements Callable<Integer> {

	public final Integer call() throws Exception {
		try {
			return sync();
		} catch (ExecutionException e) {
			Exception e1 = (Exception) e.getCause();
			if (e1 != null) {
				throw e1;
			} else {
				e.printStackTrace();
				throw e;
			}
		}
	}

	public abstract Integer sync() throws Exception;

	/**
	 * Being a non-static inner class, a Fetcher can only be created from an AbstractSyncer
	 * instance.
	 */
	public class Fetcher<T> implements Callable<Pair<T, Long>> {
		public final NetworkClient mNetworkClient;
		public final Account mAccount;
		public final String mAuthtoken;
		public final String mUrl;
		public final String mSince;
		public final Context mContext;
		public final Class<T> mType;

		public Fetcher(Context context, Class<T> type, Account account,
				NetworkClient networkClient, String authToken, String url,
				String since) {
			mContext = context;
			mType = type;
			mAuthtoken = authToken;
			mUrl = url;
			mSince = since;
			mNetworkClient = networkClient;
			mAccount = account;
		}

		@Override
		public Pair<T, Long> call() throws Exception {
			try {
				return mNetworkClient.networkRequestFuture(Request.Method.GET, mUrl,
						null, mType, mContext, mAccount, mAuthtoken, mSince,
						false).get();
			} catch (InterruptedException e) {
				throw e;
			} catch (ExecutionException e) {
				Throwable e1 = e.getCause();
				// A cause that is not an Exception falls through, and the wrapper itself is
				// rethrown.
				if (e1 != null) {
					if (e1 instanceof Exception) {
						throw (Exception) e1;
					}
				} else {
					e.printStackTrace();
				}
				throw e;
			}
		}
	}
}
