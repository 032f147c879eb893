#!/usr/bin/env bash
# Builds, then starts the app in its host (Robolectric) with the stand-in servers, and plays the H5 page:
# each line of FILE (or of standard input) is a JSON call handed to the page's bridge.  Usage: ./start.sh [FILE]
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -DbuildDir="$PWD/target" test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/cp.txt
T=$PWD/target
exec java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file="$T/hosts" \
  -Djavax.net.ssl.trustStore="$T/stub-trust.p12" -Djavax.net.ssl.trustStorePassword=stub-pass \
  -Dstub.keyStore="$T/stub-key.p12" -Dstub.keyStorePassword=stub-pass -Dcalls="${1:+$(realpath "$1")}" \
  -cp "$T/test-classes:$T/classes:$(cat "$T/cp.txt")" com.obbenix.stub.PageStandIn
