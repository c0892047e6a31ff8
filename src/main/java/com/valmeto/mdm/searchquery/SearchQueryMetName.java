package com.valmeto.mdm.searchquery;

/*
 * A "searchquery" metadata name
 */
public class SearchQueryMetName {

    /**
     * Metadata names have the form "<owner> <query name>", where the owner is PUBLIC or the user
     * name.
     */
    private static final String USER_QUERY_SEPARATOR = " ";
    protected static final String PUBLIC = "PUBLIC";

    private SearchQueryMetName() {
    }

    /**
     * Get a metadata name
     *
     * @param searchQuery search query
     * @param userName    current user name
     * @return the metadata name
     */
    public static String getMetName(SearchQuery searchQuery, String userName) {
        return (searchQuery.isPublicQuery() ? PUBLIC : userName) + USER_QUERY_SEPARATOR + searchQuery.getName();
    }

    /**
     * Check if metadata name is a public query
     *
     * @param metName metadata name
     * @return if it's a public query
     */
    public static boolean isPublic(String metName) {
        // Only the prefix is checked, so query names may contain spaces themselves. For example,
        // "PUBLIC my query" is public.
        return metName.startsWith(PUBLIC + USER_QUERY_SEPARATOR);
    }

    /**
     * Check if metadata name is a private query for a specified user
     *
     * @param metName  metadata name
     * @param userName user name of private query owner
     * @return if it's a private query
     */
    public static boolean isUserPrivate(String metName, String userName) {
        return metName.startsWith(userName + USER_QUERY_SEPARATOR);
    }

}
