package com.valmeto.mdm.cs.server.rest;

import com.quanotro.mrm.repository.beans.schema.BEField;
import com.quanotro.mrm.repository.beans.schema.COReferenceOne;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.XmlConfig;
import com.quanotro.mrm.repository.beans.schema.XmlObject;

/**
 * Tells which segments of a REST path name CO elements: the first names a business entity of the
 * CO config (or, failing that, of the view config), each later one a child node of the element
 * before it. Fields are not path elements.
 */
public class RestUrlMatcher {

    private final MrmRepository mrmRepository;

    public RestUrlMatcher(MrmRepository mrmRepository) {
        this.mrmRepository = mrmRepository;
    }

    /**
     * @param parent the element the previous segments matched, null for the first segment
     * @param pathSegment the segment, without extension
     * @return the element the segment names, or null when it names none (then it is an id)
     */
    public XmlObject<?, ?> getTypeForPathSegment(XmlObject<?, ?> parent, String pathSegment) {
        if (parent == null) {
            XmlObject<?, ?> node = findNode(mrmRepository.getCOConfig(), pathSegment);
            return node != null ? node : findNode(mrmRepository.getViewConfig(), pathSegment);
        }
        return findNode(parent.getChildObjects(), pathSegment);
    }

    private static XmlObject<?, ?> findNode(XmlConfig<?> config, String name) {
        return config == null ? null : findNode(config.getChildObjects(), name);
    }

    private static XmlObject<?, ?> findNode(Iterable<Object> candidates, String name) {
        for (Object candidate : candidates) {
            if (candidate instanceof XmlObject && !(candidate instanceof BEField)
                    && !(candidate instanceof COReferenceOne) && name.equals(((XmlObject<?, ?>) candidate).getName())) {
                return (XmlObject<?, ?>) candidate;
            }
        }
        return null;
    }
}
