#!/usr/bin/env bash
# Starts a throwaway MariaDB on 127.0.0.1, creates the database, a user and the table from the
# schema file, runs `mvn -B test` against it, then stops the server and removes its folder.
set -u
cd "$(dirname "$0")"
dir=$(mktemp -d)
pid=
stop() {
	[ -n "$pid" ] && kill "$pid" && wait "$pid"
	rm -rf "$dir"
}
trap stop EXIT
port=$(python3 -c 'import socket; s = socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
mariadb-install-db --no-defaults --user=root --datadir="$dir/data" --auth-root-authentication-method=normal > "$dir/install.log" 2>&1 || { cat "$dir/install.log"; exit 1; }
mariadbd --no-defaults --user=root --datadir="$dir/data" --bind-address=127.0.0.1 --skip-name-resolve --port="$port" --socket="$dir/sock" --pid-file="$dir/pid" > "$dir/server.log" 2>&1 &
pid=$!
sql="mariadb --no-defaults --socket=$dir/sock -uroot"
for i in $(seq 60); do
	$sql -e 'SELECT 1' > /dev/null 2>&1 && break
	kill -0 "$pid" 2> /dev/null || { cat "$dir/server.log"; exit 1; }
	sleep 0.5
done
$sql -e "CREATE DATABASE votes; CREATE USER 'votes'@'127.0.0.1' IDENTIFIED BY 'votes-pass'; GRANT ALL ON votes.* TO 'votes'@'127.0.0.1';" || exit 1
$sql votes < src/main/resources/has_voted.sql || exit 1
DB_HOST="127.0.0.1:$port" DB_NAME=votes DB_USER=votes DB_PASS=votes-pass mvn -B test
