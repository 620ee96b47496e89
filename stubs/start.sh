#!/bin/sh
# Builds the applet and the stand-ins, starts the chat server and the web host on free loopback
# ports, then opens the applet in its host on a page the web host serves: czat2.html (login
# mode 2) by default, czat1.html (login mode 1) when named. Closing the applet's window ends it.
# Without a display: xvfb-run -a stubs/start.sh [page]
# --limit-modules leaves out the JDK's jdk.jsobject, so the stand-in netscape.javascript.JSObject
# in stubs/src is the one the applet finds (as in pom.xml's surefire argLine).
set -e
cd "$(dirname "$0")/.."
mvn -q -B -Dstyle.color=never -DskipTests test-compile
exec java --limit-modules java.se,jdk.httpserver,jdk.localedata -cp target/classes:target/test-classes pl.wp.czat.stubs.Start "${1:-czat2.html}"
