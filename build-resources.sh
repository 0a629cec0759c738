#!/usr/bin/env bash
# Puts the classes of each AAR dependency on the class path (target/classes) and makes R and the
# packaged resources with Debian's aapt, for the app, com.melnoliaLib and each library with resources.
# Called by the build (pom.xml, generate-sources): build-resources.sh AAR_DIR TARGET FRAMEWORK_RES
set -e
aars=$1 target=$2 framework=$3
out=$target/classes gen=$target/generated-sources/r ap=$target/resources.ap_
mkdir -p "$out" "$gen"
res=() pkgs=com.melnoliaLib
for a in "$aars"/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*' || [ $? = 11 ] || [ ! -f "$j" ]
  done
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$pkgs" -F "$ap"
cfg=$target/test-classes/com/android/tools
mkdir -p "$cfg"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.teldaria.national\n' \
  "$ap" "$PWD/src/main/AndroidManifest.xml" > "$cfg/test_config.properties"
