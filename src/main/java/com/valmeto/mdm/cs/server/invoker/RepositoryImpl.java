/*
 * Wraps an MrmRepository and an SDO HelperContext. It resolves composite-object and view paths
 * into Element, View and Entity wrappers, and it exposes one SDO type set per namespace. The
 * constructor builds the type sets once for a fixed list of namespaces, plus one for the custom
 * COS XSD namespace when the repository has such an XSD. getEntityElement tries the CO config
 * first, then the view config, and wraps whichever matches.
 */
package com.valmeto.mdm.cs.server.invoker;

import com.quanotro.mrm.repository.beans.schema.COChild;
import com.quanotro.mrm.repository.beans.schema.COHierarchy;
import com.quanotro.mrm.repository.beans.schema.COHierarchyRelationship;
import com.quanotro.mrm.repository.beans.schema.COLookup;
import com.quanotro.mrm.repository.beans.schema.CONetworkRelationship;
import com.quanotro.mrm.repository.beans.schema.COReference;
import com.quanotro.mrm.repository.beans.schema.CORelationship;
import com.quanotro.mrm.repository.beans.schema.CORoot;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.CustomCosXsd;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.ViewNode;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.mrm.repository.util.COUtil;

import commonj.sdo.helper.HelperContext;

import java.util.Optional;

public class RepositoryImpl implements Repository {
	private MrmRepository mrmRepository;
	private SdoTypes csBaseTypes;
	private SdoTypes coBaseTypes;
	private SdoTypes csOrsTypes;
	private SdoTypes coOrsTypes;
	private SdoTypes taskBaseTypes;
	private SdoTypes csRestTypes;
	private SdoTypes coMetaTypes;
	private SdoTypes customTypes;
	private HelperContext helperContext;

	public RepositoryImpl(MrmRepository mrmRepository, HelperContext helperContext) {
		this.mrmRepository = mrmRepository;
		this.helperContext = helperContext;

		// Each type set is created once here and kept for the object's lifetime; every getter
		// below returns these same instances.
		coBaseTypes = new SdoTypesImpl(helperContext, "urn:co-base.informatica.mdm");
		csBaseTypes = new SdoTypesImpl(helperContext, "urn:cs-base.informatica.mdm");
		coOrsTypes = new SdoTypesImpl(helperContext, "urn:co-ors.informatica.mdm");
		csOrsTypes = new SdoTypesImpl(helperContext, "urn:cs-ors.informatica.mdm");
		taskBaseTypes = new SdoTypesImpl(helperContext, "urn:task-base.informatica.mdm");
		csRestTypes = new SdoTypesImpl(helperContext, "urn:cs-rest.informatica.mdm");
		coMetaTypes = new SdoTypesImpl(helperContext, "urn:co-meta.informatica.mdm");
		CustomCosXsd customCosXsd = mrmRepository.getCustomCosXsd();
		// Without a custom XSD, the shared EmptySdoTypes.INSTANCE is used, so getCustomTypes never
		// returns null.
		customTypes = customCosXsd != null ? new SdoTypesImpl(helperContext, customCosXsd.getNamespace()) : EmptySdoTypes.INSTANCE;
	}

	@Override
	public MrmRepository getMrmRepository() {
		return mrmRepository;
	}

	@Override
	public HelperContext getHelperContext() {
		return helperContext;
	}

	@Override
	public <T extends Element> T getCoElement(String path) {
		// A direct lookup in the CO config comes first; if it finds nothing, the path may name a
		// hierarchy relationship and is tried again through getHiearchyReltionship. The result is
		// null when neither lookup matches.
		XmlObject<?, ?> node = COUtil.getNode(mrmRepository.getCOConfig(), path, true);
		if (node == null) {
			node = getHiearchyReltionship(path);
		}

		return node != null ? createCoElement(node, mrmRepository) : null;
	}

