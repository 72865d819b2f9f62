#!/usr/bin/env bash
# Build step run by Maven (generate-sources): links every source of src/main/java and stubs/java that
# left-out.txt does not name into $T/src, unpacks the AARs (classes into $T/classes, res to aapt),
# and has Debian's aapt write R (for the app and each library package) and the resource APK Robolectric reads.
set -e
cd "$(dirname "$0")"
B=$PWD; T=${1:-$B/target}
rm -rf "$T/src"; mkdir -p "$T/src" "$T/classes" "$T/generated-sources/r"
grep -vE '^\s*(#|$)' left-out.txt | sed 's/\s.*//' | sort -u > "$T/left-out.list" || true
for root in src/main/java stubs/java; do
  [ -d $root ] || continue
  (cd $root && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##') | while read -r f; do
    grep -qxF "$root/$f" "$T/left-out.list" && continue
    mkdir -p "$T/src/$(dirname "$f")"; ln -sf "$B/$root/$f" "$T/src/$f"
  done
done
# The service lists that ServiceFactory reads: each included class marked @ImplementedBy(Service::class)
# is written to META-INF/services/<service>, in path order.
rm -rf "$T/classes/META-INF/services"; mkdir -p "$T/classes/META-INF/services"
(cd "$T/src" && grep -RlE '^@ImplementedBy\(' --include='*.kt' . | sort) | while read -r f; do
  f="$T/src/${f#./}"
  pkg=$(sed -n 's/^package \([A-Za-z0-9_.]*\).*/\1/p' "$f" | head -1)
  svc=$(sed -n 's/^@ImplementedBy(\([A-Za-z0-9_]*\)::class).*/\1/p' "$f" | head -1)
  cls=$(grep -A8 '^@ImplementedBy' "$f" | sed -n 's/^\(open \|abstract \)\{0,1\}class \([A-Za-z0-9_]*\).*/\2/p' | head -1)
  fq=$(sed -n "s/^import \([A-Za-z0-9_.]*\.$svc\)\$/\1/p" "$f" | head -1); [ -n "$fq" ] || fq="$pkg.$svc"
  echo "$pkg.$cls" >> "$T/classes/META-INF/services/$fq"
done
res=(); pk=()
for a in "$T"/aars/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true
  # Kotlin finds a library's top-level functions (e.g. extension functions) only through its .kotlin_module.
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" 'META-INF/*.kotlin_module' -d "$T/classes" 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true; done
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"( */)?>#<item type="id" name="\1"/>#g; s#</id>##g' {} +
    res+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pk+=("$p")
done
# AARs that only the tests use (Robolectric's androidx.test) go to the test class path.
mkdir -p "$T/test-classes"
for a in "$T"/test-aars/*.aar; do
  [ -f "$a" ] && [ ! -f "$T/aars/$(basename "$a")" ] || continue
  unzip -qo "$a" classes.jar -d "${a%.aar}" && unzip -qo "${a%.aar}/classes.jar" -d "$T/test-classes" -x 'META-INF/*' 2>/dev/null || true
done
# The code reads R from many packages of its own: each gets the same R.
pk+=($(grep -vE '^\s*(#|$)' r-packages.txt))
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
cp -r --remove-destination "$T/generated-sources/r/." "$T/src/"
mkdir -p "$T/classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$B/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$T/classes/com/android/tools/test_config.properties"
