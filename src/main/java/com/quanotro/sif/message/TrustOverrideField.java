package com.quanotro.sif.message;

/**
 * A field whose value is put with trust settings of its own instead of those of its system.
 */
public class TrustOverrideField extends Field {

    private static final long serialVersionUID = 1L;

    private TrustSetting trustOverride;

    public TrustOverrideField(String name, Object value) {
        super(name, value);
    }

    public TrustSetting getTrustOverride() {
        return trustOverride;
    }

    public void setTrustOverride(TrustSetting trustOverride) {
        this.trustOverride = trustOverride;
    }
}
