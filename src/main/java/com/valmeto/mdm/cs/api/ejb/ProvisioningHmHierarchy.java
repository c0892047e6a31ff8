package com.valmeto.mdm.cs.api.ejb;

/**
 * A Hub Management hierarchy as provisioning lists it.
 */
public class ProvisioningHmHierarchy extends ProvisioningHmObject {

    private static final long serialVersionUID = 1L;
}
