package com.quanotro.mrm.match.uploader;

import com.quanotro.common.SipException;

/**
 * Loads the lines of load files into a table.
 */
public interface DbUploaderHelper {

    /**
     * @return the character that separates the fields of a line
     */
    char getFieldSeperator();

    /**
     * @param truncate whether the table is emptied before the load
     * @return this loader
     */
    DbUploaderHelper setTruncateFlag(boolean truncate);

    /**
     * Loads the files (the file name followed by 0.dat, 1.dat, ...) into the table.
     *
     * @param columns per field of a line: the column's name, its type (char or int) and its width
     * @param fileCount the number of files
     */
    void loadIntoDatabase(String table, String[][] columns, String fileName, int fileCount) throws SipException;
}
