#!/bin/bash
# Starts the stand-in for the dealership backend on 127.0.0.1:8089 (or the port given first;
# a catalogue path may follow). Needs the Gson jar that `mvn test` downloads.
set -e
cd "$(dirname "$0")/../.."
GSON=~/.m2/repository/com/google/code/gson/gson/2.8.0/gson-2.8.0.jar
mkdir -p target/stub-server
javac -nowarn -encoding UTF-8 -cp "$GSON" -d target/stub-server $(find stubs/server/java -name '*.java')
exec java -Dfile.encoding=UTF-8 -cp "target/stub-server:$GSON" com.br.belreren.stubserver.StubServer "$@"
