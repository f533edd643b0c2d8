#!/usr/bin/env bash
# Builds the MIDlet and starts it in MicroEmulator's window, as a user runs it.
# Usage: ./start.sh [en|tr]   (the phone's locale; en by default)
set -e
cd "$(dirname "$0")"
locale=${1:-en}
mvn -q -B package -DskipTests
mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
# The MIDlet jar is on the system class path and loaded by it, as in the tests: MicroEmulator's
# own loader can't find the jar's images while the MIDlet's constructor builds its pages.
exec java -Dmicroedition.locale="$locale" \
    -cp "$(cat target/classpath.txt):target/galmeVia-stubs.jar:target/galmeVia.jar" \
    org.microemu.app.Main --appclassloader system galmeVia.galmeVia_2
