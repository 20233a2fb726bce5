#!/usr/bin/env bash
# Development: runs the Maven build on a private copy of the work tree, so that several people can build at once.
# try.sh NAME [EXTRA_SOURCE_ROOT...] [-- MAVEN ARGS]   (default Maven args: test)
# Extra roots (paths relative to the project) are added to the copy's Kotlin source roots.
set -u
base=$(cd "$(dirname "$0")/.." && pwd); name=$1; shift
copy=/tmp/try-$name; extra=""; args=()
while [ $# -gt 0 ]; do
  if [ "$1" = "--" ]; then shift; args=("$@"); break; fi
  extra="$extra<sourceDir>\${project.basedir}/$1</sourceDir>"; shift
done
[ ${#args[@]} -eq 0 ] && args=(test)
mkdir -p "$copy"
rsync -a --delete --exclude target --exclude .git "$base/" "$copy/"
sed -i "s#<sourceDir>\${project.basedir}/stubs</sourceDir>#&$extra#" "$copy/pom.xml"
# tests bind the stand-in server's ports: run in a network namespace of its own, offline when it can
cd "$copy" && unshare -n sh -c 'ip link set lo up && mvn -o -B "$@"' mvn "${args[@]}" > "$copy/mvn.log" 2>&1; rc=$?
if grep -q 'offline mode' "$copy/mvn.log"; then mvn -B "${args[@]}" > "$copy/mvn.log" 2>&1; rc=$?; fi
grep -E '^\[ERROR\] /.*\.kt|Tests run:|FAIL|BUILD' "$copy/mvn.log" | sort -u | head -200
echo "exit $rc; full log: $copy/mvn.log"
