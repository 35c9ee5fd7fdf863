#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar,
# puts their classes into target/classes and their res/ into one call of Debian's aapt, which
# makes R.java (also for the packages named below) and the resource package Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf $T/aars $T/generated-sources/r
mkdir -p $T/aars $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=()
PKGS=cn.belsavan.vpn:cn.belsavan.locktable:cn.jiguang.imui
for aar in $T/aar/*.aar; do
  d=$T/aars/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d $T/classes; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 refuses <id name="x"/> in values
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    # support-compat's res repeat androidx core's (aapt v1 rejects the doubled attrs): its R is made from core's
    case "$d" in *support-compat-*) ;; *) RES+=(-S "$d/res") ;; esac
    PKGS=$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
ASSETS=()
if [ -d src/main/assets ]; then ASSETS=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J $T/generated-sources/r --extra-packages "$PKGS" -F $T/app.ap_
{
  echo "android_resource_apk=$PWD/$T/app.ap_"
  echo "android_merged_manifest=$PWD/src/main/AndroidManifest.xml"
  if [ -d src/main/assets ]; then echo "android_merged_assets=$PWD/src/main/assets"; fi
  echo "android_custom_package=cn.belsavan.mobileoffice_cn"
} > $T/test-classes/com/android/tools/test_config.properties
