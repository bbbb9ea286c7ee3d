-- Brings a Quartz 1.6.x job store to the 2.2.x schema: every table gains the scheduler name, the
-- volatile/stateful flags give way to the 2.x ones, and the 2.x tables are added. Run on a store
-- that is already 2.2.x, every step leaves it unchanged. Ends by recording the version.
ALTER TABLE qrtz_job_details ADD COLUMN IF NOT EXISTS sched_name VARCHAR(120) DEFAULT 'TestScheduler' NOT NULL;
ALTER TABLE qrtz_job_details ADD COLUMN IF NOT EXISTS is_nonconcurrent BOOLEAN DEFAULT FALSE NOT NULL;
ALTER TABLE qrtz_job_details ADD COLUMN IF NOT EXISTS is_update_data BOOLEAN DEFAULT FALSE NOT NULL;
ALTER TABLE qrtz_job_details DROP COLUMN IF EXISTS is_volatile;
ALTER TABLE qrtz_job_details DROP COLUMN IF EXISTS is_stateful;
ALTER TABLE qrtz_triggers ADD COLUMN IF NOT EXISTS sched_name VARCHAR(120) DEFAULT 'TestScheduler' NOT NULL;
ALTER TABLE qrtz_triggers ADD COLUMN IF NOT EXISTS priority INTEGER NULL;
ALTER TABLE qrtz_triggers DROP COLUMN IF EXISTS is_volatile;
ALTER TABLE qrtz_simple_triggers ADD COLUMN IF NOT EXISTS sched_name VARCHAR(120) DEFAULT 'TestScheduler' NOT NULL;
ALTER TABLE qrtz_cron_triggers ADD COLUMN IF NOT EXISTS sched_name VARCHAR(120) DEFAULT 'TestScheduler' NOT NULL;
ALTER TABLE qrtz_blob_triggers ADD COLUMN IF NOT EXISTS sched_name VARCHAR(120) DEFAULT 'TestScheduler' NOT NULL;
ALTER TABLE qrtz_calendars ADD COLUMN IF NOT EXISTS sched_name VARCHAR(120) DEFAULT 'TestScheduler' NOT NULL;
ALTER TABLE qrtz_paused_trigger_grps ADD COLUMN IF NOT EXISTS sched_name VARCHAR(120) DEFAULT 'TestScheduler' NOT NULL;
ALTER TABLE qrtz_fired_triggers ADD COLUMN IF NOT EXISTS sched_name VARCHAR(120) DEFAULT 'TestScheduler' NOT NULL;
ALTER TABLE qrtz_fired_triggers ADD COLUMN IF NOT EXISTS sched_time BIGINT DEFAULT 0 NOT NULL;
ALTER TABLE qrtz_fired_triggers ADD COLUMN IF NOT EXISTS is_nonconcurrent BOOLEAN NULL;
ALTER TABLE qrtz_fired_triggers DROP COLUMN IF EXISTS is_volatile;
ALTER TABLE qrtz_fired_triggers DROP COLUMN IF EXISTS is_stateful;
ALTER TABLE qrtz_scheduler_state ADD COLUMN IF NOT EXISTS sched_name VARCHAR(120) DEFAULT 'TestScheduler' NOT NULL;
ALTER TABLE qrtz_locks ADD COLUMN IF NOT EXISTS sched_name VARCHAR(120) DEFAULT 'TestScheduler' NOT NULL;
DROP TABLE IF EXISTS qrtz_job_listeners;
DROP TABLE IF EXISTS qrtz_trigger_listeners;
CREATE TABLE IF NOT EXISTS qrtz_simprop_triggers (
  SCHED_NAME VARCHAR(120) NOT NULL,
  TRIGGER_NAME VARCHAR(200) NOT NULL,
  TRIGGER_GROUP VARCHAR(200) NOT NULL,
  STR_PROP_1 VARCHAR(512) NULL,
  STR_PROP_2 VARCHAR(512) NULL,
  STR_PROP_3 VARCHAR(512) NULL,
  INT_PROP_1 INTEGER NULL,
  INT_PROP_2 INTEGER NULL,
  LONG_PROP_1 BIGINT NULL,
  LONG_PROP_2 BIGINT NULL,
  DEC_PROP_1 NUMERIC(13,4) NULL,
  DEC_PROP_2 NUMERIC(13,4) NULL,
  BOOL_PROP_1 BOOLEAN NULL,
  BOOL_PROP_2 BOOLEAN NULL
);
CREATE TABLE IF NOT EXISTS zaldarex_properties (
  property_key VARCHAR(64) NOT NULL PRIMARY KEY,
  property_value VARCHAR(255)
);
MERGE INTO zaldarex_properties (property_key, property_value) KEY (property_key) VALUES ('version', '2.2.x');
