package com.torsanor.cmx.server;

import java.util.Map;
import java.util.Set;

import org.infinispan.notifications.Listener;
import org.infinispan.notifications.cachelistener.annotation.CacheEntryCreated;
import org.infinispan.notifications.cachelistener.annotation.CacheEntryModified;
import org.infinispan.notifications.cachelistener.event.CacheEntryEvent;

/**
 * Listens on the master CMX_INTERNAL cache and brings this server's cache state in step when the
 * map of enabled databases or the class loader locations change there.
 */
@Listener
public class RegionManagerCacheListener {

    @CacheEntryCreated
    @CacheEntryModified
    @SuppressWarnings("unchecked")
    public void entryChanged(CacheEntryEvent<Object, Object> event) {
        if (event.isPre() || event.getValue() == null) {
            return;
        }
        String key = String.valueOf(event.getKey());
        if (key.startsWith(ServerCache.ACTIVE_STATUS_MAP + '/')) {
            ServerCache.synchActiveStatusMap((Map<String, Boolean>) event.getValue());
        } else if (key.startsWith(ServerCache.CLASS_LOADER_URLS + '/')) {
            ServerCache.synchCacheLoaderURLs((Set<?>) event.getValue());
        }
    }
}
