/*
 * Declares the server data-layer contract as exactly the server repository's operations.
 */
package com.dalvilio.cloudmobile.app.data.datamanager

import com.dalvilio.cloudmobile.app.data.remote.server.ServerRepository

interface ServerDataManager : ServerRepository
