#!/bin/sh
# Run by Maven in generate-sources (see pom.xml).
#  1. copies src/main/java into target/build-src, less the files named in pom.xml's build.excluded ($1);
#  2. unpacks each AAR in target/aar, puts its classes in target/aar-classes;
#  3. runs aapt over src/main/res and the AARs' res: R.java into target/generated-sources/r,
#     the resource apk (read by Robolectric) into target/resources.ap_.
set -e
T=target
rm -rf $T/build-src && mkdir -p $T/build-src && cp -r src/main/java/. $T/build-src/
for f in $1; do rm -f "$T/build-src/$f"; done

rm -rf $T/aar-unpacked $T/aar-classes $T/generated-sources/r
mkdir -p $T/aar-unpacked $T/aar-classes $T/generated-sources/r
res=""
pkgs=""
for aar in $T/aar/*.aar; do
  d=$T/aar-unpacked/$(basename "$aar" .aar)
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d $T/aar-classes -x 'META-INF/*'
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res="$res -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    pkgs="${pkgs:+$pkgs:}$p"
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ ${pkgs:+--extra-packages $pkgs}
