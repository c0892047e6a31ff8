package com.valmeto.mdm.api;

/**
 * What a SIF call gathered while it ran, handed to its post processors.
 */
public interface SifCallWorkspace {
}
