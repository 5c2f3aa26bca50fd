#!/usr/bin/env bash
# Starts the app: the server stand-in first, then LoadingActivity under Robolectric (this machine's Android host).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >/dev/null
PORT=${APP_SERVER_PORT:-8089}
java -cp "target/classes:$(cat target/classpath.txt)" stubserver.AppServer "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
sleep 1
APP_SERVER_PORT=$PORT mvn -B -q surefire:test -Dtest=StartApp -DtrimStackTrace=false
