/*
 * Runs the metadata (MET) validation of an ORS from the command line and turns its outcome into a
 * process exit code. The constructor reads connection settings, an HTML export flag and a check
 * level from flag/value arguments. validate then sets local-execution properties, builds JDBC
 * connection data, runs the repository validation and can write an HTML report through
 * FileExporter. main logs the per-severity counts and exits with 1 when any failure at or above
 * the check level was found, otherwise 0.
 */
package com.valmeto.mdm.validation;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.access.ReposMetValidResultDataObject;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.util.AppProperties;
import com.torsanor.util.appserver.LocalExecution;
import com.torsanor.util.database.DatabaseType;
import com.valmeto.mdm.tool.seed.ExportImportUtils;
import com.quanotro.mrm.repository.beans.validation.ValidationError;
import com.quanotro.mrm.repository.beans.validation.ValidationError.ErrorLevel;
import com.quanotro.mrm.repository.ejbs.AdminRepositoryInternalImpl;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Context;

import org.apache.log4j.Logger;

/**
 * Utility class for MET validations of ORS 
 */
public class Client {

	private static final Logger LOGGER = Logger.getLogger(Client.class);
    
    /**
     * Lowest severity that makes the run fail; set once in the constructor and read by
     * getExitCode.
     */
    private ErrorLevel checkLevel;
    private DbConnectionParameters params = new DbConnectionParameters();
    private boolean exportToHtml = false;
    
    private static final String INTERNAL = "internal";
    private static final ErrorLevel DEFAULT_CHECK_LEVEL = ErrorLevel.INFORMATION;
    
    /**
     * Each setting is the value after its flag in argList (-d url, -n name, -r port, -s schema, -u
     * user, -p password, -f sipmeta file); only -e and -l are given explicit defaults, "false" and
     * INFORMATION.
     */
    public Client(List<String> argList) {
        params.setDatabaseUrl(ExportImportUtils.getParameter(argList, "-d"));
        params.setDatabaseName(ExportImportUtils.getParameter(argList, "-n"));
        params.setDatabasePort(ExportImportUtils.getParameter(argList, "-r"));
        params.setSchema(ExportImportUtils.getParameter(argList, "-s"));
        params.setUser(ExportImportUtils.getParameter(argList, "-u"));
        params.setPassword(ExportImportUtils.getParameter(argList, "-p"));
        params.setSipmetaFile(ExportImportUtils.getParameter(argList, "-f"));
        // Boolean.parseBoolean is true only for "true" in any letter case; any other value,
        // including null, turns export off.
        exportToHtml = Boolean.parseBoolean(ExportImportUtils.getParameter(argList, "-e", "false"));
        // The database type is derived from the URL, so the -d value must already be set.
        params.setDbType(DatabaseType.getDatabaseType(params.getDatabaseUrl()));
        checkLevel = getCheckLevel(ExportImportUtils.getParameter(argList, "-l",
                DEFAULT_CHECK_LEVEL.name()));
    }

    /**
     * valueOf is case-sensitive, so "warning", an unknown name or null throws and falls back to
     * INFORMATION, the level that counts the most results, instead of aborting startup.
     */
    private ErrorLevel getCheckLevel(String checkLevelName) {
        try{
            return ErrorLevel.valueOf(checkLevelName);
        }catch (Exception e) {
            return DEFAULT_CHECK_LEVEL;
        }
    }

    /**
     * @throws IOException 
     * @throws InterruptedException 
     */
    private void prepare() throws InterruptedException, IOException {

        // Points JNDI at the local execution context factory and loads the internal properties
        // section from the named resource, before validate makes any repository call.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, LocalExecution.getTypeName());
        AppProperties.createAppPropertiesSection(INTERNAL);
        AppProperties.getInstance(INTERNAL).setPropertiesResourceName(
                "resources/cmxserver_internal.properties");
        AppProperties.getInstance(INTERNAL).load();

        // Also records the local app-server type in the default properties section.
        Map<String, String> mainProperties = new HashMap<String, String>();
        mainProperties.put("cmx.appserver.type", LocalExecution.getTypeName());
        AppProperties.getInstance().addProperties(mainProperties);
    }
    
