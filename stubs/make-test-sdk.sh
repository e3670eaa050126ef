#!/usr/bin/env bash
# Lays out a stand-in test SDK in folder $1, in place of an installed SDK, for trying and testing
# SDK-Utils: sdk.info (naming the SDK data folder <SDK>-data, beside the SDK as an installed SDK
# keeps it), sdk.version, .info/repository.info, one-line tool stand-ins at the Linux paths
# SDKToolContents names (each touches <tool>.started when run), the built sdk-utils.jar as
# <SDK>/library/sdk-utils.jar, the built PackageManagerV2-cli.jar, PackageManagerV2.jar and
# PackageManagerV2-uninstaller.jar in <SDK>/package-manager/, and four packages of the stand-in
# package server installed (its zips are built first when stubs/package-server/build.sh has not run).
# Given a package server URL (e.g. http://127.0.0.1:18080), repository.info points at it and the
# command line jar makes the package-info caches; without one, repository.info names
# http://127.0.0.1:8000 and a package-info cache is written where the package manager would write it:
# $HOME/.package-manager/sdk-utils-cache/<md5 of the SDK path>/all_packageinfo_<stamp>.json.
# Build first (mvn package). Usage: stubs/make-test-sdk.sh <SDK folder> [<package server URL>]
set -euo pipefail
repo=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$1"
sdk=$(cd "$1" && pwd)
common=$repo/001_ixvanix/src/main/java/org/ixvanix/library/sdkutils/util/commonstring/CommonString.java
tools=$repo/002_ixvanix/src/main/java/org/ixvanix/library/sdkutils/util/SDKToolContents.java
# const FILE NAME: the value of the String constant NAME in a source file
const() { sed -n "s/.*[[:space:]]$2[[:space:]]*= *\"\(.*\)\";.*/\1/p" "$1"; }

# SDK information
mkdir -p "$sdk/.info" "$sdk-data" "$sdk/library" "$sdk/package-manager"
printf '%s=%s\n%s=%s\n' "$(const "$common" INNER_SDK_INFO_INSTALL_PATH_KEY)" "$sdk" \
    "$(const "$common" INNER_SDK_INFO_DATA_PATH_KEY)" "$sdk-data" > "$sdk/sdk.info"
printf '%s=%s\n' "$(const "$common" INNER_SDK_VERSION_KEY)" "9.0.0" > "$sdk/sdk.version"
printf 'Repository: %s\nDistribution: develop\nAuto-Update: true\n\n' "${2:-http://127.0.0.1:8000}" > "$sdk/.info/repository.info"
# Installed: the develop meta package mobile-4.0-native-cli with its native-cli and sdk-utils, and the
# older stable common-tools (so an update is pending), as the server's lists give them, laid out
# as an install leaves them: the files under the package zip's data/, .info/<name>/<name>.list
# naming them (empty for a meta package) and the remove script beside it
lists=$repo/stubs/package-server/www
[ -d "$lists/develop/binary" ] || sh "$repo/stubs/package-server/build.sh" >&2
python3 - "$sdk" "$lists" <<'EOF'
import os, sys, zipfile
sdk, www = sys.argv[1:]
def record(dist, snapshot, name):
    for text in open('%s/%s/snapshots/%s/pkg_list_ubuntu-64' % (www, dist, snapshot)).read().split('\n\n'):
        if text.startswith('Package: %s\n' % name):
            return dist, dict(line.split(': ', 1) for line in text.strip().split('\n')), text.strip()
