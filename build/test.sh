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
mvn -B -ntp verify "$@"
