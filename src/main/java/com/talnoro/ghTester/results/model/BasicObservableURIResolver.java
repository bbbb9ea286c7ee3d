/*
 * Fans out URI-resolution notifications: resolved passes href, base and source to every observer
 * registered through add. The observer set is static, so all instances of every subclass share one
 * registry, and an observer registered on one instance is notified by all of them.
 */
package com.talnoro.ghTester.results.model;

import java.util.Collection;
import java.util.HashSet;

import javax.xml.transform.URIResolver;

public abstract class BasicObservableURIResolver implements ObservableURIResolver, URIResolver, URIResolverObserver {

    /**
     * Because this is a HashSet, adding the same observer twice registers it once. One remove call
     * then unregisters it entirely.
     */
    private static final Collection<URIResolverObserver> listeners = new HashSet<URIResolverObserver>();
    
    @Override
    public void add(URIResolverObserver observer) {
        listeners.add(observer);
    }

    @Override
    public void remove(URIResolverObserver observer) {
        listeners.remove(observer);
    }

    @Override
    public void resolved(String href, String base, String source) {
        for (URIResolverObserver observer : listeners) {
            observer.resolved(href, base, source);
        }
    }

}
