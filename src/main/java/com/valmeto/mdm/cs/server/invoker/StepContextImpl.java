/*
 * Carries what one step needs: identity (a user profile and an administrator flag), the ORS id,
 * metadata, the SDO helper context, a Sif, an Invoker and optional connection data, HTTP request
 * and locale. The constructor wraps the metadata in a RepositoryImpl and creates an InvokerImpl
 * bound to this context; setters can replace either. Privilege questions go to the SAManager
 * singleton. hasPrivilege, hasAllPrivileges, hasAnyOfPrivilege and getAuthorizationDecisions grant
 * everything to administrators without asking it. Only hasAnyOfPrivilege, including its use by the
 * field hasPrivilege, caches results per user and SAM resource; the other checks query on every
 * call.
 */
package com.valmeto.mdm.cs.server.invoker;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.ReposSamResourceDataObject;
import com.quanotro.common.util.CollectionUtil;
import com.quanotro.common.util.Mapper;
import com.quanotro.mrm.repository.beans.schema.BEField;
import com.quanotro.mrm.repository.beans.schema.BEFieldMeta;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmColumn;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmSamResource;
import com.quanotro.mrm.repository.beans.schema.MrmTable;
import com.quanotro.sam.AuthorizationDecision;
import com.quanotro.sam.SecureResource;
import com.quanotro.sam.UserProfile;
import com.quanotro.sam.common.SAManager;
import com.quanotro.sif.message.PrivilegeType;
import com.quanotro.sif.message.QuanotroObjectType;

import commonj.sdo.helper.HelperContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.i18n.LocaleContextHolder;

public class StepContextImpl implements StepContext {

    private Repository repository;

    private Sif sif;

    private String orsId;

    private MrmRepository mrmRepository;

    // cached privileges per user key and SAM resource row id
    private Map<String, Map<String, Set<PrivilegeType>>> allRights = new HashMap<>();

    private UserProfile userProfile;

    private boolean administrator;

    private Invoker invoker;

    private ConnectionData connectionData;

    private HelperContext helperContext;

    private HttpServletRequest request;

    private Locale locale;

    /**
     * Connection data, HTTP request and locale start as null and are only set through their
     * setters.
     */
    public StepContextImpl(HelperContext helperContext, Sif sif, String orsId, MrmRepository mrmRepository,
            UserProfile userProfile, boolean administrator) {
        this.helperContext = helperContext;
        this.repository = new RepositoryImpl(mrmRepository, helperContext);
        this.sif = sif;
        this.orsId = orsId;
        this.mrmRepository = mrmRepository;
        this.userProfile = userProfile;
        this.administrator = administrator;
        this.invoker = new InvokerImpl(this);
    }

    /**
     * Replaces the InvokerImpl created in the constructor.
     */
    public void setInvoker(Invoker invoker) {
        this.invoker = invoker;
    }

    @Override
    public UserProfile getUserProfile() {
        return userProfile;
    }

    @Override
    public List<String> getRoleNames() {
        List<String> userRoleNames = userProfile.getUserRoleNames();
        // A null role list yields an empty list; otherwise the result is a read-only view over the
        // profile's own list.
        return userRoleNames != null ? Collections.unmodifiableList(userRoleNames) : Collections.emptyList();
    }

    @Override
    public Repository getRepository() {
        return repository;
    }

    @Override
    public Sif getSif() {
        return sif;
    }

    @Override
    public String getOrsId() {
        return orsId;
    }

    /**
     * For example, user "u1" on ORS "ors1" gives the cache key "u1:ors1".
     */
    protected String getUserKey() {
        return getUsername() + ":" + orsId;
    }

    @Override
    public String getUsername() {
        return userProfile.getUsername();
    }

    @Override
    public boolean isAdministrator() {
        return this.administrator;
    }

    @Override
    public boolean hasPrivilege(COSimple coSimple, PrivilegeType privilegeType) {
        if (this.administrator) {
            return true;
        }
        // The business entity is resolved to its hub object, and that object's uid is checked
        // alone through hasAllPrivileges, which is not cached.
        MrmBaseObject hubObject = coSimple.findHubObject(mrmRepository);
        String hubUid = hubObject.getQuanotroUid(mrmRepository);

        List<String> hubUidList = Arrays.asList(hubUid);

        Set<PrivilegeType> privilegeTypeSet = new HashSet<>();
        Collections.addAll(privilegeTypeSet, privilegeType);
        return hasAllPrivileges(hubUidList, privilegeTypeSet);
    }

