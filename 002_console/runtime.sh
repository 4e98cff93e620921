#!/usr/bin/env bash
# Gathers the console's Equinox runtime: every bundle in target/runtime/plugins, the jars that are
# no bundles wrapped into one (the CSS engine's org.apache.batik.css), the configuration that
# starts the application, and the start script target/runtime/console.
# usage: runtime.sh TARGET_DIR NATIVE_DIR BUNDLE_JAR
set -euo pipefail
target=$1 native=$2 own=$3
rt=$target/runtime plugins=$target/runtime/plugins
cp "$own" "$plugins/"
wrap=$target/batik-wrap
rm -rf "$wrap" "$plugins"/org.apache.batik.css.jar && mkdir -p "$wrap"
cp_entries=. pkgs=""
for j in "$plugins"/*.jar; do
    case $(unzip -p "$j" META-INF/MANIFEST.MF 2>/dev/null) in *Bundle-SymbolicName*) continue;; esac
    mv "$j" "$wrap/"; b=$(basename "$j"); cp_entries="$cp_entries,$b"
    pkgs="$pkgs $(unzip -Z1 "$wrap/$b" | sed -n 's#/[^/]*\.class$##p' | sort -u | tr / .)"
done
exports=$(for p in $(echo $pkgs | tr ' ' '\n' | sort -u); do
    case $p in org.w3c.css.sac*) echo "$p;version=\"1.3.0\"";; *) echo "$p";; esac; done | paste -sd,)
printf 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: org.apache.batik.css\nBundle-Version: 1.17.0\nBundle-ClassPath: %s\nExport-Package: %s\n' \
    "$cp_entries" "$exports" | while IFS= read -r l; do  # manifest lines are folded at 70 bytes
        echo "${l:0:70}"; l=${l:70}; while [ -n "$l" ]; do echo " ${l:0:69}"; l=${l:69}; done; done > "$wrap/MANIFEST.MF"
(cd "$wrap" && jar cfm "$plugins/org.apache.batik.css.jar" MANIFEST.MF *.jar)
osgi=$(ls "$plugins"/org.eclipse.osgi-*.jar)
bundles=$(for j in "$plugins"/*.jar; do
    [ "$j" = "$osgi" ] && continue
    case $(basename "$j") in
        org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) s="@2:start";;
        org.eclipse.core.runtime-*) s="@start";;
        *) s="";;
    esac
    echo "reference:file:$j$s"; done | paste -sd,)
mkdir -p "$rt/configuration"
cat > "$rt/configuration/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=com.norrolix.console.application
osgi.instance.area.default=@user.home/.norrolix-console
INI
cat > "$rt/console" <<SH
#!/usr/bin/env bash
# Starts the console in Equinox; instance.xml is read from the folder it is started in.
exec java -Djava.library.path="$native" \${CONSOLE_VM_ARGS:-} -jar "$osgi" -configuration "$rt/configuration" -clean -consoleLog "\$@"
SH
chmod +x "$rt/console"
