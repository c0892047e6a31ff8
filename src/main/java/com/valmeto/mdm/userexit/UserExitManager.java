package com.valmeto.mdm.userexit;

import com.torsanor.util.AppProperties;

/**
 * Finds the user exit of a kind that an ORS runs: the class that the setting
 * cmx.server.userexit.KIND.DATABASE_ID, else cmx.server.userexit.KIND, names (KIND being the simple
 * name of the user exit's interface), made with its constructor without parameters. With no such
 * setting, there is no user exit to run.
 */
public class UserExitManager<T> {

    private final Class<T> type;

    private final String className;

    public UserExitManager(String databaseId, Class<T> type) {
        this.type = type;
        String key = "cmx.server.userexit." + type.getSimpleName();
        AppProperties settings = AppProperties.getInstance();
        this.className = settings.getProperty(key + "." + databaseId, settings.getProperty(key));
    }

    public boolean canProcessUserExit() {
        return className != null && !className.trim().isEmpty();
    }

    public T getUserExit() throws ReflectiveOperationException {
        return type.cast(Class.forName(className.trim()).getDeclaredConstructor().newInstance());
    }
}
