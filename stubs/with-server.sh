#!/usr/bin/env bash
# Runs a command with the server stand-in (stubs/server/ReachServer.java) listening on https://localhost,
# starting it first when nothing listens there yet, and stopping it afterwards.
# Usage, from the project root: bash stubs/with-server.sh mvn -B test
set -u
cd "$(dirname "$0")/.."
started=
if ! (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then
  mkdir -p stubs/server/target
  java stubs/server/ReachServer.java > stubs/server/target/server.log 2>&1 &
  started=$!
  for _ in $(seq 1 120); do
    (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
    kill -0 "$started" 2>/dev/null || { cat stubs/server/target/server.log; exit 1; }
    sleep 0.5
  done
fi
"$@"
status=$?
[ -n "$started" ] && kill "$started"
exit $status
