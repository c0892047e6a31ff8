package com.torsanor.cmx.server.hierarchy.config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * Tracks which entity image files are available in the included Zip / Jar files
 */
public class EntityIconData {
  /** log */
  private static final Logger log=Logger.getLogger(EntityIconData.class);

  /** Singleton instance */
  private static EntityIconData instance=null;

  /** Size for small icons */
  public static int ICON_SIZE_SMALL=16;

  /** Size for large icons */
  public static int ICON_SIZE_LARGE=48;

  /** Map from file name to SortedSet of EntityIconEntry */
  private Map<String,SortedSet> fileToEntrySet=new HashMap<String,SortedSet>();

  /** Map from Zip file name to SortedSet of EntityIconEntry */
  private Map zipToEntrySet=new HashMap();

  /** Map from file name to ImageIcon */
  protected Map fileToIcon=new HashMap();

  /**
   * Get the Instance data.
   * @return The instance
   */
  public static EntityIconData getInstanceData() {
    if(instance==null) {
      instance=new EntityIconData();
    }

    return instance;
  }

  /** Reload the data */
  public static void refresh() {
    // Drops all included zip files and cached icons; includeFiles must be called again on the new
    // instance.
    instance=new EntityIconData();
  }

  /**
   * Protected Constructor
   */
  protected EntityIconData() {
    // Creating any instance, a subclass included, replaces the one getInstanceData returns, so
    // files included into the previous instance are no longer reachable through it.
    instance=this;
  }

  /**
   * Add files from a list of Zip file names
   * @param zipFileNames Collection of file names
   * @exception IOException on error
   */
  public void includeFiles(Collection zipFileNames) throws IOException {
    // Go through the zip file names
    Iterator nameIt=zipFileNames.iterator();
    while(nameIt.hasNext()) {
      includeFile((String)nameIt.next());
    }
  }


  /**
   * Add files from a Zip file to the set of available icons
   * @param zipFileName Name of the file to work with
   * @exception IOException on error
   */
  @SuppressWarnings(value={"unchecked"})
  private void includeFile(final String zipFileName) throws IOException {
    ZipFile zipFile=new ZipFile(zipFileName);

    Enumeration entries=zipFile.entries();
    while(entries.hasMoreElements()) {
      ZipEntry zipEntry=(ZipEntry)entries.nextElement();
      if(zipEntry.isDirectory()) {
        continue;
      }

      String curFile=zipEntry.getName();
      EntityIconEntry entry=new EntityIconEntry(curFile,zipFileName);

      // Now add the mapping to the subset
      SortedSet prevEntries=fileToEntrySet.get(curFile);
      if(prevEntries==null) {
        // Entries for one name sit in a TreeSet, so they must be mutually comparable, and the
        // entry getFileData and getFileUrl pick is the first in the set's order, not the first zip
        // included.
        prevEntries=new TreeSet();
        fileToEntrySet.put(curFile,prevEntries);
      }

      prevEntries.add(entry);
      // Warns once per entry added after the first, so a name found in three zip files logs twice.
      if(prevEntries.size()>1) {
        log.warn("File "+curFile+" exists in multiple Zip / Jar files.");
      }

      prevEntries=(SortedSet)zipToEntrySet.get(entry.getZipFileName());
      if(prevEntries==null) {
        prevEntries=new TreeSet();
        zipToEntrySet.put(entry.getZipFileName(),prevEntries);
      }

      prevEntries.add(entry);
      fileToIcon.remove(curFile); // Make sure that we refresh the cached icon
    }

    zipFile.close();
  }

  /**
   * Get the data from a file
   * @param fileName Name of the file being retrieved
   * @return byte[] content of the file
   * @exception IOException on error
   */
  public byte[] getFileData(final String fileName) throws IOException {
    // Get the list of entries for the file
    SortedSet entries=fileToEntrySet.get(fileName);
    if((entries==null)||(entries.isEmpty())) {
      throw new IOException("File "+fileName+" not found in any Zip / Jar files.");
    }

    // Now get the first entry
    String zipFileName=((EntityIconEntry)entries.iterator().next()).getZipFileFullName();
    ZipFile zipFile=new ZipFile(zipFileName);
    try{
      ZipEntry zipEntry=zipFile.getEntry(fileName);
      InputStream fromZip=zipFile.getInputStream(zipEntry);
      try{
        int len=0;
        byte[] buffer=new byte[1000];
        ByteArrayOutputStream imageData=new ByteArrayOutputStream();
        // Copies in chunks of up to 1000 bytes until read returns -1 at end of stream.
        while((len=fromZip.read(buffer))>0) {
          imageData.write(buffer,0,len);
        }

        byte[] result=imageData.toByteArray();
        imageData.close();

        return result;
      }finally{
        fromZip.close();
      }
    }finally{
      zipFile.close();
    }
  }

