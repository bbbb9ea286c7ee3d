/*
 * Fetches over the dispatcher what the execution records screen needs: the records of the place's
 * execution, the reports of one record, and the ids of the executions before and after it. Every
 * public method goes through withDatabase, which resolves the place's database descriptor on first
 * use and caches it, then runs that method's own request. Replies are converted in onSuccess and
 * handed to the caller's callback. Failures of the descriptor lookup or of the request itself
 * reach that same callback through the Callback base class.
 */
package com.zaldarex.server.results.client.datamodel;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.zaldarex.server.container.client.IDispatcher;
import com.zaldarex.server.container.shared.action.GetDatabaseDescriptorsAction;
import com.zaldarex.server.container.shared.action.GetDatabaseDescriptorsResult;
import com.zaldarex.server.container.shared.datamodel.WireResultsDatabaseDescriptor;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.container.shared.tuple.Pair;
import com.zaldarex.server.results.client.place.Results;
import com.zaldarex.server.results.client.presenter.ExecutionRecordsFactory;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.ContainerExecutionRecord;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.ContainerExecutionRecordVisitor;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.ExecutionRecord;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.ExecutionRecordVisitor;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.ExecutionReport;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.ScenarioExecutionRecord;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.StubExecutionRecord;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.SuiteExecutionRecord;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.TestCycleExecutionRecord;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.TestExecutionRecord;
import com.zaldarex.server.results.client.view.IExecutionRecordsView.UnknownTypeExecutionRecord;
import com.zaldarex.server.results.shared.action.GetExecutionRecordsAction;
import com.zaldarex.server.results.shared.action.GetExecutionRecordsResult;
import com.zaldarex.server.results.shared.action.GetNextExecutionAction;
import com.zaldarex.server.results.shared.action.GetNextExecutionResult;
import com.zaldarex.server.results.shared.action.GetPreviousExecutionAction;
import com.zaldarex.server.results.shared.action.GetPreviousExecutionResult;
import com.zaldarex.server.results.shared.action.ListReportsAction;
import com.zaldarex.server.results.shared.action.ListReportsResult;
import com.zaldarex.server.results.shared.datamodel.WireExecutionRecord.WireExecutionRecordType;

import java.util.ArrayList;
import java.util.List;

/**
 * The execution records of the execution a results place names, their reports and the executions
 * before and after it. The place names its database; it is looked up once among the descriptors.
 */
public class ExecutionRecordsDataProvider {

	private final IDispatcher dispatcher;
	private final Results place;
	private final ExecutionRecordsFactory factory;
	/**
	 * Null until withDatabase finds a descriptor whose name equals the place's database name. Once
	 * set, it is reused by all four requests and never cleared, so a failed lookup leaves it null
	 * and the next call looks again.
	 */
	private WireResultsDatabaseDescriptor database;

	public ExecutionRecordsDataProvider(IDispatcher dispatcher, Results place, ExecutionRecordsFactory factory) {
		this.dispatcher = dispatcher;
		this.place = place;
		this.factory = factory;
	}

	/**
	 * The caller gets the model the factory builds from the whole result, not the raw wire result.
	 */
	public void getExecutionRecords(final AsyncCallback<ExecutionRecord> callback) {
		withDatabase(callback, new Runnable() {
			@Override
			public void run() {
				dispatcher.execute(new GetExecutionRecordsAction(database, place.getExecutionId()),
						new Callback<GetExecutionRecordsResult>(callback) {
							@Override
							public void onSuccess(GetExecutionRecordsResult result) {
								callback.onSuccess(factory.createModel(result));
							}
						});
			}
		});
	}

	/**
	 * Each report pair holds a display name first and a path second. The path is joined to baseURL
	 * by plain concatenation with no separator added, so "b/" and "r" give "b/r" while "b" and "r"
	 * give "br".
	 */
	public void listReports(final String baseURL, final ExecutionRecord executionRecord, final AsyncCallback<List<ExecutionReport>> callback) {
		withDatabase(callback, new Runnable() {
			@Override
			public void run() {
				// The server needs the record's kind as well as its id. typeOf works the kind out
				// by visiting the record and gives null for an unknown-type record.
				dispatcher.execute(new ListReportsAction(database, executionRecord.getId(), typeOf(executionRecord)),
						new Callback<ListReportsResult>(callback) {
							@Override
							public void onSuccess(ListReportsResult result) {
								List<ExecutionReport> reports = new ArrayList<ExecutionReport>();
								// Reports keep the order of the result's pairs.
								for (final Pair<String, String> reportUrl : result.getReportUrls()) {
									reports.add(new ExecutionReport() {
										@Override
										public String getName() {
											return reportUrl.getFirst();
										}

										@Override
										public String getURL() {
											return baseURL + reportUrl.getSecond();
										}
									});
								}
								callback.onSuccess(reports);
							}
						});
			}
		});
	}

