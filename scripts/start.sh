#!/usr/bin/env bash
# Starts the app here: builds it, starts the backend stand-in, then runs the app under Robolectric
# from its launcher entry (StartRun). A PNG of each screen it shows goes to target/screens.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null \
   || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip
fi
mkdir -p target
java stubs/server/src/com/belribex/stubserver/BackendServer.java 0 > target/backend.log 2>&1 &
SERVER=$!
trap 'kill $SERVER' EXIT
URL=""
for _ in $(seq 300); do
  URL=$(grep -o 'http://[^ ]*' target/backend.log || true)
  [ -n "$URL" ] && break
  sleep 0.1
done
[ -n "$URL" ] || { cat target/backend.log; exit 1; }
rm -rf target/screens
mvn -B -q test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false \
  -Dlolicam.baseUrl="$URL" -Dlolicam.statsUrl="$URL" -Dlolicam.screens=target/screens
ls target/screens
