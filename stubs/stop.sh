#!/usr/bin/env bash
# Stops what stubs/start.sh started: the stand-in program, the x3 host's sshd and PostgreSQL.
X3=/tmp/x3
for pidfile in $X3/run/standin.pid $X3/ssh/sshd.pid; do
	pid=$(cat $pidfile 2>/dev/null) && kill $pid 2>/dev/null && while kill -0 $pid 2>/dev/null; do sleep 0.1; done
	rm -f $pidfile
done
for ver in $(ls /usr/lib/postgresql 2>/dev/null); do
	pg_ctlcluster "$ver" main stop 2>/dev/null
done
exit 0
