/*
 * Carries a request for app model items from client to server. The five values given to the
 * constructor are stored as-is and read back through getters, and GetAppModelItemsResult is its
 * paired result type.
 */
package com.zaldarex.server.results.shared.action;

import com.zaldarex.server.container.shared.action.BaseAction;
import com.zaldarex.server.container.shared.datamodel.WireResultsDatabaseDescriptor;
import com.zaldarex.server.results.shared.datamodel.ResultsSearchType;

public class GetAppModelItemsAction extends BaseAction<GetAppModelItemsResult> {

    /**
     * Fields stay non-final so the no-argument constructor can leave them unset for the serializer
     * to fill. No value is checked or defaulted here.
     */
    private WireResultsDatabaseDescriptor database;
    private long start;
    private long end;
    private ResultsSearchType type;
    private String searchString;

    // for serialization
    public GetAppModelItemsAction() { }
    
    public GetAppModelItemsAction(WireResultsDatabaseDescriptor database, long start, long end, 
            ResultsSearchType type, String searchString) {
        super();
        this.database = database;
        this.start = start;
        this.end = end;
        this.type = type;
        this.searchString = searchString;
    }

    public WireResultsDatabaseDescriptor getDatabase() {
        return database;
    }

    public long getStart() {
        return start;
    }
    
    public long getEnd() {
        return end;
    }
    
    public ResultsSearchType getType() {
        return type;
    }
    
    public String getSearchString() {
        return searchString;
    }

}
