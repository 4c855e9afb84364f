#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes (Maven puts
# no AAR on a class path), their res/ and assets/ go to aapt, which generates R for the app and for
# each AAR package and builds target/resources.ap_, the resources apk Robolectric reads.
set -e
T=target
rm -rf $T/aar $T/assets $T/generated-sources/r
mkdir -p $T/aar $T/assets $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=()
PKGS=()
for aar in $T/aars/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    mkdir -p "$d"
    (cd "$d" && jar xf "$OLDPWD/$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && (cd $T/classes && jar xf "$OLDPWD/$j" && rm -rf META-INF)
    done
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        RES+=(-S "$d/res")
        PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
    [ -d "$d/assets" ] && cp -r "$d/assets/." $T/assets/
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    -A $T/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.garleno.app
PROPS
