#!/usr/bin/env bash
# Build step run by Maven in generate-sources:
#  1. copies src/main/java less the files named in left-out.txt into target/java-src;
#  2. unpacks each AAR (copied to target/aars by maven-dependency-plugin) and its classes.jar
#     into target/classes;
#  3. runs aapt over src/main/res and each AAR's res, making com.brineren.R, an R for each AAR
#     with resources, and target/app.ap_ for Robolectric (test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-$PWD/target}
rm -rf $T/java-src $T/generated-sources/r $T/aar
mkdir -p $T/java-src $T/generated-sources/r $T/aar $T/classes $T/test-classes/com/android/tools
cp -r src/main/java/. $T/java-src/
while read -r f; do
  f="${f%%#*}"; f="$(echo "$f" | xargs)"
  [ -n "$f" ] && rm -f "$T/java-src/${f#src/main/java/}" || true
done < left-out.txt
res=(); pkgs=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d $T/classes -x 'META-INF/*' || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d $T/classes -x 'META-INF/*' || true; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/app.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.brineren
P
