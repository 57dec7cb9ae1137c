#!/usr/bin/env bash
# Unpacks the AARs ($1, ':'-joined) into target/classes, makes R for the app and the AARs with aapt,
# and points Robolectric at the manifest and resources.
set -e
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $framework ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi
t=$PWD/target; rm -rf $t/aar $t/generated-sources/r; mkdir -p $t/aar $t/classes/com/android/tools $t/generated-sources/r
res=(); packages=
for aar in ${1//:/ }; do
  d=$t/aar/$(basename $aar .aar); unzip -qo $aar -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $t/classes
  if [ -d $d/res/values ]; then
    sed -i 's/<id name=/<item type="id" name=/' $d/res/values/*.xml
    res+=(-S $d/res); packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  fi
done
aapt package -f -m --auto-add-overlay -I $framework -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages ${packages#:} -J $t/generated-sources/r -F $t/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=emit.betblue\n' \
  $PWD/src/main/AndroidManifest.xml $t/resources.ap_ > $t/classes/com/android/tools/test_config.properties
