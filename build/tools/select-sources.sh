#!/usr/bin/env bash
# select-sources.sh ROOT OUT [LIST]
# Copies the sources that are in the build into OUT: src/main/java less the first-commit files that
# build/left-out.txt names (it only shrinks as parts come in), plus the stand-ins of stubs/libs.
set -euo pipefail
root=$(cd "$1" && pwd); out=$2; list=${3:-$root/build/left-out.txt}
rm -rf "$out"; mkdir -p "$out"
(cd "$root/src/main/java" && find . -name '*.java' -o -name '*.kt' | sed 's#^\./##' | sort) > "$out.all"
sed -n 's#^src/main/java/##p' "$list" | sort > "$out.left"
comm -23 "$out.all" "$out.left" > "$out.in"
(cd "$root/src/main/java" && tar cf - -T "$out.in") | (cd "$out" && tar xf -)
[ -d "$root/stubs/libs" ] && cp -r "$root/stubs/libs/." "$out/"
left=$(wc -l < "$out.left")
echo "select-sources: compiling $((1149 - left)) of the first commit's 1149 source files ($left left out, see build/left-out.txt)"
rm -f "$out.all" "$out.left" "$out.in"
