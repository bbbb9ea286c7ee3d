package com.zaldarex.server.container.client;

/**
 * Holder of one value, for anonymous classes that must set a value of the enclosing scope.
 */
public class Mutable<T> {
    private T value;

    public Mutable() {
    }

    public Mutable(final T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(final T value) {
        this.value = value;
    }
}
