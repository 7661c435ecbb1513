#!/bin/sh
# Run by Maven in generate-sources (pom.xml), after maven-dependency-plugin has
# copied every AAR to target/aar. Each AAR's classes.jar is unpacked into
# target/classes, which puts it on the compile and test class paths. An AAR with
# resources adds its res/ to aapt as an overlay and gets an R class in its own
# package (--extra-packages): exactly those AARs' classes read their own R.
# aapt writes the R.java files (final ids) to target/generated-sources/aapt and
# the compiled resources to target/app.ap_, which Robolectric loads (see
# src/test/resources/com/android/tools/test_config.properties).
# It also zips the H5 bundle (src/main/h5) into the assets.
set -e
res= pkgs=
for aar in target/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d target/classes
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
# The H5 bundle ships zipped in the assets: built here from its plain folder.
rm -rf target/assets && mkdir -p target/assets
jar cfM target/assets/h5.zip -C src/main/h5 .
res="$res -A target/assets"
rm -rf target/generated-sources/aapt && mkdir -p target/generated-sources/aapt
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" \
  -J target/generated-sources/aapt -F target/app.ap_
# src/main/java holds the project's own Manifest.java: drop aapt's copy.
rm -f target/generated-sources/aapt/cn/norletro/dp/Manifest.java
