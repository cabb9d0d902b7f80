#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into $1/aar: their classes go onto the class path
# ($1/classes), their res/ folders go to aapt together with src/main/res. aapt writes R for the
# app and for every library package, and the resource APK that Robolectric loads.
set -euo pipefail
target="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
unpacked="$target/aar-unpacked"
mkdir -p "$unpacked" "$target/classes" "$target/generated-sources/r"

# src/main/res as aapt sees it. aapt 1 does not know res/navigation: its graphs go in as xml
# resources, and R gets a navigation class with the same ids (NavInflater reads any XML resource).
rm -rf "$target/app-res"; cp -r "$root/src/main/res" "$target/app-res"
nav_names=()
if compgen -G "$target/app-res/navigation/*.xml" >/dev/null; then
  mkdir -p "$target/app-res/xml"
  for f in "$target/app-res/navigation/"*.xml; do nav_names+=("$(basename "$f" .xml)"); done
  mv "$target/app-res/navigation/"*.xml "$target/app-res/xml/"
fi
rm -rf "$target/app-res/navigation"
res_args=(-S "$target/app-res")
packages=()
for aar in "$target"/aar/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$unpacked/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt 1 knows neither the <id name="x"/> tag of newer AARs nor a format on a platform attr
    if [ -d "$dir/res" ]; then
      { grep -rlE '<id name=|<attr format="[^"]*" name="android:' "$dir/res" || true; } | xargs -r sed -i \
        -e 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g'
    fi
  fi
  if [ ! -f "$target/classes/.aar-$name" ]; then
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes"; fi
    done
    touch "$target/classes/.aar-$name"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

extra="$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)"
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${assets[@]}" \
  -I "$framework" \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"

if [ ${#nav_names[@]} -gt 0 ]; then
  python3 - "$target/generated-sources/r/com/dordezo/keepsolidsmartdns/R.java" "${nav_names[@]}" <<'PY'
import re, sys
path, names = sys.argv[1], sys.argv[2:]
src = open(path).read()
xml = re.search(r'public static final class xml \{(.*?)\n    \}', src, re.S).group(1)
ids = {m.group(1): m.group(2) for m in re.finditer(r'public static final int (\w+)=(0x[0-9a-f]+);', xml)}
body = ''.join('        public static final int %s=%s;\n' % (n, ids[n]) for n in names)
src = src.rstrip()[:-1] + '    public static final class navigation {\n' + body + '    }\n}\n'
open(path, 'w').write(src)
PY
fi

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.dordezo.keepsolidsmartdns
EOF
