/*
 * Pairs a String variable with an Object replace value, both set at construction and exposed only
 * through getters.
 */
package pw.teg.fadecrystals.util;

public class TReplaceSet {
    private String variable;
    private Object replace;

    /**
     * There are no null checks, so either argument may be null and is returned as given.
     */
    public TReplaceSet(String variable, Object replace) {
        this.variable = variable;
        this.replace = replace;
    }

    public String getVariable() {
        return variable;
    }

    public Object getReplace() {
        return replace;
    }
}