	/**
	 * Both this method and lookupNextExecution key the request on the place's current execution id
	 * and pass the server's id on unchanged.
	 */
	public void lookupPreviousExecution(final AsyncCallback<Long> callback) {
		withDatabase(callback, new Runnable() {
			@Override
			public void run() {
				dispatcher.execute(new GetPreviousExecutionAction(database, place.getExecutionId()),
						new Callback<GetPreviousExecutionResult>(callback) {
							@Override
							public void onSuccess(GetPreviousExecutionResult result) {
								callback.onSuccess(result.getExecutionId());
							}
						});
			}
		});
	}

	public void lookupNextExecution(final AsyncCallback<Long> callback) {
		withDatabase(callback, new Runnable() {
			@Override
			public void run() {
				dispatcher.execute(new GetNextExecutionAction(database, place.getExecutionId()),
						new Callback<GetNextExecutionResult>(callback) {
							@Override
							public void onSuccess(GetNextExecutionResult result) {
								callback.onSuccess(result.getExecutionId());
							}
						});
			}
		});
	}

	/**
	 * When the descriptor is cached, runs command at once on the caller's stack. Otherwise command
	 * runs only after the descriptor request returns a match; if that request fails, the failure
	 * goes to callback and command never runs.
	 */
	private void withDatabase(final AsyncCallback<?> callback, final Runnable command) {
		if (database != null) {
			command.run();
			return;
		}
		dispatcher.execute(new GetDatabaseDescriptorsAction(), new Callback<GetDatabaseDescriptorsResult>(callback) {
			@Override
			public void onSuccess(GetDatabaseDescriptorsResult result) {
				for (WireResultsDatabaseDescriptor descriptor : result.getResultsDatabaseDescriptors()) {
					// The first descriptor whose name matches wins; any later one with the same
					// name is ignored.
					if (descriptor.getName().equals(place.getDatabaseName())) {
						// Cached before command runs, because command reads this field when it
						// builds its action.
						database = descriptor;
						command.run();
						return;
					}
				}
				// With no match, database stays null and the caller is told which name was
				// missing.
				callback.onFailure(new ServerSideException("Could not find database descriptor \"" + place.getDatabaseName() + "\""));
			}
		});
	}

	/**
	 * The visitors return nothing, so a one-element array serves as a slot the anonymous classes
	 * can write to; they could not assign a local variable.
	 */
	private static WireExecutionRecordType typeOf(ExecutionRecord executionRecord) {
		final WireExecutionRecordType[] type = new WireExecutionRecordType[1];
		executionRecord.accept(new ExecutionRecordVisitor() {
			@Override
			public void visit(ContainerExecutionRecord container) {
				// Container records need a second visit to tell suite, scenario and test cycle
				// apart.
				container.accept(new ContainerExecutionRecordVisitor() {
					@Override
					public void visit(SuiteExecutionRecord suite) {
						type[0] = WireExecutionRecordType.SUITE;
					}

					@Override
					public void visit(ScenarioExecutionRecord scenario) {
						type[0] = WireExecutionRecordType.SCENARIO;
					}

					@Override
					public void visit(TestCycleExecutionRecord testCycle) {
						type[0] = WireExecutionRecordType.TEST_CYCLE;
					}
				});
			}

			@Override
			public void visit(TestExecutionRecord test) {
				type[0] = WireExecutionRecordType.TEST;
			}

			@Override
			public void visit(StubExecutionRecord stub) {
				type[0] = WireExecutionRecordType.STUB;
			}

			// Leaves the slot null, and typeOf returns that null.
			@Override
			public void visit(UnknownTypeExecutionRecord record) {
			}
		});
		return type[0];
	}

	/**
	 * Passes failures on to the caller's callback.
	 */
	private abstract static class Callback<R> implements AsyncCallback<R> {
		/**
		 * Only this callback's onFailure is used, so its result type does not matter here.
		 */
		private final AsyncCallback<?> callback;

		Callback(AsyncCallback<?> callback) {
			this.callback = callback;
		}

		@Override
		public void onFailure(Throwable caught) {
			callback.onFailure(caught);
		}
	}
}
