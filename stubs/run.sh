#!/bin/sh
# Starts the stand-in servers (stubs.StandIn: the HTTP authorisation service and the messenger server), then
# xmsn.MsnMIDlet in MicroEmulator with Java's HTTP proxy settings pointing at the authorisation stand-in, and
# stops the stand-in when the emulator closes.
# Needs the compiled client (target/classes) and stand-ins (target/test-classes): run `mvn test-compile` first.
# Usage: stubs/run.sh [httpPort [tcpPort]]      (defaults 8080 50000; HEADLESS=1 runs the emulator without a window)
cd "$(dirname "$0")/.." || exit 1
HTTP_PORT=${1:-8080}
TCP_PORT=${2:-50000}
M2=${M2_REPO:-$HOME/.m2/repository}
ME=$M2/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar
BC=$M2/org/bouncycastle/bcprov-jdk18on/1.80/bcprov-jdk18on-1.80.jar

JAD=xmsn.jad
if [ ! -f "$JAD" ]; then
    JAD=$(mktemp /tmp/xmsn.XXXXXX.jad)
    printf 'MIDlet-Name: xmsn\nMIDlet-Vendor: xmsn\nMIDlet-Version: 1.0.0\nMIDlet-1: xmsn,,xmsn.MsnMIDlet\nMicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\nPID: 0\nMaxContact: 300\nNickNameLen: 30\nMagicCount: 10\nMagicLen: 3072\n' > "$JAD"
fi

java -cp "target/classes:target/test-classes:$ME:$BC" stubs.StandIn "$HTTP_PORT" "$TCP_PORT" stubs/users.txt &
STANDIN=$!
trap 'kill $STANDIN 2>/dev/null' EXIT INT TERM
sleep 1
kill -0 $STANDIN 2>/dev/null || { echo "the stand-in did not start" >&2; exit 1; }

MAIN=org.microemu.app.Main
[ -n "$HEADLESS" ] && MAIN=org.microemu.app.Headless
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$HTTP_PORT" -cp "$ME:$BC:target/classes" $MAIN --propertiesjad "$JAD" xmsn.MsnMIDlet