    @Override
    public boolean hasPrivilege(BEField beField, PrivilegeType privilegeType) {
        if (this.administrator) {
            return true;
        }
        BEFieldMeta fieldMetadata = beField.getMetadata(mrmRepository);
        Set<PrivilegeType> privilegeTypeSet = new HashSet<>();
        Collections.addAll(privilegeTypeSet, privilegeType);
        // Field checks use the uid column and go through hasAnyOfPrivilege, so they use the cache
        // and pass when that uid has no SAM resource.
        return hasAnyOfPrivilege(fieldMetadata.getUidColumn(), privilegeTypeSet);
    }

    @Override
    public boolean hasAllPrivileges(Collection<String> uids, Set<PrivilegeType> privilegeTypes) {
        if (administrator) {
            return true;
        }

        // Each uid is turned into a resource uid qualified by orsId, keeping the order of uids.
        List<SecureResource> secureResources = CollectionUtil.mapToList(uids, new Mapper<String, SecureResource>() {
            @Override
            public SecureResource map(String uid) {
                return new SecureResource(SAManager.SamUtilities.makeResourceUid(orsId, uid));
            }
        });

        // There is one SAManager call per privilege type. The method fails at the first resource
        // that is missing from the decision map or denied, so an empty uids or privilegeTypes
        // collection yields true.
        for (PrivilegeType privilegeType : privilegeTypes) {
            Map<String, AuthorizationDecision> decisionMap = getSamManger().isAccessAllowed(secureResources,
                    privilegeType, userProfile);

            for (SecureResource secureResource : secureResources) {
                String resourceUid = secureResource.getResourceUid();
                if (!(decisionMap.containsKey(resourceUid) && decisionMap.get(resourceUid).isAllowed())) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public boolean hasAnyOfPrivilege(String uid, Set<PrivilegeType> privs) {
        if (administrator) {
            return true;
        }
        MrmSamResource samResouce = mrmRepository.findSamResourceByUid(uid);
        // A uid with no SAM resource is treated as unprotected and granted.
        if (samResouce == null) {
            return true;
        }

        String key = getUserKey();
        Map<String, Set<PrivilegeType>> rights = allRights.computeIfAbsent(key, k -> new HashMap<>());
        Set<PrivilegeType> hasPrivs = getRightsForResource(uid, samResouce, rights);
        // Intersecting a copy keeps the cached set intact. For example, cached {A, B} asked about
        // {C} leaves an empty set and returns false, while asked about {B, C} it returns true.
        Set<PrivilegeType> hasPrivsCopy = new HashSet<PrivilegeType>(hasPrivs);
        hasPrivsCopy.retainAll(privs);
        return !hasPrivsCopy.isEmpty();
    }

    /**
     * The cache is keyed by the SAM resource's row id, not by the uid passed in.
     */
    Set<PrivilegeType> getRightsForResource(String uid, MrmSamResource samResouce,
            Map<String, Set<PrivilegeType>> rights) {
        String samResourceId = ((ReposSamResourceDataObject) samResouce.getDataObject()).getRowId();
        Set<PrivilegeType> hasPrivs = rights.get(samResourceId);
        // The set is registered in the cache before it is filled, and it is computed only once per
        // row id.
        if (hasPrivs == null) {
            hasPrivs = new HashSet<>();
            rights.put(samResourceId, hasPrivs);

            SAManager samManager = getSamManger();
            SecureResource secureResource = samManager.getSecureResourceForColumnUid(mrmRepository, uid, orsId);
            List<SecureResource> secureResourceList = Collections.singletonList(secureResource);

            // Every known privilege is queried one at a time so that the full set of rights can be
            // cached for later requests.
            for (Object priv_o : PrivilegeType.getAllPrivileges()) {
                PrivilegeType priv = (PrivilegeType) priv_o;
                Map<?, ?> authDecisions = samManager.isAccessAllowed(secureResourceList, priv, userProfile);
                AuthorizationDecision decision = (AuthorizationDecision) authDecisions
                        .get(secureResource.getResourceUid());
                // A missing decision counts as denied.
                if (decision != null && decision.isAllowed()) {
                    hasPrivs.add(priv);
                }
            }
        }
        return hasPrivs;
    }

    /**
     * There is no administrator shortcut and no caching: every known privilege is queried for this
     * resource on each call.
     */
    @Override
    public Set<PrivilegeType> getResourcePrivileges(SecureResource secureResource) {

        SAManager samManager = getSamManger();
        List<SecureResource> secureResourceList = Collections.singletonList(secureResource);
        Set<PrivilegeType> hasPrivs = new HashSet<>();

        for (Object priv_o : PrivilegeType.getAllPrivileges()) {
            PrivilegeType priv = (PrivilegeType) priv_o;
            Map<?, ?> authDecisions = samManager.isAccessAllowed(secureResourceList, priv, userProfile);
            AuthorizationDecision decision = (AuthorizationDecision) authDecisions.get(secureResource.getResourceUid());
            if (decision != null && decision.isAllowed()) {
                hasPrivs.add(priv);
            }
        }

        return hasPrivs;
    }

    /**
     * Every SAManager call in this class goes through this method, so an override in a subclass
     * redirects all of them.
     */
    public SAManager getSamManger() {
        return SAManager.getInstance();
    }

    @Override
    public Invoker getInvoker() {
        return invoker;
    }

    @Override
    public MrmRepository getMrmRepository() {
        return mrmRepository;
    }

    /**
     * The table name is turned into a uid for the given object type, then qualified by orsId.
     */
    protected SecureResource createSecurityResource(String tableName, QuanotroObjectType type) {
        return new SecureResource(SAManager.SamUtilities.makeResourceUid(orsId, type.makeUid(tableName)));
    }

    @Override
    public Map<String, AuthorizationDecision> getAuthorizationDecisionsForBO(String boTableName, PrivilegeType privilegeType) {
        List<SecureResource> resources = new ArrayList<>();

        // The result holds four table-level resources for the base object and its xref, history
        // and xref-history forms, plus one resource per column.
        resources.add(createSecurityResource(boTableName, QuanotroObjectType.BASE_OBJECT));
        resources.add(createSecurityResource(boTableName, QuanotroObjectType.XREF_HISTORY));
        resources.add(createSecurityResource(boTableName, QuanotroObjectType.XREF));
        resources.add(createSecurityResource(boTableName, QuanotroObjectType.HISTORY));

        MrmTable table = mrmRepository.findTableByName(boTableName);
        for (MrmColumn column : table.getColumns()) {
            SecureResource columnSecRes = createSecurityResource(boTableName, column);
            resources.add(columnSecRes);
        }

        return getAuthorizationDecisions(resources, privilegeType);
    }

    /**
     * The column resource is built with the base object's resource uid as its second constructor
     * argument.
     */
    SecureResource createSecurityResource(String boTableName, MrmColumn column) {
        String tableUid = SAManager.SamUtilities.makeResourceUid(orsId, QuanotroObjectType.BASE_OBJECT.makeUid(boTableName));
        String columnUid = SAManager.SamUtilities.makeResourceUid(orsId,
                QuanotroObjectType.COLUMN.makeUid(boTableName, column.getName()));
        return new SecureResource(columnUid, tableUid);
    }

    @Override
    public Map<String, AuthorizationDecision> getAuthorizationDecisions(List<SecureResource> resourceList,
            PrivilegeType privilegeType) {
        // Administrators get an allowed decision for each resource, whatever privilegeType is;
        // resources with the same uid share one map entry.
        if (administrator) {
            Map<String, AuthorizationDecision> map = new HashMap<>();
            for (SecureResource res : resourceList) {
                String resourceUid = res.getResourceUid();
                map.put(resourceUid, new AuthorizationDecision(resourceUid, true));
            }
            return map;
        } else {
            return getSamManger().isAccessAllowed(resourceList, privilegeType, userProfile);
        }
    }

    @Override
    public AuthorizationDecision getAuthorizationDecision(SecureResource resource, PrivilegeType privilegeType) {
        Map<String, AuthorizationDecision> map = getAuthorizationDecisions(Collections.singletonList(resource),
                privilegeType);
        // The result is null when the decision map has no entry for this resource's uid.
        return map.get(resource.getResourceUid());
    }

    @Override
    public ConnectionData getConnectionData() {
        return connectionData;
    }

    public void setConnectionData(ConnectionData connectionData) {
        this.connectionData = connectionData;
    }

    public void setHttpRequest(HttpServletRequest request) {
        this.request = request;
    }

    @Override
    public HttpServletRequest getHttpRequest() {
        return this.request;
    }

    @Override
    public Locale getLocale() {
    	// A locale set on this instance wins; otherwise the current thread's locale from
    	// LocaleContextHolder is used.
    	return Optional.ofNullable(locale).orElse(LocaleContextHolder.getLocale());
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    @Override
    public HelperContext getHelperContext() {
        return helperContext;
    }

    /**
     * Replaces the RepositoryImpl built in the constructor; the invoker is left unchanged.
     */
    public void setRepository(Repository repository) {
        this.repository = repository;
    }
}
