#!/usr/bin/env bash
# Android steps Maven can't do: unpack the AAR libraries, package all resources with Debian's aapt
# (R classes for the app, its widget package and every library package, compiled into the classes), and mirror the sources that
# the build compiles (all of src/main/java, stubs/java and stubs/server but those named in
# build/excluded-sources.txt). Usage: prepare.sh <build directory>
set -euo pipefail
OUT=$(realpath "$1")
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PKG=com.zhike.naitangai

# 1. AARs: classes to target/lib-classes, res to target/aar/<name>/res (rewritten where aapt1 rejects it).
if [ ! -f "$OUT/aar/.done" ]; then
  rm -rf "$OUT/aar" "$OUT/lib-classes" && mkdir -p "$OUT/aar" "$OUT/lib-classes" "$OUT/test-extra"
  for f in "$OUT"/aars/*.aar; do
    d="$OUT/aar/$(basename "$f" .aar)"
    mkdir -p "$d" && unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$OUT/lib-classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'module-info.class' || [ $? -le 11 ]
    done
  done
  java -cp "$OUT/tools/asm-9.7.jar:$OUT/tools/asm-commons-9.7.jar" "$ROOT/build/Remap.java" "$OUT/lib-classes/com/scwang"
  python3 "$ROOT/build/resfix.py" "$OUT/aar"
  touch "$OUT/aar/.done"
fi
# androidx.test's monitor (an AAR that Robolectric needs) goes to the test class path.
mkdir -p "$OUT/aar-test" "$OUT/test-extra" && unzip -qo "$OUT/tools"/monitor-*.aar classes.jar -d "$OUT/aar-test"
unzip -qo "$OUT/aar-test/classes.jar" -d "$OUT/test-extra" -x 'META-INF/*' || [ $? -le 11 ]
# The compile starts from the library classes alone, so no class of a file left out survives.
rm -rf "$OUT/classes" && cp -al "$OUT/lib-classes" "$OUT/classes"

# 2. App res with a public.xml that pins the ids AppResources states.
rm -rf "$OUT/res-app" && cp -r "$ROOT/src/main/res" "$OUT/res-app"
python3 "$ROOT/build/pin_ids.py" "$ROOT/src/main/java/app/res/AppResources.java" "$OUT/res-app"

# 3. aapt: one resource APK and the R classes.
RES_ARGS=(-S "$OUT/res-app")
PKGS=com.melnenix.widget
for n in material banner refresh-layout-kernel immersionbar lottie glide flexbox room viewpager2 constraintlayout \
         appcompat-resources appcompat fragment activity recyclerview cardview; do
  for d in "$OUT"/aar/$n-[0-9]*; do [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res"); done
done
for d in "$OUT"/aar/*; do
  case " ${RES_ARGS[*]} " in *" $d/res "*) ;; *) [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res");; esac
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
rm -rf "$OUT/generated-r" && mkdir -p "$OUT/generated-r"
ASSETS="$ROOT/src/main/assets"
[ -d "$ASSETS" ] || { ASSETS="$OUT/assets"; mkdir -p "$ASSETS"; }
aapt package -f --auto-add-overlay --no-version-vectors -M "$ROOT/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" -A "$ASSETS" -J "$OUT/generated-r" -F "$OUT/resources.ap_" > "$OUT/aapt.log" 2>&1 || { grep -iv "warn" "$OUT/aapt.log" | head -50; }
[ -f "$OUT/generated-r/R.java" ] || { echo "aapt failed"; exit 1; }
# Debian's aapt writes one flat R.java; each library package gets the same table under its name.
for p in $APP_PKG ${PKGS//:/ }; do
  mkdir -p "$OUT/generated-r/${p//.//}"
  sed "s/^package .*;/package $p;/" "$OUT/generated-r/R.java" > "$OUT/generated-r/${p//.//}/R.java"
done
rm "$OUT/generated-r/R.java"
javac -nowarn -d "$OUT/classes" $(find "$OUT/generated-r" -name R.java)

# 4. Robolectric reads the packaged resources through this file on the test class path.
mkdir -p "$OUT/test-extra/com/android/tools"
cat > "$OUT/test-extra/com/android/tools/test_config.properties" <<CFG
android_resource_apk=$OUT/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ASSETS
android_custom_package=$APP_PKG
CFG

# 5. The sources the build compiles.
rm -rf "$OUT/sources" && mkdir -p "$OUT/sources"
cd "$ROOT"
EXCLUDED=$(grep -v '^\s*#' build/excluded-sources.txt | sed '/^\s*$/d' || true)
[ -n "${COMPILE_ALL:-}" ] && EXCLUDED=""
for dir in src/main/java stubs/java stubs/server; do
  [ -d "$dir" ] || continue
  (cd "$dir" && find . -name '*.kt' -o -name '*.java') | while read -r f; do
    f=${f#./}
    if ! grep -qxF "$dir/$f" <<<"$EXCLUDED"; then
      mkdir -p "$OUT/sources/$(dirname "$f")" && cp "$dir/$f" "$OUT/sources/$f"
    fi
  done
done
