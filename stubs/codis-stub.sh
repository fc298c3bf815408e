#!/usr/bin/env bash
# Stand-in for a Codis cluster, for the tests and the example: no Codis binaries can be had here.
# A real Redis server (Debian's redis-server) answers the Redis protocol in place of a Codis proxy, and a
# real ZooKeeper server (Debian's zookeeper) holds the proxy list. Like the Codis dashboard, this script
# registers the proxy under the product path as {"addr":"host:port","state":"online"}.
# It starts each server only where none is running, so running it again does no harm.
# Settings: CODIS_STUB_HOST, REDIS_PORT, ZK_PORT, ZK_PATH, CODIS_STUB_DIR.
set -eu
host=${CODIS_STUB_HOST:-127.0.0.1}
redis_port=${REDIS_PORT:-6379}
zk_port=${ZK_PORT:-2181}
zk_path=${ZK_PATH:-/jodis/demo}
dir=${CODIS_STUB_DIR:-/tmp/codis-stub}
mkdir -p "$dir"

redis_answers() {
    redis-cli -h "$host" -p "$redis_port" ping 2>/dev/null | grep -q PONG
}
if ! redis_answers; then
    redis-server --bind "$host" --port "$redis_port" --save '' --appendonly no \
        --daemonize yes --dir "$dir" --logfile "$dir/redis.log"
fi

zk_answers() {
    { exec 3<>"/dev/tcp/$host/$zk_port" && printf srvr >&3 && grep -q Mode <&3; } 2>/dev/null
}
if ! zk_answers; then
    printf '%s\n' tickTime=2000 "dataDir=$dir/zookeeper" "clientPort=$zk_port" \
        "clientPortAddress=$host" admin.enableServer=false > "$dir/zoo.cfg"
    ZOOPIDFILE="$dir/zookeeper.pid" /usr/share/zookeeper/bin/zkServer.sh start "$dir/zoo.cfg"
fi
# Both servers may still be starting: wait until each answers.
for _ in $(seq 60); do zk_answers && redis_answers && break; sleep 1; done
zk_answers || { echo "ZooKeeper does not answer on $host:$zk_port" >&2; exit 1; }
redis_answers || { echo "Redis does not answer on $host:$redis_port" >&2; exit 1; }

# Create each parent of the product path, then the proxy node; set rewrites it on a second run.
node=$zk_path/proxy-stub
commands=() part=
for name in $(echo "${zk_path#/}" | tr / ' '); do
    part=$part/$name
    commands+=("create $part \"\"")
done
data="{\"addr\":\"$host:$redis_port\",\"state\":\"online\"}"
commands+=("create $node '$data'" "set $node '$data'" "get $node" quit)
printf '%s\n' "${commands[@]}" | /usr/share/zookeeper/bin/zkCli.sh -server "$host:$zk_port" 2>&1 \
    | grep -F "\"addr\":\"$host:$redis_port\""
echo "Codis stand-in: proxy $host:$redis_port registered at $node on ZooKeeper $host:$zk_port"
