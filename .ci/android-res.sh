#!/bin/sh
# Maven's generate-sources step (pom.xml): unpacks every AAR, puts its classes on the class path,
# and links the app's and the AARs' resources with aapt into R classes and target/app.ap_.
# Usage: android-res.sh <build dir> <project dir> <framework-res.apk>
set -e
b=$1; base=$2; fw=$3
cd "$b"; rm -rf aar aar-test generated-sources/r classes kotlin-classes; mkdir -p aar classes test-classes generated-sources/r
for f in aars/*.aar; do
  n=$(basename "$f" .aar); mkdir -p "aar/$n"; unzip -qo "$f" -d "aar/$n"
  [ -f "aar/$n/classes.jar" ] && unzip -qo "aar/$n/classes.jar" -d classes -x 'META-INF/*'
  for j in aar/$n/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d classes -x 'META-INF/*'; done
done
for f in test-aars/*.aar; do
  [ -f "$f" ] || continue; mkdir -p aar-test; unzip -qo "$f" classes.jar -d aar-test
  unzip -qo aar-test/classes.jar -d test-classes -x 'META-INF/*'; rm aar-test/classes.jar
done
S=''; P='com.daimajia.easing:com.cyvatro.android'
for d in aar/*; do
  [ -d "$d/res" ] && S="$S -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && P="$P:$p"
done
# The app's assets and every AAR's assets, merged into one folder for aapt's -A, as an Android build merges them.
rm -rf assets; mkdir assets
for d in "$base/src/main/assets" aar/*/assets; do [ -d "$d" ] && cp -r "$d/." assets/; done
A="-A assets"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $S $A \
  --extra-packages "$P" -I "$fw" -J generated-sources/r -F app.ap_
