#!/usr/bin/env bash
# Unpacks the AAR dependencies, puts their classes on the class path and makes R classes
# with Debian's aapt from the app's resources plus the AARs' resources.
# Usage: link-resources.sh FRAMEWORK_RES_APK   (run from the project root by Maven)
set -euo pipefail
framework=$1
target=target
unpacked=$target/aar-unpacked
gen=$target/generated-sources/r
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$gen"

unpack() { # aar dir classes-dir
  local aar=$1 dir=$2 classes=$3
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt 1 cannot read some aapt2 forms: rewrite them in the unpacked copies only
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.done"
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'; done
  return 0
}

res_args=(); packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  unpack "$aar" "$unpacked/$name" "$target/classes"
  [ -d "$unpacked/$name/res" ] && res_args+=(-S "$unpacked/$name/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$unpacked/$name/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
for aar in "$target"/aar-test/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar)
  unpack "$aar" "$unpacked/test-$name" "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" \
  --extra-packages "$extra" -I "$framework" \
  -J "$gen" -F "$target/resources.ap_"
