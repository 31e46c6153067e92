#!/usr/bin/env bash
# Run by Maven (generate-sources) after it has copied the aars: puts their classes on the class
# paths and runs Debian's aapt, which writes R for the app and each library package and the
# resources apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target

# unpack FOLDER CLASSES: each aar of FOLDER not unpacked yet goes to target/aar/NAME, and its
# classes.jar into CLASSES.
unpack() {
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        d=$t/aar/$(basename "$aar" .aar)
        [ -d "$d" ] && continue
        mkdir -p "$d" && (cd "$d" && jar xf "$aar")
        [ -f "$d/classes.jar" ] && (cd "$2" && jar xf "$d/classes.jar")
    done
}
unpack "$t/aars" "$t/classes"
unpack "$t/aars-test" "$t/test-classes"

packages=()
res=()
for aar in "$t"/aars/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    [ -s "$d/R.txt" ] || continue
    # aapt v1 takes ids only as <item type="id"/>.
    sed -i 's/<id name=/<item type="id" name=/g' "$d"/res/values/values.xml 2>/dev/null || true
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    [ -d "$d/res" ] && res+=(-S "$d/res")
done

mkdir -p "$t/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
