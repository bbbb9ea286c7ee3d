/*
 * Builds the tree of executed-resource nodes. Each node adds itself to its parent's child list
 * when it is constructed, keeps a fixed identity (execution id, resource id, name, environment,
 * root suite) and a Result, and reports changes through a per-node chain. A child's chain passes
 * every fired event to its parent, so events climb to the root. The root is the only node whose
 * listeners can be added or removed. Subclasses supply the URI scheme used by getURI and toString,
 * and usually build their Result through the static newResult helpers.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.utils.NumericSet;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Abstract base class for {@link ExecutedResourceDetails} nodes. Property changes
 * fired on a child are passed up to the root of the tree.
 */
public abstract class AbstractExecutedResourceDetails implements ExecutedResourceDetails {


    /**
     * Example: "a/b/c" gives lastSlash 3; the next slash search from index 2 finds 1, so the
     * result is "b/c". With "b/c" the second search returns -1, the substring starts at 0, and the
     * string comes back unchanged. A string whose only slash is at index 0, or that has no slash,
     * is also returned as is.
     */
    private static String X_getStringWithOnlySingleSlash(String strVal) {
        // keep only the last two path segments
        int lastSlash = strVal.lastIndexOf('/');
        if (lastSlash > 0) {
            strVal = strVal.substring(strVal.lastIndexOf('/', lastSlash - 1) + 1);
        }
        
        return strVal;
    }

    /**
     * Children appear in the order their constructors ran. Tree-path keys use a child's position
     * in this list, so the order is part of a node's identity.
     */
    private final List<AbstractExecutedResourceDetails> m_children = new ArrayList<AbstractExecutedResourceDetails>();
    private final AbstractExecutedResourceDetails m_parent;
    private final Object m_executionId;
    private final String m_name;
    private final Result m_result;
    /**
     * This chain is chosen once in the constructor and never replaced. Whether a node is a root is
     * therefore fixed by whether it was given a parent.
     */
    private final TreeNodeChangeModel m_chainOfResponsibility;
    private final String m_resourceId;
    private final String m_environment;
    private final String m_rootSuite;
    
    public AbstractExecutedResourceDetails(final AbstractExecutedResourceDetails parent, 
            final Object executionId, final Result executionResult, final String resourceId, final String name, 
            final String environment, final String rootSuite) {
        
        m_parent = parent;
        m_resourceId = resourceId;
        m_rootSuite = rootSuite;
        // The child is added to the parent's list before its own fields are assigned. A parent
        // that reads its children during this constructor sees a partly built node.
        if (parent!=null) {
            // bilateral association: the parent also holds a reference to this child
            parent.m_children.add(this);
        }
        
        if (parent != null) {
            // Non-root chain: firing is passed one level up and repeats until it reaches the
            // root's support. Registering or removing a listener on a non-root node throws a
            // RuntimeException.
            m_chainOfResponsibility = new TreeNodeChangeModel() {
                
                @Override
                public void addPropertyChangeListener(PropertyChangeListener l) {
                    throw new RuntimeException("TreeModelListeners may only be added to tree roots");
                }

                @Override
                public void firePropertyChange(String propertyName,
                        Object oldValue, Object newValue) {
                    getParent().firePropertyChange(propertyName, oldValue, newValue);
                }

                @Override
                public void removePropertyChangeListener(PropertyChangeListener l) {
                    throw new RuntimeException("TreeModelListeners may only be removed from tree roots");
                }
                
            };
        } else {
            m_chainOfResponsibility = new TreeNodeChangeModel() {
                // The support's source is the root node itself. Every event that arrives from any
                // descendant therefore reports the root as its source, not the node that changed.
                PropertyChangeSupport support = new PropertyChangeSupport(AbstractExecutedResourceDetails.this);
                
                @Override
                public void addPropertyChangeListener(PropertyChangeListener l) {
                    support.addPropertyChangeListener(l);
                }

                @Override
                public void firePropertyChange(String propertyName,
                        Object oldValue, Object newValue) {
                    support.firePropertyChange(propertyName, oldValue, newValue);
                }

                @Override
                public void removePropertyChangeListener(
                        PropertyChangeListener l) {
                    support.removePropertyChangeListener(l);
                }
                
            };
        }
        
        m_executionId=executionId;
        m_result=executionResult;
        m_name=name;
        m_environment=environment;
    }
    
