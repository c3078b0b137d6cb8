#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml). Puts the AARs' classes on the class path,
# makes R (app, the tree's other R packages, each AAR's package) and the resource apk with
# Debian's aapt, writes Robolectric's test_config.properties, and copies the sources that are
# in the build (src/main/java minus build/not-in-build.txt) to target/build-src.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# packages of the tree whose R the code imports, beside the manifest's com.tencent.belnonor
EXTRA_PACKAGES=com.tencent.qqpim:com.tencent.belnonor.permission:com.tencent.belnonor.file:com.tencent.vipcenter:com.tencent.belnonor.ui:com.tencent.ep.transferui:com.tencent.qqpim.permission:com.tencent.qqpim.file
mkdir -p $T/classes $T/test-classes $T/aar-classes $T/test-aar-classes $T/aar $T/generated-sources/r $T/build-src

# AARs: classes.jar (and libs/*.jar) into target/aar-classes and from there into the class path
# (target/classes), res/ kept for aapt
unpack() {  # $1 = aar, $2 = classes dir
  local aar=$1 dir=$T/aar/$(basename "$1" .aar)
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir" -x 'jni/*'
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -print0 | xargs -0 -r perl -pi -e \
      's{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g; s{<attr format="[^"]*" name="(android:[^"]+)"\s*/>}{<attr name="$1"/>}g; s{"\@id/}{"\@+id/}g'
    touch "$dir/.done"
  fi
  if [ ! -f "$2/.aar-$(basename "$aar")" ]; then
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*'
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/*'; done
    touch "$2/.aar-$(basename "$aar")"
  fi
  echo "$dir"
}
read_paths() { tr ':' '\n' < "$1" | grep -v '^$' || true; }
main_aars=$(read_paths $T/aars.txt)
res_args=(-S src/main/res)
lib_dirs=()
for aar in $main_aars; do
  d=$(unpack "$aar" $T/aar-classes)
  lib_dirs+=("$d")
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
done
for aar in $(read_paths $T/test-aars.txt); do
  grep -qxF "$aar" <<<"$main_aars" || unpack "$aar" $T/test-aar-classes >/dev/null
done
rsync -a --exclude=".aar-*" $T/aar-classes/ $T/classes/
rsync -a --exclude=".aar-*" $T/test-aar-classes/ $T/test-classes/

# R and the resource apk
gen=$T/r-gen
rm -rf $gen; mkdir -p $gen
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  "${res_args[@]}" "${assets[@]}" --extra-packages $EXTRA_PACKAGES \
  -J $gen --output-text-symbols $T -F $T/resources.ap_
python3 build/lib_r.py $T/R.txt $gen "${lib_dirs[@]}"
rsync -rc --delete $gen/ $T/generated-sources/r/

# Robolectric: binary resources from the apk made above
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.tencent.belnonor
PROPS

# the sources in the build (the list's stubs/ lines name files of stubs/ that wait for tree files;
# a line's "# ..." names why a file that compiles stays out: a twin of a built copy)
sed -e 's/\s*#.*//' -e '/^\s*$/d' -e '/^stubs\//d' -e 's|^|/|' build/not-in-build.txt > $T/rsync-exclude.txt
rsync -a --delete --delete-excluded --exclude-from=$T/rsync-exclude.txt src/main/java/ $T/build-src/
sed -e 's/\s*#.*//' build/not-in-build.txt | sed -n -e 's|^stubs/|/|p' > $T/rsync-exclude-stubs.txt
mkdir -p stubs $T/build-stubs
rsync -a --delete --delete-excluded --exclude-from=$T/rsync-exclude-stubs.txt stubs/ $T/build-stubs/
