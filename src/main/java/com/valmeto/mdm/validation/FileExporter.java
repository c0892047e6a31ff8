/*
 * Renders a MET validation result as a standalone HTML page: a summary table with database id,
 * generation time and nonzero severity counts, followed by a detail table with one row per
 * validation message. One shared instance is exposed through getInstance. writeToHtmlFile drives
 * the output, calling writeSummaryEntry for each summary row and getValueAt for each detail cell,
 * which maps severity levels to localized text through getTypeText. Header and label texts come
 * from I18N lookups.
 */
package com.valmeto.mdm.validation;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.ReposMetValidResultDataObject;
import com.torsanor.util.I18N;
import com.quanotro.mrm.repository.beans.validation.ValidationError;
import com.quanotro.mrm.repository.beans.validation.ValidationError.ErrorLevel;
import com.quanotro.mrm.repository.message.MessageUtil;
import com.quanotro.mrm.repository.runtime.changes.CompensationUtil;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * This class is used for different export formats of MDM performed metdata validation result
 */

public class FileExporter {

    private final static FileExporter INSTANCE =  new FileExporter(); 
    /**
     * hh with a gives 12-hour time with an AM/PM marker, so 15:05 prints as 03:05:00 PM.
     */
    private static final DateFormat DATE_FORMAT  = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss a");
    /**
     * Header labels are resolved once, when the class is initialised, not per report; their count
     * of three fixes how many cells each detail row has.
     */
    private static final String[] COLUMN_NAMES = new String[] {
        I18N.getInstance().getString("met_changelists_column_name"),
        I18N.getInstance().getString("met_changelists_column_name_severity"),
        I18N.getInstance().getString("met_changelists_column_name_message") };
    
    /**
     * Private so INSTANCE stays the only instance.
     */
    private FileExporter(){}
    
    public static FileExporter getInstance() {
        return INSTANCE;
    }    
    
