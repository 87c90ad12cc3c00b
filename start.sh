#!/bin/sh
# The start command: builds, starts the stand-in server on 127.0.0.1 and GameApp under Robolectric,
# and plays the device's part from a script file (or standard input). Shots go to target/shots/.
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/classpath.txt)" \
  core.game.yn2.Device "$@"
