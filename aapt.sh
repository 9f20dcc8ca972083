#!/bin/sh
# Run by Maven before compiling: unpacks the AARs in target/aar onto the class path and
# packages the app's resources with them into target/app.apk, with the AARs' R classes.
set -e
cd target
mkdir -p classes gen
res= pkgs=
for a in aar/*.aar; do
  d=${a%.aar}
  rm -rf $d && unzip -qo $a -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] || continue
  # aapt v1 knows no <id name="x"/>
  sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|' $d/res/values/values.xml 2>/dev/null || :
  res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -F app.apk -m -J gen --extra-packages ${pkgs#:}
rm gen/com/qualadex/supreme/R.java
javac -nowarn -d classes $(find gen -name '*.java')
