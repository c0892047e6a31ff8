/*
 * Keeps the current StepContext per thread: set before a step runs, read through get, and clear
 * once it is done so that a reused thread carries no stale context.
 */
package com.valmeto.mdm.cs.server.invoker;

import java.util.Objects;

import org.apache.commons.lang.Validate;

public class BesRequestScope {
	private static final ThreadLocal<StepContext> STEP_CONTEXT_THREAD_LOCAL = new ThreadLocal<StepContext>();

	public static void set(StepContext stepContext) {
		STEP_CONTEXT_THREAD_LOCAL.set(stepContext);
	}

	public static StepContext get() {
		return STEP_CONTEXT_THREAD_LOCAL.get();
	}
	
	/**
	 * Throws IllegalArgumentException when orsId differs from the stored context's ORS id.
	 */
	public static StepContext get(String orsId) {
		StepContext stepContext = STEP_CONTEXT_THREAD_LOCAL.get();
		Validate.isTrue(Objects.equals(orsId, stepContext.getOrsId()));
		return stepContext;
	}

	public static void clear() {
		STEP_CONTEXT_THREAD_LOCAL.remove();
	}
}
