insert into vafacility (id, display_name) values (1, 'Station One');
insert into institution (id, display_name) values (1, 'Institution One');
insert into patient (id, display_name) values (1, 'Patient One');
insert into multipcpstatus (id, lookup_type) values (1, 'PENDING'), (2, 'MOOT');
insert into multipcp (id, status_id, patient_id, destination_institution_id) values (1, 1, 1, 1), (2, 1, 1, 1), (3, 1, 1, 1),
  (4, 1, 1, 1), (5, 2, 1, 1), (6, 1, 1, 1);
-- 1 is younger than the first threshold, 2 past the first, 3 past all three; 4 is approved, 5 moot and 6 new
insert into multipcpapproval (id, multipcp_id, approved, approving_station_id, created_date) values
  (1, 1, null, 1, dateadd(day, -1, current_timestamp)), (2, 2, null, 1, dateadd(day, -4, current_timestamp)),
  (3, 3, null, 1, dateadd(day, -20, current_timestamp)), (4, 4, true, 1, dateadd(day, -20, current_timestamp)),
  (5, 5, null, 1, dateadd(day, -20, current_timestamp)), (6, 6, null, 1, current_timestamp);
insert into team (id) values (1);
insert into position (id) values (1);
insert into job_execution_type (id, lookup_type) values (1, 'MULTI_PCP_APPROVAL_ESCALATION'), (2, 'JOB_EXECUTION_RESULT_PURGE');
insert into job_execution_result (id, job_execution_type_id, reference_job_execution_id) values (1, 1, 100), (2, 2, 100), (3, 1, 101);
