/*
 * Starts and stops stubs through StubStore using optimistic revision checks, after checking the
 * caller's domain permission. It tracks which stubs are running in each environment (domain id
 * plus environment name) in a synchronised multimap. The constructor seeds that map from the
 * store, and a store listener then keeps it current as stubs are created, change state or are
 * deleted. A veto listener reads the same map to refuse deletion of a running stub. The bulk
 * switch-off methods snapshot the map for one environment and report which stubs were actually
 * switched off.
 */
package com.zaldarex.server.vie.server.stub;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.zaldarex.server.authorization.ForbiddenException;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.security.PermissionCheckService;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.vie.server.CommandRejectedException;
import com.zaldarex.server.vie.server.VetoReason;
import com.zaldarex.server.vie.server.agent.alt.AgentCapacityService;
import com.zaldarex.server.vie.server.stub.cmd.UpdateStubCommand;
import com.zaldarex.server.vie.server.stub.request.StubRequest;
import com.zaldarex.server.vie.server.stub.request.StubRequestReadService;
import com.zaldarex.server.vie.server.stub.request.StubRequestWriteService;
import com.zaldarex.server.vie.server.stub.store.StoreConflictException;
import com.zaldarex.server.vie.server.stub.store.StubStore;
import com.zaldarex.server.vie.server.stub.store.StubStoreListener;
import com.zaldarex.server.vie.server.stub.store.StubUpdate;
import com.zaldarex.server.vie.server.stub.store.StubVetoListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StubControlService {

   private static final Logger logger = LoggerFactory.getLogger(StubControlService.class);

   private final StubStore store;
   private final AgentCapacityService capacityService;
   private final PermissionCheckService permissionCheckService;
   private final DomainService domainService;

   /**
    * Maps each environment to the ids of its running stubs. The HashMultimap ignores a repeated
    * put of the same pair. Views returned by get() must be read under synchronized(runningStubs).
    */
   private final Multimap<EnvironmentRef, String> runningStubs = Multimaps.synchronizedMultimap(HashMultimap.<EnvironmentRef, String>create());

   @Autowired
   public StubControlService(final StubStore store, final AgentCapacityService capacityService, PermissionCheckService permissionCheckService, DomainService domainService) {
      this.store = store;
      this.capacityService = capacityService;
      this.permissionCheckService = permissionCheckService;
      this.domainService = domainService;

      this.store.addListener(new JigsawPopulator());
      this.store.addListener(new PreventDeleteWhenRunningListener());

      // Seeds the map with every stub that is not off in the store at construction time.
      for (Stub stub : store.readStubs()) {
         if (stub.state.isOff())
            continue;
         runningStubs.put(new EnvironmentRef(stub.domainId, stub.environmentName), stub.id);
      }
   }

   /**
    * With this constructor domainService is left null.
    */
   public StubControlService(StubStore stubStore, AgentCapacityService capacityService, PermissionCheckService permissionCheckService) {
      this(stubStore, capacityService, permissionCheckService, null);
   }

   public void switchOn(final String stubId) {
      switchOn(stubId, false);
   }

   /**
    * With forceStarting true, the stub goes to STARTING even when no agent has capacity.
    */
   public void switchOn(final String stubId, boolean forceStarting) {
      Stub stub = store.readStub(stubId);
      if (stub == null) {
         throw new CommandRejectedException(CommandRejectedException.Code.STUB_ID_DOES_NOT_EXIST);
      }
      if (!permissionCheckService.checkPermission(Permission.API_START_STUB, new DomainId(stub.domainId))) {
         throw new ForbiddenException();
      }
      if (stub.state.isOn()) {
         logger.info("Ignored request to switch stub {} on as already on", stubId);
         return;
      }

      // avoid a transition to STARTING state if insufficient capacity

      final boolean hasCapacity = !capacityService.findCandidates(new AgentCapacityService.Criteria(stub)).isEmpty();
      try {
         if (hasCapacity || forceStarting) {
            logger.info("Switching stub {} on", stubId);
            store.updateStub(UpdateStubCommand.switchOnAsStarting(stubId, stub.revision));
         } else {
            logger.info("Switching stub {} on despite a lack of capacity", stubId);
            store.updateStub(UpdateStubCommand.switchOnAsWaiting(stubId, stub.revision));
         }
      } catch (final StoreConflictException ex) {
         logger.info("Failed to switch stub {} on because of a conflict ({} vs {}) - trying again", stub.id, stub.revision, ex.actualRevision);
         switchOn(stubId, forceStarting);
      }
   }


   public void switchOff(final String stubId) {
      Stub stub = store.readStub(stubId);
      if (stub == null) {
         throw new CommandRejectedException(CommandRejectedException.Code.STUB_ID_DOES_NOT_EXIST);
      }
      if (!permissionCheckService.checkPermission(Permission.API_STOP_STUB, new DomainId(stub.domainId))) {
         throw new ForbiddenException();
      }
      // Only STOPPED and STOPPING are treated as already off here; any other state is sent a
      // switch-off command.
      if (stub.state == StubState.STOPPED || stub.state == StubState.STOPPING) {
         logger.info("Ignored request to switch stub {} off as already off", stubId);
         return;
      }

      try {
         logger.info("Switching stub {} off", stubId);
         store.updateStub(UpdateStubCommand.switchOff(stubId, stub.revision));
      } catch (final StoreConflictException ex) {
         logger.info("Failed to switch stub {} off because of a conflict ({} vs {}) - trying again", stub.id, stub.revision, ex.actualRevision);
         switchOff(stubId);
      }
   }

   /**
    * Stops a stub request. A live request of a managed stub is stopped by switching the managed stub off:
    * stopping only the request would have the managed stub start a new one in its place.
    */
   public void stopRequest(final String requestId, final StubRequestReadService requestReadService,
         final StubRequestWriteService requestWriteService) {
      final StubRequest request = requestReadService.read(requestId);
      // A null request, a request with no managed stub, or a finished request all fall through to
      // stopping the request directly.
      if (request != null && request.managedStubId.isPresent() && !request.state.isDone()) {
         switchOff(request.managedStubId.get());
      } else {
         requestWriteService.stop(requestId);
      }
   }

   public Set<String> switchOffAll(Long domainId, String environmentName) {
      Set<String> running;
      // The copy is taken under the lock because a synchronised multimap's views are not locked by
      // themselves. Afterwards the loop works on the private copy while listeners keep changing
      // the live map.
      synchronized (runningStubs) {
         running = new HashSet<>(runningStubs.get(new EnvironmentRef(domainId, environmentName)));
      }
      logger.info("Switching off {} stubs in environment {} (domain {})", running.size(), environmentName, domainId);

      // The stub is reread from the store because the snapshot may be stale. Stubs that were
      // deleted, switched off or tied to a scenario are dropped, as are stubs that hit a revision
      // conflict. There is no retry here, unlike switchOff.
      Iterator<String> it = running.iterator();
      while (it.hasNext()) {
         String stubId = it.next();
         Stub stub = store.readStub(stubId);
         if (stub == null) {
            it.remove();
            continue; // removed in the meantime
         }
         if (stub.state.isOff()) {
            it.remove();
            continue; // switched off in the meantime
         }
         if (stub.scenarioId.isPresent()) {
            it.remove();
            continue; // associated with a scenario in the meantime
         }
         try {
            store.updateStub(UpdateStubCommand.switchOff(stubId, stub.revision));
            logger.debug("Switched stub {} off", stubId);
         } catch (StoreConflictException ex) {
            logger.info("Failed to switch stub {} off because of a conflict ({} vs {}) ", stub.id, stub.revision, ex.actualRevision);
            it.remove();
         }
      }

      // Holds only the ids whose switch-off update succeeded. For example, with three running
      // stubs where one was deleted and one conflicted, one id is returned.
      return running;
   }

   public Set<String> switchOffBasedOnOperations(Long domainId, String environmentName, Set<String> operations) {
      Set<String> running;
      synchronized (runningStubs) {
         running = new HashSet<>(runningStubs.get(new EnvironmentRef(domainId, environmentName)));
      }
      logger.info("Switching off {} stubs in environment {} (domain {})", running.size(), environmentName, domainId);

      Iterator<String> it = running.iterator();
      while (it.hasNext()) {
         String stubId = it.next();
         Stub stub = store.readStub(stubId);
         if (stub == null) {
            it.remove();
            continue; // removed in the meantime
         }
         if (stub.state.isOff()) {
            it.remove();
            continue; // switched off in the meantime
         }
         if (stub.scenarioId.isPresent()) {
            it.remove();
            continue; // associated with a scenario in the meantime
         }
         // Example: with operations {"a"} and a stub whose operations are {"b","c"}, the sets
         // share nothing, so that stub is left running and left out of the result.
         if (Collections.disjoint(stub.operations, operations)) {
            it.remove();
            continue; // This stub has no operations that want to be switched off
         }
         try {
            store.updateStub(UpdateStubCommand.switchOff(stubId, stub.revision));
            logger.debug("Switched stub {} off", stubId);
         } catch (StoreConflictException ex) {
            logger.info("Failed to switch stub {} off because of a conflict ({} vs {}) ", stub.id, stub.revision, ex.actualRevision);
            it.remove();
         }
      }

      return running;
   }


   /**
    * Keeps runningStubs in step with store events. Entries are added only on an off-to-on state
    * change or on creation of a stub that is not off, and removed on the reverse.
    */
   private final class JigsawPopulator implements StubStoreListener {
      @Override
      public void onStubCreated(final Stub stub) {
         if (stub.state.isOff())
            return;
         runningStubs.put(new EnvironmentRef(stub.domainId, stub.environmentName), stub.id);
      }

      @Override
      public void onStubUpdated(final StubUpdate update) {
         if (update.changed(StubUpdate.STATE)) {
            // Only a change of state matters. Other updates leave the map untouched.
            final boolean wasRunning = update.before.state.isOn();
            final boolean isNowRunning = update.after.state.isOn();
            if (!wasRunning && isNowRunning) {
               runningStubs.put(new EnvironmentRef(update.after.domainId, update.after.environmentName), update.stubId);
            } else if (wasRunning && !isNowRunning) {
               // The key is built from the stub's environment after the update, so the removal
               // matches only if that key is where the id was stored.
               runningStubs.remove(new EnvironmentRef(update.after.domainId, update.after.environmentName), update.stubId);
            }
         }
      }

      @Override
      public void onStubDeleted(final Stub stub) {
         if (stub.state.isOff())
            return;
         // Stubs that were off at deletion time were never in the map, so there is nothing to
         // remove.
         runningStubs.remove(new EnvironmentRef(stub.domainId, stub.environmentName), stub.id);
      }
   }

   /**
    * Blocks deleting any stub that runningStubs records as running.
    */
   private final class PreventDeleteWhenRunningListener extends StubVetoListener.Adapter {
      private final Set<VetoReason> STUB_RUNNING = Collections.singleton(VetoReason.STUB_RUNNING);

      @Override
      public Set<VetoReason> vetoStubDelete(final String stubId, final Set<VetoReason> overrides) {
         // containsValue scans every environment because the stub's environment is not passed in.
         // The overrides argument is not consulted.
         if (runningStubs.containsValue(stubId)) {
            return STUB_RUNNING;
         }
         return NONE;
      }
   }

   /**
    * Key for runningStubs. hashCode and equals dereference both fields, so a null domain id or
    * name throws NullPointerException once it is used as a key.
    */
   private static class EnvironmentRef {
      final Long domainId;
      final String name;

      public EnvironmentRef(Long domainId, String name) {
         this.domainId = domainId;
         this.name = name;
      }

      @Override
      public int hashCode() {
         final int prime = 31;
         int result = 1;
         result = prime * result + domainId.hashCode();
         result = prime * result + name.hashCode();
         return result;
      }

      @Override
      public boolean equals(Object obj) {
         if (this == obj)
            return true;
         if (obj == null)
            return false;
         if (getClass() != obj.getClass())
            return false;
         EnvironmentRef other = (EnvironmentRef) obj;
         if (!domainId.equals(other.domainId))
            return false;
         if (!name.equals(other.name))
            return false;
         return true;
      }

   }
}
