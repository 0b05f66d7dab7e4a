#!/usr/bin/env bash
# Android resources for the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AARs that maven-dependency-plugin copied to target/aar (classes into target/classes,
# res/ into target/aar-x), pins the ids of the committed R.java with a generated public.xml,
# compiles all res/ with Debian's aapt into target/app.ap_ and the library R classes, and writes
# Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target X=$PWD/target/aar-x G=$PWD/target/generated-sources/aapt P=$PWD/target/public-res
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$X" "$G" "$P"
mkdir -p "$X" "$G" "$P/values" "$T/classes" "$T/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$T"/aar/*.aar; do
  d=$X/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
run_aapt() {
  aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
    -S "$P" -S src/main/res "${res[@]}" -A src/main/assets -I "$FW" -F "$T/app.ap_" -J "$G" --extra-packages "$extra"
}
echo '<resources/>' > "$P/values/public.xml"
run_aapt
# Pin each resource that both the committed R.java and aapt's R name to the committed number.
awk '
  FNR == 1 { file++ }
  /static final class/ { type = $0; sub(/.*class /, "", type); sub(/ .*/, "", type) }
  file == 1 && /public static int [A-Za-z0-9_]+ *=/ { n = $0; sub(/.*static int /, "", n); sub(/ *=.*/, "", n); have[type "/" n] = 1 }
  file == 2 && /public static int [A-Za-z0-9_]+ *= *[0-9]+;/ {
    n = $0; sub(/.*static int /, "", n); sub(/ *=.*/, "", n); v = $0; sub(/.*= */, "", v); sub(/;.*/, "", v)
    if (!((type "/" n) in have)) next
    # Ids made by @+id in layouts count as undefined for <public>: define them here too.
    if (type == "id") printf "  <item type=\"id\" name=\"%s\"/>\n", n
    printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, n, v
  }
  BEGIN { print "<resources>" } END { print "</resources>" }
' "$G/com/renberel/mapajury/R.java" src/main/java/com/renberel/mapajury/R.java > "$P/values/public.xml.new"
# aapt names styles with dots (Theme.MapaJury) that R spells with underscores.
sed -i -E '/type="style"/ s/name="([A-Za-z]+)_/name="\1./' "$P/values/public.xml.new"
mv "$P/values/public.xml.new" "$P/values/public.xml"
run_aapt
rm -f "$G/com/renberel/mapajury/R.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.renberel.mapajury
EOF
