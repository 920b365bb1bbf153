#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the aars copied to target/aar, runs Debian's
# aapt over src/main/res and the aars' res (R for the app and each library, target/resources.ap_)
# and writes the binary-resource settings Robolectric reads from the test classpath.
set -euo pipefail
base=$1
target=$2
mkdir -p "$target/classes" "$target/generated-sources/r" \
  "$target/test-classes/com/android/tools"

resdirs=()
packages=()
for aar in "$target"/aar/*.aar; do
  dir="$target/aar-unpacked/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in "$target"/aar-test/*.aar; do
  unzip -q -o -p "$aar" classes.jar > "$target/monitor.jar"
  unzip -q -o "$target/monitor.jar" -d "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.br.belreren.narita
EOF
