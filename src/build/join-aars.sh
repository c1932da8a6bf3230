#!/usr/bin/env bash
# Joins the AAR dependencies to the build: merges their classes into one jar, then runs aapt once
# over the app's resources and theirs, writing R.java for the app and for each library's package,
# and the resource APK that Robolectric loads.
# Usage: join-aars.sh TARGET_DIR FRAMEWORK_RES_APK (run from the project folder)
set -euo pipefail
target=$1
work=$target/aar
rm -rf "$work/x" "$work/classes" "$work/classes.jar"
mkdir -p "$work/x" "$work/classes" "$target/generated-sources/r"
res=()
packages=()
for aar in "$work"/lib/*.aar; do
    dir=$work/x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$work/classes"; fi
    done
    if [ -d "$dir/res" ]; then
        # Debian's aapt rejects <id name="x"/> in values files.
        find "$dir/res" -path '*/values*' -name '*.xml' \
            -exec sed -i 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
(cd "$work/classes" && zip -qr ../classes.jar .)
aapt package -f -m --auto-add-overlay \
    -J "$target/generated-sources/r" \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" \
    -I "$2" \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
    -F "$target/resources.ap_"
