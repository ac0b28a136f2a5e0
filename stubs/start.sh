#!/usr/bin/env bash
# Starts the stand-ins the SDK talks to, all on this machine: mosquitto (Debian's MQTT broker, for
# the edge hub's broker) with a TLS listener on loopback, edge_daemon.py (the edge daemon) and
# hub_bind.py (the hub's bind endpoint), with a CA and certificates made here by openssl.
# `start.sh COMMAND...` runs the command with the SDK's environment pointing at them, then stops
# them; `start.sh` alone writes that environment to $dir/env, prints it and waits until stopped.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
dir=$(mktemp -d /tmp/edge-stubs.XXXX)
mqtt_port=${MQTT_PORT:-18883}
hub_port=${HUB_PORT:-18443}
cd "$dir"

openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj /CN=stub-ca -keyout ca.key -out ca.pem 2>/dev/null
for name in server node; do
    openssl req -newkey rsa:2048 -nodes -subj /CN=localhost -keyout $name.key -out $name.csr 2>/dev/null
    openssl x509 -req -in $name.csr -CA ca.pem -CAkey ca.key -CAcreateserial -days 30 -out $name.pem \
        -extfile <(echo "subjectAltName=DNS:localhost,IP:127.0.0.1") 2>/dev/null
done

cat > mosquitto.conf <<CONF
user root
listener $mqtt_port localhost
cafile $dir/ca.pem
certfile $dir/server.pem
keyfile $dir/server.key
allow_anonymous true
CONF
mosquitto -c mosquitto.conf > mosquitto.log 2>&1 &
pids=$!
python3 "$here/edge_daemon.py" "$dir/daemon.sock" daemon-code-1 "$dir" > daemon.log 2>&1 &
pids="$pids $!"
python3 "$here/hub_bind.py" "$hub_port" hub-code-1 "$dir/server.pem" "$dir/server.key" > hub.log 2>&1 &
pids="$pids $!"
trap 'kill $pids 2>/dev/null; rm -rf "$dir"' EXIT
trap 'exit 130' INT TERM

cat > env <<ENV
export module_id=module-1 device_id=node-1 verify_code=hub-code-1 daemon_verify_code=daemon-code-1
export mqtt_server_uri=ssl://localhost:$mqtt_port http_server_uri=https://localhost:$hub_port
export daemon_uri=unix:$dir/daemon.sock ca_file_path=$dir/ca.pem
ENV
for _ in $(seq 50); do
    [ -S daemon.sock ] && grep -q "listen socket on port $mqtt_port" mosquitto.log 2>/dev/null && break
    sleep 0.2
done

if [ $# -gt 0 ]; then
    cd - > /dev/null
    . "$dir/env"
    "$@"
else
    cat env
    echo "# stand-ins running; source $dir/env in another shell. Ctrl-C stops them."
    wait
fi