    /**
     * Validates know state of ORS with the given parameters.
     * Will exit the JVM with 0 if validation succeeded and 1 otherwise
     * 
     * @throws InterruptedException 
     * @throws IOException 
     */
    public static void main(String[] args) throws ReposException, DataAccessException,
        IOException, InterruptedException {

        Client client = new Client(Arrays.asList(args));
        ReposMetValidResultDataObject result = client.validate();
        
        LOGGER.info("Result of MET validation of the ORS : " + client.getSchema());
        
        LOGGER.info("Fatal errors : " + result.getNFatal());        
        LOGGER.info("Critical errors : " + result.getNCritical());
        LOGGER.info("Errors : " + result.getNError());        
        LOGGER.info("Warnings : " + result.getNWarning());
        LOGGER.info("Info : " + result.getNInfo());
        
        LOGGER.info("Check level : " + client.getCheckLevel());
        
        // Fatal errors always count toward this code, whatever the check level.
        int exitCode = client.getExitCode(result);
        LOGGER.info("Exit code : " + exitCode);
        
        System.exit(exitCode);
    }
    
    
    
    /**
     * Counts results at or above level through case fall-through with no break: each case adds its
     * own count and runs on into every more severe case. For WARNING with 5 info, 2 warnings, 1
     * error, 0 critical and 0 fatal, the sum is 2+1+0 = 3, with info skipped. Fatal errors are
     * added after the switch, so FATAL_ERROR, which lands on default, counts only those.
     */
    private int getFailedCheks(ReposMetValidResultDataObject result, ErrorLevel level) {
    	int failedChecksCount = 0;
    	
		switch (level) {
		case INFORMATION:
			failedChecksCount += result.getNInfo();
		case WARNING:
			failedChecksCount += result.getNWarning();
		case ERROR:
			failedChecksCount += result.getNError();
		case CRITICAL_ERROR:
			failedChecksCount += result.getNCritical();
		default:
			break;
		}
		failedChecksCount += result.getNFatal();
		return failedChecksCount;
    }

    public int getExitCode(ReposMetValidResultDataObject result) {
        // A single counted failure is enough; a total of 1 and a total of 1000 both yield exit
        // code 1.
        return getFailedCheks(result, checkLevel)>0 ? 1 : 0;
    }

    public ReposMetValidResultDataObject validate() throws ReposException, DataAccessException,
        InterruptedException, IOException {
        
        // prepare runs on every call, before the connection data is built.
        prepare();

        ConnectionData connectionData = new JdbcConnectionDataBuilder().setInputParameters(params)
            .build();
        connectionData.setUseDBTx(true);
        AdminRepositoryInternalImpl impl = new AdminRepositoryInternalImpl();
        List<ValidationError> list = impl.validateMetaData(connectionData, null, null, null);

        // The result carries the per-severity counts used for logging and for the exit code.
        ReposMetValidResultDataObject result = impl.populateReposResult(list, null);
        
        // The report reuses the same message list and counts; export failures are only logged in
        // exportToHtml, so they never change the returned result or the exit code.
        if(exportToHtml) {
            exportToHtml(connectionData, list, result);
        }
        return result;
    }

    private void exportToHtml(ConnectionData connectionData, List<ValidationError> messages,
            ReposMetValidResultDataObject result) {
        FileExporter exporter = FileExporter.getInstance();
        try {
            // Writes output.html relative to the working directory, replacing any existing file.
            exporter.writeToHtmlFile(result, connectionData, messages, "output.html");
        } catch (IOException e) {
            LOGGER.error("Exception when tried to export MET errors!", e);
        }
    }
    
    public String getSchema() {
        return params.getSchema();
    }

    /**
     * Package-private accessor used by main for logging.
     */
    ErrorLevel getCheckLevel() {
        return checkLevel;
    }
    
}
