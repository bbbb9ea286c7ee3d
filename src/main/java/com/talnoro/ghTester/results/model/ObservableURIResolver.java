package com.talnoro.ghTester.results.model;

public interface ObservableURIResolver {

    void add(URIResolverObserver observer);

    void remove(URIResolverObserver observer);
}
