/*
 * Shuts down the server's background work by asking each manager in turn to stop its daemon, clock
 * or monitoring, then destroys the server cache as the final step.
 */
package com.quanotro.applicationlifecycle;

import com.torsanor.cmx.server.Initialization;
import com.torsanor.cmx.server.LicenseManager;
import com.torsanor.cmx.server.ServerCache;
import com.torsanor.cmx.server.admin.DBLogFileRollingManager;
import com.torsanor.cmx.server.messaging.DataChangeMessengerBase;
import com.torsanor.util.clock.ClockManager;
import com.valmeto.mdm.sequence.SequenceManager;
import com.valmeto.mdm.util.RepositoryChangeMonitor;
import com.quanotro.mrm.server.CleanseServerOnlinePollerManager;
import com.quanotro.mrm.server.TaskAssignmentManager;
import com.quanotro.mrm.server.TaskNotificationManager;
import com.quanotro.sam.common.SAManager;
import com.quanotro.sif.server.SearchResultManager;

public class UndeployServices {

	/* Stop the server's daemons and monitors, then destroy the server cache */
	public void stopServices() {

		SAManager.getInstance().destroy();
		TaskAssignmentManager.getInstance().stopDaemon();
		TaskNotificationManager.getInstance().stopDaemon();

		ClockManager.getInstance().stopClock();
		
		DataChangeMessengerBase.getInstance().stopMonitoring();
		SearchResultManager.getInstance().stopMonitoring();
		LicenseManager.getInstance().stopMonitoring();
		DBLogFileRollingManager.getInstance().stopMonitoring();
		// Repository monitoring and sequence handling are stopped through static calls rather than
		// through a singleton instance.
		RepositoryChangeMonitor.stopMonitoring();
		SequenceManager.stopDaemon();
		CleanseServerOnlinePollerManager.getInstance().stopDaemon();
		
		Initialization.getInstance().getLogManager().stopMonitoring();
		// Runs last, so every stop call above has been issued before the cache is destroyed;
		// moving it earlier would destroy the cache while later services are not yet stopped.
		ServerCache.destroyServerCache();		
	}
}
