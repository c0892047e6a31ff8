package com.valmeto.mdm.sdo.cs.base;

import java.util.List;

/**
 * A list of strings.
 */
public interface StringList {

    List<String> getString();
}
