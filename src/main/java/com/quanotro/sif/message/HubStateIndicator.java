package com.quanotro.sif.message;

/**
 * The hub state of a record, as its HUB_STATE_IND column stores it: active 1, pending 0, deleted
 * -1. UNDEFINED stands for no state given (a null column or no row) and INVALID for a stored value
 * that is none of the three; neither is ever stored.
 */
public enum HubStateIndicator {
    ACTIVE(1),
    PENDING(0),
    DELETED(-1),
    UNDEFINED(Integer.MIN_VALUE),
    INVALID(Integer.MAX_VALUE);

    private final int value;

    HubStateIndicator(int value) {
        this.value = value;
    }

    /**
     * @return the stored value of the state
     */
    public int getValue() {
        return value;
    }

    /**
     * @return the state of the stored value: UNDEFINED for null, INVALID for an unknown value
     */
    public static HubStateIndicator fromValue(Integer value) {
        if (value == null) {
            return UNDEFINED;
        }
        for (HubStateIndicator state : new HubStateIndicator[] {ACTIVE, PENDING, DELETED}) {
            if (state.value == value.intValue()) {
                return state;
            }
        }
        return INVALID;
    }

    public boolean isActive() {
        return this == ACTIVE;
    }

    public boolean isPending() {
        return this == PENDING;
    }

    public boolean isDeleted() {
        return this == DELETED;
    }

    public boolean isUndefined() {
        return this == UNDEFINED;
    }

    public boolean isInvalid() {
        return this == INVALID;
    }

    /**
     * @return the name of the state as a CO filter's record states give it, for example ACTIVE
     */
    public String getName() {
        return name();
    }

    /**
     * @return the state of a HUB_STATE_IND value read as text, for example "1" or " 0 "; UNDEFINED
     *         for null or blank text, INVALID for text that is not a number
     */
    public static HubStateIndicator getState(String value) {
        if (value == null || value.trim().isEmpty()) {
            return UNDEFINED;
        }
        try {
            return fromValue(Integer.valueOf(value.trim()));
        } catch (NumberFormatException e) {
            return INVALID;
        }
    }

    /**
     * @return the state of a HUB_STATE_IND value read as a number (or as anything whose text is one)
     */
    public static HubStateIndicator getState(Object value) {
        if (value instanceof Number) {
            return fromValue(((Number) value).intValue());
        }
        return getState(value == null ? null : value.toString());
    }

    /**
     * @return the stored value of the state as a BigInteger, as numeric fields read
     */
    public java.math.BigInteger getBigIntegerValue() {
        return java.math.BigInteger.valueOf(value);
    }
}
