package com.lge.qmemoplus.reminder.location.search;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to the place search service: the service address (getUrl) and the query parameters.
 * The API key is always sent as "key".
 */
public abstract class Query {

    protected final QueryBuilder mQueryBuilder = new QueryBuilder();

    public Query(String apiKey) {
        mQueryBuilder.addParameter("key", apiKey);
    }

    public Query setLanguage(String language) {
        mQueryBuilder.addParameter("language", language);
        return this;
    }

    /** Service address that the parameters are appended to; it ends with "?". */
    public abstract String getUrl();

    public String getParameters() {
        return mQueryBuilder.toString();
    }

    @Override
    public String toString() {
        return getUrl() + getParameters();
    }

    /**
     * Named parameters, in the order first set. Setting a name again replaces its value.
     */
    public static class QueryBuilder {
        private final Map<String, String> mParameters = new LinkedHashMap<>();

        public void addParameter(String name, String value) {
            mParameters.put(name, value);
        }

        public String getParameter(String name) {
            return mParameters.get(name);
        }

        /** The parameters URL-encoded as "a=1&b=2"; null values are left out. */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : mParameters.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            }
            return sb.toString();
        }

        private static String encode(String s) {
            try {
                return URLEncoder.encode(s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return s;
            }
        }
    }
}
