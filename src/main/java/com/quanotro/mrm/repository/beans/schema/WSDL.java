/*
 * Wraps a WSDL element of the extensions configuration as a repository object. Its name comes from
 * the element, its definition is read on demand from the element's definitions value, and its
 * global uid extends the parent config's uid. The parent must be set before getGlobalUid is
 * called.
 */
package com.quanotro.mrm.repository.beans.schema;

import com.torsanor.cmx.server.datalayer.jaxb.extensionsconfig.WSDLElement;
import com.quanotro.sif.message.QuanotroObjectType;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import org.apache.commons.lang.StringUtils;

/**
 * A WSDL document of the extensions configuration, held by name.
 */
public class WSDL extends XmlObject<WSDLElement, ExtensionsConfig> {

    private static final long serialVersionUID = 1L;

    public WSDL(WSDLElement dataObject) {
        super(dataObject);
    }

    @Override
    public String getName() {
        return getDataObject().getName();
    }

    /**
     * @return the definition read from the document; imports are not followed
     * @throws WSDLException when the document holds no WSDL definitions
     */
    public Definition getWsdlDefinition() throws WSDLException {
        // A null definitions value fails early with INVALID_WSDL instead of reaching the reader.
        if (getDataObject().getDefinitions() == null) {
            throw new WSDLException(WSDLException.INVALID_WSDL, "WSDL " + getName() + " holds no definitions");
        }
        WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
        reader.setFeature("javax.wsdl.verbose", false);
        // With imports off, documents referenced by the definition are not fetched.
        reader.setFeature("javax.wsdl.importDocuments", false);
        return reader.readWSDL((String) null, getDataObject().getDefinitions());
    }

    @Override
    public String[] getGlobalUid(MrmRepository repository) {
        // trimToEmpty turns a null name into an empty segment; a name of " Orders " gives the
        // segment "Orders" after the parent's uid and "WSDLs".
        return HubObject.appendGlobalUid(getParent().getGlobalUid(repository), "WSDLs",
                StringUtils.trimToEmpty(getName()));
    }

    @Override
    public QuanotroObjectType getQuanotroObjectType(MrmRepository repository) {
        // Each WSDL reports the type of its holding extensions configuration, whatever the
        // repository.
        return QuanotroObjectType.EXTENSIONS_CONFIGURATION;
    }
}
