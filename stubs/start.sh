#!/usr/bin/env bash
# Starts the test environment on this machine, as ../shared/DESIGN.md sections 3, 5 and 6 set out:
# PostgreSQL with the x3interface database, a second sshd on 127.0.0.1:2222 standing in for the x3
# host's, the x3 home under /tmp/x3/home, and the stand-in program for xpush, xstate and CIA
# (stubs/X3StandIn.java). Can be run again. bash stubs/stop.sh stops it all.
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
X3=/tmp/x3
H=$X3/home
RUN=$X3/run
mkdir -p "$RUN"

# the packages, where missing
need=()
compgen -G '/usr/lib/postgresql/*/bin/postgres' >/dev/null || need+=(postgresql)
[ -x /usr/sbin/sshd ] || need+=(openssh-server)
if [ ${#need[@]} -gt 0 ]; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}" >/dev/null
fi

# PostgreSQL and the x3interface database
ver=$(ls /usr/lib/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q "^$ver main" || pg_createcluster "$ver" main >/dev/null
pg_lsclusters -h | grep "^$ver main" | grep -q online || pg_ctlcluster "$ver" main start
until pg_isready -q -h 127.0.0.1 -p 5432; do sleep 0.5; done
pg() { runuser -u postgres -- psql -qtAc "$1"; }
[ "$(pg "select 1 from pg_roles where rolname='x3interface'")" = 1 ] ||
	pg "create role x3interface login password 'DB_PASSWORD'"
[ "$(pg "select 1 from pg_database where datname='x3interface'")" = 1 ] ||
	pg "create database x3interface owner x3interface"
PGPASSWORD=DB_PASSWORD psql -q -h 127.0.0.1 -U x3interface -d x3interface -f "$ROOT/stubs/x3interface.sql"

# the x3 host's sshd: root, with the key pair under /tmp/x3/ssh
mkdir -p $X3/ssh /run/sshd
chmod 700 $X3/ssh
[ -f $X3/ssh/id_ed25519 ] || ssh-keygen -q -t ed25519 -N '' -f $X3/ssh/id_ed25519
[ -f $X3/ssh/host_ed25519 ] || ssh-keygen -q -t ed25519 -N '' -f $X3/ssh/host_ed25519
cp $X3/ssh/id_ed25519.pub $X3/ssh/authorized_keys
cat > $X3/ssh/sshd_config <<CONF
ListenAddress 127.0.0.1:2222
HostKey $X3/ssh/host_ed25519
AuthorizedKeysFile $X3/ssh/authorized_keys
PidFile $X3/ssh/sshd.pid
PermitRootLogin prohibit-password
PasswordAuthentication no
KbdInteractiveAuthentication no
UsePAM no
StrictModes no
CONF
if ! { [ -f $X3/ssh/sshd.pid ] && kill -0 "$(cat $X3/ssh/sshd.pid)" 2>/dev/null; }; then
	/usr/sbin/sshd -f $X3/ssh/sshd_config
fi

# the x3 home, fresh: configs, empty logs, the restart scripts
rm -rf "$H"
for m in xpush xstate xup dea dbworker cloudcontrol; do
	mkdir -p "$H/$m/logs"
	: > "$H/$m/logs/$m.log"
done
mkdir -p "$H/xpush/conf" "$H/xstate/conf" "$H/xpush/bin" "$H/xstate/bin"
cat > "$H/xpush/conf/xpush.properties" <<CONF
genPrePushEnabled=false
dispatchPrePushEnabled=false
reviveTimeoutRestartEnabled=true
reviveAppTimeout=20
prePushPoolConfig=
CONF
echo 'x3RequestFromSet=[]' > "$H/xstate/conf/xstate.properties"

# the stand-in program, built once; a module's restart.sh restarts it
cd "$ROOT"
mvn -q -B dependency:build-classpath -Dmdep.outputFile=$RUN/classpath.txt >/dev/null
rm -rf $RUN/classes
javac -nowarn -encoding UTF-8 -d $RUN/classes -cp "$(cat $RUN/classpath.txt)" stubs/X3StandIn.java
for m in xpush xstate; do
	cat > "$H/$m/bin/restart.sh" <<SCRIPT
#!/usr/bin/env bash
# restarts $m: here the stand-in program that serves xpush, xstate and CIA
pid=\$(cat $RUN/standin.pid 2>/dev/null) && kill \$pid 2>/dev/null && while kill -0 \$pid 2>/dev/null; do sleep 0.1; done
cd "$ROOT"
setsid nohup java -cp "$RUN/classes:$(cat $RUN/classpath.txt)" X3StandIn >> $RUN/standin.out 2>&1 < /dev/null &
echo \$! > $RUN/standin.pid
SCRIPT
	chmod +x "$H/$m/bin/restart.sh"
done
: > $RUN/standin.out
bash "$H/xpush/bin/restart.sh"
for port in 8080 9091 9090; do
	for i in $(seq 120); do
		curl -s -o /dev/null "http://127.0.0.1:$port/" && break
		[ "$i" = 120 ] && { echo "stand-in does not answer on $port, see $RUN/standin.out" >&2; exit 1; }
		sleep 0.5
	done
done
echo "x3 test environment up: PostgreSQL 5432, sshd 2222, xpush 9090, xstate 9091, CIA 8080"
