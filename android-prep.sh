#!/bin/sh
# Android build step, run by Maven (exec-maven-plugin, phase generate-sources) in the project dir
# after maven-dependency-plugin has copied every .aar dependency to target/aar/<groupId>.<artifactId>.aar
#  1. unzip each aar to target/aar/<name>/; its classes.jar (+ libs/*.jar) -> target/classes
#     (target/classes is on every compile and test classpath)
#  2. aapt: R.java for the app, the extra app packages and every aar package -> target/generated-sources/r
#           resource apk for Robolectric                                    -> target/resources.ap_
#  3. Robolectric build-system config -> target/test-classes/com/android/tools/test_config.properties
# Needs Debian packages: aapt android-framework-res unzip
set -eu

APP_PKG=com.talviren.ttzc
EXTRA_APP_PKGS=com.talviren.ssczlib:com.talviren.ttzclib:com.talviren.commonlib
MANIFEST=src/main/AndroidManifest.xml
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
T=target
AAR=$T/aar
GEN=$T/generated-sources/r

for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "android-prep: '$tool' missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f $FRAMEWORK ] || { echo "android-prep: $FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

# 1. library classes
mkdir -p $T/classes
for aar in $AAR/*.aar; do
  [ -f "$aar" ] || continue
  rm -rf "${aar%.aar}" && unzip -qo "$aar" -d "${aar%.aar}"
done
for jar in $AAR/*/classes.jar $AAR/*/libs/*.jar; do
  [ -f "$jar" ] || continue
  unzip -qo "$jar" -x 'META-INF/*' -d $T/classes >/dev/null 2>&1 || [ $? -eq 11 ] ||  # 11: no META-INF/
    { echo "android-prep: cannot unzip $jar" >&2; exit 1; }
done

# 2. resources: app res first (wins), then each aar's res as overlay; one R class per package
set -- -S src/main/res
pkgs=$EXTRA_APP_PKGS
for d in $AAR/*/; do
  d=${d%/}
  [ -d "$d/res" ] && set -- "$@" -S "$d/res"
  p=$(sed -n 's/^/ /; s/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
[ -d src/main/assets ] && set -- "$@" -A src/main/assets
pkgs=$(echo "$pkgs" | tr ':' '\n' | grep -vx "$APP_PKG" | sort -u | paste -sd: -)
rm -rf $GEN && mkdir -p $GEN
aapt package -f -m --auto-add-overlay -M $MANIFEST -I $FRAMEWORK "$@" \
  -J $GEN --extra-packages "$pkgs" -F $T/resources.ap_

# 3. tell Robolectric (binary resources mode) where the manifest and resource apk are
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PKG
EOF
