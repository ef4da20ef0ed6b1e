#!/usr/bin/env bash
# Unpacks the AARs that the pom copied into target/aar, merges their classes into target/classes, and builds the
# resources with Debian's aapt: org.velrolia.klara.R plus the R classes of the libraries that read
# their own resources (same ids), the resource apk, and the test_config.properties through which Robolectric
# finds the apk and the manifest. Run by the pom (generate-sources).
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
for aar in "$out"/aar/*.aar; do
  d=${aar%.aar}
  [ -d "$d" ] && continue
  unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || [ -f "$d/AndroidManifest.xml" ]
  # This aapt takes ids declared as <item type="id">, not as the newer <id> tag.
  [ -d "$d/res/values" ] && sed -i 's/<id name=/<item type="id" name=/' "$d"/res/values/*.xml
done
if [ ! -f "$out/classes/.aar-classes" ]; then
  for jar in "$out"/aar/*/classes.jar "$out"/aar/*/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' module-info.class -d "$out/classes"
  done
  touch "$out/classes/.aar-classes"
fi
res=(-S src/main/res)
pkgs=()
for d in "$out"/aar/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
done
mkdir -p "$out/src" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$out/src" -F "$out/resources.apk"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.apk
android_custom_package=org.velrolia.klara
PROPS
