package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.coconfig.CoRootElement;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.IconElement;
import com.torsanor.cmx.server.datalayer.jaxb.coconfig.IconNameElement;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.Optional;

import org.apache.commons.lang.StringUtils;

/**
 * The root node of a composite object, held by the CO config.
 */
public class CORoot extends COSimple<CoRootElement, COConfig> implements COComposite<CoRootElement, COConfig> {

    private static final long serialVersionUID = 1L;

    public CORoot() {
        this(new CoRootElement());
    }

    public CORoot(CoRootElement dataObject) {
        super(dataObject);
    }

    /**
     * The config's uid with a Composite Objects segment and the trimmed name.
     */
    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        return HubObject.appendGlobalUid(getParent().getGlobalUid(repository), "Composite Objects",
                StringUtils.trimToEmpty(getName()));
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        return QuanotroObjectType.CO_ROOT;
    }

    /**
     * @return the record icon of the root, else its entity icon, else none
     */
    public Optional<COIcon> getDefaultIcon() {
        Optional<COIcon> recordIcon = findIcon(IconNameElement.RECORD);
        return recordIcon.isPresent() ? recordIcon : getEntityIcon();
    }

    public String getColor() {
        return getDataObject().getColor();
    }

    /**
     * @return the entity icon of the root, or none
     */
    public Optional<COIcon> getEntityIcon() {
        return findIcon(IconNameElement.ENTITY);
    }

    private Optional<COIcon> findIcon(IconNameElement name) {
        for (IconElement icon : getDataObject().getIcon()) {
            if (icon.getName() == name) {
                return Optional.of(new COIcon(icon));
            }
        }
        return Optional.empty();
    }

    public void setStateManagementEnabled(boolean stateManagementEnabled) {
        getDataObject().setStateManagementEnabled(stateManagementEnabled);
    }

    /** Set by the repository loader; see {@link #hasSecurityFilters()}. */
    private transient boolean securityFilters;

    /**
     * @return true when a role's data security filter applies to a base object of the CO: the
     *         root's own or one below it
     */
    public boolean hasSecurityFilters() {
        return securityFilters;
    }

    public void setSecurityFilters(boolean securityFilters) {
        this.securityFilters = securityFilters;
    }
}
