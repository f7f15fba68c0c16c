#!/bin/sh
# Android resources for a Maven build, with Debian's aapt (apt-get install aapt android-framework-res).
# Run by exec-maven-plugin in generate-sources, from the project base directory, after
# maven-dependency-plugin copied the AARs:
#   target/aar/main/*.aar  compile/runtime AARs: classes -> target/classes, res -> aapt
#   target/aar/all/*.aar   all AARs incl. test scope: test-only ones' classes -> target/test-classes
# Writes target/android/r (R.java for the app, every AAR package with res, and $1) and
# target/android/app.ap_ (compiled resources + assets, read by Robolectric).
# $1: extra R packages of our own, colon separated (e.g. com.example.base).
set -eu
FW=/usr/share/android-framework-res/framework-res.apk
T=${BUILD_DIR:-$(pwd)/target}
OUT=$T/android
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$OUT"; mkdir -p "$OUT/aar" "$OUT/r" "$T/classes" "$T/test-classes"

# jx FILE DIR: unzip (unzip if installed - much faster - else the JDK's jar tool)
jx() { mkdir -p "$2"; if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }

RES=""; PKGS=${1:-}
for aar in "$T"/aar/main/*.aar; do
  [ -e "$aar" ] || continue
  d=$OUT/aar/$(basename "$aar" .aar)
  jx "$aar" "$d"
  [ -f "$d/classes.jar" ] && jx "$d/classes.jar" "$T/classes"
  for j in "$d"/libs/*.jar; do [ -e "$j" ] && jx "$j" "$T/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 / API 29 framework fixes for newer AARs (no-ops on old ones):
    #  <id name="x"/> is aapt2-only syntax; android:lStar (API 31) is not in the API 29 framework,
    #  so make it a local attr whose R field is still named <Styleable>_android_lStar.
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i \
      -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' {} +
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"
  fi
done
for aar in "$T"/aar/all/*.aar; do
  [ -e "$aar" ] || continue
  [ -e "$T/aar/main/$(basename "$aar")" ] && continue
  d=$OUT/aar/$(basename "$aar" .aar)
  jx "$aar" "$d"
  [ -f "$d/classes.jar" ] && jx "$d/classes.jar" "$T/test-classes"
done
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

# First -S wins; library res dirs are overlays (--auto-add-overlay adds what only they define).
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res $RES \
  -A src/main/assets \
  -I "$FW" \
  --extra-packages "${PKGS#:}" \
  -J "$OUT/r" \
  -F "$OUT/app.ap_"
