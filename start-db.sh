#!/usr/bin/env bash
# Starts the database the program writes to: MariaDB from Debian's packages stands in for the
# MySQL server. Lets root log in over TCP at 127.0.0.1:3306 with an empty password and loads the
# schema; a second run keeps the rows.
set -e
cd "$(dirname "$0")"
if ! command -v mariadbd >/dev/null; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
service mariadb start
mariadb -uroot -e "ALTER USER 'root'@'localhost' IDENTIFIED VIA unix_socket OR mysql_native_password USING PASSWORD('');"
mariadb -h127.0.0.1 -uroot < src/main/resources/schema.sql
