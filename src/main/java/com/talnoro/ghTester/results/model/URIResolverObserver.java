package com.talnoro.ghTester.results.model;

public interface URIResolverObserver {

    void resolved(String href, String base, String source);
}
