#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aar, puts their classes into target/classes and makes R and the resource apk with aapt.
set -euo pipefail
aar=target/aar
mkdir -p target/classes target/generated-sources/r
for datei in "$aar"/*.aar; do
    ordner="${datei%.aar}"
    rm -rf "$ordner" && mkdir -p "$ordner"
    (cd "$ordner" && jar xf "../$(basename "$datei")")
    if [ -f "$ordner/classes.jar" ]; then
        (cd target/classes && jar xf "../../$ordner/classes.jar")
    fi
done
rm -rf target/classes/META-INF
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res \
    -S "$aar/com.android.support.appcompat-v7/res" \
    -S "$aar/com.android.support.support-compat/res" \
    -S "$aar/com.android.support.coordinatorlayout/res" \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r \
    -F target/app.ap_
