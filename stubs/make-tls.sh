#!/bin/sh
# usage: make-tls.sh OUTDIR -> OUTDIR/server.p12 (key + self-signed certificate for the stand-in
# backend's HTTPS hosts) and OUTDIR/truststore.p12 (that certificate only); store password changeit.
# Does nothing when OUTDIR/truststore.p12 already exists.
set -e
D="$1"; [ -n "$D" ] || { echo "usage: $0 OUTDIR" >&2; exit 2; }
mkdir -p "$D"; [ -f "$D/truststore.p12" ] && exit 0
rm -f "$D/server.p12" "$D/server.crt"
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=backend.stand-in.example" \
  -ext "SAN=dns:www.newsfeed.example,dns:community-api.example,dns:sport-forums.appspot.com,dns:forum-service.example,dns:forums-host.example,dns:localhost,ip:127.0.0.1" \
  -keystore "$D/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias backend -keystore "$D/server.p12" -storepass changeit -file "$D/server.crt"
keytool -importcert -noprompt -alias backend -file "$D/server.crt" \
  -keystore "$D/truststore.p12" -storetype PKCS12 -storepass changeit
