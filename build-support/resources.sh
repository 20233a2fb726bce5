#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into the class path, res for aapt) and runs aapt to write R
# for the app package and every package listed, plus the resource table Robolectric reads.
set -euo pipefail
base="$1"; target="$base/target"
app=com.privovio.laochien
own=com.privovio.community:com.privovio.cunstomgroup:android.liqi.com.library
rm -rf "$target/aar-x"; mkdir -p "$target/aar-x" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=(); pkgs="$own"
unpack() { # $1 = folder of .aar files, $2 = where its classes go
  [ -d "$1" ] || return 0
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    [ "$1" != "$target/aar" ] && [ -e "$target/aar/$(basename "$aar")" ] && continue
    name=$(basename "$aar" .aar); dir="$target/aar-x/$name"
    mkdir -p "$dir"; (cd "$dir" && unzip -qo "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && (cd "$2" && unzip -qo "$j" >/dev/null)
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
    fi
  done
}
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$pkgs"
echo "${res_args[*]}" > "$target/aapt-res-args"; echo "$pkgs" > "$target/aapt-packages"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=$app
PROPS
mkdir -p "$target/generated-sources/r/com/privovio/laochien"
cat > "$target/generated-sources/r/com/privovio/laochien/BuildConfig.java" <<JAVA
package com.privovio.laochien;

public final class BuildConfig {
    public static final String APPLICATION_ID = "$app";
    public static final int EMILY_CLIENT_ID = 1;
}
JAVA
