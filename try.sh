#!/bin/sh
# Runs the test server (src/test/java/elrezo/zab/ZabServer.java) for a browser on port 8081,
# behind the licence and activation checks as the tests are; see README.
set -e
cd "$(dirname "$0")"
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
exec java -Dzab.test.port=${PORT:-8081} -cp target/classes:target/test-classes:$(cat target/cp.txt) elrezo.zab.ZabTry
