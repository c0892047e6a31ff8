package com.torsanor.cmx.server;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * The class loader of the server cache, to which the locations of the classes of cached objects
 * are added as they are met.
 */
public class UpdateableUrlClassLoader extends URLClassLoader {

    public UpdateableUrlClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    public void addNewUrl(URL url) {
        addURL(url);
    }
}
