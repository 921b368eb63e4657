#!/usr/bin/env python3
"""Android build steps that plain Maven lacks; the pom runs this in generate-sources.

1. Unpacks each AAR's classes.jar and libs/*.jar (copied by maven-dependency-plugin) into
   target/classes, or into target/test-classes for AARs only the tests use.
2. Writes each library's R.java from its R.txt, giving every (type, name) its own id in package
   0x7e and sorting styleable arrays by id, as aapt would.
3. Runs Debian's aapt on the project's manifest, res/ and assets/ for the app's R.java and
   target/app.ap_, and points Robolectric at them.
"""
import os
import re
import subprocess
import zipfile

TARGET = 'target'
GEN = os.path.join(TARGET, 'generated-sources', 'r')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def unpack(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                with z.open(name) as jar, zipfile.ZipFile(jar) as classes:
                    for entry in classes.namelist():
                        if not entry.startswith('META-INF/'):
                            classes.extract(entry, dest)
        manifest = z.read('AndroidManifest.xml').decode() if 'AndroidManifest.xml' in z.namelist() else ''
        r_txt = z.read('R.txt').decode() if 'R.txt' in z.namelist() else ''
    match = re.search(r'package="([^"]+)"', manifest)
    return (match.group(1) if match else None), r_txt


ids = {}
type_index = {}
counts = {}


def id_of(kind, name):
    key = (kind, name)
    if key not in ids:
        t = type_index.setdefault(kind, len(type_index) + 1)
        counts[kind] = counts.get(kind, -1) + 1
        ids[key] = 0x7e000000 | (t << 16) | counts[kind]
    return ids[key]


def write_r(package, r_txt):
    lines = [l.split(None, 3) for l in r_txt.splitlines() if l.strip()]
    out = {}
    styleables = []
    for parts in lines:
        if parts[0] == 'int[]':
            values = [int(v, 16) for v in re.findall(r'0x[0-9a-fA-F]+', parts[3])]
            styleables.append([parts[2], values, []])
        elif parts[1] == 'styleable':
            styleables[-1][2].append((parts[2], int(parts[3])))
        else:
            out.setdefault(parts[1], []).append('public static int %s = 0x%08x;' % (parts[2], id_of(parts[1], parts[2])))
    for name, values, children in styleables:
        entries = []
        for child, index in children:
            original = values[index] if index < len(values) else 0
            attr = child[len(name) + 1:]
            value = original if original >> 24 == 0x01 else id_of('attr', attr)
            entries.append((value, child))
        entries.sort()
        block = out.setdefault('styleable', [])
        block.append('public static int[] %s = { %s };' % (name, ', '.join('0x%08x' % v for v, _ in entries)))
        block += ['public static int %s = %d;' % (c, i) for i, (_, c) in enumerate(entries)]
    folder = os.path.join(GEN, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'R.java'), 'w') as f:
        f.write('package %s;\n\npublic final class R {\n' % package)
        for kind, members in out.items():
            f.write('    public static final class %s {\n        %s\n    }\n' % (kind, '\n        '.join(members)))
        f.write('}\n')


def main():
    main_dir = os.path.join(TARGET, 'aars', 'main')
    test_dir = os.path.join(TARGET, 'aars', 'test')
    main_aars = sorted(os.listdir(main_dir)) if os.path.isdir(main_dir) else []
    test_aars = sorted(os.listdir(test_dir)) if os.path.isdir(test_dir) else []
    packages = set()
    for aar in main_aars:
        package, r_txt = unpack(os.path.join(main_dir, aar), os.path.join(TARGET, 'classes'))
        if package and package not in packages and package != 'com.transsion.gamead':
            packages.add(package)
            write_r(package, r_txt)
    for aar in test_aars:
        if aar not in main_aars:
            unpack(os.path.join(test_dir, aar), os.path.join(TARGET, 'test-classes'))
    os.makedirs(GEN, exist_ok=True)
    subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
                    '-S', 'src/main/res', '-A', 'src/main/assets', '-I', FRAMEWORK, '-J', GEN,
                    '-F', os.path.join(TARGET, 'app.ap_')], check=True)
    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=src/main/AndroidManifest.xml\nandroid_resource_apk=target/app.ap_\n')


if __name__ == '__main__':
    main()
