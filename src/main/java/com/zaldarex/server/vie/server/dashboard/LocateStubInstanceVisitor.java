/*
 * Searches a Dashboard depth-first for a StubInstance, going from components through their stub
 * links and operations down to each linked definition's instances, and returns the first match.
 * With an id it matches on the instance uuid; forAnyStubInstance passes null so the first instance
 * reached is returned. Each case returns null on no match so its caller moves on to the next
 * child.
 */
package com.zaldarex.server.vie.server.dashboard;

import com.zaldarex.server.vie.server.model.vie1.Component;
import com.zaldarex.server.vie.server.model.vie1.Dashboard;
import com.zaldarex.server.vie.server.model.vie1.Operation;
import com.zaldarex.server.vie.server.model.vie1.StubDefinition;
import com.zaldarex.server.vie.server.model.vie1.StubInstance;
import com.zaldarex.server.vie.server.model.vie1.StubLink;
import com.zaldarex.server.vie.server.model.vie1.util.Vie1Switch;

import java.util.List;

public class LocateStubInstanceVisitor extends Vie1Switch<StubInstance> {

    private final String stubInstanceId;

    public LocateStubInstanceVisitor(final String stubInstanceId){
        this.stubInstanceId = stubInstanceId;
    }

    public static LocateStubInstanceVisitor forAnyStubInstance(){
        // A null id makes caseStubInstance accept the first instance it reaches.
        return new LocateStubInstanceVisitor(null);
    }

    @Override
    public StubInstance caseDashboard(final Dashboard dashboard) {
        // Only components are walked; stub definitions are reached solely through stub links.
        final List<Component> components = dashboard.getComponents();
        for (final Component component : components) {
            final StubInstance instance = doSwitch(component);
            if (instance != null){
                return instance;
            }
        }
        return null;
    }

    @Override
    public StubInstance caseStubDefinition(final StubDefinition stubDefinition) {
      final List<StubInstance> instances = stubDefinition.getInstances();
      for (final StubInstance stubInstance : instances) {
          final StubInstance instance = doSwitch(stubInstance);
          if (instance != null){
              return instance;
          }
      }
      return null;
  }

    @Override
    public StubInstance caseComponent(final Component component) {
        final List<Operation> operations = component.getOperations();
        final List<StubLink> stubLinks = component.getStubLinks();
        // A component's own stub links are searched before its operations.
        for (final StubLink stubLink : stubLinks) {
            final StubInstance instance = doSwitch(stubLink);
            if (instance != null){
                return instance;
            }
        }
        for (final Operation operation : operations) {
            final StubInstance instance = doSwitch(operation);
            if (instance != null){
                return instance;
            }
        }

        return null;
    }

    @Override
    public StubInstance caseOperation(final Operation operation) {
        final List<StubLink> links = operation.getStubLinks();
        for (final StubLink stubLink : links) {
            final StubInstance instance = doSwitch(stubLink);
            if (instance != null){
                return instance;
            }
        }
        return null;
    }

    @Override
    public StubInstance caseStubInstance(final StubInstance stubInstance) {
        // The null check comes first, so a null id matches any instance.
        if (this.stubInstanceId == null || this.stubInstanceId.equals(stubInstance.getStubInstanceUUID())){
            return stubInstance;
        }
        return null;
    }

    @Override
    public StubInstance caseStubLink(final StubLink stubLink) {
        // A definition linked from several places is searched again on each visit.
        final StubDefinition defintion = stubLink.getStubDefinition();
        return doSwitch(defintion);
    }
}
