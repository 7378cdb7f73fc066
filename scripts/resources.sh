#!/usr/bin/env bash
# Run by the build (generate-sources): unpacks the androidx aars, builds the Bible database asset
# and makes R and the resource package with Debian's aapt.
set -euo pipefail
target=target
mkdir -p "$target/classes" "$target/aar/test-classes" "$target/assets" "$target/generated-sources/r"

resources=() packages=()
for aar in "$target"/aar/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
    case "$(basename "$dir")" in
        monitor-*|espresso-idling-resource-*) classes="$target/aar/test-classes" ;;
        *) classes="$target/classes" ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    if [ -d "$dir/res" ]; then
        resources+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

database="$target/assets/bible_concordance1.sqlite"
if [ ! -f "$database" ] || [ scripts/make_bible_db.py -nt "$database" ]; then
    # Built aside and moved in whole, so that a failed run leaves no partial asset for the next
    python3 scripts/make_bible_db.py "$database.tmp"
    mv "$database.tmp" "$database"
fi

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" \
    -A "$target/assets" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
