<?php
/*
 * Stand-in (shared part) for the PHP scripts the user uploads to his own web server
 * (in_app_sensor.php / in_app_actuator.php, once downloaded from the app maker's site) that sit in
 * front of the user's MySQL database. The app talks to them with form fields (POST, field `what`)
 * and reads the JSON replies; see shared/notes/connection-webconnection.md §0.1.
 *
 * Used by in_app_sensor.php and in_app_actuator.php; it does nothing when called on its own.
 * Database settings come from the environment (start.sh exports them):
 *   MOCON_DB_HOST (default localhost = local socket), MOCON_DB_PORT (3306), MOCON_DB_SOCKET (empty =
 *   PHP's default), MOCON_DB_USER (mocon), MOCON_DB_PASS (mocon).
 * Values always go in as statement parameters. Database, table and column names are looked up in
 * information_schema first (so only what the database user may see is usable), then the name the
 * server returned is used, backtick-quoted.
 */

if (realpath($_SERVER['SCRIPT_FILENAME'] ?? '') === __FILE__) {
	http_response_code(404);
	exit;
}

function inapp_env($name, $default) {
	$v = getenv($name);
	return ($v === false || $v === '') ? $default : $v;
}

/* Sends one JSON object and ends the request. */
function inapp_reply($obj, $status = 200) {
	http_response_code($status);
	header('Content-Type: application/json; charset=utf-8');
	echo json_encode($obj, JSON_UNESCAPED_UNICODE | JSON_UNESCAPED_SLASHES | JSON_PRESERVE_ZERO_FRACTION);
	exit;
}

/* Form field; the app sends POST, GET fields are taken too (handy for a browser). An empty posted
 * field falls back to the URL's query, as a custom link posts Database, Datatable and Column empty. */
function inapp_param($name) {
	if (isset($_POST[$name]) && $_POST[$name] !== '') return (string)$_POST[$name];
	if (isset($_GET[$name])) return (string)$_GET[$name];
	return '';
}

function inapp_pdo() {
	$host = inapp_env('MOCON_DB_HOST', 'localhost');
	$socket = inapp_env('MOCON_DB_SOCKET', '');
	if ($socket !== '') {
		$dsn = 'mysql:unix_socket=' . $socket . ';charset=utf8mb4';
	} else {
		$dsn = 'mysql:host=' . $host . ';port=' . inapp_env('MOCON_DB_PORT', '3306') . ';charset=utf8mb4';
	}
	return new PDO($dsn, inapp_env('MOCON_DB_USER', 'mocon'), inapp_env('MOCON_DB_PASS', 'mocon'), array(
		PDO::ATTR_ERRMODE => PDO::ERRMODE_EXCEPTION,
		PDO::ATTR_EMULATE_PREPARES => false,
		PDO::ATTR_DEFAULT_FETCH_MODE => PDO::FETCH_ASSOC,
	));
}

function inapp_quote_ident($name) {
	return '`' . str_replace('`', '``', $name) . '`';
}

/* information_schema compares case-insensitively; only an exact match counts. */
function inapp_exact($rows, $key, $name) {
	foreach ($rows as $r) {
		if ($r[$key] === $name) return $r;
	}
	return null;
}

function inapp_check_db($pdo, $db) {
	if ($db === '') return null;
	$st = $pdo->prepare('SELECT SCHEMA_NAME FROM information_schema.SCHEMATA WHERE SCHEMA_NAME = ?');
	$st->execute(array($db));
	$r = inapp_exact($st->fetchAll(), 'SCHEMA_NAME', $db);
	return $r === null ? null : $r['SCHEMA_NAME'];
}

function inapp_check_table($pdo, $db, $dt) {
	if ($db === '' || $dt === '') return null;
	$st = $pdo->prepare('SELECT TABLE_SCHEMA, TABLE_NAME FROM information_schema.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?');
	$st->execute(array($db, $dt));
	foreach ($st->fetchAll() as $r) {
		if ($r['TABLE_SCHEMA'] === $db && $r['TABLE_NAME'] === $dt) return $r;
	}
	return null;
}

