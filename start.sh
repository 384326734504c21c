#!/bin/sh
# Builds the war and runs it in Tomcat 9 (org.apache.tomcat:tomcat from Maven Central, unpacked
# under target/), deployed as webapps/zab, against the local PostgreSQL named in WEB-INF/zab.sys.
# Stop it with Ctrl-C. Port 8080; the login page is http://127.0.0.1:8080/zab/login
set -e
cd "$(dirname "$0")"
TOMCAT_VERSION=9.0.98
mvn -q -DskipTests package
mvn -q dependency:copy -Dartifact=org.apache.tomcat:tomcat:$TOMCAT_VERSION:tar.gz -DoutputDirectory=target
CATALINA_HOME=$PWD/target/apache-tomcat-$TOMCAT_VERSION
[ -d "$CATALINA_HOME" ] || tar -xzf target/tomcat-$TOMCAT_VERSION.tar.gz -C target
rm -rf "$CATALINA_HOME/webapps/zab"
mkdir -p "$CATALINA_HOME/webapps/zab"
(cd "$CATALINA_HOME/webapps/zab" && jar -xf ../../../zab-12.3.2.war)
export CATALINA_HOME
exec "$CATALINA_HOME/bin/catalina.sh" run
