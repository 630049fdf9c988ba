#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied, puts their
# classes on the class path (test AARs on the test one) and makes R and the resource apk with aapt.
set -euo pipefail
cd "$(dirname "$0")/target"
res=(-S ../src/main/res)
pkgs=()
for kind in aar aar-test; do
    dest=classes; [ $kind = aar-test ] && dest=test-classes
    mkdir -p $dest
    for a in $kind/*.aar; do
        [ -e "$a" ] || continue
        d=unpacked/$(basename "$a" .aar)
        rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
        [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $dest
        [ $kind = aar-test ] && continue
        [ ! -d "$d/res" ] || res+=(-S "$d/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    done
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J generated-sources/r -F rainbow.ap_
