#!/usr/bin/env bash
# Unpacks the androidx aars that Maven copied to target/aars (classes into the build output, res to aapt2),
# then links their res with the app's into target/resources.ap_ and writes R to target/generated-sources/r.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
links=() packages=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    fi
    # The test runner's own aars go on the test classpath only.
    case $name in monitor-*|espresso-*) out=$T/test-classes ;; *) out=$T/classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        [ -f "$dir.flata" ] || aapt2 compile --dir "$dir/res" -o "$dir.flata"
        links+=(-R "$dir.flata")
    fi
    if [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
rm -f $T/app.flata
aapt2 compile --dir src/main/res -o $T/app.flata
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt2 link --auto-add-overlay --min-sdk-version 21 --target-sdk-version 34 \
    --manifest src/main/AndroidManifest.xml -I $FRAMEWORK "${links[@]}" -R $T/app.flata "${assets[@]}" \
    --java $T/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" -o $T/resources.ap_
