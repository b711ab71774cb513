#!/usr/bin/env bash
# Unpacks the Android libraries (AARs) that Maven fetched: their classes go with the app's own,
# their resources beside the app's, and aapt then compiles all resources and writes R.
set -e
cd "$(dirname "$0")/.."
out=target; aars=$out/aars; mkdir -p $out/aar-classes; pkgs=(); res=(-S src/main/res)
mkdir -p $out/classes $out/generated-sources/r
for a in $aars/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $out/aar-classes -x 'META-INF/*'
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$p" ] && [ -d $d/res ] && pkgs+=($p)
  # the androidx libraries (utilcode's) repeat the support libraries' resources under other
  # formats: their R comes from the support ones
  [ -d $d/res ] && [[ $p != androidx.* ]] && res+=(-S $d/res)
done
aapt package -f -m --auto-add-overlay --extra-packages $(IFS=:; echo "${pkgs[*]}") \
  -M src/main/AndroidManifest.xml "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -A src/main/assets -J $out/generated-sources/r -F $out/resources.ap_