  /**
   * Get the url for a specific file in the zip file
   * @param fileName The name of the file
   * @return URL the url
   */
  public URL getFileUrl(final String fileName) {
    // Get the list of entries for the file
    SortedSet entries=fileToEntrySet.get(fileName);
    if((entries==null)||(entries.isEmpty())) {
      return null;
    }

    // Now get the first entry
    String zipFileName=((EntityIconEntry)entries.iterator().next()).getZipFileFullName();
    URL retVal=null;
    try{
      // For zip /a/icons.jar and file x.gif this gives jar:file:/a/icons.jar!/x.gif. On a
      // malformed URL the error is logged and null is returned.
      retVal=new URL("jar:"+new File(zipFileName).toURL().toExternalForm()+"!/"+fileName);
    }catch(MalformedURLException mURLex) {
      log.error("Unable to create a URL from "+zipFileName,mURLex);
    }

    return retVal;
  }

  /**
   * Get the set of files in a given zip file
   * @param zipFileName Name of the file we are looking for
   * @return Set the set of files in the zip file
   */
  @SuppressWarnings(value={"unchecked"})
  public Set getFilesInZip(final String zipFileName) {
    SortedSet entries=(SortedSet)zipToEntrySet.get(zipFileName);
    if(entries==null) {
      // An unknown zip name gives an empty immutable set rather than null.
      return Collections.EMPTY_SET;
    }

    // Read-only view; entries added by later includeFile calls show through it.
    return Collections.unmodifiableSet(entries);
  }

  /**
   * Check to see if a given file name is duplicated within the set of Zip files scanned
   * @param fileName Name of the file to check
   * @return boolean true - multiple zip files contain the file
   */
  public boolean isDuplicated(final String fileName) {
    SortedSet entries=fileToEntrySet.get(fileName);
    if(entries==null) {
      return false;
    }

    return entries.size()>1;
  }

  /**
   * Get the zip files being tracked.
   * @return Set of Zip files
   */

  public Set<String> getZipFiles() {
    return Collections.unmodifiableSet(zipToEntrySet.keySet());
  }

  /**
   * Get the set of Icon files available
   * @return Set the set of file names
   */
  protected Set getIconFileNames() {
    return Collections.unmodifiableSet(fileToEntrySet.keySet());
  }

  /**
   * Get an icon (either small or large size)
   * @param fileName Name of the file for getting the icon
   * @return ImageIcon the Image Icon
   */
  public ImageIcon getImageIcon(final String fileName) {
    ImageIcon icon=(ImageIcon)fileToIcon.get(fileName);
    if(icon==null) {
      try{
        // A failed load is logged and not cached, so every later call for the same name tries and
        // logs again and returns null.
        icon=new ImageIcon(getFileData(fileName));
        fileToIcon.put(fileName,icon);
      }catch(IOException ioex) {
        log.error("Error when creating an ImageIcon for file "+fileName,ioex);
      }
    }

    return icon;
  }

  /**
   * Get the set of ImageIcons for all Icon entries of a given size
   * @param largeIcons true - get all large icons; false get all small icons
   * @return SortedMap map from file name to ImageIcon
   */
  public SortedMap getImageIcons(final boolean largeIcons) {
    SortedMap result=new TreeMap();

    // Go through all of the file names
    Iterator nameIt=getIconFileNames().iterator();
    while(nameIt.hasNext()) {
      String curName=(String)nameIt.next();
      // Loads and caches every included file, whatever its size; icons that failed to load are
      // null and match neither size.
      ImageIcon curIcon=getImageIcon(curName);
      if(largeIcons) {
        if(isLargeIcon(curIcon)) {
          result.put(curName,curIcon);
        }
      }else{
        if(isSmallIcon(curIcon)) {
          result.put(curName,curIcon);
        }
      }
    }

    return result;
  }

  /**
   * Check to see if an ImageIcon is a small size icon
   * @param imageIcon Icon to check
   * @return boolean true - it is a small icon
   */
  public static boolean isSmallIcon(final ImageIcon imageIcon) {
    return isIconSize(imageIcon,ICON_SIZE_SMALL);
  }

  /**
   * Check to see if an ImageIcon is a large size icon
   * @param imageIcon Icon to check
   * @return boolean true - it is a large icon
   */
  public static boolean isLargeIcon(final ImageIcon imageIcon) {
    return isIconSize(imageIcon,ICON_SIZE_LARGE);
  }

  /**
   * Check to see if an ImageIcon is of a specific size
   * @param imageIcon Icon to check
   * @return boolean true - the icon is of the specified size
   */
  private static boolean isIconSize(final ImageIcon imageIcon,final int size) {
    if(imageIcon==null) {
      return false;
    }
    
    // Both sides must match exactly: 16x16 is small, 48x48 is large, 16x48 is neither.
    return ((imageIcon.getIconHeight()==size)&&(imageIcon.getIconWidth()==size));
  }
}
