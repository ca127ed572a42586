#!/bin/bash
# Run by Maven in generate-sources: opens each aar that target/aars holds, puts its jars' classes
# into target/classes (test scope: target/test-classes), and has aapt make R and the resource
# package from src/main/res and the aars' res, for javac and for Robolectric.
set -e
cd target
res=""
pkgs=""
for scope in compile:classes test:test-classes; do
  mkdir -p "${scope#*:}"
  for aar in aars/"${scope%:*}"/*.aar; do
    [ -f "$aar" ] || continue
    dir=aar/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf ../../"$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && (cd "${scope#*:}" && jar xf ../"$j")
    done
    [ "${scope%:*}" = test ] && continue
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
  done
done
rm -rf generated-sources/r && mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  --extra-packages "${pkgs#:}" -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r -F remcont.ap_
cat > test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/remcont.ap_
android_merged_manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml
android_custom_package=com.ZalvoDex.remcont
END
