package com.torsanor.cmx.server.hierarchy.config;

import java.io.File;

/**
 * An image file found in a Zip / Jar file: the file's name within it and the Zip file's name, both
 * with and without its path. Entries order by the Zip file's full name, then the file name.
 */
public class EntityIconEntry implements Comparable<EntityIconEntry> {

    private final String fileName;

    private final String zipFileFullName;

    public EntityIconEntry(String fileName, String zipFileFullName) {
        this.fileName = fileName;
        this.zipFileFullName = zipFileFullName;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * @return the Zip file's name without its path
     */
    public String getZipFileName() {
        return new File(zipFileFullName).getName();
    }

    public String getZipFileFullName() {
        return zipFileFullName;
    }

    @Override
    public int compareTo(EntityIconEntry other) {
        int byZip = zipFileFullName.compareTo(other.zipFileFullName);
        return byZip != 0 ? byZip : fileName.compareTo(other.fileName);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EntityIconEntry && compareTo((EntityIconEntry) o) == 0;
    }

    @Override
    public int hashCode() {
        return zipFileFullName.hashCode() * 31 + fileName.hashCode();
    }

    @Override
    public String toString() {
        return zipFileFullName + "!" + fileName;
    }
}
