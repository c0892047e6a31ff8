/*
 * Declares the remote EJB business interface for administration work: logging users in and out,
 * tool access, databases and their data sources, users and passwords, workflow engines, server and
 * license data, and MDM session attributes. The three loginUser overloads and several other
 * operations return a ConnectionData, and most of the remaining operations take a ConnectionData
 * as their first argument. Queries mostly return a Result. Checked failures are declared as
 * AccessException, ReposException or DataAccessException in varying combinations, and a few
 * methods declare none.
 */
package com.torsanor.cmx.server.admin;

import com.torsanor.cmx.server.MDMSessionException;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.access.DataAccessException;
import com.torsanor.cmx.server.datalayer.access.ReposMasterDatabaseVersionDataObject;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.torsanor.cmx.server.datalayer.repository.security.AccessException;
import com.torsanor.cmx.server.datalayer.repository.security.ReposUser;
import com.torsanor.cmx.server.datalayer.repository.workflow.ReposWorkflowEngine;
import com.torsanor.util.appserver.AppServerCredential;
import com.torsanor.util.database.DatabaseType;
import com.quanotro.sam.BaseSecurityCredential;

import java.io.Serializable;
import java.util.List;
import java.util.Properties;

import javax.ejb.Remote;

@Remote
public interface AdminLogin {

  public ConnectionData loginUser(String userName, String password)
      throws AccessException;

  /**
   * Same as the two-argument login plus an extra additionalDatabaseId string; only AccessException
   * is declared.
   */
  public ConnectionData loginUser(String userName, String password,String additionalDatabaseId)
          throws AccessException;

  /**
   * Logs in from a credential object instead of a separate name and password.
   */
  public ConnectionData loginUser(BaseSecurityCredential securityCredential)
      throws AccessException;

  

  public void logout(ConnectionData connectionData)
      throws AccessException;



  /**
   * Three tool-info variants: for the connection's user, for an explicitly given ReposUser, and
   * without naming a user.
   */
  public Result getToolInfoForUser(ConnectionData connectionData)
      throws AccessException;

  public Result getToolInfoForUser(ConnectionData connectionData, ReposUser reposUser)
      throws AccessException;

  public Result getToolInfo(ConnectionData connectionData)
      throws AccessException;

  /**
   * toolNames is a raw List, so the signature does not fix its element type; the method returns a
   * ConnectionData rather than a Result.
   */
  public ConnectionData assignToolsToUser(ConnectionData connectionData, List toolNames, ReposUser reposUser)
      throws AccessException, ReposException;


  // Service Methods

  public Result getAllDatabases(ConnectionData connectionData)
      throws AccessException;

  public Result getAllDatabasesForConnectedUser(ConnectionData connectionData)
      throws AccessException;


  /**
   * Takes an existing ConnectionData and a target ReposDatabase and returns a ConnectionData.
   */
  public ConnectionData loginToDatabase(ConnectionData connectionData, ReposDatabase reposDatabase)
      throws AccessException;

  /**
   * The create, delete and configure data-source methods share one parameter list (connection,
   * database, app-server credential) and the same two exceptions.
   */
  public Result createDataSource(ConnectionData connectionData,ReposDatabase reposDatabase,
                                 AppServerCredential appServerCredential)
      throws ReposException, AccessException;

  public Result deleteDataSource(ConnectionData connectionData, ReposDatabase reposDatabase,AppServerCredential appServerCredential)
      throws ReposException, AccessException;

  public Result  configureDataSource(ConnectionData connectionData, ReposDatabase reposDatabase, AppServerCredential appServerCredential)
                  throws ReposException, AccessException;

  /**
   * Unlike canConnectToDatabase below, this method also declares ReposException.
   */
  public Result doesDataSourceExist(ConnectionData connectionData, ReposDatabase reposDatabase)
      throws AccessException, ReposException;

  public Result canConnectToDatabase(ConnectionData connectionData, ReposDatabase reposDatabase)
      throws AccessException;

