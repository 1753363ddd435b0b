#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that the dependency plugin copied,
# puts their classes on the class paths, links the app's and the AARs' resources with aapt into R
# and a resources apk, and tells Robolectric where the manifest and that apk are.
# Arguments: the build folder (target) and Debian's framework-res.apk.
set -euo pipefail
target=$1
framework=$2
project=$(cd "$(dirname "$0")/.." && pwd)

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

# Each AAR goes into a folder of its own; its classes.jar is unpacked into the given class folder.
unpack() {
    local aar=$1 classes=$2 dir=${1%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$classes"
    fi
}

res_args=(-S "$project/src/main/res")
for aar in "$target"/aars/*/*.aar; do
    unpack "$aar" "$target/classes"
    if [ -d "${aar%.aar}/res" ]; then
        res_args+=(-S "${aar%.aar}/res")
    fi
done
for aar in "$target"/test-aars/*/*.aar; do
    unpack "$aar" "$target/test-classes"
done

aapt package -f -m --auto-add-overlay \
    -M "$project/src/main/AndroidManifest.xml" \
    -I "$framework" \
    "${res_args[@]}" \
    -A "$project/src/main/assets" \
    -J "$target/generated-sources/r" \
    --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.cardview:androidx.coordinatorlayout:androidx.core:androidx.recyclerview:androidx.transition:androidx.viewpager2:com.google.android.material \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$project/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
PROPS
