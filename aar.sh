#!/bin/bash
# Run by Maven in generate-sources: puts the classes of the AARs it copied on the class path (test-only AARs on
# the test class path), makes R and target/resources.ap_ with Debian's aapt, and tells Robolectric where they are.
set -e
t=$PWD/target
rm -rf "$t/aar-x" "$t/gen"
mkdir -p "$t/gen" "$t/classes" "$t/test-classes/com/android/tools"
res=()
pkgs=()
for aar in "$t"/aar/main/*.aar "$t"/aar/test/*.aar; do
    [ -f "$aar" ] || continue
    d="$t/aar-x/$(basename "$(dirname "$aar")")/$(basename "$aar" .aar)"
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    out="$t/classes"
    [[ $aar == */test/* ]] && out="$t/test-classes"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [[ $aar == */main/* && -n "$(ls -A "$d/res" 2>/dev/null)" ]]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -J "$t/gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ixnelin.bslogo.bkts
PROPS
