/*
 * Links a stub definition, which contains the link, to a stubbable through a two-way reference
 * mirrored in the stubbable's stub-links feature. Setters update the opposite end first, gather
 * events in one NotificationChain and dispatch them together. The reflective eGet, eSet, eUnset
 * and eIsSet route feature IDs to the typed accessors.
 */
package com.zaldarex.server.vie.server.model.vie1.impl;

import com.zaldarex.server.vie.server.model.vie1.StubDefinition;
import com.zaldarex.server.vie.server.model.vie1.StubLink;
import com.zaldarex.server.vie.server.model.vie1.Stubbable;
import com.zaldarex.server.vie.server.model.vie1.Vie1Package;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * An implementation of the model object '<em><b>Stub Link</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.zaldarex.server.vie.server.model.vie1.impl.StubLinkImpl#getStubDefinition <em>Stub Definition</em>}</li>
 *   <li>{@link com.zaldarex.server.vie.server.model.vie1.impl.StubLinkImpl#getStubbable <em>Stubbable</em>}</li>
 * </ul>
 * </p>
 */
public class StubLinkImpl extends EObjectImpl implements StubLink {
    /**
     * The cached value of the '{@link #getStubbable() <em>Stubbable</em>}' reference.
     *
     * @see #getStubbable()
     */
    protected Stubbable stubbable;

    /**
     * Protected, so only subclasses and code in this package can build a link. Both ends start
     * empty.
     */
    protected StubLinkImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return Vie1Package.Literals.STUB_LINK;
    }

    @Override
    public StubDefinition getStubDefinition() {
        // Returns the container only when it holds this link under the stub-definition feature;
        // any other containment gives null.
        if (eContainerFeatureID() != Vie1Package.STUB_LINK__STUB_DEFINITION) {
            return null;
        }
        return (StubDefinition) eContainer();
    }

    public NotificationChain basicSetStubDefinition(final StubDefinition newStubDefinition,
            NotificationChain msgs) {
        // Updates only the container slot and queues its event. The definition's stub-links
        // feature must be updated by the caller.
        msgs = eBasicSetContainer((InternalEObject) newStubDefinition, Vie1Package.STUB_LINK__STUB_DEFINITION, msgs);
        return msgs;
    }

    @Override
    public void setStubDefinition(final StubDefinition newStubDefinition) {
        // Proceeds when the container object differs, or when it is the same but holds this under
        // another feature and the new value is not null. The else branch only fires a touch event
        // with equal old and new values.
        if (newStubDefinition != eInternalContainer()
                || eContainerFeatureID() != Vie1Package.STUB_LINK__STUB_DEFINITION && newStubDefinition != null) {
            // Throws before any change if the new definition lies inside this link, because
            // containment would then form a loop.
            if (EcoreUtil.isAncestor(this, newStubDefinition)) {
                throw new IllegalArgumentException(
                        "Recursive containment not allowed for " + toString());
            }
            NotificationChain msgs = null;
            // Detaching from the old container removes this from its stub-links feature, through
            // eBasicRemoveFromContainerFeature. The new definition then adds it, and the slot is
            // set last.
            if (eInternalContainer() != null) {
                msgs = eBasicRemoveFromContainer(msgs);
            }
            if (newStubDefinition != null) {
                msgs = ((InternalEObject) newStubDefinition).eInverseAdd(this,
                        Vie1Package.STUB_DEFINITION__STUB_LINKS, StubDefinition.class, msgs);
            }
            msgs = basicSetStubDefinition(newStubDefinition, msgs);
            if (msgs != null) {
                msgs.dispatch();
            }
        }
        else {
            if (eNotificationRequired()) {
                eNotify(new ENotificationImpl(this, Notification.SET, Vie1Package.STUB_LINK__STUB_DEFINITION,
                        newStubDefinition, newStubDefinition));
            }
        }
    }

    @Override
    public Stubbable getStubbable() {
        // Resolves a proxy on first read and caches it. RESOLVE fires only when resolution returns
        // a different object.
        if (stubbable != null && stubbable.eIsProxy()) {
            final InternalEObject oldStubbable = (InternalEObject) stubbable;
            stubbable = (Stubbable) eResolveProxy(oldStubbable);
            if (stubbable != oldStubbable) {
                if (eNotificationRequired()) {
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, Vie1Package.STUB_LINK__STUBBABLE,
                            oldStubbable, stubbable));
                }
            }
        }
        return stubbable;
    }

    public Stubbable basicGetStubbable() {
        return stubbable;
    }

    /**
     * Sets this end only, and the event joins the chain instead of firing at once. Callers
     * dispatch the chain after both ends match.
     */
    public NotificationChain basicSetStubbable(final Stubbable newStubbable, NotificationChain msgs) {
        final Stubbable oldStubbable = stubbable;
        stubbable = newStubbable;
        if (eNotificationRequired()) {
            final ENotificationImpl notification = new ENotificationImpl(this, Notification.SET,
                    Vie1Package.STUB_LINK__STUBBABLE, oldStubbable, newStubbable);
            if (msgs == null) {
                msgs = notification;
            }
            else {
                msgs.add(notification);
            }
        }
        return msgs;
    }

    @Override
    public void setStubbable(final Stubbable newStubbable) {
        // Compared by identity. Switching from stubbable A to B removes this from A's stub links,
        // adds it to B's, then sets the field, and one dispatch covers all events.
        if (newStubbable != stubbable) {
            NotificationChain msgs = null;
            if (stubbable != null) {
                msgs = ((InternalEObject) stubbable).eInverseRemove(this, Vie1Package.STUBBABLE__STUB_LINKS,
                        Stubbable.class, msgs);
            }
            if (newStubbable != null) {
                msgs = ((InternalEObject) newStubbable).eInverseAdd(this, Vie1Package.STUBBABLE__STUB_LINKS,
                        Stubbable.class, msgs);
            }
            msgs = basicSetStubbable(newStubbable, msgs);
            if (msgs != null) {
                msgs.dispatch();
            }
        }
        else {
            // Re-setting the same stubbable changes nothing but still fires a touch event.
            if (eNotificationRequired()) {
                eNotify(new ENotificationImpl(this, Notification.SET, Vie1Package.STUB_LINK__STUBBABLE, newStubbable,
                        newStubbable));
            }
        }
    }

    /**
     * Called by the opposite end after it has added this link. The old link on that feature is
     * dropped here, without calling back to the new end.
     */
    @Override
    public NotificationChain eInverseAdd(
            final InternalEObject otherEnd,
            final int featureID,
            NotificationChain msgs) {
        switch (featureID) {
        case Vie1Package.STUB_LINK__STUB_DEFINITION:
            // Keeps single containment by leaving the previous definition before the new one is
            // recorded.
            if (eInternalContainer() != null) {
                msgs = eBasicRemoveFromContainer(msgs);
            }
            return basicSetStubDefinition((StubDefinition) otherEnd, msgs);
        case Vie1Package.STUB_LINK__STUBBABLE:
            // The previous stubbable is told to drop this link, so it is listed by only one
            // stubbable.
            if (stubbable != null) {
                msgs = ((InternalEObject) stubbable).eInverseRemove(this, Vie1Package.STUBBABLE__STUB_LINKS,
                        Stubbable.class, msgs);
            }
            return basicSetStubbable((Stubbable) otherEnd, msgs);
        }
        return super.eInverseAdd(otherEnd, featureID, msgs);
    }

    /**
     * The opposite end has already removed this link, so only the local side is cleared to null.
     */
    @Override
    public NotificationChain eInverseRemove(
            final InternalEObject otherEnd,
            final int featureID,
            final NotificationChain msgs) {
        switch (featureID) {
        case Vie1Package.STUB_LINK__STUB_DEFINITION:
            return basicSetStubDefinition(null, msgs);
        case Vie1Package.STUB_LINK__STUBBABLE:
            return basicSetStubbable(null, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    /**
     * When the link leaves a definition, the definition is told to drop it from its stub-links
     * feature.
     */
    @Override
    public NotificationChain eBasicRemoveFromContainerFeature(final NotificationChain msgs) {
        switch (eContainerFeatureID()) {
        case Vie1Package.STUB_LINK__STUB_DEFINITION:
            return eInternalContainer().eInverseRemove(this, Vie1Package.STUB_DEFINITION__STUB_LINKS,
                    StubDefinition.class, msgs);
        }
        return super.eBasicRemoveFromContainerFeature(msgs);
    }

    /**
     * The resolve flag picks the resolving getter or the raw field for the stubbable.
     */
    @Override
    public Object eGet(final int featureID, final boolean resolve, final boolean coreType) {
        switch (featureID) {
        case Vie1Package.STUB_LINK__STUB_DEFINITION:
            return getStubDefinition();
        case Vie1Package.STUB_LINK__STUBBABLE:
            if (resolve) {
                return getStubbable();
            }
            return basicGetStubbable();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(final int featureID, final Object newValue) {
        switch (featureID) {
        case Vie1Package.STUB_LINK__STUB_DEFINITION:
            setStubDefinition((StubDefinition) newValue);
            return;
        case Vie1Package.STUB_LINK__STUBBABLE:
            setStubbable((Stubbable) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Clearing through the setters keeps both ends consistent: the link leaves its container or
     * its stubbable's list.
     */
    @Override
    public void eUnset(final int featureID) {
        switch (featureID) {
        case Vie1Package.STUB_LINK__STUB_DEFINITION:
            setStubDefinition((StubDefinition) null);
            return;
        case Vie1Package.STUB_LINK__STUBBABLE:
            setStubbable((Stubbable) null);
            return;
        }
        super.eUnset(featureID);
    }

    /**
     * The stub definition counts as set only when the container holds this link under that
     * feature.
     */
    @Override
    public boolean eIsSet(final int featureID) {
        switch (featureID) {
        case Vie1Package.STUB_LINK__STUB_DEFINITION:
            return getStubDefinition() != null;
        case Vie1Package.STUB_LINK__STUBBABLE:
            return stubbable != null;
        }
        return super.eIsSet(featureID);
    }

} //StubLinkImpl
