# Called by Maven (pom.xml): unpacks the aar libraries copied to target/aar, puts their classes
# beside ours and makes R for this app and for each library with Debian's aapt.
set -e
t=target
mkdir -p $t/classes $t/generated-sources/r
res=() packages=()
for a in $t/aar/*.aar; do
    d=${a%.aar}
    unzip -qo "$a" -d "$d"
    unzip -qo "$d/classes.jar" -d $t/classes
    [ -d "$d/res" ] && res+=(-S "$d/res")
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
IFS=:
aapt package -f -m --auto-add-overlay --extra-packages "${packages[*]}" -J $t/generated-sources/r \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
