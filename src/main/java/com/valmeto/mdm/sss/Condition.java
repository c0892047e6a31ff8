package com.valmeto.mdm.sss;

/**
 * One condition of a smart-search filter: a field name, an operator and a value.
 */
public class Condition {

    private final String left;

    private final String operator;

    private final String right;

    public Condition(String left, String operator, String right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    /**
     * @return the field name
     */
    public String getLeft() {
        return left;
    }

    /**
     * @return the operator, "=" or "IN"
     */
    public String getOperator() {
        return operator;
    }

    /**
     * @return the value: a text, or a bracketed list [a,b]
     */
    public String getRight() {
        return right;
    }
}
