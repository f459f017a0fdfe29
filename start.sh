#!/usr/bin/env bash
# The start: builds the app and runs it under Robolectric, acting as its user (see README).
# Usage: ./start.sh [step ...]   e.g. ./start.sh "Info Cineaudioteca" "La Cineteca Audio" "Chi siamo"
set -euo pipefail
cd "$(dirname "$0")"
bash .ci/install-android-tools.sh
stubs/service/start
mkdir -p target
printf '%s\n' "$@" > target/start-args.txt
set +e
mvn -B -q -Dstyle.color=never test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -v '^WARNING:\|^SLF4J\|^\[Robolectric\] WARN' | sed 's/\x1b\[[0-9;]*m//g'
status=${PIPESTATUS[0]}
if [ -f target/start/failed ]; then exit 1; fi
exit "$status"
