#!/usr/bin/env bash
# Unpacks target/aars/*.aar into target/classes and builds R.java + target/resources.ap_ with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; AAR=$T/aar; OUT=$T/resources.ap_; GEN=$T/generated-sources/r
FW=/usr/share/android-framework-res/framework-res.apk
if [ -f "$OUT" ] && [ -f $AAR/.done ] && [ -d $T/classes ] && [ -d $GEN ] &&
   [ -z "$(find src/main/res src/main/AndroidManifest.xml $T/aars scripts/resources.sh -newer "$OUT" 2>/dev/null | head -1)" ]; then
  exit 0
fi
rm -rf $AAR $GEN "$OUT"; mkdir -p $AAR $GEN $T/classes
res=(); pkgs=()
for f in $T/aars/*.aar; do
  d=$AAR/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes
  done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name=#<item type="id" name=#g; s#</id>#</item>#g' \
    -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g; s#<attr format="[^"]*"\s+(name="android:)#<attr \1#g' {} +
  find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -I "$FW" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" --extra-packages "$extra" -J $GEN -F "$OUT"
rm -rf $T/classes/module-info.class $T/classes/META-INF/versions $T/classes/META-INF/*.{SF,RSA,DSA}
touch $AAR/.done
