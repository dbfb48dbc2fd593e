-- The Process Engine's audit tables (PRA_*), as the audit classes in com.wm.app.prt.storage.cache
-- write and read them. H2 runs it on each new connection: INIT=RUNSCRIPT FROM 'classpath:ProcessAudit.sql'
create table if not exists PRA_PROCESS (
	AUDITTIMESTAMP timestamp not null, INSERTTIMESTAMP timestamp not null, SERVERID varchar not null,
	INSTANCEID varchar not null, INSTANCEITERATION integer not null,
	PROCESSKEY varchar, MODELVERSION varchar, STATUS integer not null,
	PARENTINSTANCEID varchar, PARENTINSTANCEITERATION integer, PARENTSTEPID varchar,
	PARENTSTEPITERATION integer, PARENTLOOPITERATION integer, PARENTSTEPTYPE integer);

create table if not exists PRA_PROCESS_STEP (
	AUDITTIMESTAMP timestamp not null, INSERTTIMESTAMP timestamp not null, SERVERID varchar not null,
	INSTANCEID varchar not null, INSTANCEITERATION integer not null,
	STEPID varchar, STEPITERATION integer not null, USERNAME varchar, ROLENAME varchar,
	STATUS integer not null, SYSTEM integer not null, SUBPROCESSKEY varchar,
	PIPELINE blob, PIPELINEFLAG integer not null);

create table if not exists PRA_PROCESS_STEP_LOOP (
	AUDITTIMESTAMP timestamp not null, INSERTTIMESTAMP timestamp not null, SERVERID varchar not null,
	INSTANCEID varchar not null, INSTANCEITERATION integer not null,
	STEPID varchar, STEPITERATION integer not null, LOOPITERATION integer not null,
	STATUS integer not null, SYSTEM integer not null);

create table if not exists PRA_PROCESS_AT_REST (
	AUDITTIMESTAMP timestamp not null, INSERTTIMESTAMP timestamp not null, SERVERID varchar not null,
	INSTANCEID varchar not null, INSTANCEITERATION integer not null);

create table if not exists PRA_PROCESS_ACTION (
	AUDITTIMESTAMP timestamp not null, INSERTTIMESTAMP timestamp not null, SERVERID varchar not null,
	INSTANCEID varchar not null, INSTANCEITERATION integer not null,
	STEPID varchar, STEPITERATION integer, ACTION integer not null, USERNAME varchar);

create table if not exists PRA_PROCESS_CUSTOM (
	AUDITTIMESTAMP timestamp not null, INSERTTIMESTAMP timestamp not null, SERVERID varchar not null,
	INSTANCEID varchar not null, CUSTOMID varchar);

create table if not exists PRA_ERROR (
	AUDITTIMESTAMP timestamp not null, INSERTTIMESTAMP timestamp not null, SERVERID varchar not null,
	INSTANCEID varchar not null, INSTANCEITERATION integer not null,
	STEPID varchar, STEPITERATION integer,
	ERRORMESSAGE varchar, ERRORSTACKTRACE varchar, SERVICENAME varchar);

create table if not exists PRA_STEP_LOGGED_FIELD (
	AUDITTIMESTAMP timestamp not null, INSERTTIMESTAMP timestamp not null, SERVERID varchar not null,
	INSTANCEID varchar not null, INSTANCEITERATION integer not null,
	STEPID varchar, STEPITERATION integer not null,
	DOCUMENTNAME varchar, FIELDNAME varchar, FIELDALIAS varchar,
	STRINGVALUE varchar, NUMBERVALUE double precision, DATEVALUE timestamp, INPUTFIELD integer not null);

create table if not exists PRA_STEP_LOOP_LOGGED_FIELD (
	AUDITTIMESTAMP timestamp not null, INSERTTIMESTAMP timestamp not null, SERVERID varchar not null,
	INSTANCEID varchar not null, INSTANCEITERATION integer not null,
	STEPID varchar, STEPITERATION integer not null, LOOPITERATION integer not null,
	DOCUMENTNAME varchar, FIELDNAME varchar, FIELDALIAS varchar,
	STRINGVALUE varchar, NUMBERVALUE double precision, DATEVALUE timestamp, INPUTFIELD integer not null);

create table if not exists PRA_STEP_MESSAGE (
	AUDITTIMESTAMP timestamp not null, INSERTTIMESTAMP timestamp not null, SERVERID varchar not null,
	INSTANCEID varchar not null, INSTANCEITERATION integer not null,
	STEPID varchar, STEPITERATION integer not null, ENTRYTYPE integer not null,
	BRIEFMESSAGE varchar, FULLMESSAGE varchar);

create table if not exists PRA_STEP_TRANSITION (
	AUDITTIMESTAMP timestamp not null, INSERTTIMESTAMP timestamp not null, SERVERID varchar not null,
	INSTANCEID varchar not null, INSTANCEITERATION integer not null,
	SOURCESTEPID varchar, SOURCESTEPITERATION integer not null, TARGETSTEPID varchar);
