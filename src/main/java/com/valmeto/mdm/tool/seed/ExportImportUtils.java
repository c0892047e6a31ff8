package com.valmeto.mdm.tool.seed;

import java.util.List;

/**
 * Reads the command-line flags of the tools.
 */
public class ExportImportUtils {

    /**
     * @return the argument that follows the flag, or null when the flag is absent or last
     */
    public static String getParameter(List<String> args, String flag) {
        return getParameter(args, flag, null);
    }

    /**
     * @return the argument that follows the flag, or the default when the flag is absent or last
     */
    public static String getParameter(List<String> args, String flag, String defaultValue) {
        int index = args.indexOf(flag);
        return (index >= 0 && index + 1 < args.size()) ? args.get(index + 1) : defaultValue;
    }
}
