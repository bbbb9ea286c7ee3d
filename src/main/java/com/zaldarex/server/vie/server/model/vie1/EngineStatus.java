package com.zaldarex.server.vie.server.model.vie1;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * <!-- begin-user-doc --> A representation of the literals of the enumeration '<em><b>Engine Status</b></em>', and
 * utility methods for working with them. <!-- end-user-doc -->
 *
 * @see com.zaldarex.server.vie.server.model.vie1.Vie1Package#getEngineStatus()
 * @model
 * @generated
 */
public enum EngineStatus implements Enumerator {
    /**
     * The '<em><b>EMPTY</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @see #EMPTY_VALUE
     * @generated
     * @ordered
     */
    EMPTY(0, "Empty", "EMPTY"),

    /**
     * The '<em><b>DEPLOYING</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @see #DEPLOYING_VALUE
     * @generated
     * @ordered
     */
    DEPLOYING(1, "Deploying", "DEPLOYING"),

    /**
     * The '<em><b>RUNNING</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @see #RUNNING_VALUE
     * @generated
     * @ordered
     */
    RUNNING(2, "Running", "RUNNING"),

    /**
     * The '<em><b>STOPPING</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @see #STOPPING_VALUE
     * @generated
     * @ordered
     */
    STOPPING(3, "Stopping", "STOPPING"),

    /**
     * The '<em><b>ERROR</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @see #ERROR_VALUE
     * @generated
     * @ordered
     */
    ERROR(4, "Error", "Error"),

    /**
     * The '<em><b>EXECUTING</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @see #EXECUTING_VALUE
     * @generated
     * @ordered
     */
    EXECUTING(5, "Executing", "Executing");

    /**
     * The '<em><b>EMPTY</b></em>' literal value.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of '<em><b>EMPTY</b></em>' literal object isn't clear, there really should be more of a description here... </p>
     * <!-- end-user-doc -->
     *
     * @see #EMPTY
     * @model
     * @generated
     * @ordered
     */
    public static final int EMPTY_VALUE = 0;

    /**
     * The '<em><b>DEPLOYING</b></em>' literal value.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of '<em><b>DEPLOYING</b></em>' literal object isn't clear, there really should be more of a description
     * here... </p>
     * <!-- end-user-doc -->
     *
     * @see #DEPLOYING
     * @model
     * @generated
     * @ordered
     */
    public static final int DEPLOYING_VALUE = 1;

    /**
     * The '<em><b>RUNNING</b></em>' literal value.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of '<em><b>RUNNING</b></em>' literal object isn't clear, there really should be more of a description here... </p>
     * <!-- end-user-doc -->
     *
     * @see #RUNNING
     * @model
     * @generated
     * @ordered
     */
    public static final int RUNNING_VALUE = 2;

    /**
     * The '<em><b>STOPPING</b></em>' literal value.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of '<em><b>STOPPING</b></em>' literal object isn't clear, there really should be more of a description
     * here... </p>
     * <!-- end-user-doc -->
     *
     * @see #STOPPING
     * @model
     * @generated
     * @ordered
     */
    public static final int STOPPING_VALUE = 3;

    /**
     * The '<em><b>ERROR</b></em>' literal value.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of '<em><b>ERROR</b></em>' literal object isn't clear, there really should be more of a description here... </p>
     * <!-- end-user-doc -->
     *
     * @see #ERROR
     * @model
     * @generated
     * @ordered
     */
    public static final int ERROR_VALUE = 4;

    /**
     * The '<em><b>EXECUTING</b></em>' literal value.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of '<em><b>EXECUTING</b></em>' literal object isn't clear, there really should be more of a description
     * here... </p>
     * <!-- end-user-doc -->
     *
     * @see #EXECUTING
     * @model
     * @generated
     * @ordered
     */
    public static final int EXECUTING_VALUE = 5;

    /**
     * An array of all the '<em><b>Engine Status</b></em>' enumerators. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    private static final EngineStatus[] VALUES_ARRAY = new EngineStatus[] { EMPTY, DEPLOYING, RUNNING, STOPPING, ERROR,
            EXECUTING, };

    /**
     * A public read-only list of all the '<em><b>Engine Status</b></em>' enumerators. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     *
     * @generated
     */
    public static final List<EngineStatus> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * Returns the '<em><b>Engine Status</b></em>' literal with the specified literal value. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     *
     * @generated
     */
    public static EngineStatus get(final String literal) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            final EngineStatus result = VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the '<em><b>Engine Status</b></em>' literal with the specified name. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     *
     * @generated
     */
    public static EngineStatus getByName(final String name) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            final EngineStatus result = VALUES_ARRAY[i];
            if (result.getName().equals(name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the '<em><b>Engine Status</b></em>' literal with the specified integer value. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     *
     * @generated
     */
    public static EngineStatus get(final int value) {
        switch (value) {
        case EMPTY_VALUE:
            return EMPTY;
        case DEPLOYING_VALUE:
            return DEPLOYING;
        case RUNNING_VALUE:
            return RUNNING;
        case STOPPING_VALUE:
            return STOPPING;
        case ERROR_VALUE:
            return ERROR;
        case EXECUTING_VALUE:
            return EXECUTING;
        }
        return null;
    }

    /**
     * Only this class can construct instances. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    private EngineStatus(final int value, final String name, final String literal) {
        this.value = value;
        this.name = name;
        this.literal = literal;
    }

    /**
     * The literal value of the enumerator. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    private final int value;

    /**
     * The name of the enumerator. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    private final String name;

    /**
     * The literal representation of the enumerator. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    private final String literal;

    /**
     * Returns the literal value of the enumerator, which is its int value. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    public int getValue() {
        return value;
    }

    /**
     * Returns the name of the enumerator. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Returns the literal representation of the enumerator. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    public String getLiteral() {
        return literal;
    }

    /**
     * Returns the literal value of the enumerator, which is its string representation. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    public String toString() {
        return literal;
    }

} // EngineStatus
