#!/usr/bin/env bash
# Makes what the Android build tools would: the AARs' classes on the class path (target/classes),
# R for the app and for each library that reads its own, and the resource APK that Robolectric loads.
# Run by Maven (generate-sources) after the AARs are copied to target/aar.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
out=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p $out/classes $out/generated-sources/r $out/test-classes/com/android/tools $out/assets

res_args=(-S src/main/res)
packages=()
for file in $out/aar/*.aar; do
  aar=${file%.aar}/
  [[ -d $aar ]] || (mkdir -p "$aar" && cd "$aar" && jar xf "$top/$file")
  [[ -f $aar/classes.jar ]] && (cd $out/classes && jar xf "$top/$aar/classes.jar")
  for lib in "$aar"libs/*.jar; do [[ -f $lib ]] && (cd $out/classes && jar xf "$top/$lib"); done
  [[ -d $aar/res ]] || continue
  # aapt 29 reads no <id name=""/>, knows no android:lStar, and takes no android: attribute defined again
  find "$aar/res" -name '*.xml' -path '*values*' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#' {} +
  res_args+=(-S "$aar/res")
  if [[ -s $aar/R.txt ]]; then
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$framework" \
  -J $out/generated-sources/r --extra-packages "$extra" -F $out/app.apk

cat > $out/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$top/$out/app.apk
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/$out/assets
android_custom_package=ctc.com.gumpremiumclient
PROPS
