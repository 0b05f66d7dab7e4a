#!/usr/bin/env bash
# Stand-in servers, setup (run by the Maven build before the tests): a self-signed certificate for
# the hosts the app calls, in target/stub-keystore.p12 (server key and the tests' trust store), and
# target/stub-hosts, the JVM hosts file that points those hosts at 127.0.0.1.
set -euo pipefail
T=$(cd "$(dirname "$0")/../.." && pwd)/target
HOSTS="caves.example caves-data.example data.example www.geodata.example updates.example tiles-server.example
tilehost.example nominatim.openstreetmap.org mapy.geoportal.gov.pl basemaps.cartocdn.com tile.openstreetmap.org"
mkdir -p "$T"
: > "$T/stub-hosts"
for h in $HOSTS; do echo "127.0.0.1 $h" >> "$T/stub-hosts"; done
if [ ! -f "$T/stub-keystore.p12" ]; then
  san=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub -ext "SAN=${san%,}" \
    -keystore "$T/stub-keystore.p12" -storetype PKCS12 -storepass stubpass -keypass stubpass >/dev/null 2>&1
fi
