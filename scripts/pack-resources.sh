#!/usr/bin/env bash
# Packs src/main/AndroidManifest.xml, src/main/res and src/main/assets with Debian's aapt into a
# resources apk, and names it in the test_config.properties that Robolectric reads.
# R.java is the project's own file: its ids are pinned here from R.java itself, through a
# values/public.xml (and an <item type="id"> for each R.id field) in a second -S folder.
# Usage: pack-resources.sh TARGET_DIR
set -euo pipefail
here=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$here/target}
main=$here/src/main
framework=/usr/share/android-framework-res/framework-res.apk

pins=$target/pins/res/values
mkdir -p "$pins" "$target/test-config/com/android/tools"
awk '
  BEGIN { print "<?xml version=\"1.0\" encoding=\"utf-8\"?>"; print "<resources>" }
  /public static final class/ { type = $5 }
  /public static final int/ {
    split($5, field, /[=;]/)
    printf "  <public type=\"%s\" name=\"%s\" id=\"%s\" />\n", type, field[1], field[2]
    if (type == "id") printf "  <item type=\"id\" name=\"%s\" />\n", field[1]
  }
  END { print "</resources>" }
' "$here/src/main/java/com/app/myidol/R.java" > "$pins/public.xml"

aapt package -f \
  -M "$main/AndroidManifest.xml" \
  -S "$main/res" -S "$target/pins/res" --auto-add-overlay \
  -A "$main/assets" \
  -I "$framework" \
  -F "$target/resources.ap_"

cat > "$target/test-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$main/AndroidManifest.xml
android_merged_assets=$main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.app.myidol
EOF
