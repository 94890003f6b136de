#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin wrote
# the resolved AAR files to target/aars.txt (compile scope) and target/test-aars.txt (test only).
#   1. unpacks each AAR into target/aars/<file name>/ (test ones into target/test-aars/);
#   2. extracts each compile AAR's classes.jar (+ libs/*.jar) into target/classes and each test
#      AAR's into target/test-classes, so javac and surefire see them;
#   3. runs aapt over src/main/res + every compile AAR's res/, writing
#      - target/generated-sources/r/**/R.java: the app's R and, via --extra-packages, one R per
#        library package that has resources (android.support.coordinatorlayout.R, ...), same ids;
#      - target/resources.ap_ (binary manifest + resources.arsc + res/), which Robolectric
#        loads in binary-resources mode (test_config.properties: android_resource_apk).
# usage: aapt-r.sh <basedir> <build dir> <framework-res.apk>
set -euo pipefail
base=$1 out=$2 framework=$3
gen=$out/generated-sources/r

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found: apt-get install -y android-framework-res" >&2; exit 1; }

# Up to date when the AAR lists are the same and no resource/manifest/script is newer:
# then R.java keeps its timestamp and javac has nothing to recompile.
stamp=$out/aapt-r.stamp
lists=$(cat "$out/aars.txt" "$out/test-aars.txt")
if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$lists" ] && [ -z "$(find "$base/src/main/res" \
      "$base/src/main/AndroidManifest.xml" $(ls -d "$base/src/main/assets" 2>/dev/null) "$0" -newer "$stamp" -print -quit)" ]; then
  echo "aapt-r.sh: up to date"; exit 0
fi

unzip_to() {  # <archive> <dir>; unzip is far faster than starting one 'jar xf' JVM per archive
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

for kind in aars:classes test-aars:test-classes; do
  dir=$out/${kind%%:*} classes=$out/${kind##*:}
  rm -rf "$dir"; mkdir -p "$dir" "$classes"
  IFS=: read -r -a files < "$dir.txt" || true   # one line, ':'-separated
  for aar in "${files[@]}"; do
    d=$dir/$(basename "$aar" .aar)
    unzip_to "$aar" "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip_to "$jar" "$classes"
    done
  done
  rm -rf "$classes/META-INF"
done

assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
res=(-S "$base/src/main/res")   # first -S wins: the app's resources override the libraries'
pkgs=()
for d in "$out"/aars/*; do
  [ -d "$d" ] || continue
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then     # the library has resources, so its code uses <its package>.R
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

rm -rf "$gen"; mkdir -p "$gen"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)   # 2 AARs share a package
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" \
  "${res[@]}" ${assets[@]+"${assets[@]}"} \
  -J "$gen" ${extra:+--extra-packages "$extra"} \
  -F "$out/resources.ap_"
printf '%s' "$lists" > "$stamp"
echo "aapt-r.sh: $(( ${#res[@]} / 2 )) res dirs, library R packages: $extra"
