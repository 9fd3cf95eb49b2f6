#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unzips each AAR of target/aars, puts its classes on the
# class path (target/classes) and makes the R classes with Debian's aapt from src/main/res and the AARs' res.
set -euo pipefail
T=target; X=$T/aar; mkdir -p $X $T/classes $T/generated-sources/r
res=(); pkgs=()
for a in $T/aars/*.aar; do
	d=$X/$(basename "$a" .aar)
	if [ ! -d "$d" ]; then
		unzip -qo "$a" -d "$d"
		for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
	fi
	if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
		res+=(-S "$d/res")
		pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
	fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
	-J $T/generated-sources/r -F $T/resources.ap_
