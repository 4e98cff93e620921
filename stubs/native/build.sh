#!/usr/bin/env bash
# Builds the native stand-in (a plain C JNI library standing in for the database's native
# libraries, which can't be had here) and puts it under every name the JNI wrappers load, so that
# JNIUtil.loadLibrary finds each one on java.library.path.
# usage: build.sh OUT_DIR JAVA_HOME WRAPPER_SOURCES
set -euo pipefail
out=$1 jhome=$2 src=$3
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -I"$jhome/include" -I"$jhome/include/linux" \
    -o "$out/libnorrolixstub.so" "$here"/*.c
mkdir -p "$out/bin"   # stand-in executables, one per tools/<name>.c, linked with the plain C
engines=$(grep -L '"stub.h"' "$here"/*.c)   # engines (no JNI) that they share with the library
for t in "$here"/tools/*.c; do
    gcc -O2 -Wall -I"$here" -o "$out/bin/$(basename "$t" .c)" "$t" $engines
done
names=$( (grep -rhoE 'loadLibrary\("[A-Za-z0-9_]+"\)' "$src" | sed -E 's/.*\("([^"]+)"\)/\1/'; echo crypto; echo ssl) | sort -u)
for n in $names; do
    ln -sf libnorrolixstub.so "$out/lib$n.so"
done
