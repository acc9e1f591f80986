#!/usr/bin/env bash
# Puts the AARs that Maven copied (target/aars) on the class path and links the resources:
# each AAR is unpacked into target/aar/<name>, its classes.jar and libs/*.jar go into
# target/classes (test AARs into target/test-classes), then one aapt call makes the app's R,
# every library's R with the same ids, and the resource table Robolectric loads.
# Usage: android-resources.sh <target dir> <src/main> <R source dir> <resource apk>
set -euo pipefail
target=$1 main=$2 rdir=$3 apk=$4

unzip_into() { python3 -m zipfile -e "$1" "$2"; }

res_args=() packages=()
for kind in main test; do
    classes=$target/classes
    [ "$kind" = test ] && classes=$target/test-classes
    mkdir -p "$classes"
    for aar in "$target/aars/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$target/aar/$kind/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir"
        unzip_into "$aar" "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip_into "$jar" "$classes"
        done
        if [ "$kind" = main ]; then
            [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
            package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
            [ -n "$package" ] && packages+=("$package")
        fi
    done
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
mkdir -p "$rdir"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$main/res" "${res_args[@]}" \
    --extra-packages "$extra" \
    -J "$rdir" -F "$apk"
