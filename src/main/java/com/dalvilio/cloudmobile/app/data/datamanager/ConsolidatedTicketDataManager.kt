/*
 * Declares a ticket data contract that adds no methods beyond those of
 * ConsolidatedTicketRepository.
 */
package com.dalvilio.cloudmobile.app.data.datamanager

import com.dalvilio.cloudmobile.app.data.remote.ctTickets.ConsolidatedTicketRepository

interface ConsolidatedTicketDataManager : ConsolidatedTicketRepository {

}
