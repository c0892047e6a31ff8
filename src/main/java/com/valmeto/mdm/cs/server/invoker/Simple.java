package com.valmeto.mdm.cs.server.invoker;

import com.quanotro.mrm.repository.beans.schema.BENode;

import java.util.Collection;
import java.util.Locale;

/**
 * A CO element on one hub object (base object), with its CO and system fields and its label.
 */
public interface Simple extends Element {

    /**
     * @return the CO node behind the element
     */
    BENode toBeNode();

    HubObject getHubObject();

    Collection<Field> getFields();

    /**
     * @return the label and label formats of the element, localized for the locale
     */
    Label getLabel(Locale locale);
}
