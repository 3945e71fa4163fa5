#!/usr/bin/env bash
# Android resource step of the Maven build (exec-maven-plugin, phase generate-sources).
# Input : target/aar-main/*.aar (compile scope), copied there by maven-dependency-plugin in phase
#         initialize.
# Output: AAR classes unpacked into target/classes,
#         target/resources.ap_ (compiled resources + binary manifest),
#         target/generated-sources/aapt/**/R.java for every AAR package that has resources,
#         target/test-classes/com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
BASE=$PWD
T=$BASE/target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "aapt-build: needs Debian's aapt and $FRAMEWORK: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

rm -rf "$T/aar" "$T/aapt-gen" "$T/generated-sources/aapt"
mkdir -p "$T/aar" "$T/aapt-gen" "$T/generated-sources/aapt" "$T/classes" "$T/test-classes"

resdirs=()
packages=()
for aar in "$T"/aar-main/*.aar; do
  dir=$T/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$T/classes"; fi
  done
  if [ -d "$dir/res" ]; then resdirs+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${resdirs[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$extra" \
  -J "$T/aapt-gen" \
  -F "$T/resources.ap_"

# The app's own R is the committed src/main/java/nl/galnorex/events/R.java: drop aapt's copy,
# compile the library R classes.
rm -rf "$T/aapt-gen/nl"
cp -r "$T/aapt-gen/." "$T/generated-sources/aapt/"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$BASE/src/main/assets
android_custom_package=nl.galnorex.events
EOF
echo "aapt-build: res of $(( ${#resdirs[@]} / 2 )) AARs compiled; R generated for: $extra"
