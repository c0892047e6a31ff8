package com.quanotro.sif.message;

/**
 * A field of a record that comes from a match path component, a table the match path joins to the
 * base object, rather than from the record's own table.
 */
public class MatchPathField extends Field {

    private static final long serialVersionUID = 1L;

    private final String matchPathComponentUid;

    /**
     * @param matchPathComponentUid the uid of the match path component the field belongs to
     */
    public MatchPathField(String name, Object value, String matchPathComponentUid) {
        super(name, value);
        this.matchPathComponentUid = matchPathComponentUid;
    }

    public String getMatchPathComponentUid() {
        return matchPathComponentUid;
    }
}
