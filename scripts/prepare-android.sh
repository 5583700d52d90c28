# Unpacks the AAR dependencies onto the class paths and runs Debian's aapt: R.java for the app and for
# each library package that reads its own R, plus target/app.ap_ (the resource apk Robolectric loads).
set -euo pipefail
T=target; FRAMEWORK=/usr/share/android-framework-res/framework-res.apk; APP_PKG=com.valrono.prirenix
extract() { mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qqo "$1" -d "$2" -x META-INF/MANIFEST.MF 2>/dev/null || [ $? -eq 11 ]
  else local src; src=$(realpath "$1"); (cd "$2" && jar xf "$src"); fi; }
res_args=(-S src/main/res); pkgs=()
for scope in main test; do
  classes=$T/classes; [ $scope = test ] && classes=$T/test-classes
  for aar in "$T/aar-files/$scope"/*.aar; do
    [ -e "$aar" ] || continue; name=$(basename "$aar" .aar)
    [ $scope = test ] && [ -e "$T/aar-files/main/$name.aar" ] && continue   # the test dir lists main AARs too
    dir=$T/aar/$name; stamp=$classes/.aar-$name
    if [ ! -e "$stamp" ] || [ "$aar" -nt "$stamp" ]; then
      rm -rf "$dir"; extract "$aar" "$dir"
      [ -f "$dir/classes.jar" ] && extract "$dir/classes.jar" "$classes"
      for j in "$dir"/libs/*.jar; do [ -e "$j" ] && extract "$j" "$classes"; done
      touch "$stamp"
    fi
    [ $scope = main ] && [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    [ $scope = main ] && [ -s "$dir/R.txt" ] && \
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
gen=$T/generated-sources/aapt; rm -rf "$gen"; mkdir -p "$gen"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "$gen" --extra-packages "$extra" -F "$T/app.ap_"
rm -f "$gen/${APP_PKG//.//}/Manifest.java" # the app's own Manifest class names its permissions
