/*
 * A path of key/model pairs through a business entity. insertId adds at the front, so the first
 * pair inserted ends up last and is returned by getLastKey. Each KeyModelPair holds a record key,
 * a model assigned after creation, and step output: an hsi value, match rows, edits, pending
 * overrides and new children. AbstractSetHubStateCO orders paths by the size of getKeys and uses
 * the model of each path's last pair.
 */
package com.valmeto.mdm.cs.steps;

import com.valmeto.mdm.boc.MatchRow;
import com.valmeto.mdm.boc.PctlRow;
import com.valmeto.mdm.cs.server.invoker.Simple;
import com.valmeto.mdm.sdo.cs.base.Key;
import com.quanotro.sif.message.RecordKey;
import com.quanotro.sif.message.hm.QuanotroObjectRecordKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class BEPath {
    /**
     * The live list is returned by getKeys, so its size is the path depth compared by the sorter.
     */
    private final List<KeyModelPair> keys = new ArrayList<>();

    public static class KeyModelPair {
        private final Key key;
        /**
         * This is left unset by the constructor and filled in later through setModel.
         */
        private Simple model;

        //CO output
        private int hsi;
        /**
         * This stays null until getMatchRows or setMatchRows is called. hasMatchRows treats null
         * and empty the same way.
         */
        private Collection<MatchRow> matchRows;
        /**
         * These three default to an empty list, so their getters never return null.
         */
        private Collection<RecordKey> edits = Collections.emptyList();
        private Collection<PctlRow> pendingOverrides = Collections.emptyList();
        private Collection<QuanotroObjectRecordKey> newChildren = Collections.emptyList();

        KeyModelPair(final Key key) {
            this.key = key;
        }

        public Collection<QuanotroObjectRecordKey> getNewChildren() {
            return newChildren;
        }
        /**
         * A null argument resets the field to empty. Otherwise an unmodifiable copy is stored, so
         * later changes to the caller's collection do not show here. The same holds for setEdits
         * and setPendingOverrides, and each returns this for chaining.
         */
        public KeyModelPair setNewChildren(final Collection<QuanotroObjectRecordKey> newChildren) {
            this.newChildren = (newChildren == null)
                ? Collections.<QuanotroObjectRecordKey>emptyList()
                : Collections.unmodifiableCollection(new ArrayList<>(newChildren));
            return this;
        }

        public Collection<RecordKey> getEdits() {
            return edits;
        }
        public KeyModelPair setEdits(final Collection<RecordKey> edits) {
            this.edits = (edits == null)
                ? Collections.<RecordKey>emptyList()
                : Collections.unmodifiableCollection(new ArrayList<>(edits));
            return this;
        }

        public Collection<PctlRow> getPendingOverrides() {
            return pendingOverrides;
        }
        public KeyModelPair setPendingOverrides(final Collection<PctlRow> pendingOverrides) {
            this.pendingOverrides = (pendingOverrides == null)
                ? Collections.<PctlRow>emptyList()
                : Collections.unmodifiableCollection(new ArrayList<>(pendingOverrides));
            return this;
        }

        public boolean hasMatchRows() {
            return (matchRows != null && !matchRows.isEmpty());
        }

        /**
         * Creates and keeps a mutable list on first call, so callers can add rows to it directly.
         */
        public Collection<MatchRow> getMatchRows() {
            if(matchRows == null) {
                matchRows = new ArrayList<>();
            }
            return matchRows;
        }
        /**
         * Unlike the other setters, this stores the given collection itself, without copying or
         * wrapping it.
         */
        public KeyModelPair setMatchRows(final Collection<MatchRow> matchRows) {
            this.matchRows = matchRows;
            return this;
        }

        public void setHSI(final int hsi) {
            this.hsi = hsi;
        }

        public int getHsi() {
            return hsi;
        }

        /**
         * Identity depends only on the key's rowid and the model's name. Two pairs with the same
         * rowid and model name are equal even when their hsi or other output differs.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((key == null) ? 0 : key.getRowid().hashCode());
            result = prime * result + ((model == null) ? 0 : model.getName().hashCode());
            return result;
        }
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            KeyModelPair other = (KeyModelPair) obj;
            if (key == null) {
                if (other.key != null)
                    return false;
            } else if (!key.getRowid().equals(other.key.getRowid()))
                return false;
            if (model == null) {
                if (other.model != null)
                    return false;
            } else if (other.model == null || !model.getName().equals(other.model.getName()))
                return false;
            return true;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();

            // The model must be set, because its full name and hub object uid name are read here.
            // The output is fullName/boName/rowid followed by a newline.
            String fullName = getModel().getFullName();
            String boName = getModel().getHubObject().getUid().getName();
            String rowidObject = getKey().getRowid();

            sb.append(fullName).append("/").append(boName).append("/").append(rowidObject).append("\n");
            return sb.toString();
        }

        public Simple getModel() {
            return model;
        }

        public Key getKey() {
            return key;
        }

        public void setModel(final Simple model) {
            this.model = model;
        }
    }

    /**
     * Prepends the pair. For example, inserting keys A, then B, then C gives the order C, B, A,
     * and getLastKey returns A.
     */
    public KeyModelPair insertId(Key key) {
        KeyModelPair idPair = new KeyModelPair(key);
        keys.add(0, idPair);
        return idPair;
    }

    /**
     * Index i is in the current order, so it refers to a different pair after each later insertId.
     */
    public void setModel(int i, Simple model) {
        keys.get(i).setModel(model);
    }

    /**
     * Returns null on an empty path.
     */
    public KeyModelPair getLastKey() {
        if(keys.isEmpty()) {
            return null;
        }
        return keys.get(keys.size()-1);
    }

    public List<KeyModelPair> getKeys() {
        return keys;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // Each pair's text already ends in a newline, so a blank line separates the entries.
        for(KeyModelPair keyModelPair : getKeys()) {
            sb.append(keyModelPair).append("\n");
        }

        return sb.toString();
    }

}
