#!/bin/sh
# Builds the package zips from src/ and writes each www/.../pkg_list_<os> from its .in template.
# A template's "Path: binary/<name>_<version>_<os>.zip" (relative to the top directory under www/,
# i.e. the distribution or the extension repository) is zipped from src/<name>_<version>/, and
# Size, Uncompressed-size and SHA256 are added after that line. The zips are built the same way
# every time (fixed entry dates and modes), so the sums do not change between builds. The
# package-manager, uninstaller and sdk-utils zips also get the built jar from target/ (when
# present) as data/package-manager/<jar> or data/library/sdk-utils.jar, so run it again after
# mvn package.
set -e
cd "$(dirname "$0")"
python3 - <<'EOF'
import glob, hashlib, os, zipfile

BUILT = {'package-manager': 'package-manager/PackageManagerV2.jar',
         'uninstaller': 'package-manager/PackageManagerV2-uninstaller.jar', 'sdk-utils': 'library/sdk-utils.jar'}

def build_zip(src, dest):
    os.makedirs(os.path.dirname(dest), exist_ok=True)
    uncompressed = 0
    with zipfile.ZipFile(dest, 'w', zipfile.ZIP_DEFLATED) as z:
        for top, dirs, files in os.walk(src):
            dirs.sort()
            for name in dirs + sorted(files):
                path = os.path.join(top, name)
                arcname = os.path.relpath(path, src) + ('/' if os.path.isdir(path) else '')
                info = zipfile.ZipInfo(arcname, (1980, 1, 1, 0, 0, 0))
                if os.path.isdir(path):
                    info.external_attr = 0o40755 << 16
                    z.writestr(info, b'')
                else:
                    executable = os.access(path, os.X_OK)
                    info.external_attr = (0o100755 if executable else 0o100644) << 16
                    data = open(path, 'rb').read()
                    uncompressed += len(data)
                    info.compress_type = zipfile.ZIP_DEFLATED
                    z.writestr(info, data)
        jar = BUILT.get(os.path.basename(src).rsplit('_', 1)[0])
        if jar and os.path.isfile('../../target/' + os.path.basename(jar)):
            data = open('../../target/' + os.path.basename(jar), 'rb').read()
            uncompressed += len(data)
            info = zipfile.ZipInfo('data/' + jar, (1980, 1, 1, 0, 0, 0))
            info.external_attr = 0o100644 << 16
            info.compress_type = zipfile.ZIP_DEFLATED
            z.writestr(info, data)
    data = open(dest, 'rb').read()
    return len(data), uncompressed, hashlib.sha256(data).hexdigest()

for template in sorted(glob.glob('www/**/pkg_list_*.in', recursive=True)):
    root = os.path.join('www', os.path.relpath(template, 'www').split(os.sep)[0])
    lines = []
    for line in open(template):
        lines.append(line)
        key, _, value = line.partition(':')
        if key == 'Path':
            path = value.strip()
            src = os.path.join('src', os.path.basename(path).rsplit('_', 1)[0])
            size, uncompressed, sha256 = build_zip(src, os.path.join(root, path))
            lines += ['Size: %d\n' % size, 'Uncompressed-size: %d\n' % uncompressed,
                      'SHA256: %s\n' % sha256]
    with open(template[:-len('.in')], 'w') as out:
        out.writelines(lines)
    print('wrote ' + template[:-len('.in')])
EOF
