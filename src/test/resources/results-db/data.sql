-- Sample results: project "Shop" with a suite run twice (2024-01-01 and 2024-01-02), a stub run,
-- a test cycle, and a scenario run outside any suite that runs another scenario (2024-01-05, after
-- every time range the tests search). A suite execution is also the execution of its scenario; its
-- tests are its children. Times: 1704067200000 = 2024-01-01T00:00:00Z.
INSERT INTO appmodeltype VALUES (1, 'project_resource'), (2, 'grouping_resource'), (3, 'test_suite_resource'),
    (4, 'test_resource'), (5, 'stub_resource'), (6, 'operation_resource'), (7, 'environment_resource');
INSERT INTO appmodelitem VALUES
    (1, NULL, 1, 'Shop', 'project-1', 1),
    (2, 1, 2, 'Suites', 'folder-1', 1),
    (3, 2, 3, 'Order Suite', 'suite-1', 1),
    (4, 2, 4, 'Place Order Test', 'test-1', 1),
    (5, 1, 6, 'placeOrder', 'operation-1', 1),
    (6, 5, 5, 'Order Stub', 'stub-1', 1),
    (7, NULL, 7, 'Local', 'environment-1', 1);
INSERT INTO status VALUES (1, 'Passed'), (2, 'Failed');
INSERT INTO execution VALUES
    (100, NULL, NULL, 1704067200000, 1704067260000, 2, 7),
    (102, 100, 100, 1704067202000, 1704067210000, 1, 7),
    (103, 100, 100, 1704067211000, 1704067258000, 2, 7),
    (110, NULL, NULL, 1704153600000, 1704153660000, 1, 7),
    (112, 110, 110, 1704153602000, 1704153610000, 1, 7),
    (120, NULL, NULL, 1704074400000, 1704078000000, 1, 7),
    (130, NULL, NULL, 1704240000000, 1704240060000, 1, 7),
    (140, NULL, NULL, 1704412800000, 1704412860000, 1, 7),
    (141, 140, 140, 1704412802000, 1704412810000, 1, 7);
INSERT INTO suite_execution VALUES (100, 3), (110, 3);
INSERT INTO scenario VALUES (1, 'Order Scenario', 'scenario-1'), (2, 'Outer Scenario', 'scenario-2'), (3, 'Inner Scenario', 'scenario-3');
INSERT INTO scenario_execution VALUES (100, 1), (110, 1), (140, 2), (141, 3);
INSERT INTO detail_execution VALUES
    (102, 4, 1, NULL, 0, 1000),
    (103, 4, 3, '2,3', 2, 1010),
    (112, 4, 1, NULL, 0, 1100),
    (120, 6, 1, NULL, 0, NULL);
INSERT INTO test_cycle VALUES (1, 'Cycle 1', 130);
INSERT INTO execution_label VALUES (100, 'nightly');
INSERT INTO execution_note VALUES (102, 'Checked by hand');
INSERT INTO person VALUES (1, 'admin');
INSERT INTO coverage VALUES (100, 'BW', '<coverage><process name="OrderProcess" covered="true"/></coverage>');
INSERT INTO actiontype VALUES (1, 'send_request');
INSERT INTO action VALUES (1, 'action-1', 'Send order', 4, 1);
INSERT INTO action_execution VALUES
    (1000, NULL, 1, '<test name="Place Order Test"/>',
        '<console><event time="2024-01-01T00:00:02.000" level="1" text="Sending order"/></console>'),
    (1001, 1000, 1, '<step name="send" result="passed"/>',
        '<console><event time="2024-01-01T00:00:03.000" level="2" text="Order sent"/></console>'),
    (1010, NULL, 1, '<test name="Place Order Test"/>', NULL),
    (1100, NULL, 1, '<test name="Place Order Test"/>',
        '<console><event time="2024-01-02T00:00:02.000" level="1" text="Sending order"/></console>');
