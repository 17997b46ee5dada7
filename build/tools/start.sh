#!/usr/bin/env bash
# The start of the program here: builds, starts the backend replacement (stubs/server) on this machine, then runs the
# launcher under Robolectric with the driver (src/test/java/.../StartDriver.java), which reads commands on stdin.
set -euo pipefail
cd "$(dirname "$0")/../.."
port=${PORT:-8765}
mvn -q install -DskipTests ${LEFT_OUT:+-Dleft.out=$LEFT_OUT} | { grep -E "select-sources|ERROR" || true; }
mvn -q -f build/app/pom.xml dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile="$PWD/target-test.cp" >/dev/null
mvn -q -f stubs/server/pom.xml dependency:build-classpath -Dmdep.outputFile="$PWD/target-server.cp" >/dev/null
cp=$(cat target-test.cp); scp=$(cat target-server.cp); rm -f target-test.cp target-server.cp
java -cp "stubs/server/target/classes:$scp" stubs.server.StubServer "$port" build/app/target/server-data &
server=$!
trap 'kill $server 2>/dev/null' EXIT
sleep 1
java --add-opens java.base/java.io=ALL-UNNAMED -Deng100.api.base="http://127.0.0.1:$port" -Drobolectric.usePreinstrumentedJars=false \
  -Dmaven.repo.local="$HOME/.m2/repository" -Dscreens=build/app/target/screens \
  -cp "build/app/target/test-classes:build/app/target/classes:$cp" com.gardavio.eng100.teacher.StartDriver
