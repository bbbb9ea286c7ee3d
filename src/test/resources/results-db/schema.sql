-- Results database as the test tool writes it (the server only reads it, apart from execution notes).
-- Ids are BIGINT; times are epoch milliseconds. MySQL/MariaDB dialect.
CREATE TABLE appmodeltype (id BIGINT PRIMARY KEY, uniqueid VARCHAR(255) NOT NULL);
CREATE TABLE appmodelitem (id BIGINT PRIMARY KEY, parent_id BIGINT, appmodeltype_id BIGINT NOT NULL,
    display VARCHAR(255), uniqueid VARCHAR(255), project_id BIGINT);
CREATE TABLE status (id BIGINT PRIMARY KEY, display VARCHAR(64));
CREATE TABLE execution (id BIGINT PRIMARY KEY, parent_id BIGINT, root_id BIGINT, start_time BIGINT,
    end_time BIGINT, status_id BIGINT, environment BIGINT);
CREATE TABLE suite_execution (execution_id BIGINT PRIMARY KEY, appmodelitem_id BIGINT NOT NULL);
CREATE TABLE detail_execution (execution_id BIGINT PRIMARY KEY, appmodelitem_id BIGINT NOT NULL,
    total_iterations INT, failed_iterations VARCHAR(1024), failed_count INT, action_execution_id BIGINT);
CREATE TABLE scenario (id BIGINT PRIMARY KEY, display VARCHAR(255), uniqueid VARCHAR(255));
CREATE TABLE scenario_execution (execution_id BIGINT PRIMARY KEY, scenario_id BIGINT NOT NULL);
CREATE TABLE execution_label (execution_id BIGINT, label VARCHAR(255));
CREATE TABLE test_cycle (id BIGINT PRIMARY KEY, display VARCHAR(255), execution_id BIGINT);
CREATE TABLE execution_note (execution_id BIGINT PRIMARY KEY, note TEXT);
CREATE TABLE person (id BIGINT PRIMARY KEY, username VARCHAR(255));
CREATE TABLE execution_lock (execution_id BIGINT PRIMARY KEY, person_id BIGINT, time BIGINT);
CREATE TABLE coverage (execution_id BIGINT, type VARCHAR(8), bin BLOB);
CREATE TABLE actiontype (id BIGINT PRIMARY KEY, uniqueid VARCHAR(255));
CREATE TABLE action (id BIGINT PRIMARY KEY, uniqueid VARCHAR(255), display VARCHAR(255),
    appmodelitem_id BIGINT, actiontype_id BIGINT);
CREATE TABLE action_execution (id BIGINT PRIMARY KEY, parent_id BIGINT, action_id BIGINT, received BLOB,
    console BLOB);
