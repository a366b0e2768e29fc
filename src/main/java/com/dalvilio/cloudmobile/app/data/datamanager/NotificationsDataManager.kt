/*
 * Declares the notifications data-layer contract as exactly the repository's own operations.
 */
package com.dalvilio.cloudmobile.app.data.datamanager

import com.dalvilio.cloudmobile.app.data.remote.notification.NotificationsRepository

interface NotificationsDataManager : NotificationsRepository
