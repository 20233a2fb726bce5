#!/usr/bin/env bash
# Quick compile check for development: kc.sh OUT_DIR SOURCE_ROOT... (needs one `mvn generate-sources` first).
# Writes R from the current res into OUT_DIR/r, then runs the same Kotlin compiler as the build over the roots.
set -u
base=$(cd "$(dirname "$0")/.." && pwd); out=$1; shift
m2=$HOME/.m2/repository/org/jetbrains
mkdir -p "$out/r" "$out/classes"
pkgs=$(cat "$base/target/aapt-packages" 2>/dev/null)
if ! aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" $(cat "$base/target/aapt-res-args") -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/r" --extra-packages "$pkgs" > "$out/aapt.log" 2>&1; then
  echo "aapt failed (see $out/aapt.log); using the last R"; fi
cp -r "$base/target/generated-sources/r/com/privovio/laochien/BuildConfig.java" "$out/r/com/privovio/laochien/" 2>/dev/null
cc="$m2/kotlin/kotlin-compiler/1.7.22/kotlin-compiler-1.7.22.jar:$m2/kotlin/kotlin-stdlib/1.7.22/kotlin-stdlib-1.7.22.jar:$m2/kotlin/kotlin-script-runtime/1.7.22/kotlin-script-runtime-1.7.22.jar:$m2/kotlin/kotlin-reflect/1.7.22/kotlin-reflect-1.7.22.jar:$m2/annotations/13.0/annotations-13.0.jar:$m2/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar"
java -Xmx6g -cp "$cc" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -d "$out/classes" -no-stdlib -no-reflect -jvm-target 1.8 \
  -cp "$base/target/classes:$(cat "$base/target/cp.txt")" \
  -Xplugin="$base/target/plugins/kotlin-android-extensions-relocated.jar" \
  -P plugin:org.jetbrains.kotlin.android:package=com.privovio.laochien \
  -P "plugin:org.jetbrains.kotlin.android:variant=main;$base/src/main/res" \
  -P plugin:org.jetbrains.kotlin.android:experimental=true \
  -Xskip-metadata-version-check -Xjvm-default=all-compatibility -XXLanguage:+RangeUntilOperator -opt-in=kotlin.ExperimentalStdlibApi -Xnullability-annotations=@android.annotation.Nullable:warn -nowarn "$out/r" "$@" 2>&1 | grep -E '^(error|exception)|error:' 
