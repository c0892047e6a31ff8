package com.quanotro.mrm.repository.util;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helpers of the upgrades that give CO relationships a direction.
 */
public final class CoRealtionshipsAddDirectionHelper {

    private CoRealtionshipsAddDirectionHelper() {
    }

    /**
     * @return true when the version is the target version or a later one, compared number by
     *         number ("10.10" is after "10.4"); false for a blank version or one that is not
     *         numbers separated by dots
     */
    public static boolean alreadyUgraded(String version, String targetVersion) {
        if (StringUtils.isBlank(version)) {
            return false;
        }
        String[] have = version.trim().split("\\.");
        String[] want = targetVersion.split("\\.");
        try {
            for (int i = 0; i < Math.max(have.length, want.length); i++) {
                int h = i < have.length ? Integer.parseInt(have[i]) : 0;
                int w = i < want.length ? Integer.parseInt(want[i]) : 0;
                if (h != w) {
                    return h > w;
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * @return the namespace prefix of the element's name, or null when it has none
     */
    public static String getNamePrefix(Element element) {
        String name = element.getNodeName();
        int colon = name.indexOf(':');
        return colon < 0 ? null : name.substring(0, colon);
    }

    /**
     * @return true when a relationship has no direction yet: no direction element, or one without
     *         text
     */
    public static boolean shouldModifyDirection(Node direction) {
        return direction == null || StringUtils.isBlank(direction.getTextContent());
    }
}
