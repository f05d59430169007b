#!/usr/bin/env bash
# Puts the AAR dependencies' classes on the build's class path and makes every R class with aapt
# (see README: Maven has no Android plug-in here). Run by exec-maven-plugin in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/aar/res" "$T/generated-sources/r" "$T/android"

packages=()
res_args=()
unpack() { # $1 aar file, $2 class output folder
  local aar=$1 out=$2 name dir
  name=$(basename "$aar" .aar)
  dir="$T/aar/x/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$out"; fi
    if [ -d "$dir/res" ]; then
      cp -r "$dir/res" "$T/aar/res/$name"
      find "$T/aar/res/$name" -name '*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr name="android:lStar"\s*\/>/d' {} +
    fi
  fi
  if [ -d "$T/aar/res/$name" ]; then res_args+=(-S "$T/aar/res/$name"); fi
  local pkg
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ]; then packages+=("$pkg"); fi
}

for aar in "$T"/aar/main/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aar/test/*.aar; do
  [ -f "$T/aar/main/$(basename "$aar")" ] && continue
  unpack "$aar" "$T/test-classes"
done

# Debian's framework-res is API 29: aapt gets a copy of the manifest without the API 31 attribute.
sed '/android:dataExtractionRules=/d' src/main/AndroidManifest.xml > "$T/android/AndroidManifest.xml"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$T/android/AndroidManifest.xml" -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/android/resources.ap_" \
  --extra-packages "$extra"
