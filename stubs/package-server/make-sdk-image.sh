#!/bin/sh
# Makes an SDK image zip from a snapshot of the stand-in server (run build.sh first):
#   make-sdk-image.sh <distribution> <snapshot> <origin server URL> <image zip>
# The image holds, at its root, the snapshot's pkg_list_ubuntu-64, image.info ("origin=",
# "distribution=" and "distribution_id=" lines, the ID as distribution.info gives it) and each
# package zip at its Path, e.g.
#   stubs/package-server/make-sdk-image.sh stable stable_2024-03-05 http://127.0.0.1:18080 /tmp/sdk-image.zip
set -e
www="$(cd "$(dirname "$0")" && pwd)/www"
python3 - "$www" "$@" <<'EOF'
import os, sys, zipfile

www, dist, snapshot, origin, image = sys.argv[1:6]
dist_id = ''
for section in open(os.path.join(www, 'distribution.info')).read().split('\n\n'):
    fields = dict(line.split(': ', 1) for line in section.splitlines() if ': ' in line)
    if fields.get('Name') == dist:
        dist_id = fields.get('ID', '')
pkg_list = os.path.join(www, dist, 'snapshots', snapshot, 'pkg_list_ubuntu-64')
with zipfile.ZipFile(image, 'w', zipfile.ZIP_DEFLATED) as z:
    z.write(pkg_list, 'pkg_list_ubuntu-64')
    z.writestr('image.info', 'origin=%s\ndistribution=%s\ndistribution_id=%s\n' % (origin, dist, dist_id))
    for line in open(pkg_list):
        if line.startswith('Path: '):
            path = line[len('Path: '):].strip()
            z.write(os.path.join(www, dist, path), path)
print('wrote ' + image)
EOF
