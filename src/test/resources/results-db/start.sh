#!/bin/bash
# Starts a private MariaDB (Debian package mariadb-server) on 127.0.0.1:${RESULTS_DB_PORT:-3307} holding the
# sample results database "results" (user results / password results) that the results tests read.
# Usage: start.sh [data-dir]   (default /tmp/results-mariadb); stop with: kill $(cat <data-dir>/mariadb.pid)
set -e
here=$(cd "$(dirname "$0")" && pwd)
dir=${1:-/tmp/results-mariadb}
port=${RESULTS_DB_PORT:-3307}
command -v mariadbd >/dev/null || { apt-get install -y mariadb-server >/dev/null; }
if [ ! -d "$dir/data/mysql" ]; then
  mkdir -p "$dir/data"
  mariadb-install-db --user="$(id -un)" --datadir="$dir/data" --auth-root-authentication-method=normal >/dev/null
fi
if ! mariadb-admin --socket="$dir/mariadb.sock" -uroot ping >/dev/null 2>&1; then
  mariadbd --user="$(id -un)" --datadir="$dir/data" --socket="$dir/mariadb.sock" --pid-file="$dir/mariadb.pid" \
    --port="$port" --bind-address=127.0.0.1 --log-error="$dir/mariadb.log" &
  for i in $(seq 1 60); do mariadb-admin --socket="$dir/mariadb.sock" -uroot ping >/dev/null 2>&1 && break; sleep 0.5; done
fi
mariadb --socket="$dir/mariadb.sock" -uroot <<SQL
DROP DATABASE IF EXISTS results;
CREATE DATABASE results;
CREATE USER IF NOT EXISTS 'results'@'%' IDENTIFIED BY 'results';
CREATE USER IF NOT EXISTS 'results'@'localhost' IDENTIFIED BY 'results';
GRANT ALL ON results.* TO 'results'@'%';
GRANT ALL ON results.* TO 'results'@'localhost';
SQL
mariadb --socket="$dir/mariadb.sock" -uroot results < "$here/schema.sql"
mariadb --socket="$dir/mariadb.sock" -uroot results < "$here/data.sql"
echo "results database ready on 127.0.0.1:$port"
