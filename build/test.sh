#!/bin/bash
# The project's test command: installs the Debian packages the build and tests need, starts the
# servers the SDK part's tests use, builds from a clean target/ and runs every test.
set -e
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v prosody >/dev/null || ! command -v turnserver >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res prosody coturn >/dev/null
fi
rm -rf target
[ -f build/servers.sh ] && bash build/servers.sh start
trap '[ -f build/servers.sh ] && bash build/servers.sh stop' EXIT
# A crash of the test JVM itself (not a failing test) prints the head of its report and runs the build once more.
set -o pipefail
mkdir -p target
mvn -B -ntp verify "$@" | tee target/test.log || { grep -q "The forked VM terminated" target/test.log || exit 1; head -n 40 target/hs_err_pid*.log 2>/dev/null || true; mvn -B -ntp verify "$@"; }
