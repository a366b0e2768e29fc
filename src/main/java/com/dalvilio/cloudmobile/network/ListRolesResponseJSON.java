/*
 * Jackson target for the roles listing fetched by JSONCloudRequest.listRoles.
 */
package com.dalvilio.cloudmobile.network;

import com.dalvilio.cloudmobile.authenticator.AuthenticationResponseJSON;

public class ListRolesResponseJSON {
	public AuthenticationResponseJSON.AccessJSON.UserJSON.RoleJSON[] roles;
}
