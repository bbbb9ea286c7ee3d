package com.zaldarex.server.vie.server.model.vie1;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * <!-- begin-user-doc --> A representation of the literals of the enumeration '<em><b>Stub Instance Status</b></em>',
 * and utility methods for working with them. <!-- end-user-doc -->
 *
 * @see com.zaldarex.server.vie.server.model.vie1.Vie1Package#getStubInstanceStatus()
 * @model
 * @generated
 */
public enum StubInstanceStatus implements Enumerator {
    /**
     * The '<em><b>RUNNING</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @see #RUNNING_VALUE
     * @generated
     * @ordered
     */
    RUNNING(0, "Running", "Running"),

    /**
     * The '<em><b>DEPLOYING</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @see #DEPLOYING_VALUE
     * @generated
     * @ordered
     */
    DEPLOYING(1, "Deploying", "Deploying"),

    /**
     * The '<em><b>STOPPING</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @see #STOPPING_VALUE
     * @generated
     * @ordered
     */
    STOPPING(2, "Stopping", "Stopping"),

    /**
     * The '<em><b>ERROR</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @see #ERROR_VALUE
     * @generated
     * @ordered
     */
    ERROR(3, "Error", "Error"),

    /**
     * The '<em><b>SETTING</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @see #SETTING_VALUE
     * @generated
     * @ordered
     */
    SETTING(4, "Setting", "Setting"),

    /**
     * The '<em><b>RESETTING</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @see #RESETTING_VALUE
     * @generated
     * @ordered
     */
    RESETTING(5, "Resetting", "Resetting"),

    /**
     * The '<em><b>STOPPED</b></em>' literal object.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @see #STOPPED_VALUE
     * @generated
     * @ordered
     */
    STOPPED(6, "Stopped", "Stopped");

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
    public static final int RUNNING_VALUE = 0;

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
    public static final int STOPPING_VALUE = 2;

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
    public static final int ERROR_VALUE = 3;

    /**
     * The '<em><b>SETTING</b></em>' literal value.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of '<em><b>SETTING</b></em>' literal object isn't clear, there really should be more of a description
     * here... </p>
     * <!-- end-user-doc -->
     *
     * @see #SETTING
     * @model
     * @generated
     * @ordered
     */
    public static final int SETTING_VALUE = 4;

    /**
     * The '<em><b>RESETTING</b></em>' literal value.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of '<em><b>RESETTING</b></em>' literal object isn't clear, there really should be more of a description
     * here... </p>
     * <!-- end-user-doc -->
     *
     * @see #RESETTING
     * @model
     * @generated
     * @ordered
     */
    public static final int RESETTING_VALUE = 5;

    /**
     * The '<em><b>STOPPED</b></em>' literal value.
     * <!-- begin-user-doc -->
     * <p>
     * If the meaning of '<em><b>STOPPED</b></em>' literal object isn't clear, there really should be more of a description
     * here... </p>
     * <!-- end-user-doc -->
     *
     * @see #STOPPED
     * @model
     * @generated
     * @ordered
     */
    public static final int STOPPED_VALUE = 6;

    /**
     * An array of all the '<em><b>Stub Instance Status</b></em>' enumerators. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    private static final StubInstanceStatus[] VALUES_ARRAY = new StubInstanceStatus[] { RUNNING, DEPLOYING, STOPPING,
            ERROR, SETTING, RESETTING, STOPPED, };

    /**
     * A public read-only list of all the '<em><b>Stub Instance Status</b></em>' enumerators. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @generated
     */
    public static final List<StubInstanceStatus> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * Returns the '<em><b>Stub Instance Status</b></em>' literal with the specified literal value. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @generated
     */
    public static StubInstanceStatus get(final String literal) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            final StubInstanceStatus result = VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the '<em><b>Stub Instance Status</b></em>' literal with the specified name. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     *
     * @generated
     */
    public static StubInstanceStatus getByName(final String name) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            final StubInstanceStatus result = VALUES_ARRAY[i];
            if (result.getName().equals(name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the '<em><b>Stub Instance Status</b></em>' literal with the specified integer value. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @generated
     */
    public static StubInstanceStatus get(final int value) {
        switch (value) {
        case RUNNING_VALUE:
            return RUNNING;
        case DEPLOYING_VALUE:
            return DEPLOYING;
        case STOPPING_VALUE:
            return STOPPING;
        case ERROR_VALUE:
            return ERROR;
        case SETTING_VALUE:
            return SETTING;
        case RESETTING_VALUE:
            return RESETTING;
        case STOPPED_VALUE:
            return STOPPED;
        }
        return null;
    }

    /**
     * Only this class can construct instances. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    private StubInstanceStatus(final int value, final String name, final String literal) {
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

} // StubInstanceStatus
