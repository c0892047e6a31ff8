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
}
