#!/usr/bin/env bash
# Starts a real Eclipse 4.26 IDE workbench, assembled from Debian's packages (see README.md), with
# this plug-in loaded, on $DISPLAY. Usage: ./start.sh [WORKSPACE]   (default: ~/workspace)
# Server discovery goes to $TELTETO_DISCOVERY, by default this machine (127.0.0.1).
set -e
here=$(cd "$(dirname "$0")" && pwd)
dir=$here/target/eclipse
mvn -q -f "$here/pom.xml" package -DskipTests
mkdir -p "$dir/bundles" "$dir/configuration"

# bundles that Debian does not package, from Maven Central
for artifact in org.osgi:org.osgi.service.event:1.4.1 org.osgi:org.osgi.service.prefs:1.1.2 \
	org.osgi:org.osgi.util.promise:1.2.0 org.osgi:org.osgi.util.function:1.2.0 \
	org.bouncycastle:bcprov-jdk18on:1.72 org.bouncycastle:bcpg-jdk18on:1.72; do
	name=$(echo "$artifact" | cut -d: -f2)-$(echo "$artifact" | cut -d: -f3).jar
	[ -f "$dir/bundles/$name" ] || mvn -q -f "$here/pom.xml" org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy \
		-Dartifact="$artifact" -DoutputDirectory="$dir/bundles"
done

# two Debian manifests are wrong: SWT's version is too old for jface.text, and jdt.debug's
# classes sit at the jar's root, not in jdimodel.jar
patch() {
	cp "$1" "$dir/bundles/$2"
	echo "$3" > "$dir/$2.mf"
	jar ufm "$dir/bundles/$2" "$dir/$2.mf" 2>/dev/null
}
patch /usr/share/java/org.eclipse.swt-4.x.jar swt.jar "Bundle-Version: 3.122.0"
patch /usr/share/java/eclipse-jdt-debug.jar jdt-debug.jar "Bundle-ClassPath: ."

bundles=
for jar in $(ls /usr/lib/eclipse/plugins/*.jar | grep -v -E '/org\.eclipse\.(osgi|equinox\.launcher|osgi\.services|jdt\.debug)_') \
	$(for name in icu4j atinject-jsr330-api geronimo-annotation-1.3-spec xml-apis-ext batik-css batik-util batik-i18n \
		batik-gui-util commons-jxpath servlet-api jna jna-platform org.apache.felix.scr xz; do echo "/usr/share/java/$name.jar"; done) \
	"$dir"/bundles/*.jar "$here/target/telteto-1.0.0.jar"; do
	case "$jar" in
	*/org.apache.felix.scr.jar | */org.eclipse.equinox.common_* | */org.eclipse.equinox.event_*) level=@2:start ;;
	*/org.eclipse.core.runtime_*) level=@4:start ;;
	*) level= ;;
	esac
	bundles="$bundles${bundles:+,}reference:file:$jar$level"
done
cat > "$dir/configuration/config.ini" <<CONFIG
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
eclipse.pluginCustomization=$dir/plugin_customization.ini
CONFIG
# Debian's JDT lacks the java agent of advanced source lookup, without which Java launches fail
echo "org.eclipse.jdt.debug/org.eclipse.jdt.debug.enable_advanced_sourcelookup=false" > "$dir/plugin_customization.ini"

exec java -Dtelteto.discovery="${TELTETO_DISCOVERY:-127.0.0.1}" -jar /usr/share/java/equinox-launcher.jar \
	-install /usr/lib/eclipse -clean -configuration "file:$dir/configuration/" -data "${1:-$HOME/workspace}" -consoleLog
