package cn.fenbedex.corelib.core.sqlite;

/**
 * The values for the "?" placeholders of a query's selection, in order, and an optional ORDER BY
 * clause (column names only, e.g. "mCreateTime DESC").
 */
public class Condition {

    final String[] args;
    String orderBy;

    public Condition(Object... args) {
        this.args = new String[args == null ? 0 : args.length];
        for (int i = 0; i < this.args.length; i++) {
            this.args[i] = args[i] == null ? null
                    : args[i] instanceof Boolean ? ((Boolean) args[i] ? "1" : "0")
                    : String.valueOf(args[i]);
        }
    }

    public Condition orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }
}
