#!/bin/bash
# Android step of the Maven build: exec-maven-plugin runs it in ${basedir} at generate-sources.
#   $1 = target dir
#   $2 = the main .aar/.apklib dependencies, ':'-separated (dependency:build-classpath)
#   $3 = the test-only .aar dependencies, ':'-separated
# Needs bash, python3, unzip, sqlite3, aapt (Debian: aapt) and
# /usr/share/android-framework-res/framework-res.apk (Debian: android-framework-res).
# The app keeps its own R.java: every resource that R.java names gets R.java's id (a public.xml
# made from R.java), and the build fails when aapt gives one another id.
set -euo pipefail
T=$1 U=$1/unpacked GEN=$1/generated-sources/r
IFS=: read -ra LIBS <<< "$2"
IFS=: read -ra TEST_LIBS <<< "${3:-}"
rm -rf "$U" "$GEN" "$T/res" "$T/assets" "$T/symbols" && mkdir -p "$U" "$GEN" "$T/classes" "$T/test-classes" "$T/symbols"
pkg() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -1; }
# unpack FILE DIR: unzip FILE into $d = target/unpacked/<n>-<file name> (numbered: two artifacts
# can share a file name, e.g. runtime-1.1.1.aar); if an AAR, its classes.jar and libs/*.jar into DIR.
n=0
unpack() {
  n=$((n + 1)) d=$U/$n-$(basename "$1")
  unzip -qo "$1" -d "$d"
  if [[ $1 == *.aar ]]; then
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  fi
}
for f in "${TEST_LIBS[@]}"; do unpack "$f" "$T/test-classes"; done
RES=() PKGS=()
for f in "${LIBS[@]}"; do
  unpack "$f" "$T/classes"   # javac (main and test) and surefire see target/classes
  # apklib: Java sources, compiled with the app. Its libs/ (an old support-v4 jar) is ignored.
  if [[ $f == *.apklib ]]; then cp -r "$d/src/." "$GEN/"; fi
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    RES+=(-S "$d/res") PKGS+=("$(pkg "$d/AndroidManifest.xml")")
  fi
done
# ViewPagerIndicator 2.4.1: its private IcsLinearLayout.hasDividerBeforeChildAt(int) clashes with
# LinearLayout's own method (protected in android-all 15), which javac rejects: rename it.
vpi=$GEN/com/viewpagerindicator/IcsLinearLayout.java
if [ -f "$vpi" ]; then sed -i 's/\bhasDividerBeforeChildAt\b/vpiHasDividerBeforeChildAt/g' "$vpi"; fi

# Assets: the bundled ones, and the SQLite databases built from their SQL text (src/main/sql).
mkdir -p "$T/assets" && cp -r src/main/assets/. "$T/assets/"
mkdir -p "$T/assets/databases"
for s in src/main/sql/*.sql; do sqlite3 "$T/assets/databases/$(basename "$s" .sql)" < "$s"; done

# aapt_run RES FLAGS...: one run over the app's and the libraries' res.
# -m: R.java files go into package directories under -J.
# --extra-packages: one R class (all ids) for each library package that has resources.
# --custom-package: the R that aapt would write for the app goes to a library package instead, so
#   none is written for the app, which keeps its hand-written R.
aapt_run() {
  # (the custom permission makes aapt write a Manifest.java there too; the app has its own)
  mkdir -p "$J/${PKGS[0]//.//}"
  aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S "$1" "${RES[@]}" -A "$T/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --custom-package "${PKGS[0]}" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
    -J "$J" "${@:2}" 2>&1 | { grep -v 'libpng warning: iCCP: known incorrect sRGB profile' || true; } >&2
}
# 1st pass: which names the resource table holds.
J=$T/symbols/1 aapt_run src/main/res --output-text-symbols "$T/symbols/1"
# public.xml for those names that R.java names, with R.java's ids.
cp -r src/main/res "$T/res"
python3 pin-ids.py pin "$T/symbols/1/R.txt" "$T/res/values/public.xml" "$T/symbols/pinned"
# 2nd pass: the resource apk that Robolectric loads, and the libraries' R classes.
J=$GEN aapt_run "$T/res" -F "$T/resources.ap_" --output-text-symbols "$T/symbols"
rm "$GEN/${PKGS[0]//.//}/Manifest.java"
# every pinned name must have R.java's id
python3 pin-ids.py check "$T/symbols/R.txt" "$T/symbols/pinned"
