/*
 * Runs a SqliteHelper query described by a Builder: the builder gathers model class, selection,
 * condition, distinct flag, limit and optional listener, and build wraps it in a Query. execute
 * queries synchronously and returns the list when no listener is set; with a listener it starts
 * SqliteHelper.queryAsync and returns null.
 */
package unnamed;

import java.util.List;

import cn.fenbedex.corelib.core.sqlite.Condition;
import cn.fenbedex.corelib.core.sqlite.SqliteHelper;

public class Query {

    /**
     * Public and shared with the builder, so changes made after build affect later execute calls.
     */
    public Builder builder;

    private Query(Query.Builder builder) {
        this.builder = builder;
    }


    public List execute() {

        // The listener alone chooses between the synchronous and asynchronous path.
        if (builder.listener == null) {

            return SqliteHelper.query(builder.modelClass,
                  builder.selection,
                  builder.condition,
                  builder.distinct,
                  builder.limit);
        } else {
            SqliteHelper.queryAsync(builder.modelClass,
                  builder.selection,
                  builder.condition,
                  builder.distinct,
                  builder.limit,
                  builder.listener);
            return null;
        }
    }

    public static class Builder {

        private Class modelClass;
        private String selection = null;
        private boolean distinct = false;
        private Condition condition;
        /**
         * -1 is passed to SqliteHelper unchanged when setLimit is never called.
         */
        private int limit = -1;
        private SqliteHelper.QueryListener listener;

        @SuppressWarnings("rawtypes")
        public Builder(Class modelClass) {

            this.modelClass = modelClass;
        }

        public Builder setSelection(String selection) {
            this.selection = selection;
            return this;
        }

        public Builder setCondition(Condition condition) {
            this.condition = condition;
            return this;
        }

        public Builder setDistinct(boolean distinct) {
            this.distinct = distinct;
            return this;
        }

        public Builder setListener(SqliteHelper.QueryListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Query build() {
            return new Query(this);
        }
    }
}