  /**
   * Checks two names in a single call, a database name and an operational name.
   */
  public Result areDatabaseNamesUsed(ConnectionData connectionData, String databaseName,String operationalName)
      throws AccessException;

  /**
   * Returns nothing, so failures surface only as the declared exceptions.
   */
  public void setOrsProductionMode(ConnectionData connectionData,ReposDatabase reposDatabase)
      throws ReposException, AccessException;

  public Result commitDatabase(ConnectionData connectionData, ReposDatabase reposDatabase)
      throws ReposException, AccessException;

  /**
   * Deleting a database returns a ConnectionData rather than a Result, as deleteUser does.
   */
  public ConnectionData deleteDatabase(ConnectionData connectionData,ReposDatabase reposDatabase)
      throws ReposException, AccessException;

  public Result getUserNameIDInDatabase(ConnectionData connectionData, ReposDatabase reposDatabase,
                                        String name, String value)
      throws ReposException, AccessException;

  public Result getUsers(ConnectionData connectionData)
      throws ReposException, AccessException;

  public Result getUsersInDatabase(ConnectionData connectionData, ReposDatabase reposDatabase)
      throws ReposException, AccessException;

  public Result isUserInDatabase(ConnectionData connectionData, ReposDatabase reposDatabase, ReposUser reposUser)
      throws ReposException, AccessException;

  /**
   * Both lists are raw, so their element types are not checked at compile time; assign and
   * unassign share this shape.
   */
  public ConnectionData assignUsersToDatabases(ConnectionData connectionData,List users, List reposDatabases)
      throws ReposException, AccessException;

  public ConnectionData unassignUsersFromDatabases(ConnectionData connectionData,List users, List reposDatabases)
      throws ReposException, AccessException;

  public Result doesUserNameExist(ConnectionData connectionData, String name)
      throws ReposException, AccessException;

  /**
   * Takes only the new password, while changeUserPassword below takes the old and the new one.
   */
  public Result setUserPassword(ConnectionData connectionData,ReposUser reposUser, String password)
      throws ReposException, AccessException;

  public Result changeUserPassword(ConnectionData connectionData, ReposUser reposUser, String oldPassword, String newPassword)
      throws ReposException, AccessException;

  public Result commitUser(ConnectionData connectionData, ReposUser reposUser)
      throws ReposException, AccessException;

  /**
   * Commit and refresh take the same arguments and differ only by name.
   */
  public Result refreshUser(ConnectionData connectionData, ReposUser reposUser)
      throws ReposException, AccessException;

  public ConnectionData deleteUser(ConnectionData connectionData, ReposUser reposUser)
      throws ReposException, AccessException;

  // Other miscellaneous

  public Result getSpecificConnection(ConnectionData connectionData,
                                      DatabaseType databaseType, String host, String service,
                                      String databaseName, String userName, String password, boolean useAutoCommit,
                                      Properties properties, String dburl, String name,
                                      String dbClass, boolean isDebug)
      throws DataAccessException, AccessException;

  /**
   * Same arguments as attemptConnectToSpecificConnection, which additionally declares
   * DataAccessException.
   */
  public Result canConnectToSpecificConnection(ConnectionData connectionData,ConnectionData specificConnectionData)
      throws AccessException;

  public Result attemptConnectToSpecificConnection(ConnectionData connectionData,ConnectionData specificConnectionData)
      throws AccessException, DataAccessException;

  /**
   * This method and the two Properties getters below declare no checked exceptions.
   */
  public String getInstallationHistory();

  /**
   * Takes no ConnectionData and declares only AccessException.
   */
  public ReposMasterDatabaseVersionDataObject getMasterDatabaseVersion()
      throws AccessException;

  public Properties getServerProperties();

  public Properties getLicenseProperties();

  /**
   * setApiBatchIteropInd and setZdtInd share one signature and declare all three checked exception
   * types.
   */
  public void setApiBatchIteropInd(ConnectionData connectionData, ReposDatabase reposDatabase)
      throws AccessException, DataAccessException, ReposException;


