#!/usr/bin/env bash
# Starts/stops the loopback servers the SDK part uses: prosody (XMPP, 127.0.0.1:5222, configured in
# xmpp/) and coturn (STUN/TURN, 127.0.0.1:3478 udp+tcp, configured in turn/), and registers the test
# users. Runtime files (data, pids, logs) go outside the tree, to $SDK_SERVERS_DIR or a folder in
# /tmp named after the checkout: the test command cleans target/ after start, which would take the
# accounts and the pid files (and so the way to stop the servers) with it. Usage: servers.sh start|stop
set -euo pipefail
B=$(cd "$(dirname "$0")/.." && pwd)
R=${SDK_SERVERS_DIR:-/tmp/sdk-servers-$(printf %s "$B" | md5sum | cut -c1-8)}
USERS="123-456 789-456"
listening() { ss -ln"${1:0:1}" | grep -q "127.0.0.1:$2 "; }
wait_port() {
  for _ in $(seq 100); do listening "$1" "$2" && return 0; sleep 0.1; done
  echo "port $1/$2 not up" >&2; return 1
}
running() { [ -f "$1" ] && kill -0 "$(cat "$1")" 2>/dev/null; }
export XMPP_BASE=$R/xmpp
case "${1:-}" in
start)
  mkdir -p "$R/xmpp/data" "$R/xmpp/certs" "$R/turn"
  if ! running "$R/xmpp/run.pid"; then
    prosody -F --config "$B/xmpp/prosody.cfg.lua" > "$R/xmpp/stdout.log" 2>&1 &
    echo $! > "$R/xmpp/run.pid"
  fi
  if ! running "$R/turn/run.pid"; then
    # coturn shares the port (SO_REUSEPORT): TCP relaying breaks when two instances serve it
    listening tcp 3478 && echo "warning: something else already serves 127.0.0.1:3478" >&2
    turnserver -c "$B/turn/turnserver.conf" --pidfile "$R/turn/turnserver.pid" --userdb "$R/turn/turndb" \
      > "$R/turn/stdout.log" 2>&1 &
    echo $! > "$R/turn/run.pid"
  fi
  wait_port tcp 5222; wait_port tcp 3478; wait_port udp 3478
  for u in $USERS; do
    prosodyctl --config "$B/xmpp/prosody.cfg.lua" register "$u" localhost pass >/dev/null
  done
  echo "servers up: prosody pid $(cat "$R/xmpp/run.pid"), turnserver pid $(cat "$R/turn/run.pid"), files in $R";;
stop)
  for f in "$R/xmpp/run.pid" "$R/turn/run.pid"; do
    [ -f "$f" ] || continue
    p=$(cat "$f"); kill "$p" 2>/dev/null || true
    for _ in $(seq 50); do kill -0 "$p" 2>/dev/null || break; sleep 0.1; done
    rm -f "$f"
  done
  echo "servers stopped";;
*) echo "usage: $0 start|stop" >&2; exit 2;;
esac
