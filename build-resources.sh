#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs' classes into the class folders, has aapt
# make R and the resource package, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# $1: folder of AARs, $2: class folder their classes go into
unpack() {
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$1/x/$(basename "$aar" .aar)
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$2"
    done
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
unpack $T/aar/main $T/classes
unpack $T/aar/test $T/test-classes

# App res first, then the androidx and bottom-bar AARs' res; the android.support ones repeat
# androidx's names and only get R classes.
res=(-S src/main/res)
packages=()
for dir in $T/aar/main/x/*; do
  name=$(basename "$dir")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  case "$name" in
    androidx.*|com.aurelhubert.*) [ -d "$dir/res" ] && res+=(-S "$dir/res") ;;
  esac
  [ -s "$dir/R.txt" ] && [ "$pkg" != androidx.core ] && packages+=("$pkg")
done

mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $T/generated-sources/r -F $T/synoria.ap_
# The committed androidx.core R stays.
rm -f $T/generated-sources/r/androidx/core/R.java

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/synoria.ap_
android_custom_package=synoria.android
EOF
