/*
 * Sends a one-record update for a package row through the request router as a PutRequest,
 * attaching trust overrides column by column. Callers pass a list of three-element arrays holding
 * a column, an optional trust object and a value. When no system name is given, the first override
 * that names a system picks it; otherwise the default system is used. The SAManager thread-local
 * connection data is cleared around the routed call except in change-list, user-exit and BES batch
 * runs. On every exit the finally block rebuilds the thread-local user profile and connection
 * data.
 */
package com.torsanor.cmx.server.admin;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.UserExitConnectionData;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.security.AccessException;
import com.torsanor.cmx.server.datalayer.repository.security.AccessStatus;
import com.torsanor.cmx.server.datalayer.repository.system.ReposSystem;
import com.torsanor.cmx.server.datalayer.repository.table.ReposColumn;
import com.torsanor.cmx.server.datalayer.repository.table.ReposPackage;
import com.torsanor.cmx.server.datalayer.repository.trust.OverrideTrustSettings;
import com.torsanor.cmx.server.datalayer.repository.trust.ReposSystemColumnTrust;
import com.torsanor.util.I18N;
import com.valmeto.mdm.cs.steps.BESContext;
import com.quanotro.mrm.repository.change.ChangeListRunner;
import com.quanotro.sam.SecurityCredential;
import com.quanotro.sam.UserProfile;
import com.quanotro.sam.common.SAManager;
import com.quanotro.sif.message.Field;
import com.quanotro.sif.message.Password;
import com.quanotro.sif.message.Record;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.QuanotroObjectType;
import com.quanotro.sif.message.QuanotroRequestException;
import com.quanotro.sif.message.TrustOverrideField;
import com.quanotro.sif.message.TrustSetting;
import com.quanotro.sif.message.mrm.PutRequest;
import com.quanotro.sif.message.mrm.PutResponse;
import com.quanotro.sif.server.RequestRouter;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <b>AdminTrust</b> Utility Class: Reusable data operation methods specific to Trust implementations.
 */
public class AdminTrustUtil {


  private static final Logger LOG = Logger.getLogger(AdminTrustUtil.class);

         