/* Columns of a table in their order: COLUMN_NAME, COLUMN_TYPE, COLUMN_KEY, EXTRA. */
function inapp_columns($pdo, $db, $dt) {
	$st = $pdo->prepare('SELECT TABLE_SCHEMA, TABLE_NAME, COLUMN_NAME, COLUMN_TYPE, COLUMN_KEY, EXTRA FROM information_schema.COLUMNS'
		. ' WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION');
	$st->execute(array($db, $dt));
	$cols = array();
	foreach ($st->fetchAll() as $r) {
		if ($r['TABLE_SCHEMA'] === $db && $r['TABLE_NAME'] === $dt) $cols[] = $r;
	}
	return $cols;
}

function inapp_find_column($cols, $name) {
	if ($name === '') return null;
	$r = inapp_exact($cols, 'COLUMN_NAME', $name);
	return $r === null ? null : $r['COLUMN_NAME'];
}

/* Id column when the app sends none: the primary key, else an auto-increment column, else "id". */
function inapp_guess_id_column($cols) {
	$pri = array();
	foreach ($cols as $c) {
		if ($c['COLUMN_KEY'] === 'PRI') $pri[] = $c['COLUMN_NAME'];
	}
	if (count($pri) == 1) return $pri[0];
	foreach ($cols as $c) {
		if (stripos($c['EXTRA'], 'auto_increment') !== false) return $c['COLUMN_NAME'];
	}
	foreach ($cols as $c) {
		if (strtolower($c['COLUMN_NAME']) === 'id') return $c['COLUMN_NAME'];
	}
	return null;
}

/* what=get_all_dbs -> {"success":1,"db_list":[{"db":...},...]} */
function inapp_get_all_dbs($pdo) {
	$st = $pdo->query("SELECT SCHEMA_NAME FROM information_schema.SCHEMATA WHERE SCHEMA_NAME <> 'information_schema' ORDER BY SCHEMA_NAME");
	$list = array();
	foreach ($st->fetchAll() as $r) $list[] = array('db' => $r['SCHEMA_NAME']);
	if (count($list) == 0) inapp_reply(array('success' => 0, 'message' => 'No databases found'));
	inapp_reply(array('success' => 1, 'db_list' => $list));
}

/* what=get_all_dts, db -> {"success":1,"dt_list":[{"dt":...},...]}; db "" gives success 0 */
function inapp_get_all_dts($pdo) {
	$db = inapp_check_db($pdo, inapp_param('db'));
	if ($db === null) inapp_reply(array('success' => 0, 'message' => 'Unknown database'));
	$st = $pdo->prepare('SELECT TABLE_SCHEMA, TABLE_NAME FROM information_schema.TABLES WHERE TABLE_SCHEMA = ? ORDER BY TABLE_NAME');
	$st->execute(array($db));
	$list = array();
	foreach ($st->fetchAll() as $r) {
		if ($r['TABLE_SCHEMA'] === $db) $list[] = array('dt' => $r['TABLE_NAME']);
	}
	if (count($list) == 0) inapp_reply(array('success' => 0, 'message' => 'No tables found'));
	inapp_reply(array('success' => 1, 'dt_list' => $list));
}

/* what=get_all_columns, db, dt -> {"success":1,"col_list":[{"col":...,"type":...},...]} */
function inapp_get_all_columns($pdo) {
	$t = inapp_check_table($pdo, inapp_param('db'), inapp_param('dt'));
	if ($t === null) inapp_reply(array('success' => 0, 'message' => 'Unknown table'));
	$list = array();
	foreach (inapp_columns($pdo, $t['TABLE_SCHEMA'], $t['TABLE_NAME']) as $c) {
		$list[] = array('col' => $c['COLUMN_NAME'], 'type' => $c['COLUMN_TYPE']);
	}
	if (count($list) == 0) inapp_reply(array('success' => 0, 'message' => 'No columns found'));
	inapp_reply(array('success' => 1, 'col_list' => $list));
}

/*
 * what=get_all_vals_at_id, Database, Datatable, Column, ID, fid, IdColumn (may be "" or missing).
 * fid=true: all rows with id > ID (the app sends the last id it has), oldest first;
 * fid=false: the row with id = ID.
 * Reply: {"success":1,"contents":[{"id_column":..,"data":..,"addition0":..},...],
 *         "columns":[{"id_column":<id name>,"data":<column name>,"columns_names0":..,...}]}
 * with every other column of the table as an addition, in table order. No rows: {"success":0}
 * (success 1 with no contents would make the app start again from id 0).
 */
