#!/usr/bin/env bash
# Creates the project's databases on this machine, as root, from a clean state:
#  - PostgreSQL: role ixtador (password ixtador) and database ixtador, loaded from schema.sql;
#  - MariaDB:    database ixtador and user ixtador@localhost (password ixtador) for the MySQL factory.
# Starts either server first if it is installed and not running. Running it again drops and
# recreates both databases.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"

if ! pg_lsclusters -h | grep -q online; then
  # A lock file left by a server that did not stop cleanly blocks the start when its pid is reused.
  rm -f /var/run/postgresql/.s.PGSQL.*.lock
  pg_ctlcluster "$(pg_lsclusters -h | awk 'NR==1{print $1}')" main start
fi
if ! mysqladmin ping >/dev/null 2>&1; then
  service mariadb start >/dev/null
fi

pg() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -q "$@"; }
pg -c "DROP DATABASE IF EXISTS ixtador WITH (FORCE)"
pg -tc "SELECT 1 FROM pg_roles WHERE rolname = 'ixtador'" | grep -q 1 \
  || pg -c "CREATE ROLE ixtador LOGIN PASSWORD 'ixtador'"
pg -c "CREATE DATABASE ixtador OWNER ixtador ENCODING 'UTF8' TEMPLATE template0"
PGPASSWORD=ixtador psql -v ON_ERROR_STOP=1 -q -h 127.0.0.1 -U ixtador -d ixtador -f "$here/schema.sql"

mysql -e "DROP DATABASE IF EXISTS ixtador; CREATE DATABASE ixtador;
  CREATE USER IF NOT EXISTS 'ixtador'@'localhost' IDENTIFIED BY 'ixtador';
  CREATE USER IF NOT EXISTS 'ixtador'@'127.0.0.1' IDENTIFIED BY 'ixtador';
  GRANT ALL ON ixtador.* TO 'ixtador'@'localhost';
  GRANT ALL ON ixtador.* TO 'ixtador'@'127.0.0.1';"
echo "databases ready: PostgreSQL and MariaDB 'ixtador'"