  public static String[] putRecord(ConnectionData connectionData, ReposPackage reposPackage,
                                   String rowId, List colValueMap, String systemName, String keyType,
                                   boolean isImmediateValidation,
                                   String interactionId,Date periodStartDate,Date periodEndDate, boolean isHubTest)
     throws ReposException, AccessException
  {
    // Slots: 0 row id, 1 error text from a failed request, 2 source key, 3 cross-reference row id.
    // Each stays null until filled.
    String[] returnArray = {null, null, null, null};

    try {
      // A null colValueMap fails here with a NullPointerException, which the RuntimeException
      // handler below turns into an AccessException.
      LOG.debug("Putting a record for rowId \"" + rowId + "\" with " + colValueMap.size() + " fields to update.");

      // Don't perform if there is nothing to update.
      if ( colValueMap.size() < 1 ) {
        // Even this early return runs the finally block, so the thread-local profile is rebuilt
        // although nothing was sent.
        return returnArray;
      }

      if ( systemName == null ) {
        //Use the system of the first trust override found, otherwise the default system
        String sipRsstId = null;
        // Stops at the first entry that gives a system row id. Entries whose second element is
        // not OverrideTrustSettings give no system row id and are passed over.
        for (Iterator it = colValueMap.iterator(); it.hasNext() && sipRsstId == null; ) {
          // Each list entry must be an Object[]; anything else throws ClassCastException, which is
          // then wrapped as an AccessException.
          Object[] pair = (Object[]) it.next();
          OverrideTrustSettings ots = (pair[1] instanceof OverrideTrustSettings) ? (OverrideTrustSettings)pair[1] : null;
          sipRsstId = ( (ots != null && ots.getTrustSettings() != null) ? ots.getTrustSettings().getSystemRowId() : null );
        }
        // For example, if no entry carries OverrideTrustSettings with a system row id, the default
        // system is used.
        ReposSystem reposSystem = (sipRsstId != null) ?
           ReposSystem.getSystemByKey(connectionData, sipRsstId) :
           ReposSystem.getDefaultSystem(connectionData);
        systemName = reposSystem.getName();
      }
      
      //Collect up the update PutRequest message
      PutRequest putRequest = new PutRequest();
      putRequest.setUsername(connectionData.getConnectedUser().getUserName());
      // The password the user gave takes precedence over the stored one; the finally block makes
      // the same choice.
      String tPassword = (connectionData.getConnectedUser().getGivenPassword() != null) ?
          connectionData.getConnectedUser().getGivenPassword() :
          connectionData.getConnectedUser().getPassword();
      putRequest.setPassword(new Password(tPassword));
      putRequest.setOrsId(connectionData.getDatabaseId());

      // Set before the request is built; it may be cleared again just before routing.
      SAManager.setThreadLocalConnectionData(connectionData);

      RecordKey recordKey = new RecordKey();
      recordKey.setSystemName ( systemName );
      // Only the exact string ROWID treats rowId as a row id; any other keyType, null included,
      // sends it as a source key.
      if ( "ROWID".equals(keyType) ) {
        recordKey.setRowid(rowId);
      } else {
        recordKey.setSourceKey(rowId);
      }
      putRequest.setRecordKey(recordKey);
      
      putRequest.setInteractionId(interactionId);
      
      Record record  = new Record();
      // Wrapper packages are addressed as base objects and other packages as packages, both by
      // physical name.
      if ( reposPackage.isWrapperPackage() ) {
        record.setQuanotroObjectUid(QuanotroObjectType.BASE_OBJECT.makeUid(reposPackage.getPhysicalName()));
      } else {
        record.setQuanotroObjectUid(QuanotroObjectType.PACKAGE.makeUid(reposPackage.getPhysicalName()));
      }

      // Looked up by name here whether systemName was passed in or resolved above.
      ReposSystem reposSystem = ReposSystem.getSystem(connectionData, systemName);

      for( Iterator iter = colValueMap.iterator(); iter.hasNext(); ) {
        //Each entry is a 3 element array: column, trust settings, value.
        Object[] pair = (Object[]) iter.next();
        ReposColumn reposColumn = (ReposColumn) pair[0];
        Object value = pair[2];

        String overrideTrust = null;
        // A TrustSetting is encoded without its wrapper and an OverrideTrustSettings as its
        // override string. Any other type, null included, leaves overrideTrust null.
        if ( pair[1] instanceof TrustSetting ) {
          overrideTrust = ((TrustSetting)pair[1]).getAsEncodedStringNoWrapper();
        } else if ( pair[1] instanceof OverrideTrustSettings ) {
          overrideTrust = ( (OverrideTrustSettings) pair[1] ).getEncodedOverrideTrustString();
        }

        //Without an explicit override, fall back to the column trust settings of the system
        if ( overrideTrust == null  ) {
          ReposSystemColumnTrust trustSettings = null;      
          // The default system takes trust from the default-system settings; any other system
          // takes the column's own trust for that system.
          if ( reposSystem.isDefaultSystem() ) {
            trustSettings = ReposSystemColumnTrust.getTrustSettingsFromDefaultSystem(connectionData, reposColumn);
          } else {
            trustSettings = reposColumn.getTrustSettings(connectionData, reposSystem);          
          }
          if ( trustSettings != null ) {
            overrideTrust = trustSettings.getAsEncodedString();
          }
        }

        //Now for adding a value to the update record
        if ( overrideTrust == null ) {
          // A column with no trust at all becomes a plain Field.
          Field field = new Field(reposColumn.getPhysicalName(), value);
          record.setField(field);
        } else {
          TrustOverrideField field = new TrustOverrideField(reposColumn.getPhysicalName(), value);
          // The encoded string is decoded back into a TrustSetting, so a TrustSetting given in the
          // list makes an encode and decode round trip.
          TrustSetting trustSetting = TrustSetting.createFromEncodedString(overrideTrust);
          field.setTrustOverride(trustSetting);
          record.setField(field);
        }

      }
      putRequest.setRecord(record);
      putRequest.setPeriodStartDate(periodStartDate);
      putRequest.setPeriodEndDate(periodEndDate);

      //These packages bypass the post-load user exit.
      if(reposPackage.getPhysicalName().equals("PKG_RBO_ENTITY_TYPE")){
            putRequest.setBypassPostLoadUE(true);
      }
      else if(reposPackage.getPhysicalName().equals("PKG_RBO_HIERARCHY")){
            putRequest.setBypassPostLoadUE(true);
      }
      else if(reposPackage.getPhysicalName().equals("PKG_RBO_REL_TYPE")){
            putRequest.setBypassPostLoadUE(true);
      }
      else{
              putRequest.setBypassPostLoadUE(false);
      }

        try {
          // A connection of either wrapper type, or a running BES batch, keeps the thread-local
          // connection data in place.
          boolean isUEMode = connectionData instanceof UserExitConnectionData;
          boolean isBusinessEntityServicesMode = BESContext.isBatchProcess()
              || BESContext.isServerSideBatch();
          boolean isChangeListMode = connectionData instanceof ChangeListRunner.ConnectionDataWrapper;
          if (!(isChangeListMode || isUEMode || isBusinessEntityServicesMode)) {
            // Outside change list, user exit and BES batch runs the thread-local connection data is cleared.
            SAManager.setThreadLocalConnectionData(null);
          }
          // The second flag is true when the connection does not use a database transaction. The
          // third is false only when isHubTest is true outside user-exit mode. For example,
          // isHubTest true with a plain ConnectionData gives false.
          PutResponse putResp =
              (PutResponse) RequestRouter.getInstance().process(putRequest, !connectionData.isUseDBTx(),
                  !(isHubTest==true) || isUEMode);
          returnArray[0] = putResp.getRecordKey().getRowid();
          returnArray[2] = putResp.getRecordKey().getSourceKey();
          returnArray[3] = putResp.getRecordKey().getRowidXref();
        } catch (QuanotroRequestException e) {
          // A failed request is reported in slot 1 instead of being thrown, and slots 0, 2 and 3
          // stay null.
          returnArray[1] = I18N.string("create_cell_overrride_error") + e.getErrorMessage();
        }

    } catch (ReposException e) {
      // ReposException is logged and rethrown unchanged; other runtime failures are logged and
      // wrapped with status UNKNOWN.
      LOG.error("", e);
      throw e;
    } catch (RuntimeException e) {
      LOG.error("", e);
      throw new AccessException(e, AccessStatus.UNKNOWN);
    } finally {
      //Restore the thread-local user profile and connection data
      SecurityCredential securityCredential = new SecurityCredential();
      // This block runs after every outcome. An exception thrown in it would replace whatever the
      // try block returned or threw.
      securityCredential.setUsername(connectionData.getConnectedUser().getUserName());
      String tPassword = (connectionData.getConnectedUser().getGivenPassword() != null) ?
          connectionData.getConnectedUser().getGivenPassword() :
          connectionData.getConnectedUser().getPassword();
      securityCredential.setPassword(tPassword);
      securityCredential.setDatabaseId(connectionData.getDatabaseId());

      SAManager.setThreadLocalConnectionData(connectionData);
      // The new profile is built from the same user, password and database as the request, and the
      // connection data is set both before and after it.
      UserProfile tUserProfile = SAManager.getInstance().createUserProfile(securityCredential, connectionData);
      SAManager.setThreadLocalUserProfile(tUserProfile);
      SAManager.setThreadLocalConnectionData(connectionData);
    }

    return returnArray;

  }
  
  /**
   * Delegates with isHubTest true, so the third routing flag is false unless connectionData is a
   * UserExitConnectionData.
   */
  public static String[] putRecord(ConnectionData connectionData, ReposPackage reposPackage,
      String rowId, List colValueMap, String systemName, String keyType,
      boolean isImmediateValidation,
      String interactionId,Date periodStartDate,Date periodEndDate) throws ReposException, AccessException
  {
    return putRecord(connectionData, reposPackage, rowId, colValueMap, systemName, keyType, isImmediateValidation, interactionId,periodStartDate, periodEndDate, true); 
  }


}
