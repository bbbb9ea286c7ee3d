/*
 * Defines the 'Start stub' row command, which decides per dashboard row whether the action is
 * shown, enabled and how its tooltip reads, and hands the click to a callback. Each check
 * dispatches on the row's concrete type through a visitor. The callback given at construction both
 * receives the chosen stubbable and answers, on every database check, whether another stub may
 * run.
 */
package com.zaldarex.server.vie.client.datamodel.dashboardrows.commands;

import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.commands.AbstractUiCommand;
import com.zaldarex.server.vie.client.VieClient;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRow;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRowVisitorAdapter;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRowVisitorStubbableAdapter;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabaseComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.StandardOperation;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.Stubbable;

public class StartStubCommand extends AbstractUiCommand<DashboardRow> {

    /**
     * Implemented by the host view; isEnabled and getTooltip call canRunDatabaseStub anew on each
     * check, so its answer is never cached here.
     */
    public interface StartStubCommandCallback {
        /**
         * Called when the 'Start stub' command is executed.
         *
         * @param target The stubbable the stub is to be started for.
         */
        void startStubClicked( Stubbable target );

        /**
         * Returns true if another database stub can be run for the given component.  Returns false if a stub is already
         * running for that component.
         *
         * @param target The component under which the stub will be started.
         * @return True if another database stub can be run for the given component.
         */
        boolean canRunDatabaseStub( DatabaseComponent target );
    }

    private final StartStubCommandCallback callback;

    public StartStubCommand( StartStubCommandCallback callback ) {
        super( "Start stub", VieClient.getResources().startStubs(), VieClient.getResources().startStubsDisabled() );
        this.callback = callback;
    }

    @Override
    public void execute( DashboardRow row ) {

        // The visitor's result is discarded; the callback fires only from visit(Stubbable).
        row.accept( new DashboardRowVisitorStubbableAdapter<Void>() {

            @Override
            public Void visit( Stubbable stubbable ) {
                callback.startStubClicked( stubbable );
                return null;
            }
        } );
    }

    @Override
    public boolean isVisible( DashboardRow row ) {

        Boolean isStubbable = row.accept( new DashboardRowVisitorStubbableAdapter<Boolean>() {

            @Override
            public Boolean visit( Stubbable stubbable ) {
                return Boolean.TRUE;
            }
        } );

        // Identity comparison works because the visitor returns the Boolean.TRUE constant; any
        // other result, including null, hides the command.
        return isStubbable == Boolean.TRUE;
    }

    @Override
    public boolean isEnabled( DashboardRow row ) {

        // The lock test runs first, so a row in an environment locked by another user is disabled
        // whatever its stub definitions are.
        if ( Client.getUser().isEnvironmentLockedByOtherUser( row.getEnvironment() ) )
            return false;

        // Autoboxing a boolean yields the cached Boolean.TRUE or Boolean.FALSE, so the identity
        // test below holds; row types without an override here give whatever the adapter returns,
        // and only TRUE enables.
        Boolean isEnabled = row.accept( new DashboardRowVisitorAdapter<Boolean>() {

            @Override
            public Boolean visit( StandardComponent target ) {
                return target.hasStubDefinitions();
            }

            @Override
            public Boolean visit( StandardOperation target ) {
                return target.hasStubDefinitions();
            }

            @Override
            public Boolean visit( DatabaseComponent target ) {
                boolean hasStubDefinitions = target.hasStubDefinitions();
                // Both values are computed before combining, so canRunDatabaseStub is called even
                // when there are no stub definitions.
                boolean canRunStub = callback.canRunDatabaseStub( target );

                return hasStubDefinitions && canRunStub;
            }
        } );

        return isEnabled == Boolean.TRUE;
    }

    @Override
    public String getTooltip( DashboardRow row ) {

        // isEnabled already covers the lock and definition checks, so the tests below only pick
        // the reason text for a disabled row.
        if ( isEnabled( row ) )
            return super.getTooltip( row );

        if ( Client.getUser().isEnvironmentLockedByOtherUser( row.getEnvironment() ) )
            return "This environment is locked";

        return row.accept( new DashboardRowVisitorAdapter<String>() {

            @Override
            public String visit( StandardComponent target ) {
                return "There are no stubs published for this component";
            }

            @Override
            public String visit( StandardOperation target ) {
                return "There are no stubs published for this operation";
            }

            @Override
            public String visit( DatabaseComponent target ) {

                // For a database that has no stub definitions and already runs a stub, this branch
                // wins and the running-stub message is shown.
                boolean canRunStub = callback.canRunDatabaseStub( target );
                if ( !canRunStub )
                    return "A stub is already running for this database";

                return "There are no stubs published for this database";
            }
        } );
    }
}
