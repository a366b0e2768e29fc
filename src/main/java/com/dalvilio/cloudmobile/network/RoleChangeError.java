/*
 * Thrown by JSONCloudRequest.listRoles when the account's product roles changed or could not be
 * fetched again.
 */
package com.dalvilio.cloudmobile.network;

import com.android.volley.VolleyError;

public class RoleChangeError extends VolleyError {
	public RoleChangeError() {
		super();
	}
}
