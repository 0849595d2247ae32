#!/bin/sh
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars,
# puts their classes into target/classes, makes R with Debian's aapt and tells Robolectric where
# the manifest and the resources are. $1 is the JDK's jar tool.
set -e
jar="$1"
base=$(cd "$(dirname "$0")" && pwd)
target="$base/target"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
packages=""
res=""
for dir in "$target"/aars/*/; do
    cd "$dir"
    "$jar" xf ./*.aar
    for lib in classes.jar libs/*.jar; do
        if [ -f "$lib" ]; then (cd "$target/classes" && "$jar" xf "$dir$lib"); fi
    done
    if [ -d res ]; then
        # aapt v1 does not know the <id name=...> form that lifecycle and savedstate use
        find res -path 'res/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res="$res -S ${dir}res"
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' AndroidManifest.xml | head -n 1)
    packages="${packages:+$packages:}$package"
done
cd "$base"
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
    --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.renrotec.finder
PROPS
