#!/bin/sh
# Called by maven-antrun-plugin with every AAR dependency as an argument. Puts their classes in
# target/classes, then compiles their resources and the app's with Debian's aapt into R classes and
# target/app.ap_, the resource package Robolectric reads.
set -e
mkdir -p target/aar target/classes target/r
res=
packages=
for aar in "$@"; do
    dir=target/aar/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d target/classes; fi
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        # aapt v1 knows neither <id> nor the API 31 attribute android:lStar.
        find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id /<item type="id" /g' \
            -e 's/"android:lStar"/"android_lStar" format="float"/g' {} +
        res="$res -S $dir/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
    --extra-packages "${packages#:}" -J target/r -F target/app.ap_
javac -nowarn -d target/classes $(find target/r -name R.java)
