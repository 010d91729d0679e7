#!/bin/bash
# Test step of the Maven build (generate-test-resources): the stand-in servers' name resolution
# and TLS. $1 = output folder. Writes:
#   hosts            every name of ./hostnames -> a loopback address of this build (127.x.y.1, so
#                    that builds side by side on one machine each have their own servers), for
#                    -Djdk.net.hosts.file
#   stand-ins.p12    the stand-ins' key and certificate (all the names as subject alternative names)
#   trust.p12        a trust store holding that certificate, for -Djavax.net.ssl.trustStore
# Passwords are "stand-ins".
set -euo pipefail
out=$1
here=$(dirname "$0")
mkdir -p "$out"
names=$(grep -v '^#' "$here/hostnames" | grep -v '^$')
address=$(awk '$2 != "localhost" { print $1; exit }' "$out/hosts" 2>/dev/null || true)
if [ -z "$address" ] || [ "$address" = 127.0.0.1 ]; then
  address=127.$((RANDOM % 250 + 1)).$((RANDOM % 250 + 1)).1
fi
{ echo "127.0.0.1 localhost"; for n in $names; do echo "$address $n"; done; } > "$out/hosts"
if [ ! -f "$out/trust.p12" ] || [ "$here/hostnames" -nt "$out/trust.p12" ]; then
  rm -f "$out/stand-ins.p12" "$out/trust.p12" "$out/stand-ins.crt"
  san=$(for n in $names localhost; do printf 'dns:%s,' "$n"; done)
  keytool -genkeypair -keystore "$out/stand-ins.p12" -storetype PKCS12 -storepass stand-ins \
    -alias stand-ins -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-ins" \
    -ext "SAN=${san%,}" 2>/dev/null
  keytool -exportcert -keystore "$out/stand-ins.p12" -storepass stand-ins -alias stand-ins \
    -file "$out/stand-ins.crt" 2>/dev/null
  keytool -importcert -noprompt -keystore "$out/trust.p12" -storetype PKCS12 -storepass stand-ins \
    -alias stand-ins -file "$out/stand-ins.crt" 2>/dev/null
fi
