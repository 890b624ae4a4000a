#!/usr/bin/env bash
# Stand-in for the user's web server with MySQL that the app's in-app sensor/actuator scripts
# (in_app_sensor.php, in_app_actuator.php) run on. Starts a local MariaDB and PHP's built-in web
# server serving this folder, then prints the URLs to type into the app.
# Run as root. Safe to run again: whatever is already up is left running.
#
# Settings (environment, defaults in brackets):
#   MOCON_DB_USER [mocon], MOCON_DB_PASS [mocon]  database user the scripts log in as
#   MOCON_DB_NAME [mocon]     database that user may read (SELECT) and write (INSERT)
#   MOCON_DEMO [1]            1: create tables `sensor` and `actuator` in it (ID, time, value),
#                             with three demo rows in an empty `sensor`
#   MOCON_PHP_HOST [127.0.0.1], MOCON_PHP_PORT [8089]  where the scripts are served
#                             (0.0.0.0 lets a phone on the local network reach them)
#   MOCON_RUN_DIR [/tmp/mocon-inapp]  PHP server log and pid file
set -euo pipefail

HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
export MOCON_DB_USER="${MOCON_DB_USER:-mocon}"
export MOCON_DB_PASS="${MOCON_DB_PASS:-mocon}"
MOCON_DB_NAME="${MOCON_DB_NAME:-mocon}"
MOCON_DEMO="${MOCON_DEMO:-1}"
MOCON_PHP_HOST="${MOCON_PHP_HOST:-127.0.0.1}"
MOCON_PHP_PORT="${MOCON_PHP_PORT:-8089}"
MOCON_RUN_DIR="${MOCON_RUN_DIR:-/tmp/mocon-inapp}"

say() { echo "[inapp] $*"; }

# --- packages ---------------------------------------------------------------------------------
missing=()
for p in mariadb-server php-cli php-mysql; do
	dpkg-query -W -f='${Status}' "$p" 2>/dev/null | grep -q 'install ok installed' || missing+=("$p")
done
if [ ${#missing[@]} -gt 0 ]; then
	say "installing ${missing[*]}"
	export DEBIAN_FRONTEND=noninteractive
	if ! apt-get install -y -q "${missing[@]}"; then
		apt-get update -q
		apt-get install -y -q "${missing[@]}"
	fi
fi

# --- MariaDB ----------------------------------------------------------------------------------
db_up() { mariadb-admin --user=root ping >/dev/null 2>&1; }
if db_up; then
	say "MariaDB already running"
else
	say "starting MariaDB"
	mkdir -p /run/mysqld
	chown mysql:mysql /run/mysqld
	service mariadb start >/dev/null 2>&1 || true
	if ! db_up; then
		# No working init script here: start the server directly.
		nohup setsid mysqld_safe --user=mysql >/dev/null 2>&1 < /dev/null &
	fi
	for _ in $(seq 1 60); do db_up && break; sleep 0.5; done
	db_up || { echo "[inapp] MariaDB did not start" >&2; exit 1; }
fi

# SQL string literal / identifier from a shell value.
sql_str() { local s="${1//\\/\\\\}"; printf "'%s'" "${s//\'/\'\'}"; }
sql_id() { printf '`%s`' "${1//\`/\`\`}"; }

U="$(sql_str "$MOCON_DB_USER")@'localhost'"
DB="$(sql_id "$MOCON_DB_NAME")"
{
	echo "CREATE USER IF NOT EXISTS $U IDENTIFIED BY $(sql_str "$MOCON_DB_PASS");"
	echo "ALTER USER $U IDENTIFIED BY $(sql_str "$MOCON_DB_PASS");"
	echo "GRANT SELECT, INSERT ON $DB.* TO $U;"
	if [ "$MOCON_DEMO" = "1" ]; then
		echo "CREATE DATABASE IF NOT EXISTS $DB;"
		for t in sensor actuator; do
			echo "CREATE TABLE IF NOT EXISTS $DB.\`$t\` ("
			echo "  ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY,"
			echo "  time TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,"
			echo "  value DOUBLE);"
		done
		echo "INSERT INTO $DB.sensor (time, value)"
		echo "  SELECT * FROM (SELECT NOW() - INTERVAL 2 MINUTE, 21.5 UNION ALL"
		echo "                 SELECT NOW() - INTERVAL 1 MINUTE, 21.7 UNION ALL SELECT NOW(), 22.0) d"
		echo "  WHERE NOT EXISTS (SELECT 1 FROM $DB.sensor);"
	fi
} | mariadb --user=root

# --- PHP built-in web server ------------------------------------------------------------------
BASE="http://$MOCON_PHP_HOST:$MOCON_PHP_PORT"
[ "$MOCON_PHP_HOST" = "0.0.0.0" ] && BASE="http://127.0.0.1:$MOCON_PHP_PORT"
php_up() { curl -s -m 3 -d what=get_all_dbs "$BASE/in_app_sensor.php" 2>/dev/null | grep -q '"success"'; }
if php_up; then
	say "PHP server already answering on port $MOCON_PHP_PORT"
else
	mkdir -p "$MOCON_RUN_DIR"
	say "starting php -S $MOCON_PHP_HOST:$MOCON_PHP_PORT (log: $MOCON_RUN_DIR/php.log)"
	# php.pid gets the server's own pid, which is also its process group (workers included).
	PHP_CLI_SERVER_WORKERS=4 nohup setsid bash -c 'echo $$ > "$1/php.pid"; exec php -S "$2" -t "$3"' \
		inapp "$MOCON_RUN_DIR" "$MOCON_PHP_HOST:$MOCON_PHP_PORT" "$HERE" \
		>"$MOCON_RUN_DIR/php.log" 2>&1 < /dev/null &
	for _ in $(seq 1 40); do php_up && break; sleep 0.25; done
	php_up || { echo "[inapp] PHP server does not answer; see $MOCON_RUN_DIR/php.log" >&2; exit 1; }
fi

say "sensor script:   $BASE/in_app_sensor.php"
say "actuator script: $BASE/in_app_actuator.php"
say "database: $MOCON_DB_NAME (user $MOCON_DB_USER)"
if [ -f "$MOCON_RUN_DIR/php.pid" ]; then
	say "stop the PHP server with: kill -- -$(cat "$MOCON_RUN_DIR/php.pid")"
fi
