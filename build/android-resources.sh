#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and runs aapt once over the app's and the libraries'
# resources: it writes every R class and the binary resources (.ap_) that Robolectric loads.
set -euo pipefail
framework="$1"
target="$PWD/target"
mkdir -p "$target/aar/x" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=(-S "$PWD/src/main/res")
packages=()
for aar in "$target"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dest="$target/aar/x/$name"
    if [ ! -d "$dest" ]; then
        mkdir -p "$dest" && (cd "$dest" && jar xf "$aar")
    fi
    out="$target/test-classes"
    [ -f "$target/aar/main/$name.aar" ] && out="$target/classes"
    for jar in "$dest/classes.jar" "$dest"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$out" && jar xf "$jar" && rm -rf META-INF/MANIFEST.MF)
    done
    if [ "$out" = "$target/classes" ]; then
        [ -d "$dest/res" ] && res_args+=(-S "$dest/res")
        if [ -s "$dest/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dest/AndroidManifest.xml" | head -n 1)")
        fi
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$PWD/src/main/AndroidManifest.xml" -I "$framework" \
    "${res_args[@]}" --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"
echo "android_resource_apk=$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
