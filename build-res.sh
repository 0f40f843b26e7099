#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into AAR_DIR: their classes go to TARGET/classes (Robolectric's
# androidx.test:monitor to TARGET/test-classes), their res/ before Debian's aapt, which compiles
# the app's and the libraries' resources into TARGET/resources.ap_ and the libraries' R classes
# into R_DIR. The app keeps its own R.java, as does androidx.fragment. Robolectric finds the
# resources through com/android/tools/test_config.properties on the test class path.
# Usage: build-res.sh AAR_DIR R_DIR TARGET_DIR
set -euo pipefail
cd "$(dirname "$0")"
aars=$1 rdir=$2 target=$3
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$rdir"
res=() pkgs=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  if [ ! -d "$dir" ]; then
    # unzip exits 11 when one of the names is not in the archive
    unzip -qo "$aar" classes.jar 'res/*' AndroidManifest.xml R.txt -d "$dir" || [ $? -eq 11 ]
    out=$target/classes
    [ "$name" = monitor ] && out=$target/test-classes
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -x META-INF/MANIFEST.MF -d "$out"
  fi
  [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -s "$dir/R.txt" ] && [ "$pkg" != androidx.fragment ]; then pkgs+=("$pkg"); fi
done
# Debian's aapt knows no <id> tag and rejects a format on a redeclared android: attribute
sed -i -E -e 's/<id name="([^"]*)" ?\/>/<item type="id" name="\1"\/>/g' \
  -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/' "$aars"/*/res/values/values.xml
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$aars/android-all-14.jar" -J "$rdir" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm -f "$rdir/com/example/konturvpn/R.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.example.konturvpn
PROPS
