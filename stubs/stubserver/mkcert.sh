#!/bin/sh
# Makes the stand-in backend's TLS key (DIR/stubserver.p12) and the trust store the JVM gets
# (DIR/stubserver-trust.p12, -Djavax.net.ssl.trustStore=...), both with password "changeit".
# Usage: mkcert.sh [DIR], DIR being the build directory (target/ by default). The build runs it.
set -e
cd "$(dirname "$0")/../.."
t=${1:-target}
mkdir -p "$t"
[ -f "$t/stubserver-trust.p12" ] && exit 0
rm -f $t/stubserver.p12 $t/stubserver.crt
keytool -genkeypair -noprompt -alias stubserver -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=stubserver -ext SAN=dns:api.service.example,dns:shop-api.example,dns:imgs.example,ip:127.0.0.1 \
  -storetype PKCS12 -keystore $t/stubserver.p12 -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias stubserver -keystore $t/stubserver.p12 -storepass changeit -file $t/stubserver.crt
keytool -importcert -noprompt -alias stubserver -file $t/stubserver.crt \
  -storetype PKCS12 -keystore $t/stubserver-trust.p12 -storepass changeit
