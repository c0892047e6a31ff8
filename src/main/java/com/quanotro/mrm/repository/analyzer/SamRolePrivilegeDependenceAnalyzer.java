/*
 * Works out dependency links for a role privilege row, returned as uid strings. getDependents
 * starts from a table-level privilege, meaning one whose resource uid starts with BASE_OBJECT. or
 * PACKAGE., and finds the same role's privileges on columns of that table. getSupporters goes the
 * other way: from a COLUMN privilege back to the table, the column, the same role's table-level
 * privileges and the role. For any other resource type it returns the resource itself and the
 * role. Both methods resolve row ids through the repository and skip anything that does not
 * resolve.
 */
package com.quanotro.mrm.repository.analyzer;

import com.torsanor.cmx.server.datalayer.access.ReposSamResourceDataObject;
import com.torsanor.cmx.server.datalayer.access.ReposSamRolePrivsDataObject;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmColumn;
import com.quanotro.mrm.repository.beans.schema.MrmDependentObject;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmSamResource;
import com.quanotro.mrm.repository.beans.schema.MrmSamRole;
import com.quanotro.mrm.repository.beans.schema.MrmTable;
import com.quanotro.mrm.repository.runtime.changes.ChangeUtil;
import com.quanotro.mrm.repository.util.GlobalUidUtil;
import com.quanotro.mrm.repository.util.UberUtil;
import com.quanotro.sif.message.QuanotroObjectType;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Sam_role_privs dependency analyzer
 */
public class SamRolePrivilegeDependenceAnalyzer implements
        Analyzer {

    @Override
    public Set getDependents(AnalyzerContext context, Object value) {
        // Untyped set of uid strings. It stays empty when the resource, its uid or the role cannot
        // be found, or when the resource is not table-level.
        Set set = new HashSet();

        MrmRepository repos = context.getRepository();
        ReposSamRolePrivsDataObject rolePriv = (ReposSamRolePrivsDataObject) value;

        MrmSamResource res = repos.findSamResourceById(rolePriv.getSamResourceRowId());

        if (res != null) {
            String resSid = ((ReposSamResourceDataObject) res.getDataObject()).getUid();

            // Only table-level resources have dependents here, so COLUMN and every other resource
            // fall through to the empty set.
            if (resSid != null && (resSid.startsWith("BASE_OBJECT.") || resSid.startsWith("PACKAGE."))) {
                // For a uid such as BASE_OBJECT.ORDERS, segs[1] is ORDERS, the table name compared
                // against each column uid below.
                String[] segs = StringUtils.split(resSid, '.');

                MrmSamRole role = repos.findSamRoleById(rolePriv.getSamRoleRowId());

                if (role != null) {
                    // Walks every privilege held by the same role, which can include the value
                    // itself; that one is dropped by the COLUMN check because its uid is
                    // table-level.
                    for (ReposSamRolePrivsDataObject i : role.getResources()) {
                        MrmSamResource iiRes = repos.findSamResourceById(i.getSamResourceRowId());

			            if (iiRes == null) continue;

                        String iiResSid = ((ReposSamResourceDataObject) iiRes.getDataObject()).getUid();

                        if (iiResSid == null || !iiResSid.startsWith("COLUMN.")) continue;

                        int idx = iiResSid.indexOf('|');

                        // 7 is the length of the COLUMN. prefix, so for COLUMN.ORDERS|QTY the text
                        // between the prefix and the pipe, ORDERS, is taken as the table name.
                        String tableName = iiResSid.substring(7, idx);

                        // The privilege row is recorded as the dependent, not the column resource
                        // it points at.
                        if (UberUtil.safeEqual(tableName, segs[1])) {
                            set.add(GlobalUidUtil.getUidString(repos, i));
                        }
                    }
                }
            }
        }

        return set;
    }

    @Override
    public Set getSupporters(AnalyzerContext context, Object value) {
        MrmRepository repository = context.getRepository();
        Set set = new HashSet();

        ReposSamRolePrivsDataObject rolePriv = (ReposSamRolePrivsDataObject) value;

        MrmSamResource res = repository.findSamResourceById(rolePriv.getSamResourceRowId());
        if (res != null) {
            // Branches on the resource type: a COLUMN resource gets table, column and
            // table-privilege supporters, and any other type gets the resource itself.
            if (((ReposSamResourceDataObject) res.getDataObject()).getType().equals(QuanotroObjectType.COLUMN.getTypeName())) {
                String sid = ((ReposSamResourceDataObject) res.getDataObject()).getUid();

                //Get table name from the referencing COLUMN resource
                String tableName = QuanotroObjectType.getQuanotroObjectNameSegment(sid, 0);

                // Segment 0 of the COLUMN uid is the table name and segment 1 the column name. An
                // unknown table skips the table and column supporters but not the role scan below.
                MrmTable table = repository.findTableByName(tableName);

                if (table != null) {
                    // The table uid is built by taking the column resource's uid, dropping its
                    // last part with getParent, then appending the table's own uid, so both share
                    // the same parent.
                    String[] uidColumn = GlobalUidUtil.getUid(repository, res);
                    String[] uidSam = GlobalUidUtil.getParent(uidColumn);
                    String[] uidTable = GlobalUidUtil.makeUid(uidSam, table.getQuanotroUid(repository));

                    set.add(GlobalUidUtil.toString(uidTable));

                    //Column security resource
                    if (table instanceof MrmBaseObject || table instanceof MrmDependentObject) {
                        // Only base and dependent objects get a column supporter, and system
                        // columns of the table are left out.
                        String columnName = QuanotroObjectType.getQuanotroObjectNameSegment(sid, 1);
                        MrmColumn column = table.findColumnByName(columnName);

                        if (column != null && !column.isSystemColumn(table)){
                        	set.add(GlobalUidUtil.getUidString(repository, column));
                        }
                    }
                }

                //Table security resource
                MrmSamRole role = repository.findSamRoleById(rolePriv.getSamRoleRowId());
                // Collects the same role's privileges whose resource uid splits into a single name
                // segment equal to the table name, mirroring what getDependents links in the other
                // direction.
                if (role != null) {
                    for (ReposSamRolePrivsDataObject i : role.getResources()) {
                        String resId = i.getSamResourceRowId();

                        if (resId == null) continue;

                        MrmSamResource res1 = repository.findSamResourceById(resId);

                        if (res1 == null) continue;

                        String[] segs = QuanotroObjectType.getQuanotroObjectNameSegments(((ReposSamResourceDataObject) res1.getDataObject()).getUid());

                        if (segs.length == 1 && segs[0].equals(tableName)) {
                            set.add(GlobalUidUtil.getUidString(repository, i));
                        }
                    }
                }
            } else {
                String id = null;
                // System resources are not recorded as supporters, so id stays null and nothing is
                // added.
                if (!ChangeUtil.isSystemObject(repository, res)) {
                    id = GlobalUidUtil.getUidString(repository, res);
                    set.add(id);
                }
            }
        }

        // The role is added whenever it resolves, whatever the resource type and even when the
        // resource lookup returned null.
        MrmSamRole samRole = repository.findSamRoleById(rolePriv.getSamRoleRowId());
        if (samRole != null) {
            set.add(GlobalUidUtil.getUidString(repository, samRole));
        }

        return set;
    }
}
