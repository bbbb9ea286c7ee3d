package com.zaldarex.server.vie.server.stub.store;

import com.zaldarex.server.vie.server.stub.Stub;
import com.zaldarex.server.vie.server.stub.cmd.CreateStubCommand;
import com.zaldarex.server.vie.server.stub.cmd.UpdateStubCommand;

import java.util.Set;

/**
 * Storage backend behind StubStore, which calls its write methods only after every vetoer has
 * agreed and before any listener is notified.
 */
public interface StubPersistenceStrategy {

  Stub createStub(CreateStubCommand cmd);

  Stub readStub(String stubId);

  Set<Stub> readStubs(Set<? extends String> stubIds);

  Set<Stub> readStubs();

  /**
   * StubStore notifies listeners only when before and after are different instances.
   */
  StubUpdate updateStub(UpdateStubCommand cmd);

  Stub deleteStub(String stubId);

  /**
   * @return returns a set of stubs that are backed by the specified definitions. The set can also be empty
   */
  Set<Stub> readStubsByDefinitionId(Set<? extends String> definitionIds);

}
