#!/usr/bin/env bash
# Prepares Android bits for a Maven + Robolectric build (no Android SDK, no Gradle).
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied all AARs
# (transitively resolved) to <target>/aars/<scope>/*.aar.
#
#  1. unpacks every AAR; classes.jar + libs/*.jar are extracted into target/classes
#     (compile/runtime/provided scope) or target/test-classes (test scope), so they are on
#     kotlinc's, javac's and surefire's class path without any further Maven configuration
#  2. patches AAR res/ for Debian's aapt (aapt1, API 29 framework-res.apk)
#  3. runs aapt: R.java for the app package, the extra packages and every package whose R class
#     is referenced by AAR code or that has an R.txt; binary resources -> target/resources.ap_
#  4. writes com/android/tools/test_config.properties (read by Robolectric's DefaultManifestFactory)
#
# usage: android-prep.sh <basedir> <targetdir> <app-package> [extra-packages, ':' or ',' separated]
set -euo pipefail

BASE=$1
T=$2
APP_PKG=$3
EXTRA_PKGS=${4:-}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST=$BASE/src/main/AndroidManifest.xml

[ -f "$FW" ] || { echo "android-prep: $FW missing (apt-get install android-framework-res)" >&2; exit 1; }
command -v "$AAPT" >/dev/null || { echo "android-prep: aapt missing (apt-get install aapt)" >&2; exit 1; }

U=$T/aar-unpacked
GEN=$T/generated-sources/r
COMPAT=$T/aapt-compat/res
ASSETS=$T/merged-assets
rm -rf "$U" "$GEN" "$T/aapt-compat" "$ASSETS"
mkdir -p "$U" "$GEN" "$COMPAT/values" "$ASSETS" "$T/classes" "$T/test-classes/com/android/tools"

RES_ARGS=()
PKGS=()
declare -A SEEN_PKG=()
add_pkg() { local p=$1; [ -n "$p" ] && [ "$p" != android ] && [ "$p" != "$APP_PKG" ] && [ -z "${SEEN_PKG[$p]:-}" ] && { SEEN_PKG[$p]=1; PKGS+=("$p"); }; return 0; }

for p in ${EXTRA_PKGS//[:,]/ }; do add_pkg "$p"; done

# ---- 1. unpack AARs --------------------------------------------------------------------------
shopt -s nullglob
for aar in "$T"/aars/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  name=$(basename "$aar" .aar)
  d=$U/$scope/$name
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  if [ "$scope" = test ]; then out=$T/test-classes; else out=$T/classes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qq -o "$j" -d "$out"
    # R classes referenced by library code (e.g. constraintlayout uses androidx.appcompat.R)
    for p in $(unzip -p "$j" | grep -aoE '[a-z][A-Za-z0-9_]*(/[A-Za-z0-9_]+)*/R[$][a-z]+' | sed 's|/R[$].*||' | sort -u | tr / .); do
      add_pkg "$p"
    done
  done
  if [ "$scope" = test ]; then continue; fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -s "$d/R.txt" ]; then add_pkg "$pkg"; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$ASSETS/"; fi
done
rm -f "$T"/classes/module-info.class "$T"/test-classes/module-info.class "$T"/classes/META-INF/MANIFEST.MF "$T"/test-classes/META-INF/MANIFEST.MF
if [ -d "$BASE/src/main/assets" ]; then cp -r "$BASE/src/main/assets/." "$ASSETS/"; fi

# ---- 2. make AAR resources digestible for aapt1 -------------------------------------------------
# framework attributes known to framework-res.apk (API 29)
KNOWN=$T/aapt-compat/framework-attrs.txt
"$AAPT" dump resources "$FW" 2>/dev/null | grep -oE 'spec resource 0x[0-9a-f]+ android:attr/[A-Za-z0-9_]+' \
  | sed 's|.*android:attr/||' | sort -u > "$KNOWN"
USED=$T/aapt-compat/used-attrs.txt
if [ ${#RES_ARGS[@]} -gt 0 ]; then
  find "$U" -path '*/res/*' -name '*.xml' -print0 \
    | xargs -0 grep -hoE '(name="android:[A-Za-z0-9_]+"|android:[A-Za-z0-9_]+=)' 2>/dev/null \
    | sed -E 's/name="android:([A-Za-z0-9_]+)"/\1/; s/android:([A-Za-z0-9_]+)=/\1/' | sort -u > "$USED" || true
else
  : > "$USED"
fi
UNKNOWN=$(comm -23 "$USED" "$KNOWN" | tr '\n' ' ')
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  for a in $UNKNOWN; do
    echo "    <attr name=\"android_$a\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>"
  done
  echo '</resources>'
} > "$COMPAT/values/aapt_compat_attrs.xml"
if [ -n "$UNKNOWN" ]; then
  echo "android-prep: framework attrs unknown to framework-res.apk, renamed to android_<name> / dropped: $UNKNOWN"
fi

SED_VALUES=(-e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
            -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g'
            -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g')
# aapt1 rejects forward references to ids declared later in a layout: declare them where used
SED_OTHER=(-e 's#="@id/#="@+id/#g')
for a in $UNKNOWN; do
  SED_VALUES+=(-e "s#<attr name=\"android:$a\"[[:space:]]*/>#<attr name=\"android_$a\"/>#g"
               -e "/<item name=\"android:$a\">.*<\/item>/d")
  SED_OTHER+=(-e "s#[[:space:]]android:$a=\"[^\"]*\"##g")
done
while IFS= read -r -d '' f; do
  case "$f" in
    */res/values*) sed -i -E "${SED_VALUES[@]}" "$f" ;;
    *) sed -i -E "${SED_OTHER[@]}" "$f" ;;
  esac
done < <(find "$U" -path '*/res/*' -name '*.xml' -print0)

# ---- 3. aapt -----------------------------------------------------------------------------------
APP_RES=()
if [ -d "$BASE/src/main/res" ]; then APP_RES=(-S "$BASE/src/main/res"); fi
EXTRA=$(IFS=:; echo "${PKGS[*]}")
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  "${APP_RES[@]}" "${RES_ARGS[@]}" -S "$COMPAT" \
  -A "$ASSETS" \
  -I "$FW" \
  -J "$GEN" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$T/resources.ap_"

# aapt1 writes huge javadoc into R.java (tens of MB for appcompat+media3): strip it, javac/kotlinc get much faster
find "$GEN" -name R.java -exec sed -i -e '/^[[:space:]]*\/\*\*.*\*\/[[:space:]]*$/d' -e '/^[[:space:]]*\/\*\*/,/\*\//d' {} +

# ---- 4. Robolectric "build system API" config --------------------------------------------------
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
EOF
echo "android-prep: $(ls "$T"/aars/*/*.aar | wc -l) AARs, R for $APP_PKG + ${#PKGS[@]} packages"
