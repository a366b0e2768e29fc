#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# has copied the AARs into target/aars/main (compile scope) and target/aars/test (test scope).
#
#  1. explodes every AAR into target/aar/{main,test}/<name>/
#  2. unpacks each AAR's classes.jar (and libs/*.jar) into target/classes (main) or
#     target/test-classes (test): Maven cannot put an .aar on a class path, but the output
#     directories are always on it (first), for kotlinc, javac and surefire alike
#  3. runs Debian's aapt (aapt1) over src/main/res + every AAR's res/ against Debian's
#     framework-res.apk: R.java for the app package and for each AAR package that has
#     resources (except those in R_SKIP_PACKAGES, default androidx.core, whose R.java is
#     hand-written in src/main/java), plus target/android/resources.ap_
#  0. copies src/main/java into target/included-sources, less the files named in
#     tools/excluded-sources.txt (first-commit files that don't compile yet)
#  4. writes com/android/tools/test_config.properties into target/test-classes, which is
#     how Robolectric's RobolectricTestRunner finds the manifest and the resource apk
#
# usage: android-resources.sh <basedir> <builddir> <app package> [more packages for R, colon-separated]
set -euo pipefail

BASE=$1
OUT=$2
APP_PACKAGE=$3
MORE_PACKAGES=${4:-}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
R_SKIP_PACKAGES=${R_SKIP_PACKAGES:-androidx.core}

command -v unzip >/dev/null || { echo "unzip not found: apt-get install unzip" >&2; exit 1; }
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

INCLUDED=$OUT/included-sources
rm -rf "$INCLUDED"
cp -r "$BASE/src/main/java" "$INCLUDED"
while read -r f; do
    case "$f" in ''|'#'*) continue ;; esac
    rm -f "$INCLUDED/$f"
done < "$BASE/tools/excluded-sources.txt"

EXPLODED=$OUT/aar
GEN=$OUT/generated-sources/aapt
ANDROID_OUT=$OUT/android
rm -rf "$EXPLODED" "$GEN" "$ANDROID_OUT"
mkdir -p "$EXPLODED" "$GEN" "$ANDROID_OUT" "$OUT/classes" "$OUT/test-classes"

explode() { # <dir with .aar files> <exploded dir> <classes dir>
    local src=$1 dst=$2 classes=$3 f name jar
    mkdir -p "$dst"
    for f in "$src"/*.aar; do
        [ -e "$f" ] || continue
        name=$(basename "$f" .aar)
        mkdir -p "$dst/$name"
        unzip -q -o "$f" -d "$dst/$name"
        for jar in "$dst/$name/classes.jar" "$dst/$name"/libs/*.jar; do
            [ -f "$jar" ] || continue
            unzip -qq -o "$jar" -d "$classes"
        done
    done
    rm -f "$classes"/META-INF/MANIFEST.MF "$classes"/META-INF/*.SF "$classes"/META-INF/*.RSA "$classes"/META-INF/*.DSA
}
explode "$OUT/aars/main" "$EXPLODED/main" "$OUT/classes"
explode "$OUT/aars/test" "$EXPLODED/test" "$OUT/test-classes"

# -S order: the app's res first (in aapt1 the first -S that has a resource wins, later ones are
# overlays: --auto-add-overlay lets them add new names), then each AAR's res in file-name order.
# (For appcompat 1.0.2/material 1.0.0/core 1.0.2 the few names defined twice have equal values.)
RES_ARGS=(-S "$BASE/src/main/res")
EXTRA_PACKAGES=()
for d in "$EXPLODED"/main/*/; do
    d=${d%/}
    [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ] || continue
    RES_ARGS+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    case ":$R_SKIP_PACKAGES:" in *":$pkg:"*) continue ;; esac
    [ "$pkg" = "$APP_PACKAGE" ] || EXTRA_PACKAGES+=("$pkg")
done
[ -n "$MORE_PACKAGES" ] && EXTRA_PACKAGES+=("$MORE_PACKAGES")
EXTRA=$(IFS=:; echo "${EXTRA_PACKAGES[*]}")

ASSET_ARGS=()
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS=(-A "$BASE/src/main/assets")

"$AAPT" package -f -m --auto-add-overlay \
    -M "$BASE/src/main/AndroidManifest.xml" \
    "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
    -I "$FRAMEWORK_RES" \
    -J "$GEN" \
    ${EXTRA:+--extra-packages "$EXTRA"} \
    -F "$ANDROID_OUT/resources.ap_"

mkdir -p "$OUT/test-classes/com/android/tools"
{
    echo "android_merged_manifest=$BASE/src/main/AndroidManifest.xml"
    echo "android_resource_apk=$ANDROID_OUT/resources.ap_"
    echo "android_custom_package=$APP_PACKAGE"
} > "$OUT/test-classes/com/android/tools/test_config.properties"

# copy-dependencies does not overwrite an existing release file: start from an empty
# target/aars on every build so that a changed AAR version is never shadowed by a stale copy
rm -rf "$OUT/aars"

echo "aapt: $(find "$GEN" -name R.java | wc -l) R.java, extra packages: ${EXTRA:-none}"
