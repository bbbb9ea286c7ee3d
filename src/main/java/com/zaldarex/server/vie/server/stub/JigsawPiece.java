package com.zaldarex.server.vie.server.stub;

import java.util.Objects;

/**
 * One place a stub fits into the system under test: an operation of a component.
 */
public final class JigsawPiece {

    public final String component;
    public final String operation;

    public JigsawPiece(final String component, final String operation) {
        this.component = component;
        this.operation = operation;
    }

    @Override
    public int hashCode() {
        return Objects.hash(component, operation);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof JigsawPiece && Objects.equals(component, ((JigsawPiece) obj).component)
                && Objects.equals(operation, ((JigsawPiece) obj).operation);
    }
}
