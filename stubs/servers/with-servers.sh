#!/bin/bash
# Starts the stand-in servers (the app's API, the song catalogue and the chat server) on 127.0.0.1,
# runs the command given as arguments against them, then stops them.
set -e
here=$(cd "$(dirname "$0")" && pwd)
[ -d "$here/node_modules" ] || npm ci --prefix "$here" --silent --no-audit --no-fund
node "$here/server.js" &
pid=$!
trap 'kill $pid 2>/dev/null' EXIT
for port in 18080 18081 18082; do
  for i in $(seq 100); do (echo > /dev/tcp/127.0.0.1/$port) 2>/dev/null && break; sleep 0.2; done
done
"$@"
