#!/usr/bin/env python3
"""Resource step of the Maven build (generate-sources).

Unpacks the AARs that maven-dependency-plugin copied to target/aars (their classes go to
target/classes), pins every resource of src/main/res that the given R classes name to the given
numeric id (a generated res/values/public.xml), runs aapt1 over the app's and the AARs' resources,
keeps the given R classes in place of aapt's copies, and writes Robolectric's test_config.properties.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
APP_PACKAGE = sys.argv[1]
TARGET = os.path.join(BASE, 'target')
RES = os.path.join(BASE, 'src', 'main', 'res')
ASSETS = os.path.join(BASE, 'src', 'main', 'assets')
MANIFEST = os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml')
JAVA = os.path.join(BASE, 'src', 'main', 'java')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# The R classes that the first commit gives; their numeric ids are the ones the code is compiled with.
GIVEN_R = ['com/melnodex/games/aiword/R.java', 'soldaren/duovideolib/R.java', 'com/melnodex/openmsg/R.java']
# The given R classes name their id class differently; it is the id type.
ID_CLASS_NAMES = {'id', 'ViewIds', 'IdRes'}
ANDROID_NS = '{http://schemas.android.com/apk/res/android}'
# Library packages whose code reads the app's resources through their own R (aapt writes one per package).
LIB_PACKAGES = ['com.melnodex.lib']


def unpack_aars():
    unpacked = os.path.join(TARGET, 'aar-unpacked')
    shutil.rmtree(unpacked, ignore_errors=True)
    classes = os.path.join(TARGET, 'classes')
    os.makedirs(classes, exist_ok=True)
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(TARGET, 'aars', '*.aar'))):
        out = os.path.join(unpacked, os.path.basename(aar)[:-4])
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        jar = os.path.join(out, 'classes.jar')
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes)
        res = os.path.join(out, 'res')
        if os.path.isdir(res) and os.listdir(res):
            for layout in glob.glob(os.path.join(res, 'layout*', '*.xml')):
                with open(layout, encoding='utf-8') as f:
                    text = f.read()
                with open(layout, 'w', encoding='utf-8') as f:
                    f.write(text.replace('"@id/', '"@+id/'))
            res_dirs.append(res)
            packages.append(ET.parse(os.path.join(out, 'AndroidManifest.xml')).getroot().get('package'))
    return res_dirs, packages


def given_ids():
    ids = {}
    for path in GIVEN_R:
        kind = None
        with open(os.path.join(JAVA, path), encoding='utf-8') as f:
            for line in f:
                m = re.match(r'\s*public static final class (\w+)', line)
                if m:
                    kind = 'id' if m.group(1) in ID_CLASS_NAMES else m.group(1)
                    continue
                m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
                if m and kind not in (None, 'styleable', 'attr'):
                    ids[(kind, m.group(1))] = int(m.group(2), 0)
    return ids


def existing_resources():
    """(type, R field name) -> resource name for each resource that src/main/res defines."""
    found = {}
    if not os.path.isdir(RES):
        return found
    for folder in os.listdir(RES):
        kind = folder.split('-')[0]
        for name in os.listdir(os.path.join(RES, folder)):
            path = os.path.join(RES, folder, name)
            if kind != 'values':
                found[(kind, name.split('.')[0])] = name.split('.')[0]
                continue
            for item in ET.parse(path).getroot():
                tag, res_name = item.tag, item.get('name')
                if tag == 'item':
                    tag = item.get('type')
                tag = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': None}.get(tag, tag)
                if tag and res_name:
                    found[(tag, res_name.replace('.', '_'))] = res_name
    return found


def write_public_xml(ids):
    values = os.path.join(TARGET, 'generated-res', 'values')
    shutil.rmtree(os.path.dirname(values), ignore_errors=True)
    os.makedirs(values)
    existing = existing_resources()
    lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
    for (kind, field), value in sorted(ids.items(), key=lambda e: e[1]):
        if kind == 'id':
            lines.append('    <item type="id" name="%s"/>' % field)
        elif (kind, field) not in existing:
            continue
        lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, existing.get((kind, field), field), value))
    lines.append('</resources>')
    with open(os.path.join(values, 'public.xml'), 'w', encoding='utf-8') as f:
        f.write('\n'.join(lines) + '\n')
    return os.path.dirname(values)


def run_aapt(res_dirs, packages):
    r_dir = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', MANIFEST,
           '-I', FRAMEWORK, '-F', os.path.join(TARGET, 'resources.ap_'), '-J', r_dir]
    if os.path.isdir(ASSETS):
        cmd += ['-A', ASSETS]
    for res in res_dirs:
        cmd += ['-S', res]
    extra = [p for p in dict.fromkeys(packages) if p != APP_PACKAGE]
    if extra:
        cmd += ['--extra-packages', ':'.join(extra)]
    subprocess.run(cmd, check=True)
    for path in GIVEN_R:
        generated = os.path.join(r_dir, path)
        if os.path.exists(generated):
            os.remove(generated)


def write_test_config():
    folder = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'test_config.properties'), 'w', encoding='utf-8') as f:
        f.write('android_resource_apk=%s\n' % os.path.join(TARGET, 'resources.ap_'))
        f.write('android_merged_manifest=%s\n' % MANIFEST)
        f.write('android_custom_package=%s\n' % APP_PACKAGE)


def main():
    aar_res, packages = unpack_aars()
    generated = write_public_xml(given_ids())
    res_dirs = ([RES] if os.path.isdir(RES) else []) + [generated] + aar_res
    run_aapt(res_dirs, packages + LIB_PACKAGES)
    write_test_config()


if __name__ == '__main__':
    main()
