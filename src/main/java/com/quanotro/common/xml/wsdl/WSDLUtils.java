package com.quanotro.common.xml.wsdl;

import javax.wsdl.extensions.ElementExtensible;

/**
 * Helpers for WSDL definitions read by wsdl4j.
 */
public final class WSDLUtils {

    private WSDLUtils() {
    }

    /**
     * @return the first extensibility element of the WSDL element that is of the class, such as
     *         the soap:operation of a binding operation, or null
     */
    public static Object find(ElementExtensible element, Class<?> extensionClass) {
        if (element == null) {
            return null;
        }
        for (Object extension : element.getExtensibilityElements()) {
            if (extensionClass.isInstance(extension)) {
                return extension;
            }
        }
        return null;
    }
}