with open(sdk + '/.info/installedpackage.list', 'w') as installed:
    for dist, fields, text in [record('develop', 'develop_2024-03-20', name)
                               for name in ('mobile-4.0-native-cli', 'native-cli', 'sdk-utils')] \
            + [record('stable', 'stable_2024-03-05', 'common-tools')]:
        installed.write(text + '\n\n')
        info = os.path.join(sdk, '.info', fields['Package'])
        os.makedirs(info, exist_ok=True)
        paths = []
        if 'Path' in fields:
            with zipfile.ZipFile(os.path.join(www, dist, fields['Path'])) as z:
                for entry in z.infolist():
                    name = entry.filename
                    if name == fields.get('Remove-script'):
                        target = os.path.join(info, name)
                    elif name.startswith('data/') and len(name) > 5:
                        paths.append(name[5:].rstrip('/'))
                        target = os.path.join(sdk, paths[-1])
                    else:
                        continue
                    if entry.is_dir():
                        os.makedirs(target, exist_ok=True)
                    else:
                        os.makedirs(os.path.dirname(target), exist_ok=True)
                        with open(target, 'wb') as out:
                            out.write(z.read(entry))
                        os.chmod(target, entry.external_attr >> 16 & 0o777)
        with open(os.path.join(info, fields['Package'] + '.list'), 'w') as out:
            out.writelines(path + '\n' for path in paths)
EOF

# Tool stand-ins
for tool in "ide/$(const "$tools" '[A-Z]*STUDIO_EXECUTALBE_FILE_NAME_FOR_LINUX')" package-manager/package-manager.bin \
    tools/emulator/bin/emulator-manager tools/dynamic-analyzer/dynamic-analyzer \
    tools/certificate-manager/certificate-manager tools/device-manager/device-manager; do
  mkdir -p "$(dirname "$sdk/$tool")"
  printf '#!/bin/sh\ntouch "$0.started"\n' > "$sdk/$tool"
  chmod +x "$sdk/$tool"
done

# Programs
cp "$repo/target/sdk-utils.jar" "$sdk/library/"
cp "$repo/target/PackageManagerV2-cli.jar" "$repo/target/PackageManagerV2.jar" \
    "$repo/target/PackageManagerV2-uninstaller.jar" "$sdk/package-manager/"
# With a package server the command line jar makes the caches
[ -z "${2:-}" ] || { echo "$sdk"; exit 0; }

# Package-info cache: meta and real packages, names <profile>-<version>-<type>, <version>-<type>
# or plain; one extension package; the packages the tools and create-cache look up.
cache=$HOME/.package-manager/sdk-utils-cache/$(printf '%s' "$sdk" | md5sum | cut -c1-32)
mkdir -p "$cache"
cat > "$cache/all_packageinfo_$(date +%Y%m%d-%H%M%S%3N).json" <<'EOF'
{"sdkPackages":{
"base-ide-product":{"name":"base-ide-product","label":"IDE","version":"2.0.0","metaPkg":true,"installed":true},
"emulator-manager":{"name":"emulator-manager","label":"Emulator Manager","version":"1.1.0","installed":true},
"dynamic-analyzer-product":{"name":"dynamic-analyzer-product","label":"Dynamic Analyzer","version":"2.5.0","metaPkg":true},
"certificate-manager-product":{"name":"certificate-manager-product","label":"Certificate Manager","version":"2.1.0","metaPkg":true,"installed":true},
"device-manager-product":{"name":"device-manager-product","label":"Device Manager","version":"1.0.3","metaPkg":true,"installed":true},
"sdk-utils":{"name":"sdk-utils","label":"SDK-Utils","version":"0.2.12","installed":true},
"mobile-4.0-native-cli":{"name":"mobile-4.0-native-cli","label":"Native CLI for mobile 4.0","version":"1.0.1","metaPkg":true,"installed":true,"updateable":true,"os":["ubuntu-64"],"size":"1024","path":"/binary/mobile-4.0-native-cli_1.0.1.zip","installDependency":["mobile-4.0-emulator-image"],"description":"Native command line tools"},
"mobile-4.0-emulator-image":{"name":"mobile-4.0-emulator-image","label":"Emulator image for mobile 4.0","version":"4.0.2"},
"wearable-5.5-web-ide":{"name":"wearable-5.5-web-ide","label":"Web IDE for wearable 5.5","version":"3.0.0","metaPkg":true},
"4.0-web-cli":{"name":"4.0-web-cli","label":"Web CLI 4.0","version":"1.2.0","metaPkg":true},
"tv-samples":{"name":"tv-samples","label":"TV samples","version":"0.9.0","metaPkg":true,"extension":true,"extName":"tv-extension","extPlatform":"4.0","extProfile":"tv","extDevelopEnv":"native-ide"}
}}
EOF
echo "$sdk"