    @Override
    public List<AbstractExecutedResourceDetails> getChildren() {
        // The view is read-only. Nodes are added only by constructing a child with this node as
        // its parent, and they are never removed.
        return Collections.unmodifiableList(m_children);
    }

    @Override
    public String getDisplayLabel() {
        // A null name is treated as "" and the label is cut to its last two slash-separated
        // segments.
        return X_getStringWithOnlySingleSlash(m_name!=null?m_name:"");
    }
    
    protected String getName() {
        return m_name;
    }
    
    protected Object getExecutionId() {
        return m_executionId;
    }
    
    @Override
    public Result getResult() {
        return m_result;
    }

    @Override
    public AbstractExecutedResourceDetails getParent() {
        return m_parent;
    }

    public String getResourceID() {
        return m_resourceId; 
    }
    
    @Override
    public String getEnvironmentDisplayName() {
        return m_environment;
    }
    
    @Override
    public String getRootSuite() {
    	return m_rootSuite;
    }
    
    @Override
    public URI getURI() {
        try {
            // The result is the scheme, a colon, and the execution id's toString, for example
            // "test-execution-data:42". If the text is not a valid URI, for instance because it
            // contains a space, null is returned instead of an exception.
            return new URI(getUriScheme() + ":" + getExecutionId());
        } catch (URISyntaxException e) {
            return null;
        }
    }

    protected abstract String getUriScheme();

    @Override
    public String toString() {
        return getUriScheme() + ":" + getExecutionId();
    }

    @Override
    public ExecutedScenarioDetails getExecutedScenarioDetails() {
        // Walks up the ancestors and returns the nearest node, including this one, that is a
        // scenario. It returns null if no node on the path to the root is a scenario.
        return this instanceof ExecutedScenarioDetails ? (ExecutedScenarioDetails)this : getParent() != null ? getParent().getExecutedScenarioDetails() : null;
    }

    protected void addPropertyChangeListener(PropertyChangeListener l) {
        m_chainOfResponsibility.addPropertyChangeListener(l);
    }
    
    protected void removePropertyChangeListener(PropertyChangeListener l) {
        m_chainOfResponsibility.removePropertyChangeListener(l);
    }
    
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        m_chainOfResponsibility.firePropertyChange(propertyName, oldValue, newValue);
    }
    
    private interface TreeNodeChangeModel {
        
        void addPropertyChangeListener(PropertyChangeListener l);
        void removePropertyChangeListener(PropertyChangeListener l);
        void firePropertyChange(String propertyName, Object oldValue, Object newValue);
        
    }

    protected static Result newResult(Long startTime, Long endTime) {
        // This gives a time-only Result: iteration count, failure list and status are all null.
        // Result then reports "Running" if endTime is null, and a null status otherwise.
        return  newResult(startTime, endTime, null, null, null, null);
    }

    protected static Result newResult(Long startTime, Long endTime,
            Integer totalIterations, String failedIterations, Integer failedIterationCount, String status) {
        // A blank list with a positive count gives an array of that length filled with zeros, so
        // only its length is meaningful. If NumericSet rejects the string, the trace is printed
        // and a positive count is used the same way as for a blank list.
        int[] failedItersArray=null;
        if (failedIterations==null || failedIterations.trim().equals("")) {
            if (failedIterationCount!=null && failedIterationCount.intValue() > 0) {
                failedItersArray=new int[failedIterationCount];
            }
        } else {
            // A non-blank list is parsed by NumericSet. Each member's int value is copied in
            // iteration order, so the array length becomes the failure count.
            try {
                NumericSet l = new NumericSet(failedIterations);
                failedItersArray=new int[l.size()];
                int i = 0;
                for (Number _n : l) {
                    failedItersArray[i++] = _n.intValue();
                }
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                if (failedIterationCount!=null && failedIterationCount.intValue() > 0) {
                    failedItersArray=new int[failedIterationCount];
                }
            }
        }
        // A null array leaves Result to substitute an empty array when totalIterations is given,
        // so the failure count comes out as 0.
        return new Result(startTime, endTime, totalIterations, failedItersArray,status);
    }
    
}