  public void setZdtInd(ConnectionData connectionData, ReposDatabase reposDatabase)
      throws AccessException, DataAccessException, ReposException;


  /**
   * The workflow-engine getters and setters take a ReposDatabase but no ConnectionData; primary
   * and secondary engines have separate pairs.
   */
  public ReposWorkflowEngine getWorkflowEngine(ReposDatabase reposDatabase)
      throws ReposException, DataAccessException, AccessException;


  public void setWorkflowEngine(ReposDatabase reposDatabase,ReposWorkflowEngine reposWorkflowEngine)
      throws ReposException, DataAccessException, AccessException;


  public ReposWorkflowEngine getSecondaryWorkflowEngine(ReposDatabase reposDatabase)
      throws ReposException, DataAccessException, AccessException;


  public void setSecondaryWorkflowEngine(ReposDatabase reposDatabase,ReposWorkflowEngine reposWorkflowEngine)
      throws ReposException, DataAccessException, AccessException;


  /**
   * Declares ReposException and DataAccessException but not AccessException.
   */
  public void updateOrsDatabaseDetails(ReposDatabase reposDatabase)
      throws ReposException, DataAccessException;



  /**
   * Both arguments are raw Lists whose element types the signature leaves open.
   */
  public Result checkIfUserAssignedTask(List users, List workflowProcessNames)
      throws ReposException, DataAccessException, AccessException;

  /**
   * Declares plain Exception, so callers must handle any checked exception.
   */
  public void createSeed(String userName) throws Exception ;

  public List<String> findOrsConnectedApplications(String orsName)
      throws ReposException, DataAccessException;

  /**
   * The boxed Boolean return type allows null, which would throw if a caller unboxed it directly.
   */
  public Boolean isUserAllowedToUseTool(String userName, String toolCode)
      throws AccessException;

  public Boolean isKerberosDatabaseAuthenticationEnabled() throws AccessException;

  /**
   * The certificate comes as a raw byte array next to the user it is set for.
   */
  public Result setUserCertificate(ConnectionData connectionData, ReposUser reposUser, byte[] x509Encoded)
          throws ReposException, AccessException;

  /**
   * Checks whether provided MDM session ID - <code>sessionID</code> is valid
   * @param sessionId to check is valid or not
   * @return <code>true</code> is the <code>sessionID</code> is valid
   * @throws AccessException if a remoting error occurs during the method
   * invocation.
   */
  public boolean isMDMSessionValid(String sessionId) throws AccessException;

  /**
   * Expires given MDM session.
   * @param sessionId to expire
   * @throws AccessException if a remoting error occurs during the method
   * invocation.
   */
  public void invalidateSession(String sessionId) throws  AccessException;

  /**
   * Resets timeout for given MDM session.
   * This allows setting session destruction times longer that default set in the
   * configuration
   * @param sessionId session new timeout will be applied to
   * @param timeout new session timeout
   * @throws AccessException if a remoting error occurs during the method
   * invocation.
   */
  public void setSessionTimeout(String sessionId, int timeout) throws AccessException;

  /**
   * Sets attribute for the given session.
   * This allows storing and retrieving user specific data later.
   *
   * @param sessionId session id
   * @param attrName attribute name
   * @param attrData attribute value
   * @throws MDMSessionException if the session is not valid
   */
  public void putSessionAttribute(String sessionId, String attrName, Serializable attrData) throws MDMSessionException;

  /**
   * Removes attribute from a session
   * @param sessionId session id
   * @param attrName user data to remove
   * @throws MDMSessionException if the session is not valid
   */
  public void removeSessionAttribute(String sessionId, String attrName) throws MDMSessionException;

  /**
   * Retrieves attribute from a session
   * @param sessionId session id
   * @param attrName user data attribute name
   * @throws MDMSessionException if the session is not valid
   */
  public Serializable getSessionAttribute(String sessionId, String attrName) throws MDMSessionException;
}
