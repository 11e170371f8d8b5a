#!/bin/bash
# Links src/main/res and the AARs' res with Debian's aapt into target/resources.ap_, generates R.java
# for the app and each library package (+ com.umeng.umzid), and writes Robolectric's test_config.properties.
# Usage: link-res.sh <project root> <app module target dir> <unpacked AAR res dir (build/libs)>
set -e
root=$(cd "$1" && pwd)
target=$2
aarres=$3
gen=$target/generated-sources/r
cfg=$target/generated-test-resources/com/android/tools
rm -rf "$gen"
mkdir -p "$gen" "$cfg"
libres=()
for d in "$aarres"/*/res; do libres+=(-S "$d"); done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$root/src/main/res" "${libres[@]}" \
  -A "$root/src/main/assets" \
  --extra-packages "$(cat "$aarres/packages.txt"):com.umeng.umzid" \
  -J "$gen" -F "$target/resources.ap_"
cat > "$cfg/test_config.properties" <<CFG
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.dh.wifi.privinor
CFG
