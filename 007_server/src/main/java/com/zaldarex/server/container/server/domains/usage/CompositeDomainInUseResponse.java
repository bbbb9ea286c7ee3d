/*
 * Combines several domain-in-use checks into one answer. The domain counts as in use as soon as
 * any added response reports it. The messages of all added responses are concatenated in the order
 * the responses were added.
 */
package com.zaldarex.server.container.server.domains.usage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CompositeDomainInUseResponse implements DomainInUseResponse, Iterable<DomainInUseResponse> {

	protected final List<DomainInUseResponse> responses = new LinkedList<DomainInUseResponse>();
	
	@Override
    public boolean isInUse() {
		// Stops at the first response that reports in use; with no responses added the loop never
		// runs and the result is false.
		for( DomainInUseResponse response : responses ) {
			if( response.isInUse() ) {
				return true;
			}
		}
	    return false;
    }

	public void add(DomainInUseResponse response) {
		responses.add(response);
	}
	
	public void addAll(Iterable<? extends DomainInUseResponse> responses) {
		for( DomainInUseResponse response : responses ) {
			this.responses.add(response);
		}
	}
	
	public int size() {
		return responses.size();
	}
	
	@Override
    public List<String> getMessages() {
		// The capacity is only a starting size, since each child may contribute any number of
		// messages.
		ArrayList<String> messages = new ArrayList<String>(responses.size());
		for( DomainInUseResponse response : responses) {
			messages.addAll(response.getMessages());
		}
	    return messages;
    }
	
	@Override
	public Iterator<DomainInUseResponse> iterator() {
		return responses.iterator();
	}

}
