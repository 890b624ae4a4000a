<?php
/*
 * Stand-in for in_app_actuator.php, the script the user uploads to his own web server in front of his
 * MySQL database (once downloaded from the app maker's site as in_app_actuator.txt). The app stores
 * its URL as an actuator's server and POSTs form field `what`:
 *   get_all_dbs, get_all_dts (db), get_all_columns (db, dt),
 *   get_all_vals_at_id (Database, Datatable, Column, ID, fid, IdColumn) when the actuator is defined,
 *   insert_new_value (Database, Datatable, Column, value) to write; the app only checks for HTTP 200.
 * Start it with stubs/inapp/start.sh. The work is done in inapp_common.php.
 */
require __DIR__ . '/inapp_common.php';

inapp_run(array('get_all_dbs', 'get_all_dts', 'get_all_columns', 'get_all_vals_at_id', 'insert_new_value'));
