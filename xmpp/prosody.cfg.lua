-- Project-local Prosody 0.12 config for the SDK part's tests and example: loopback only, no TLS,
-- SASL PLAIN allowed (Smack 3.2.1 uses PLAIN). Runtime files go to $XMPP_BASE (build/servers.sh
-- sets it).
local base = ENV_XMPP_BASE or "xmpp-run"

run_as_root = true
pidfile = base .. "/prosody.pid"
data_path = base .. "/data"
log = { info = base .. "/prosody.log" }
certificates = base .. "/certs"

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_interfaces = { "127.0.0.1" }

modules_enabled = {
  "roster"; "saslauth"; "disco"; "posix"; "ping"; "register"; "offline";
}
modules_disabled = { "s2s" }

c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"

VirtualHost "localhost"

Component "conference.localhost" "muc"
  muc_room_locking = false
