#!/usr/bin/env bash
# Unpacks the aars that Maven copied to target/aars (their classes onto the class path) and
# makes R with Debian's aapt from the app's resources and assets and each aar's.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/assets"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir="$target/aars/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        case "$(basename "$aar")" in
            androidx.test.*) classes="$target/test-classes" ;;
            *) classes="$target/classes" ;;
        esac
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    fi
    case "$(basename "$aar")" in androidx.test.*) continue ;; esac
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    # The aars' assets (e.g. the date picker's font) are merged with the app's, the app's winning.
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$target/assets/"
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
cp -r src/main/assets/. "$target/assets/"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A "$target/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
base=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$base/$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.mobile.taxibooking.ui
PROPS
