/*
 * Records scenario changes as activity on the scenario itself. The constructor registers the
 * service with the store, so each update calls onScenarioUpdated. That method turns state switches
 * and other masked changes into entries stamped with the current user and time, then writes them
 * in one update command.
 */
package com.zaldarex.server.vie.server.scenario;

import com.zaldarex.server.container.server.context.ThreadContextService;
import com.zaldarex.server.vie.server.Activity;
import com.zaldarex.server.vie.server.scenario.store.ScenarioStore;
import com.zaldarex.server.vie.server.scenario.store.ScenarioStoreListener;
import com.zaldarex.server.vie.server.scenario.store.ScenarioUpdate;
import com.zaldarex.server.vie.server.scenario.store.UpdateScenarioCommand;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Service that listens for scenario updates and records the resulting
 * activity against the scenario.
 */
@Service
public class ScenarioActivityService extends ScenarioStoreListener.Adapter {
    private final ScenarioWriteService writeService;

    public ScenarioActivityService(ScenarioStore store, ScenarioWriteService writeService) {
        this.writeService = writeService;

        // Registration happens at construction, so no separate start call is needed before updates
        // arrive.
        store.addListener(this);
    }

    @Override
    public void onScenarioUpdated(ScenarioUpdate update) {
        // Null when no user is bound to the thread, so entries can carry a null user.
        String user = ThreadContextService.currentUserOrNull();
        Long time = System.currentTimeMillis();

        List<Activity> newActivity = new ArrayList<>();

        // change mask for the scenario state
        if (update.changed(ScenarioUpdate.STATE)) {
            // A state change that is neither off-to-on nor on-to-off adds no entry here.
            if (update.before.state.isOff() && update.after.state.isOn()) {
                newActivity.add(new Activity(Activity.Type.SCENARIO_SWITCHED_ON, time, user));
            } else if (update.before.state.isOn() && update.after.state.isOff()) {
                newActivity.add(new Activity(Activity.Type.SCENARIO_SWITCHED_OFF, time, user));
            }
        }

        // change mask for the remaining scenario properties
        if (update.changed(30)) {
            newActivity.add(new Activity(Activity.Type.SCENARIO_UPDATED, time, user));
        }

        // Skipping empty lists means no write command is sent when nothing relevant changed.
        if (!newActivity.isEmpty()) {
            UpdateScenarioCommand.Builder cmd = UpdateScenarioCommand.builder(update.scenarioId);
            cmd.activity(newActivity);
            writeService.updateScenario(cmd.build());
        }
    }
}
