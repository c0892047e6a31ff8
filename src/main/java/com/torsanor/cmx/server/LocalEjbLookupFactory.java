/*
 * Hands out one shared lookup object that finds local beans through JNDI under a fixed application
 * prefix. Each call opens its own InitialContext and casts the bound object to the requested
 * interface. A NamingException becomes a SipRuntimeException with code SIP-14110 carrying the
 * naming message, and the context is closed afterwards.
 */
package com.torsanor.cmx.server;

import com.quanotro.common.SipRuntimeException;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class LocalEjbLookupFactory {

	private static final LocalEjbLookup INSTANCE = new StandardLocalEjbLookup();

	public static LocalEjbLookup getEjbLookup(){
		return INSTANCE;
	}
	private LocalEjbLookupFactory(){

	}
	private static class StandardLocalEjbLookup implements LocalEjbLookup {

		public static final String CONTEXT_PREFIX = "java:app/quanotro-ejb/";

		@Override
		public <T> T lookup(String name, Class<T> interFace) {
			InitialContext context = null;
			try {
				context = new InitialContext();
				// For name Foo and interface com.x.Bar the JNDI name is
				// java:app/quanotro-ejb/Foo!com.x.Bar, and Class.cast throws ClassCastException if
				// the bound object is not a Bar.
				return interFace.cast(context.lookup(CONTEXT_PREFIX + name + "!" + interFace.getName()));
			} catch (NamingException exc) {
				throw new SipRuntimeException("SIP-14110", new String[] { exc.getMessage() }, null, exc);
			} finally {
				if (context != null) {
					try {
						context.close();
					} catch (NamingException ignored) {
						// the lookup result or its error is what matters to the caller
					}
				}
			}
		}
	}

}
