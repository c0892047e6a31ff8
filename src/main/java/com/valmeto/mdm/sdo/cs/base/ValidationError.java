package com.valmeto.mdm.sdo.cs.base;

import java.util.List;

/**
 * A validation error: its code, its message and the fields it is about.
 */
public interface ValidationError {

    String getCode();

    void setCode(String value);

    String getMessage();

    void setMessage(String value);

    /**
     * @return the live list of the field values
     */
    List<String> getField();

    void setField(List<String> value);
}
