#!/usr/bin/env bash
# Unpacks the AARs and links the app's resources with every unpacked AAR's resources through Debian's aapt:
# R classes for the app and each library package, and the resource APK Robolectric loads.
set -euo pipefail
base=$1; aars=$2; target=$3
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aar-res; gen=$target/generated-sources/r
rm -rf "$work" "$gen"; mkdir -p "$work" "$gen"
# Unpack each AAR that dependency:copy-dependencies left in $aars; its classes go where javac and the tests find them.
mkdir -p "$target/classes"
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  if [ ! -d "$aars/$name" ] || [ "$aar" -nt "$aars/$name" ]; then
    rm -rf "${aars:?}/$name"; mkdir -p "$aars/$name"
    unzip -qo "$aar" -d "$aars/$name"
    unzip -qo "$aars/$name/classes.jar" -x 'META-INF/*' -d "$target/classes" > /dev/null 2>&1
  fi
done
args=(); pkgs=()
for dir in "$aars"/*/; do
  name=$(basename "$dir")
  pkg=$(grep -oE 'package="[^"]+"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  pkgs+=("$pkg")
  [ -d "$dir/res" ] || continue
  cp -r "$dir/res" "$work/$name"
  args+=(-S "$work/$name")
done
# Old aapt reads neither <id/> tags nor a format on android: attributes, nor forward @id references.
find "$work" -path '*/values*/*.xml' -exec sed -i -E \
  's/<id name="([^"]+)"\s*\/>/<item type="id" name="\1"\/>/g; s/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
find "$work" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" \
  "${assets[@]}" -I "$framework" -J "$gen" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
config=$target/robolectric-config/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.beltatra.tici
PROPS