	/**
	 * For a path of several segments whose first segment is a relationship name, the owning
	 * hierarchy's name is prepended and the node is looked up again; for example, segments [Rel,
	 * Child] with hierarchy H become [H, Rel, Child]. A path of one segment is matched against any
	 * relationship by name, or gives null.
	 */
	private XmlObject<?, ?> getHiearchyReltionship(String path) {
		XmlObject<?, ?> node = null;
		String[] paths = COUtil.splitCoPath(path);
		if (paths.length > 1) {
			Optional<COHierarchy> coHierarchy = mrmRepository.getCOConfig().findHierarchyByRelName(paths[0]);
			if (coHierarchy.isPresent()) {
				String[] fullPath = new String[paths.length + 1];
				fullPath[0] = coHierarchy.get().getName();
				System.arraycopy(paths, 0, fullPath, 1, paths.length);
				node = COUtil.getNode(mrmRepository.getCOConfig(), COUtil.buildCoPath(fullPath), true);
			}
		} else {
			node = mrmRepository.getCOConfig().findAnyRelationship(path).orElse(null);
		}
		return node;
	}

	/**
	 * The order of the instanceof checks decides the wrapper. COHierarchyRelationship is tested
	 * before the general CORelationship branch. Any node that matches none of the checks is cast
	 * to COSimple and wrapped as SimpleImpl.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Element> T createCoElement(XmlObject<?, ?> node, MrmRepository mrmRepository) {
		if (node instanceof CORoot) {
			return (T) new CoRootImpl((CORoot) node, mrmRepository);
		}
		if (node instanceof COChild) {
			return (T) new ChildImpl((COChild) node, mrmRepository);
		}
		if (node instanceof COReference) {
			return (T) new ReferenceImpl((COReference) node, mrmRepository);
		}
		if (node instanceof COLookup) {
			return (T) new LookupImpl((COLookup) node, mrmRepository);
		}
		if (node instanceof COHierarchyRelationship) {
			return (T) new RelationshipImpl((COHierarchyRelationship) node, mrmRepository);
		}
		if (node instanceof CORelationship) {
			return (T) new RelationshipImpl((CONetworkRelationship) node, mrmRepository);
		}
		return (T) new SimpleImpl<>((COSimple<?, ?>) node, mrmRepository);
	}

	@Override
	public <T extends View> T getViewElement(String path) {
		XmlObject<?, ?> node = COUtil.getNode(mrmRepository.getViewConfig(), path, true);
		// A ViewField node is not a view, so it gives null just as a missing path does.
		return node == null || node instanceof com.quanotro.mrm.repository.beans.schema.ViewField ? null : createViewElement(node, mrmRepository);
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T createViewElement(XmlObject<?, ?> node, MrmRepository mrmRepository) {
		if (node instanceof com.quanotro.mrm.repository.beans.schema.ViewRoot) {
			return (T) new ViewRootImpl((com.quanotro.mrm.repository.beans.schema.ViewRoot) node, mrmRepository);
		}
		return (T) new ViewImpl<>((ViewNode) node, mrmRepository);
	}

	@Override
	public Entity getEntityElement(String path) {
		Element element = getCoElement(path);

		if (element != null) {
			return new CoEntityImpl(element);
		}

		View view = getViewElement(path);

		if (view != null) {
			return new ViewEntityImpl(view);
		}

		return null;
	}

	@Override
	public SdoTypes getCoOrsTypes() {
		return coOrsTypes;
	}

	@Override
	public SdoTypes getCsOrsTypes() {
		return csOrsTypes;
	}

	@Override
	public SdoTypes getCoBaseTypes() {
		return coBaseTypes;
	}

	@Override
	public SdoTypes getCsBaseTypes() {
		return csBaseTypes;
	}

	@Override
	public SdoTypes getTaskBaseTypes() {
		return taskBaseTypes;
	}

	@Override
	public SdoTypes getCsRestTypes() {
		return csRestTypes;
	}

	@Override
	public SdoTypes getCoMetaTypes() {
		return coMetaTypes;
	}

	@Override
	public SdoTypes getCustomTypes() {
		return customTypes;
	}

}
