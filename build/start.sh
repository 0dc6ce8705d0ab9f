#!/bin/bash
# The project's start command: builds the app, starts the hotel server stand-in on a free loopback
# port and runs the launcher activity under Robolectric (the device stand-in); prints which screen
# shows after the splash and writes a PNG of it to target/start.png.
set -e
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
fi
rm -rf target
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false
