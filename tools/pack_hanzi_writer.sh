#!/usr/bin/env bash
# Builds src/main/assets/hanzi-writer-v2.zip, the tracing page of HanziWriteActivity:
#   index.html                      from src/main/web/hanzi-writer-v2/
#   hanzi-writer.min.js             npm hanzi-writer (dist), with its licence files
#   data/<字>.json                  npm hanzi-writer-data, one per character of src/main/assets/write.json
#   .cfg.dat                        "path:size" for every other file in the zip (checked by the app)
# The npm packages are fetched with `npm pack` into a temporary folder outside the repo.
# Needs node/npm and python3.
set -euo pipefail

HANZI_WRITER_VERSION=3.7.3
HANZI_WRITER_DATA_VERSION=2.0.1

BASE="$(cd "$(dirname "$0")/.." && pwd)"
WORK="$(mktemp -d /tmp/pack-hanzi-writer.XXXXXX)"
trap 'rm -rf "$WORK"' EXIT

cd "$WORK"
npm pack --silent "hanzi-writer@$HANZI_WRITER_VERSION" "hanzi-writer-data@$HANZI_WRITER_DATA_VERSION" >/dev/null
mkdir writer data
tar -xzf "hanzi-writer-$HANZI_WRITER_VERSION.tgz" -C writer
tar -xzf "hanzi-writer-data-$HANZI_WRITER_DATA_VERSION.tgz" -C data

python3 - "$BASE" "$WORK/writer/package" "$WORK/data/package" <<'EOF'
import json, os, sys, zipfile

base, writer, data = sys.argv[1:4]
out = os.path.join(base, 'src', 'main', 'assets', 'hanzi-writer-v2.zip')

# zip path -> source file
files = {
    'index.html': os.path.join(base, 'src', 'main', 'web', 'hanzi-writer-v2', 'index.html'),
    'hanzi-writer.min.js': os.path.join(writer, 'dist', 'hanzi-writer.min.js'),
    'hanzi-writer.LICENSE.txt': os.path.join(writer, 'LICENSE'),
    'hanzi-writer.COPYING.md': os.path.join(writer, 'COPYING.md'),
    'hanzi-writer-data.ARPHICPL.TXT': os.path.join(data, 'ARPHICPL.TXT'),
}
with open(os.path.join(base, 'src', 'main', 'assets', 'write.json'), encoding='utf-8') as f:
    chars = json.load(f)
missing = []
for ch in dict.fromkeys(chars):
    src = os.path.join(data, ch + '.json')
    if os.path.isfile(src):
        files['data/' + ch + '.json'] = src
    else:
        missing.append(ch)

names = sorted(files)
cfg = ''.join('%s:%d\n' % (n, os.path.getsize(files[n])) for n in names)

def add(zf, name, payload):
    info = zipfile.ZipInfo(name, date_time=(2020, 1, 1, 0, 0, 0))  # fixed time: same input, same zip
    info.compress_type = zipfile.ZIP_DEFLATED
    info.external_attr = 0o644 << 16
    zf.writestr(info, payload)

tmp = out + '.tmp'
with zipfile.ZipFile(tmp, 'w') as zf:
    for n in names:
        with open(files[n], 'rb') as f:
            add(zf, n, f.read())
    add(zf, '.cfg.dat', cfg.encode('utf-8'))
os.replace(tmp, out)

print('characters in write.json: %d, data files packed: %d' % (len(chars), len(chars) - len(missing)))
print('missing from hanzi-writer-data: %s' % (' '.join(missing) if missing else 'none'))
print('wrote %s (%d bytes, %d entries)' % (os.path.relpath(out, base), os.path.getsize(out), len(names) + 1))
EOF
