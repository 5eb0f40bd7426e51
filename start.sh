#!/usr/bin/env bash
# Starts the app with Robolectric as its host (src/launcher: the phone's part) and reads a user's
# and the hardware's input from standard input, one a line (see README).
# bash start.sh [--bare]   --bare: a device without camera flash, proximity sensor and accelerometer
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt \
  -Dmdep.includeScope=test >&2 </dev/null
bare=false
[ "${1:-}" = --bare ] && bare=true
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED -Dlauncher.bare=$bare \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt)" \
  org.junit.runner.JUnitCore ixvetix.multicolorflash.Launcher
