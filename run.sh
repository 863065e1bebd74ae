#!/usr/bin/env bash
# Starts the built mod on the stand-in host; run it under xvfb-run -a. Arguments starting with -D
# go to the JVM (e.g. -Dtaczpip.renderChecks=true), the rest are start options: see the README.
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
jvm=()
options=()
for arg in "$@"; do
    case "$arg" in
        -D*) jvm+=("$arg") ;;
        *) options+=("$arg") ;;
    esac
done
exec java "${jvm[@]}" -cp "$root/stubs/target/classes:$(cat "$root/stubs/target/host.classpath")" host.Launch \
    --mod "$root/mod/target/tacz_pip_scope-1.0.0.jar" "${options[@]}"
