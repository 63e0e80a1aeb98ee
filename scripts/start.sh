#!/usr/bin/env bash
# Starts the portal stand-in (stubs/portal) on this machine, then the app in Robolectric, its host
# here, with the JVM's http.proxyHost / http.proxyPort pointed at the stand-in; prints what it shows.
set -e
cd "$(dirname "$0")/.."
port=${PORTAL_PORT:-8090}
mvn -q test-compile
java stubs/portal/PortalServer.java "$port" stubs/portal/site &
server=$!
trap 'kill $server' EXIT
for i in $(seq 100); do (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break; sleep 0.1; done
mvn -q exec:exec@start -Dportal.port="$port"
