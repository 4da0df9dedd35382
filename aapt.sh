#!/bin/bash
# Unpacks the support library's AARs onto the class path and builds R and the resources (.ap_) with aapt.
set -e
T="$1"; ROOT="$(cd "$(dirname "$0")" && pwd)"
EX="$T/aar/unpacked"; mkdir -p "$EX" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/test-config/com/android/tools"
RES=(); PKGS=()
for aar in "$T"/aar/test/*.aar; do
  name=$(basename "$aar" .aar); dir="$EX/$name"; rm -rf "$dir"; unzip -q -o "$aar" -d "$dir"
  if [ -f "$T/aar/main/$name.aar" ]; then out="$T/classes"; else out="$T/test-classes"; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -q -o "$jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]; }
  done
  if [ "$out" = "$T/classes" ] && [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
    RES+=(-S "$dir/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$T/aar/main" "$T/aar/test"
EXTRA=$(IFS=:; echo "${PKGS[*]}")
mkdir -p "$ROOT/src/main/assets"
aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  -S "$ROOT/src/main/res" "${RES[@]}" --extra-packages "$EXTRA" -A "$ROOT/src/main/assets" \
  -F "$T/resources.ap_"
cat > "$T/test-config/com/android/tools/test_config.properties" <<P
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=ru.garnono.lk
P
