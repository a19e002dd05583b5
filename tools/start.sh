#!/usr/bin/env bash
# Starts the app as a person would use it: the stand-in server on 127.0.0.1, then App + MainActivity
# under Robolectric (stubs/host/java/com/melnomex/manjusc/host). Commands on standard input;
# arguments are JVM options, e.g. -Dzszm.config=spMJSC=Y,number=2 for one run.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt >&2 < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -Dfile.encoding=UTF-8 --add-opens=java.base/java.io=ALL-UNNAMED "$@" \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" com.melnomex.manjusc.host.RoboMain
