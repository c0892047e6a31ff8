/*
 * Validates and applies a change that adds a searchable field. The field is built from the
 * change's properties through the introspector. It is then placed under the node that its uid's
 * path names, and the searchable root and any child node along the way are made first when
 * missing. An introspection failure is registered on the context and turns into a false result.
 */
package com.quanotro.mrm.repository.change.search;

import com.quanotro.mrm.repository.beans.changes.Change;
import com.quanotro.mrm.repository.beans.schema.SearchableChild;
import com.quanotro.mrm.repository.beans.schema.SearchableField;
import com.quanotro.mrm.repository.beans.schema.SearchableNode;
import com.quanotro.mrm.repository.beans.schema.SearchableRoot;
import com.quanotro.mrm.repository.change.ChangeWithProperties;
import com.quanotro.mrm.repository.introspection.MrmIntrospectionException;
import com.quanotro.mrm.repository.introspection.MrmIntrospector;
import com.quanotro.mrm.repository.introspection.SearchableFieldProxy;
import com.quanotro.mrm.repository.runtime.changes.ExecutionContext;
import com.quanotro.sif.message.QuanotroObjectType;

/**
 * Adds a searchable field, named by its uid: the CO path of the field with "|" between the names,
 * for example "SEARCHABLE_FIELD.Person|Address|city". The searchable root of the CO and the
 * searchable child nodes on the path are made when they are missing.
 */
public class AddSearchableFieldExecution extends SearchableCOChangeExecution<AddSearchableField> {

    @Override
    public boolean validate(ExecutionContext context, Change change) throws Exception {
        return validateSearchableField(context, (ChangeWithProperties) change, null);
    }

    @Override
    public boolean applyToRepository(ExecutionContext context, AddSearchableField change) {
        try {
            SearchableFieldProxy proxy = (SearchableFieldProxy) MrmIntrospector.createObject(change.getObjectType(),
                    change.getProperties(), context.getRepository());
            SearchableField field = proxy.getSearchableField();
            // As the class comment's example shows, the first segment names the CO root and the
            // last names the field itself, so "Person|Address|city" yields Person, Address and
            // city.
            String[] path = QuanotroObjectType.getQuanotroObjectNameSegments(change.getId());
            SearchableRoot root = getConfig(context, change).findSearchableRoot(path[0]);
            // The root is looked up by name before being made, so a second field under the same CO
            // reuses the existing root.
            if (root == null) {
                root = new SearchableRoot();
                root.getDataObject().setName(path[0]);
                getConfig(context, change).addSearchableRoot(root);
            }
            SearchableNode<?, ?> node = root;
            // The loop starts at 1 and stops before the last segment, because the root was handled
            // above and the last segment is the field. For Person|Address|city only Address is
            // found or made.
            for (int i = 1; i < path.length - 1; i++) {
                SearchableChild child = node.findSearchableChild(path[i]);
                if (child == null) {
                    child = new SearchableChild();
                    child.getDataObject().setName(path[i]);
                    // The new child is attached before the loop descends into it, so the next
                    // segment is looked up beneath it.
                    node.addSearchableChild(child);
                }
                node = child;
            }
            // The field goes on the deepest node reached. With a two-segment path such as
            // Person|name, that node is the root itself.
            node.addSearchableField(field);
            updateLastUpdate(field);
            return true;
        } catch (MrmIntrospectionException e) {
            registerUnexpectedException(context, change, e);
            return false;
        }
    }
}
