package com.valmeto.mdm.sdo.co.base;

import java.util.List;

/**
 * The root node of a composite object, with its links.
 */
public interface Root extends BaseObject {

    /**
     * @return the live list of the link values
     */
    List<Link> getLink();
}
