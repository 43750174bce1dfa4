#!/usr/bin/env bash
# Build step run by Maven (antrun): unpacks the AARs that dependency:copy-dependencies put in $1,
# puts their classes into target/classes, and links the app's resources with theirs through
# Debian's aapt into R.java (target/generated-sources/r) and target/resources.ap_.
set -euo pipefail
aars=$1 target=$2
unpacked=$target/aars-unpacked
mkdir -p "$target/classes" "$unpacked" "$target/generated-sources/r"
res=() packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$unpacked/$name
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
  done
  package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -n "$package" ]; then packages+=("$package"); fi
  # androidx.core's resources clash with support-compat's, which hold the same ones
  case $name in androidx.core.*) continue ;; esac
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
