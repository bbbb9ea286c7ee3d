/*
 * Holds the list of WireAppModelItem values that answers a GetAppModelItemsAction. It keeps the
 * list reference it is given, without copying or checking it.
 */
package com.zaldarex.server.results.shared.action;

import com.zaldarex.server.results.shared.datamodel.WireAppModelItem;

import java.util.List;

import net.customware.gwt.dispatch.shared.Result;

public class GetAppModelItemsResult implements Result {

    private List<WireAppModelItem> items;

    public GetAppModelItemsResult(List<WireAppModelItem> items) {
        this.items = items;
    }

    // for serialization
    public GetAppModelItemsResult() { }
    
    public List<WireAppModelItem> getItems() {
        return items;
    }
}
