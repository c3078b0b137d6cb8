/*
 * Immutable holder for one account string, built only through QueryParamsBuilder; build copies the
 * current value, so account stays null if never set.
 */
package app.lorranix;

public class QueryParams {

    private String account;

    public String getAccount() {
        return account;
    }

    private QueryParams(QueryParamsBuilder builder) {
        this.account = builder.account;
    }

    public static class QueryParamsBuilder {

        private String account;


        public QueryParamsBuilder setAccount(String account) {
            this.account = account;
            return this;
        }

        public QueryParams build() {
            return new QueryParams(this);
        }
    }

}
