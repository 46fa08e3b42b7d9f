#!/usr/bin/env bash
# Run by the pom in generate-sources: unpacks each AAR that the pom copied to target/aar,
# puts its classes into target/classes, links the app's and the AARs' resources with Debian's aapt into
# target/resources.ap_ and R classes, and tells Robolectric where they are.
set -euo pipefail
gen=target/generated-sources/r
config=target/test-classes/com/android/tools
mkdir -p target/classes "$gen" "$config"
res=()
packages=()
for file in target/aar/*.aar; do
    aar="${file%.aar}"
    rm -rf "$aar"
    unzip -qo "$file" -d "$aar"
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d target/classes; fi
    done
    if [ -d "$aar/res" ]; then res+=(-S "$aar/res"); fi
    if [ -f "$aar/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F target/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$config/test_config.properties" <<PROPERTIES
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.melvitix.wheresmysignal
PROPERTIES