    /**
     * Builds the whole document by sequential writes to one FileWriter. A null result or messages
     * list fails with NullPointerException, while connd may be null, in which case the database id
     * row is left out.
     */
    public void writeToHtmlFile(ReposMetValidResultDataObject result, ConnectionData connd, List<ValidationError> messages, String file) throws IOException {
    	Writer out = null;
    	
    	 try{
    		    Path currentRelativePath = Paths.get(file);    		    
    		    // Shows on standard output where the report is being written.
    		    System.out.println(currentRelativePath.toAbsolutePath().toString());
    		    
    	    	// FileWriter creates the file or truncates an existing one.
    	    	out = new FileWriter(currentRelativePath.toFile());
    	    	
    	    	out.write("<html>\n");
    	    	out.write("<head>\n");
    	    	out.write("<style>\n");
    	    	out.write("body {font-size: 12px;font-family: verdana;}");
    	    	out.write("td {font-size: 11px; border: 1px #aaa solid}");
    	    	out.write("td.label {font-weight: bold}");
    	    	out.write("th {border: 1px #aaa solid}");
    	    	out.write("table {margin: 1em 1em 1em 0; background: #f9f9f9; border: 1px #aaa solid; border-collapse: collapse;}");
    	    	out.write("</style>");
    	    	out.write("</head>\n");
    	    	out.write("<body>\n");
    	    	
    	    	// summary
    	    	out.write("<table>");
    	    	if (connd != null) {
    	            writeSummaryEntry(out, I18N.string("db_id"), connd.getDatabaseId());
    	        }
    	        writeSummaryEntry(out, I18N.string("date"), DATE_FORMAT.format(new Date()));
    	        // Severity rows appear only for counts above zero, so a run with no findings shows
    	        // just the database id and date.
    	        if (result.getNFatal() > 0) {
    	            writeSummaryEntry(out, I18N.string("met_validation_util_fatal_errors"), String.valueOf(result.getNFatal()));
    	        }
    	        if (result.getNCritical() > 0) {
    	            writeSummaryEntry(out, I18N.string("met_validation_util_critical_errors"), String.valueOf(result.getNCritical()));
    	        }
    	        if (result.getNError() > 0) {
    	            writeSummaryEntry(out, I18N.string("errors"), String.valueOf(result.getNError()));
    	        }
    	        if (result.getNWarning()> 0) {
    	            writeSummaryEntry(out, I18N.string("warnings"), String.valueOf(result.getNWarning()));
    	        }
    	        if (result.getNInfo() > 0) {
    	            writeSummaryEntry(out, I18N.string("informational"), String.valueOf(result.getNInfo()));
    	        }        
    	        out.write("</table>");

    	        // detail table    	        
    	        out.write("<table cellpadding='4' cellspacing='0'>\n");
    	        out.write("<tr>");
    	        for (int i = 0; i < COLUMN_NAMES.length; i++){
    	        	String col = COLUMN_NAMES[i];
    	        	out.write("<th>");
    	        	out.write(col);
    	        	out.write("</th>");
    	        }
    	        out.write("</tr>\n");

    	        // Rows follow the order of messages; row i gets number i+1 from getValueAt.
    	        for (int i = 0; i < messages.size(); i++) {    	        	
    	        	out.write("<tr>");
    	        	// The cell loop runs once per header, so the length of COLUMN_NAMES decides
    	        	// which getValueAt columns are requested, here 0 to 2.
    	        	for(int j=0; j<COLUMN_NAMES.length; j++) {
    	        		out.write("<td>");
    	        		Object val = getValueAt(messages.get(i), i, j);
    	        		// A null cell, as produced for a null message entry, prints as NULL.
    	        		out.write(val!=null?val.toString():"NULL");
    	        		out.write("</td>");
    	        	}
    	        	out.write("</tr>\n");
    	        }
    	        out.write("</table>\n");
    	        
    	        out.write("</body>\n");
    	    	out.write("</html>\n");
    	    	out.close();
    	    }finally {
    	    	// Errors on this close are ignored; a failed close after writing completes and any
    	    	// IOException thrown while writing still reach the caller.
    	    	if (out!=null){
    	    		try{
    	    			out.close();
    	    		} catch(Exception e){}
    	    	}
    	    }
    }
    
    
    /**
     * Writes one two-cell row: a bold label followed by a colon, then the value, with null shown
     * as an empty cell rather than NULL.
     */
    private void writeSummaryEntry(Writer writer, String label, String value) throws IOException {
        writer.write("<tr>");
        writer.write("<td class='label'>");
        writer.write(label);
        writer.write(":</td>");
        writer.write("<td>");
        writer.write(value == null ? "" : value);
        writer.write("</td>");
        writer.write("</tr>\n");
    }    
    
    /**
     * Returns one cell for a message: column 0 is the 1-based row number (row 0 gives 1), 1 the
     * localized severity, 2 the message text from MessageUtil and 3 a localized yes or no from
     * CompensationUtil.getDataLost. Any other column, or a null error, gives null.
     */
    public Object getValueAt(ValidationError error, int row, int column) {
        if(error==null) return null;
        
        if(column==0) return new Integer(row+1);
        if(column==1) return getTypeText(error.getLevel());
        if(column==2) return MessageUtil.getValidationMessage(error);
        if(column==3) return CompensationUtil.getDataLost(error)
            ? I18N.getInstance().getString("met_validation_yes")
            : I18N.getInstance().getString("met_validation_no");
        return null;
    }
    
    /**
     * Compares against each ErrorLevel constant in turn and returns its localized label; null or
     * any other level gives an empty string, so the severity cell stays blank rather than showing
     * NULL.
     */
    static String getTypeText(ErrorLevel type) {
        if (type == ErrorLevel.INFORMATION) {
            return I18N.getInstance().getString("met_changelists_msg_info");
        }
        else if (type == ErrorLevel.WARNING) {
            return I18N.getInstance().getString("met_changelists_msg_warning");
        }
        else if (type == ErrorLevel.ERROR) {
            return I18N.getInstance().getString("met_changelists_msg_error");
        }
        else if (type == ErrorLevel.CRITICAL_ERROR) {
            return I18N.getInstance().getString("met_changelists_msg_critical_error");
        }
        else if (type == ErrorLevel.FATAL_ERROR) {
            return I18N.getInstance().getString("met_changelists_msg_fatal_error");
        }
        else {
            return "";
        }
    }    
    
    
}
