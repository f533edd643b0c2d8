#!/usr/bin/env bash
# Builds the MIDlet and starts it in MicroEmulator's window, as a user runs it, with the
# replacement chat server of stubs/chatserver on this machine.
# Usage: ./start.sh [en|tr]   (the phone's locale; en by default)
# A second ./start.sh while the first runs opens a second phone on the same server.
set -e
cd "$(dirname "$0")"
# Without a display, the window opens on a virtual one (Debian's xvfb, installed when missing).
if [ -z "$DISPLAY" ]; then
    command -v xvfb-run >/dev/null || { apt-get update -qq && apt-get install -y -qq xvfb; }
    exec xvfb-run -a ./start.sh "$@"
fi
locale=${1:-en}
port=2222
mvn -q -B package -DskipTests
mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
if ! (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; then
    java -cp target/galmeVia-stubs.jar chatserver.ChatServer $port $((port + 1)) $((port + 2)) stubs/chatserver/users.txt &
    trap 'kill $!' EXIT
    sleep 1
fi
# The JAD attribute Chat-Server points the MIDlet at that server instead of the one in the code.
printf 'MIDlet-1: galmeVia,,galmeVia.galmeVia_2\nMIDlet-Name: galmeVia\nMIDlet-Vendor: galmeVia\nMIDlet-Version: 2.0\nChat-Server: 127.0.0.1:%s\n' \
    $port > target/galmeVia.jad
# Without a sound card, ALSA's default output is the null device of stubs/alsa.conf, so that sounds play.
[ -e /dev/snd ] || export ALSA_CONFIG_PATH="$PWD/stubs/alsa.conf"
# The language files' fixed address reaches the server's HTTP port through the JVM's proxy setting.
# The stand-ins come first, so that their media Manager (camera, video) shadows MicroEmulator's.
# The MIDlet jar is on the system class path and loaded by it, as in the tests.
java -Dmicroedition.locale="$locale" -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$((port + 2)) \
    -cp "target/galmeVia-stubs.jar:$(cat target/classpath.txt):target/galmeVia.jar" \
    org.microemu.app.Main --propertiesjad target/galmeVia.jad --appclassloader system galmeVia.galmeVia_2
