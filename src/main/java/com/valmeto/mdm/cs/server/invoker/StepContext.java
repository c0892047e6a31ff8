/*
 * Request-scoped state for a step: repository, SIF and invoker access, ORS id, user identity,
 * profile and roles, privilege and authorization queries, connection data, the HTTP request,
 * locale and SDO helper context. BesRequestScope holds one instance per thread.
 */
package com.valmeto.mdm.cs.server.invoker;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.quanotro.mrm.repository.beans.schema.BEField;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.sam.AuthorizationDecision;
import com.quanotro.sam.SecureResource;
import com.quanotro.sam.UserProfile;
import com.quanotro.sif.message.PrivilegeType;

import commonj.sdo.helper.HelperContext;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public interface StepContext {
	Repository getRepository();
	Sif getSif();
	String getOrsId();
	String getUsername();
	boolean isAdministrator();

	/**
	 * The two overloads check a single action, one against a composite-object node and the other
	 * against a BE field.
	 */
	boolean hasPrivilege(COSimple coSimple, PrivilegeType action);
	boolean hasPrivilege(BEField field, PrivilegeType action);
	boolean hasAllPrivileges(Collection<String> resources, Set<PrivilegeType> action);
	boolean hasAnyOfPrivilege(String resource, Set<PrivilegeType> allPrivilege);
	List<String> getRoleNames();

	Set<PrivilegeType> getResourcePrivileges(SecureResource secureResource);
	Invoker getInvoker();
	UserProfile getUserProfile();

	MrmRepository getMrmRepository();

	/**
	 * Returns decisions keyed by string for the named BO and action; the list overload below does
	 * the same for given secure resources.
	 */
	Map<String, AuthorizationDecision> getAuthorizationDecisionsForBO(String boName, PrivilegeType action);

	Map<String, AuthorizationDecision> getAuthorizationDecisions(List<SecureResource> secureResources,
			PrivilegeType action);

	AuthorizationDecision getAuthorizationDecision(SecureResource resource, PrivilegeType action);

	ConnectionData getConnectionData();
	HttpServletRequest getHttpRequest();
	Locale getLocale();
	HelperContext getHelperContext();
}
