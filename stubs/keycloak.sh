#!/usr/bin/env bash
# The host, not a stand-in: the real Keycloak server 16.1.1 (org.keycloak:keycloak-server-dist, zip,
# from Maven Central), fetched and unpacked into .keycloak/ on first use, with the master-realm admin
# that main.java logs in as, serving http://localhost:8180/auth with the realm file stubs/uft-realm.json.
# Usage: stubs/keycloak.sh start|stop
set -eu
cd "$(dirname "$0")/.."
dir=$PWD/.keycloak
home=$dir/keycloak-16.1.1
up() { curl -sf -o /dev/null http://localhost:8180/auth/realms/uft; }
case "${1:-}" in
start)
    up && exit 0
    if [ ! -d "$home" ]; then
        mvn -B -q dependency:copy -Dartifact=org.keycloak:keycloak-server-dist:16.1.1:zip -DoutputDirectory="$dir"
        unzip -q "$dir/keycloak-server-dist-16.1.1.zip" -d "$dir"
        rm "$dir/keycloak-server-dist-16.1.1.zip"
        "$home/bin/add-user-keycloak.sh" -r master -u ssoadmin -p '<password>'
    fi
    JBOSS_PIDFILE=$dir/pid LAUNCH_JBOSS_IN_BACKGROUND=1 nohup "$home/bin/standalone.sh" \
        -Djboss.socket.binding.port-offset=100 -Dkeycloak.import="$PWD/stubs/uft-realm.json" > "$dir/server.log" 2>&1 &
    for _ in $(seq 90); do up && exit 0; sleep 2; done
    echo "Keycloak did not answer; see $dir/server.log" >&2
    exit 1
    ;;
stop)
    [ -f "$dir/pid" ] || exit 0
    pid=$(cat "$dir/pid")
    kill "$pid" 2>/dev/null || true
    while kill -0 "$pid" 2>/dev/null; do sleep 1; done
    rm -f "$dir/pid"
    ;;
*)
    echo "usage: $0 start|stop" >&2
    exit 2
    ;;
esac
