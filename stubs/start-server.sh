#!/usr/bin/env bash
# Starts the stand-in backend on 127.0.0.1: PostgreSQL, then parse-server with the config and
# redirect routes (server/index.js). Run as root; running it again restarts the server.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
if ! command -v pg_ctlcluster >/dev/null; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql
fi
ver=$(ls /etc/postgresql | sort -n | tail -1)
pg_ctlcluster "$ver" main status >/dev/null 2>&1 || pg_ctlcluster "$ver" main start
until su postgres -c "pg_isready -q -h 127.0.0.1"; do sleep 1; done
su postgres -c "psql -tAc \"SELECT 1 FROM pg_roles WHERE rolname='parse'\"" | grep -q 1 \
  || su postgres -c "psql -c \"CREATE ROLE parse LOGIN PASSWORD 'parse'\""
su postgres -c "psql -tAc \"SELECT 1 FROM pg_database WHERE datname='parse'\"" | grep -q 1 \
  || su postgres -c "createdb -O parse parse"
# A server left from another checkout would serve that checkout's files: start this one's.
(cd "$here/server" && npm ci --no-audit --no-fund)
pkill -f "node index.js" && sleep 1 || true
(cd "$here/server" && exec setsid node index.js > server.log 2>&1 < /dev/null) &
for i in $(seq 1 60); do
  curl -fs http://127.0.0.1:1337/parse/health >/dev/null && break
  sleep 1
done
curl -fs http://127.0.0.1:1337/parse/health && echo
