/*
 * Lists the kinds of comparison a simple criterion can make, each with a name and a short symbol,
 * and sorts them into groups by comparing names. requiresValue is false only for the two null
 * checks and the two accept operations. isComparisonFilterOperation excludes only the null and
 * regex operations, so ACCEPT_ALL and ACCEPT_NONE also count as comparisons.
 */
package org.renbevan.core.element.filter;

public enum FilterOperation {

    ACCEPT_ALL("ACCEPT_ALL", "ALL"),
    ACCEPT_NONE("ACCEPT_NONE", "NONE"),
    /**
     * The name and the symbol are both NULL, which differs from the constant's own name.
     */
    IS_NULL("NULL", "NULL"),
    NOT_NULL("NOT_NULL", "!NULL"),
    EQUALS("EQUALS", "="),
    NOT_EQUALS("NOT_EQUALS", "!="),
    LESS_THAN("LESS_THAN", "<"),
    LESS_THAN_OR_EQUALS("LESS_THAN_OR_EQUALS", "<="),
    GREATER_THAN_OR_EQUALS("GREATER_THAN_OR_EQUALS", ">="),
    GREATER_THAN("GREATER_THAN", ">"),
    MATCHES("MATCHES", "MATCHES"),
    NOT_MATCHES("NOT_MATCHES", "!MATCHES");

    private final String filterName;

    private final String filterSymbol;

    FilterOperation(String filterName, String filterSymbol) {
        this.filterName = filterName;
        this.filterSymbol = filterSymbol;
    }

    public String getFilterName() {
        return filterName;
    }

    public String getFilterSymbol() {
        return filterSymbol;
    }

    public boolean requiresValue() {
        return isNullFilterOperation() == false && isAcceptFilterOperation() == false;
    }

    public boolean isNullFilterOperation() {
        // Compares by name rather than identity. Every constant has a distinct name, so this
        // matches exactly IS_NULL and NOT_NULL.
        return getFilterName().equals(FilterOperation.IS_NULL.getFilterName())
                || getFilterName().equals(FilterOperation.NOT_NULL.getFilterName());
    }

    public boolean isRegularExpressionFilterOperation() {
        return getFilterName().equals(FilterOperation.MATCHES.getFilterName())
                || getFilterName().equals(FilterOperation.NOT_MATCHES.getFilterName());
    }

    public boolean isComparisonFilterOperation() {
        return isNullFilterOperation() == false && isRegularExpressionFilterOperation() == false;
    }

    public boolean isAcceptFilterOperation() {
        return getFilterName().equals(FilterOperation.ACCEPT_ALL.getFilterName())
                || getFilterName().equals(FilterOperation.ACCEPT_NONE.getFilterName());
    }

}
