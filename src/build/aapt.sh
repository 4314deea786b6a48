#!/usr/bin/env bash
# Android resource step for a Maven-only build (no Android SDK, Debian's aapt).
#  1. extract every AAR that maven-dependency-plugin copied to AAR_DIR/{main,test}/X.aar into .../X/
#  2. aapt: R.java for the app package and (--extra-packages) every main AAR's package, and a
#     resource APK (binary manifest + resources.arsc + res/ + assets/) for Robolectric.
# usage: aapt.sh FRAMEWORK_RES_APK AAR_DIR R_OUT_DIR RES_APK JAR_TOOL
set -euo pipefail
framework=$1 aar_dir=$2 r_out=$3 res_apk=$4 jar_tool=${5:-jar}
cd "$(dirname "$0")/../.."          # project root
[ -f "$framework" ] || { echo "missing $framework (apt-get install android-framework-res)" >&2; exit 1; }
command -v aapt >/dev/null || { echo "missing aapt (apt-get install aapt)" >&2; exit 1; }

# 1. extract AARs (fresh each run; the .aar files are the input)
for scope in main test; do
  [ -d "$aar_dir/$scope" ] || continue
  for aar in "$aar_dir/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    out="${aar%.aar}"
    rm -rf "$out"; mkdir -p "$out"
    (cd "$out" && "$jar_tool" xf "$(realpath "$aar")")
  done
done

# 2. aapt
res_args=(-S src/main/res)
pkgs=()
for lib in "$aar_dir"/main/*/; do
  [ -f "$lib/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$lib/res" ] && [ -n "$(find "$lib/res" -type f -print -quit)" ]; then
    res_args+=(-S "${lib%/}/res")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]:-}")

rm -rf "$r_out"; mkdir -p "$r_out" "$(dirname "$res_apk")"
args=(package -f -m --auto-add-overlay
      -M src/main/AndroidManifest.xml "${res_args[@]}"
      -I "$framework" -J "$r_out" -F "$res_apk")
[ -d src/main/assets ] && args+=(-A src/main/assets)
[ -n "$extra" ] && args+=(--extra-packages "$extra")
echo "aapt ${args[*]}"
aapt "${args[@]}"
