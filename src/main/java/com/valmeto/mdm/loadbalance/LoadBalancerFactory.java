package com.valmeto.mdm.loadbalance;

import com.torsanor.util.AppProperties;
import com.quanotro.mrm.repository.util.UberUtil;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class LoadBalancerFactory {

	/**
	 * Read once when the class loads, so later changes to the property have no effect.
	 */
	static final String BALANCER = AppProperties.getInstance().getProperty(
			"cmx.server.batch.balancer");

	static final Logger g_log = LogManager
			.getLogger(UberUtil.getThisClass());

	/**
	 * Returns a new load balancer for a specific database.
	 */
	public static LoadBalancer getBalancer(final String databaseId) {
		LoadBalancer balancer = null;

		// fall backs
		if (BALANCER == null) {
			// No configured class means the distributed balancer.
			balancer = new DistributedLoadBalancer();
		} else {
			try {
				// The name is trimmed and needs a public no-arg constructor. Any failure,
				// including a class that is not a LoadBalancer, falls back to the distributed
				// balancer.
				balancer = (LoadBalancer) Class.forName(BALANCER.trim())
						.newInstance();
			} catch (final Exception x) {
				g_log.error("load balancer is not found: " + BALANCER);
				balancer = new DistributedLoadBalancer();
				g_log.info("using default load balancer: "
						+ balancer.getClass().getName());
			}
		}

		balancer.setDatabaseId(databaseId);

		return balancer;
	}

	/**
	 * Returns a new load balancer for a specific database.
	 * 
	 * @param databaseId
	 * @param serverSide a flag indicating whether this factory call is for a server
	 *             side job or not
	 */
	public static LoadBalancer getBalancer(final String databaseId,
			final Boolean serverSide) {
		// serverSide is unboxed, so null throws NullPointerException. True always gives a new
		// SingleThreadBalancer.
		if (serverSide) {
			LoadBalancer balancer = new SingleThreadBalancer();
			balancer.setDatabaseId(databaseId);
			return balancer;
		}
		return getBalancer(databaseId);
	}

}
