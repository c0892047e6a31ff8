package com.valmeto.mdm.cs.server.rest;

/**
 * Makes the clients through which the REST front calls the hub's beans. The REST authenticator
 * keeps one; authentication itself goes through the in-process SIF request router.
 */
public class EjbClientFactory {
}