function inapp_get_all_vals_at_id($pdo) {
	$t = inapp_check_table($pdo, inapp_param('Database'), inapp_param('Datatable'));
	if ($t === null) inapp_reply(array('success' => 0, 'message' => 'Unknown table'));
	$cols = inapp_columns($pdo, $t['TABLE_SCHEMA'], $t['TABLE_NAME']);
	$data = inapp_find_column($cols, inapp_param('Column'));
	if ($data === null) inapp_reply(array('success' => 0, 'message' => 'Unknown column'));
	$idcol = inapp_param('IdColumn') === '' ? inapp_guess_id_column($cols) : inapp_find_column($cols, inapp_param('IdColumn'));
	if ($idcol === null) inapp_reply(array('success' => 0, 'message' => 'No id column'));

	$names = array($idcol, $data);
	foreach ($cols as $c) {
		if ($c['COLUMN_NAME'] !== $idcol && $c['COLUMN_NAME'] !== $data) $names[] = $c['COLUMN_NAME'];
	}
	$select = array();
	foreach ($names as $n) $select[] = inapp_quote_ident($n);
	$id = inapp_param('ID');
	$id = preg_match('/^-?[0-9]+$/', trim($id)) ? (int)trim($id) : 0;
	$from_id_on = strtolower(inapp_param('fid')) !== 'false';

	$sql = 'SELECT ' . implode(', ', $select)
		. ' FROM ' . inapp_quote_ident($t['TABLE_SCHEMA']) . '.' . inapp_quote_ident($t['TABLE_NAME'])
		. ' WHERE ' . inapp_quote_ident($idcol) . ($from_id_on ? ' > ?' : ' = ?')
		. ' ORDER BY ' . inapp_quote_ident($idcol);
	$st = $pdo->prepare($sql);
	$st->execute(array($id));

	$contents = array();
	while (($r = $st->fetch(PDO::FETCH_NUM)) !== false) {
		$row = array('id_column' => $r[0], 'data' => $r[1]);
		for ($k = 2; $k < count($r); $k++) $row['addition' . ($k - 2)] = $r[$k];
		$contents[] = $row;
	}
	if (count($contents) == 0) inapp_reply(array('success' => 0));

	$head = array('id_column' => $idcol, 'data' => $data);
	for ($k = 2; $k < count($names); $k++) $head['columns_names' . ($k - 2)] = $names[$k];
	inapp_reply(array('success' => 1, 'contents' => $contents, 'columns' => array($head)));
}

/*
 * what=insert_new_value, Database, Datatable, Column, value: adds one row with value in Column
 * (the other columns take their defaults, e.g. an auto-increment id and a timestamp).
 * The app only looks at the HTTP status: 200 = written, anything else = failed.
 */
function inapp_insert_new_value($pdo) {
	$t = inapp_check_table($pdo, inapp_param('Database'), inapp_param('Datatable'));
	if ($t === null) inapp_reply(array('success' => 0, 'message' => 'Unknown table'), 400);
	$col = inapp_find_column(inapp_columns($pdo, $t['TABLE_SCHEMA'], $t['TABLE_NAME']), inapp_param('Column'));
	if ($col === null) inapp_reply(array('success' => 0, 'message' => 'Unknown column'), 400);
	$st = $pdo->prepare('INSERT INTO ' . inapp_quote_ident($t['TABLE_SCHEMA']) . '.' . inapp_quote_ident($t['TABLE_NAME'])
		. ' (' . inapp_quote_ident($col) . ') VALUES (?)');
	$st->execute(array(inapp_param('value')));
	inapp_reply(array('success' => 1, 'message' => 'Value inserted', 'id' => $pdo->lastInsertId()));
}

/* Runs the action named by `what` if it is one of $allowed. */
function inapp_run($allowed) {
	$what = inapp_param('what');
	if (!in_array($what, $allowed, true)) {
		inapp_reply(array('success' => 0, 'message' => 'Unknown request'), 400);
	}
	try {
		$pdo = inapp_pdo();
		call_user_func('inapp_' . $what, $pdo);
	} catch (PDOException $e) {
		error_log('in_app ' . $what . ': ' . $e->getMessage());
		inapp_reply(array('success' => 0, 'message' => 'Database error: ' . $e->getMessage()), 500);
	}
}
