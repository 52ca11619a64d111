#!/usr/bin/env bash
# Starts the stub server (stubs/server), waits until it answers, runs the given command, then stops it.
set -uo pipefail
cd "$(dirname "$0")/.."
python3 stubs/server/server.py > target-stub-server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 1 50); do
    grep -q "stub server ready" target-stub-server.log 2>/dev/null && break
    kill -0 $server 2>/dev/null || { cat target-stub-server.log; exit 1; }
    sleep 0.2
done
"$@"
