#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when it is absent, starts it, and creates the program's
# databases (backend, and backend_test for the tests), its user and its tables.
set -e
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
mariadb-admin ping --silent 2>/dev/null || service mariadb start
for lvDb in backend backend_test; do
	mariadb -e "CREATE DATABASE IF NOT EXISTS $lvDb;
		CREATE USER IF NOT EXISTS 'backend'@'localhost' IDENTIFIED BY 'backend';
		GRANT ALL ON $lvDb.* TO 'backend'@'localhost';"
	mariadb "$lvDb" < src/main/resources/schema.sql
done
