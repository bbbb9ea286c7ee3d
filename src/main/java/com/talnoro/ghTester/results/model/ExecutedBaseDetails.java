/*
 * Base for test, stub and suite nodes. It has no root suite, and its tree-path key identifies a
 * node by its position among its siblings together with its resource id.
 */
package com.talnoro.ghTester.results.model;

public abstract class ExecutedBaseDetails extends AbstractExecutedResourceDetails {

    
    /**
     * A key takes its data from the enclosing node. Its index is captured when the key is created,
     * so a key made before more siblings are added keeps the position it had then.
     */
    public class Key implements ExecutedResourceTreePathIdentity {


         /**
          * This is the node's position in its parent's child list, or 0 for a root.
          */
         int indexOf = getParent() == null ? 0 : getParent().getChildren().indexOf(getDetails());


         @Override
         public boolean equals(Object obj) {

             if (this == obj)
                 return true;
             if (obj == null)
                 return false;
             if (getClass() != obj.getClass())
                 return false;
             Key other = (Key) obj;
             // Both the position and the resource id must match, with null ids equal only to each
             // other. Nodes with the same id at different positions are not equal.
             if (indexOf != other.indexOf)
                 return false;
             if (getResourceID() == null) {
                 if (other.getDetails().getResourceID() != null)
                     return false;
             } else if (!getResourceID().equals(other.getDetails().getResourceID()))
                 return false;
             return true;
         }


         @Override
         public ExecutedBaseDetails getDetails() {
             return ExecutedBaseDetails.this;
         }


         @Override
         public int hashCode() {

             final int prime = 31;
             int result = 1;
             // Only the resource id is hashed. Equal keys always share an id, so they hash alike.
             // A null id hashes to 31, otherwise the value is 31 plus the id's hash.
             result = prime * result + ((getResourceID() == null) ? 0 : getResourceID().hashCode());
             return result;
         }

     }

     

     @Override
     public ExecutedResourceTreePathIdentity getTreePathIdentity() {
         return new Key();
     }

     public ExecutedBaseDetails(AbstractExecutedResourceDetails parent, Object executionId, Result executionStats, String resourceID, String name, String environment) {
         super(parent, executionId, executionStats, resourceID, name, environment, null);
     }
}
