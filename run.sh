#!/usr/bin/env bash
# Starts the stand-in servers of stubs/, then the MIDlet in MicroEmulator pointed at them (the JVM's HTTP proxy
# settings reach the authorisation stand-in; its <Proxy> answer names the messenger stand-in); stops the stand-in
# when the emulator closes. Ports: HTTP_PORT (8080) and TCP_PORT (50000).
# --usesystemclassloader: MicroEmulator's own class loader rewrites each class it loads with an ASM too old for
# Bouncy Castle's classes, so the MIDlet jar is loaded from the class path instead.
set -euo pipefail
cd "$(dirname "$0")"
[ -f target/xmsn-1.0.0.jar ] && [ -d target/test-classes/stubs ] || mvn -B -q package -DskipTests
ME=$HOME/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar
HTTP_PORT=${HTTP_PORT:-8080}
TCP_PORT=${TCP_PORT:-50000}
java -cp target/xmsn-1.0.0.jar:target/test-classes:$ME stubs.StandIn "$HTTP_PORT" "$TCP_PORT" stubs/users.txt &
STAND_IN=$!
trap 'kill $STAND_IN' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$HTTP_PORT" -cp "$ME:target/xmsn-1.0.0.jar" \
  org.microemu.app.Main --usesystemclassloader --propertiesjad xmsn.jad xmsn.MsnMIDlet "$@"
