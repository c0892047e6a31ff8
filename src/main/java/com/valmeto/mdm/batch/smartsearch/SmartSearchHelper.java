package com.valmeto.mdm.batch.smartsearch;

import com.valmeto.mdm.api.put.ActionType;
import com.quanotro.mrm.repository.beans.schema.COComposite;
import com.quanotro.mrm.repository.beans.schema.CORoot;
import com.quanotro.mrm.repository.beans.schema.COSimple;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;
import com.quanotro.mrm.repository.beans.schema.MrmTable;
import com.quanotro.mrm.repository.beans.schema.XmlObject;
import com.quanotro.sif.message.HubStateIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Settings and lookups shared by the smart-search index builders.
 */
public final class SmartSearchHelper {

    private static final SmartSearchHelper INSTANCE = new SmartSearchHelper();

    /**
     * The hub states of the records that the smart-search index holds: active and pending ones;
     * deleted records are left out.
     */
    public static final List<HubStateIndicator> HUB_STATES_TO_INDEX_IN_SMART_SEARCH = Collections
            .unmodifiableList(Arrays.asList(HubStateIndicator.ACTIVE, HubStateIndicator.PENDING));

    private SmartSearchHelper() {
    }

    public static SmartSearchHelper getInstance() {
        return INSTANCE;
    }

    /**
     * @return the value of the action in a driving table's SSS_IND: its place in ActionType, from 1
     */
    public int convertActionToInt(ActionType action) {
        return action.ordinal() + 1;
    }

    /**
     * @return the CO root of the node, when the repository's searchable CO config makes it
     *         searchable; else none
     */
    public Collection<COComposite<?, ?>> getSearchableComposites(MrmRepository repository, COSimple<?, ?> simple) {
        Object node = simple;
        while (node instanceof COSimple && !(node instanceof CORoot)) {
            node = ((COSimple<?, ?>) node).getParent();
        }
        if (node instanceof CORoot
                && repository.getSearchableCOConfig().findSearchableRoot(((CORoot) node).getName()) != null) {
            return Collections.<COComposite<?, ?>> singletonList((CORoot) node);
        }
        return Collections.emptyList();
    }

    /**
     * @return the node and the nodes below it whose hub object is the table
     */
    public static Collection<COSimple<?, ?>> findSimple(COSimple<?, ?> simple, MrmTable mrmTable) {
        Collection<COSimple<?, ?>> found = new ArrayList<>();
        if (mrmTable.getName().equals(simple.getHubObject())) {
            found.add(simple);
        }
        if (simple instanceof COComposite) {
            for (XmlObject<?, ?> child : ((COComposite<?, ?>) simple).getChildren()) {
                found.addAll(findSimple((COSimple<?, ?>) child, mrmTable));
            }
        }
        return found;
    }
}
