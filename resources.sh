#!/usr/bin/env bash
# Run by the build in target/aar, where the AARs were copied: unpacks each, makes R and the
# resource table with aapt, and puts the AARs' classes on the class path (androidx.test:monitor
# on the tests' one). $1 is the project folder, $2 the framework-res.apk to link against.
set -e
res=() packages=()
for aar in *.aar; do
  name=${aar%.aar}
  rm -rf "$name"; unzip -q "$aar" -d "$name"
  if [ -d "$name/res" ]; then
    # aapt v1 takes no <id name="x"/> in values: it wants <item type="id" name="x"/>.
    find "$name/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$name/res")
  fi
  [ -s "$name/R.txt" ] && packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$name/AndroidManifest.xml" | head -1)")
  classes=../classes; [ "$name" = monitor ] && classes=../test-classes
  [ -f "$name/classes.jar" ] && unzip -qo "$name/classes.jar" -d "$classes" -x 'META-INF/*'
done
mkdir -p ../generated-sources/r
aapt package -f -m --auto-add-overlay -M "$1/src/main/AndroidManifest.xml" -S "$1/src/main/res" "${res[@]}" \
  -I "$2" -J ../generated-sources/r -F ../resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
