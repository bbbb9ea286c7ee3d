/*
 * Models one location in the results area as a place whose string token encodes a database name, a
 * search type, a slash-separated entity path, an optional execution id and optional name/from/to
 * filters. Places can be built two ways: the token constructor parses a token into the fields, and
 * the field constructors build the token from the fields in the same format. The fields also set
 * the breadcrumb level: no database, database only, entity path, then execution. getNavigationItem
 * labels that level and getParentPlace steps one level up. Equality and hashing look only at the
 * token and the reload flag.
 */
package com.zaldarex.server.results.client.place;

import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.zaldarex.server.container.client.event.NavigationItem;
import com.zaldarex.server.container.client.event.NavigationItem.Category;
import com.zaldarex.server.container.client.place.BreadcrumbPlace;
import com.zaldarex.server.container.client.place.Home;
import com.zaldarex.server.container.shared.utils.CollectionUtils;
import com.zaldarex.server.results.shared.datamodel.ResultsSearchType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Results extends Place implements BreadcrumbPlace {

    /**
     * Shared immutable empty list, used whenever a place has no entity path.
     */
    private static final List<String> EMPTY_PATH = Collections.emptyList();
    /**
     * The empty token makes the constructor return early, so every field stays unset apart from
     * the empty path; this is the top-level results place used by the breadcrumb methods.
     */
    public static final Results INDEX         = new Results("");
    private final String                 token;
    private List<String>                 executableEntityPath          = EMPTY_PATH;
    private Long                         executionId;
    /**
     * Not part of the token, but it does take part in equals and hashCode, so setting it makes an
     * otherwise identical place unequal.
     */
    private boolean                      reload;
    private String                       databaseName;
    private ResultsSearchType            type;
    private String                       nameSubstring;
    private Long                         fromTimestamp;
    private Long                         toTimestamp;

    /**
     * Parses a token of the shape database:TYPE:folder/routine:executionId?name=substring&from=N&to=M,
     * where every part after the database name is optional.
     */
    public Results(String token) {
        this.token = token;
        if (token == null || token.equals("")) {
            return;
        }

        // The limit of 2 splits only at the first '?', so this array has one or two elements and
        // any later '?' stays in the query text.
        String[] querySplit = token.split("\\?", 2);
        switch (querySplit.length) {
            case 1:
                // token has no parameters
                break;
            case 2:
                // token has parameters (after question mark)
                String[] params = querySplit[1].split("&");
                for (String param : params) {
                    // The limit keeps any further '=' inside the value; pairs without '=' and
                    // unknown keys are skipped, keys match case-insensitively, values are used
                    // undecoded, and a non-numeric from/to throws NumberFormatException.
                    String[] paramPair = param.split("=", 2);
                    if (paramPair.length == 2) {
                        if ("name".equalsIgnoreCase(paramPair[0])) {
                            nameSubstring = paramPair[1];
                        } else if ("from".equalsIgnoreCase(paramPair[0])) {
                            fromTimestamp = Long.valueOf(paramPair[1]);
                        } else if ("to".equalsIgnoreCase(paramPair[0])) {
                            toTimestamp = Long.valueOf(paramPair[1]);
                        }
                    }
                }
                break;
            default:
                // Should not happen
                return;
        }

        // String.split drops trailing empty strings, so "db:X:" yields two parts and leaves the
        // path empty.
        String[] parts = querySplit[0].split(":");
        switch (parts.length) {
            case 0:
                // Should not happen
                return;
            case 1:
                // no records type. use any type
                break;
            // With four or more parts, parts[3] becomes the execution id and control falls through
            // cases 3 and 2 to set the path and type; for example "db:X:a/b:42" gives id 42, path
            // [a, b] and type lookup("X"), and any parts after the fourth are ignored.
            default:
                executionId = Long.parseLong(parts[3]);
            case 3:
                // children path
                executableEntityPath = parts[2].isEmpty() ? EMPTY_PATH : Arrays.asList(parts[2].split("/"));
            case 2:
                // records type
                type = ResultsSearchType.lookup(parts[1]);
                break;
        }
        // The first segment is always the database name, even for a one-part token such as "db",
        // which leaves type and path unset.
        databaseName = parts[0];
    }

    public Results(String databaseName, ResultsSearchType type, List<String> executableEntityPath, String nameSubstring, Long fromTimestamp, Long toTimestamp) {
        this(databaseName, type, executableEntityPath, nameSubstring, fromTimestamp, toTimestamp, null);
    }

    /**
     * Builds the token in the format the parsing constructor reads, e.g.
     * "db:X:a/b:42?name=foo&from=1&to=2"; type must be non-null because its URL value is always
     * written.
     */
    public Results(String databaseName, ResultsSearchType type, List<String> executableEntityPath, String nameSubstring, Long fromTimestamp, Long toTimestamp, Long executionId) {
        super();
        this.databaseName = databaseName;
        this.type = type;
        this.nameSubstring = nameSubstring;
        this.fromTimestamp = fromTimestamp;
        this.toTimestamp = toTimestamp;
        this.executableEntityPath = executableEntityPath;
        this.executionId = executionId;

        StringBuilder tokenBuilder = new StringBuilder();
        tokenBuilder.append(databaseName);
        tokenBuilder.append(":");
        tokenBuilder.append(type.getUrlValue());
        tokenBuilder.append(":");
        tokenBuilder.append(CollectionUtils.join(executableEntityPath, "/"));
        if (executionId != null) {
            tokenBuilder.append(":");
            tokenBuilder.append(executionId);
        }
        List<String> queryParams = new ArrayList<String>();
        // An empty name filter is left out of the token, just like a null one.
        if (nameSubstring != null && !"".equals(nameSubstring)) {
            queryParams.add("name=" + nameSubstring);
        }
        if (fromTimestamp != null) {
            queryParams.add("from=" + fromTimestamp);
        }
        if (toTimestamp != null) {
            queryParams.add("to=" + toTimestamp);
        }
        if (!queryParams.isEmpty()) {
            tokenBuilder.append("?");
            tokenBuilder.append(CollectionUtils.join(queryParams, "&"));
        }
        token = tokenBuilder.toString();
    }

    public String getToken() {
        return token;
    }

    /**
     * Picks the label from the deepest level present: the module entry, then the database with its
     * type, then the last path segment, then the execution.
     */
    @Override
    public NavigationItem getNavigationItem() {
        if (databaseName == null) {
            return new NavigationItem(Category.Module, "Results", INDEX);
        }

        if (executableEntityPath.isEmpty()) {
            String text = databaseName;
            if (type != null) {
                // Appends the enum constant name plus "S", e.g. "db (XS)" for a constant named X.
                text += " (" + type.name() + "S)";
            }
            return new NavigationItem(Category.Database, text, this);
        }

        if (executionId == null) {
            return new NavigationItem(Category.AppModelItem, executableEntityPath.get(executableEntityPath.size() - 1), this);
        }
        return new NavigationItem(Category.Execution, "Selected execution", this);
    }

    @Override
    public BreadcrumbPlace getParentPlace() {
        if (databaseName == null) {
            return Home.PLACE;
        }

        if (executableEntityPath.isEmpty()) {
            return INDEX;
        }

        if (executionId == null) {
            return new Results(databaseName, type, EMPTY_PATH, nameSubstring, fromTimestamp, toTimestamp);
        }
        return new Results(databaseName, type, executableEntityPath, nameSubstring, fromTimestamp, toTimestamp);
    }

    public void setForceReload(boolean reload) {
        this.reload = reload;
    }

    public boolean isReloadRequired() {
        return reload;
    }

    public List<String> getExecutableEntityPath() {
        return executableEntityPath;
    }

    public Long getExecutionId() {
        return executionId;
    }

    @Override
    public int hashCode() {
        // Hashes only the two fields that equals compares; 1231 and 1237 are the values
        // Boolean.hashCode uses for true and false.
        final int prime = 31;
        int result = 1;
        result = prime * result + (reload ? 1231 : 1237);
        result = prime * result + ((token == null) ? 0 : token.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        Results other = (Results) obj;
        if (reload != other.reload) return false;
        if (token == null) {
            if (other.token != null) return false;
        } else if (!token.equals(other.token)) return false;
        return true;
    }

    @Override
    public String toString() {
        return "Results [token=" + token + ", executableEntityPath=" + executableEntityPath + ", executionId=" + executionId + ", reload=" + reload + ", type=" + type + ", nameSubstring=" + nameSubstring + ", fromTimestamp=" + fromTimestamp + ", toTimestamp="
            + toTimestamp + "]";
    }

    /**
     * Converts between places and history tokens, using the token stored on the place and the
     * parsing constructor.
     */
    public static class Tokenizer implements PlaceTokenizer<Results> {

        @Override
        public String getToken(Results place) {
            return place.getToken();
        }

        @Override
        public Results getPlace(String token) {
            return new Results(token);
        }

    }

    public String getDatabaseName() {
        return databaseName;
    }

    public ResultsSearchType getSearchType() {
        return type;
    }

    public String getNameSubstring() {
        return nameSubstring;
    }

    public Long getFrom() {
        return fromTimestamp;
    }

    public Long getTo() {
        return toTimestamp;
    }

    /**
     * Keeps the current database, type, path and filters and adds the given execution id.
     */
    public Results createChild(long executionId) {
        return new Results(databaseName, type, executableEntityPath, nameSubstring, fromTimestamp, toTimestamp, executionId);
    }

    /**
     * Swaps in the given type and drops both the path and the name filter, while keeping the time
     * filters.
     */
    public Results createRoot(long executionId, ResultsSearchType type) {
        return new Results(databaseName, type, EMPTY_PATH, null, fromTimestamp, toTimestamp, executionId);
    }

}
