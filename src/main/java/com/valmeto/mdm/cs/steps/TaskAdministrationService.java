/*
 * Carries out workflow task operations for a caller by delegating to the BPM adapter. For each
 * call, an adapter and an application context are built from the step context. Potential owners
 * are found by matching the adapter's group names to repository roles and resolving their user
 * ids. Several callers reuse this lookup. Checked repository and adapter failures raised inside
 * lambdas are rethrown as RuntimeException.
 */
package com.valmeto.mdm.cs.steps;

import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.torsanor.cmx.server.datalayer.repository.security.ReposUser;
import com.valmeto.mdm.bpm2.BPMAdapterException;
import com.valmeto.mdm.bpm2.be.BETaskData;
import com.valmeto.mdm.bpm2.interfaces.IBPMAdapter;
import com.valmeto.mdm.bpm2.interfaces.data.IApplicationContext;
import com.valmeto.mdm.bpm2.interfaces.data.IAttachment;
import com.valmeto.mdm.bpm2.interfaces.data.ITaskData;
import com.valmeto.mdm.bpm2.interfaces.taskdef.ITaskActionType;
import com.valmeto.mdm.client.bean.OrsUser;
import com.valmeto.mdm.cs.securityfilter.validator.task.SecurityFilterTaskValidator;
import com.valmeto.mdm.cs.server.invoker.StepContext;
import com.valmeto.mdm.security.SamUser;
import com.valmeto.mdm.spi.cs.StepException;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class TaskAdministrationService extends AbstractTaskService {

  private static Logger LOG = Logger.getLogger(TaskAdministrationService.class);

  /**
   * Task operations
   *
   * @throws ReposException
   */
  public void claim(String taskId, StepContext ctx)
      throws BPMAdapterException, ReposException { // 'Claim' operation
    LOG.info("Claim called for " + taskId);
    IBPMAdapter bpm = bpmAdapter(ctx);
    IApplicationContext beContext = newApplicationContext(ctx);
    ITaskData data = new BETaskData();
    data.setTaskId(taskId);
    bpm.claimTask(beContext, data);
  }

  public void release(String taskId, StepContext ctx)
      throws ReposException, BPMAdapterException { // 'Release' operation
    LOG.info("Release called for " + taskId);
    IBPMAdapter bpm = bpmAdapter(ctx);
    IApplicationContext beContext = newApplicationContext(ctx);
    bpm.releaseTask(beContext, taskId);
  }

  public void assignTask(String taskId, String assignToUser, StepContext ctx)
      throws ReposException, BPMAdapterException {
    LOG.info("AssignTask called for " + taskId);
    IBPMAdapter bpm = bpmAdapter(ctx);
    IApplicationContext beContext = newApplicationContext(ctx);
    bpm.assignTask(beContext, taskId, assignToUser);
  }

  /**
   * True when the adapter returns a task for the id.
   */
  public boolean canReadTask(String taskId, StepContext ctx)
      throws ReposException, BPMAdapterException {
    LOG.info("CanRead called for " + taskId);
    IBPMAdapter bpm = bpmAdapter(ctx);
    IApplicationContext beContext = newApplicationContext(ctx);
    if (bpm.getById(beContext, taskId) != null) return true;
    else return false;
  }

  /**
   * A user counts as a potential owner when a resolved owner has exactly this user name.
   */
  public boolean isPotentialOwner(String taskId, StepContext ctx, String assignToUser)
      throws ReposException, BPMAdapterException {
    LOG.info("IsPotentialOwner called for " + taskId);
    return loadPotentialOwners(taskId, ctx)
        .stream()
        .anyMatch(orsUser -> orsUser.getName().equals(assignToUser));
  }

  /**
   * Each group name from the adapter is matched by name against the repository roles, and the user
   * ids of every matching role are collected. A user reached through several roles is added once,
   * because ids already in the list are skipped; the list keeps the order in which users are first
   * met.
   */
  public List<OrsUser> loadPotentialOwners(String taskId, StepContext ctx)
      throws ReposException, BPMAdapterException {
    LOG.info("LoadPotentialOwners called for " + taskId);
    IBPMAdapter bpm = bpmAdapter(ctx);
    IApplicationContext beContext = newApplicationContext(ctx);
    List<OrsUser> taskUsers = new ArrayList<>();
    MrmRepository repos = ctx.getMrmRepository();
    bpm.potentialTaskOwners(beContext, taskId)
        .forEach(
            groupName -> {
              repos
                  .getSamRoles()
                  .forEach(
                      role -> {
                        if (role.getName().equals(groupName)) {
                          role.getAssociatedUserIds()
                              .forEach(
                                  userId -> {
                                    try {
                                      if (!taskUsers
                                          .stream()
                                          .map(SamUser::getId)
                                          .filter(userId::equals)
                                          .findFirst()
                                          .isPresent()) {
                                        ReposUser user = ReposUser.getUserByRowId(userId);
                                        OrsUser orsUser =
                                            new OrsUser(
                                                user.getPrimaryKey(),
                                                user.getUserName(),
                                                user.getEmailAddress(),
                                                ctx.getOrsId());
                                        taskUsers.add(orsUser);
                                      }
                                    } catch (ReposException e) {
                                      throw new RuntimeException(e);
                                    }
                                  });
                        }
                      });
            });

    return taskUsers;
  }

  public void updateTaskAttributes(String taskId, StepContext ctx, Map<String, Object> params)
      throws ReposException, BPMAdapterException {
    LOG.info("UpdateTaskAttributes called for " + taskId);
    IBPMAdapter bpm = bpmAdapter(ctx);
    IApplicationContext beContext = newApplicationContext(ctx);
    List<IAttachment> fileAttachment = null;
    // get attachment details from temp storage
    if (params.containsKey("fileId")) {
      try {
        fileAttachment = getAttachmentsFromTempStorage(ctx, (List) params.get("fileId"));
      } catch (StepException e) {
        LOG.error(e);
        throw new BPMAdapterException(
            "SIP-50291",
            e,
            new Object[] {taskId, String.valueOf(params.get("fileId")), e.getMessage()});
      }
    }

    // Attributes are updated first, then attachments are added one at a time. If adding one fails,
    // the attribute update and any attachments already added stay in place.
    bpm.updateTaskAttributes(beContext, taskId, params);

    if (fileAttachment != null && fileAttachment.size() > 0) {
      fileAttachment.forEach(
          attachment -> {
            try {
              bpm.addAttachment(beContext, taskId, attachment);
            } catch (BPMAdapterException e1) {
              throw new RuntimeException(e1);
            }
          });
    }
  }

  /**
   * Re-reads each potential owner from the repository to return pairs of user name and full name.
   */
  public List<String[]> getPotentialOwners(String taskId, StepContext ctx)
      throws ReposException, BPMAdapterException {
    LOG.info("GetPotentialOwners called for " + taskId);
    List<String[]> userList = new ArrayList<>();

    loadPotentialOwners(taskId, ctx)
        .forEach(
            orsUser -> {
              try {
                ReposUser user = ReposUser.getUserByRowId(orsUser.getId());
                String[] usr = new String[] {user.getUserName(), user.getFullName()};
                userList.add(usr);
              } catch (ReposException e) {
                throw new RuntimeException(e);
              }
            });

    return userList;
  }

  /**
   * Lists the user name and full name of every user in the database with this id, whatever the
   * task.
   */
  public List<String[]> getOrsUsers(String orsId) throws ReposException {
    List<String[]> userList = new ArrayList<>();
    ReposDatabase database = ReposDatabase.getDatabaseById(orsId);
    database
        .getUsers()
        .forEach(
            (user) -> {
              String[] usr = new String[] {user.getUserName(), user.getFullName()};
              userList.add(usr);
            });

    return userList;
  }

  public void executeAction(String taskId, StepContext ctx, String actionName)
      throws ReposException, BPMAdapterException {

    new SecurityFilterTaskValidator(ctx);

    IBPMAdapter bpm = bpmAdapter(ctx);
    IApplicationContext beContext = newApplicationContext(ctx);

    // A missing task is reported with code SIP-50132.
    BETaskData taskData = (BETaskData) bpm.getById(beContext, taskId);
    if (taskData == null) {
      throw new BPMAdapterException("SIP-50132", new Object[] {taskId});
    }
    // Owner, groups and attachments from the loaded task are cleared before validation and role
    // update, so none of the loaded values are passed to the action.
    taskData.setOwner(null);
    taskData.setGroups(Collections.emptyList());

    // clear attachments
    taskData.getAttachments().clear();

    try {
      // Validation runs before roles are updated, and the action executes only if both succeed;
      // either failure is reported with code SIP-50281.
      validateUsingSecurityFilterWithAutoDisclaim(ctx, beContext, taskData);
      updateRoles(ctx, actionName, taskData);
    } catch (StepException e) {
      LOG.error(e);
      throw new BPMAdapterException("SIP-50281", e, new Object[] {"Action", taskId, e.getMessage()});
    }
    bpm.executeAction(beContext, taskData, actionName);
  }

  /**
   * Returns the actions the adapter offers for this task.
   */
  public List<ITaskActionType> geTaskActions(String taskId, StepContext ctx)
      throws ReposException, BPMAdapterException {
    IBPMAdapter bpm = bpmAdapter(ctx);
    IApplicationContext beContext = newApplicationContext(ctx);
    return bpm.getTaskActions(beContext, taskId);
  }
}
