#!/usr/bin/env python3
"""Build step: unpacks the resolved AARs, links the resources with Debian's aapt and points
Robolectric at the result.

Maven puts no AAR on a class path, so each AAR named in the list that maven-dependency-plugin
wrote is unpacked: its classes.jar (and libs/*.jar) into the classes folder, its res/ handed to
aapt after two rewrites that aapt 10 needs. aapt writes R for the app and every library package,
and the resources apk that test_config.properties names for Robolectric.

usage: android_res.py <aar list file> <base dir> <build dir>
"""
import os, re, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def fix_values(res):
    """aapt 10 rejects format= on android: attrs in styleables and <id name="x"/>."""
    values = [os.path.join(res, d) for d in os.listdir(res) if d.startswith('values')]
    for d in values:
        for name in os.listdir(d):
            path = os.path.join(d, name)
            with open(path, encoding='utf-8') as f:
                text = f.read()
            fixed = re.sub(r'<attr format="[^"]*" (name="android:[^"]*")', r'<attr \1', text)
            fixed = re.sub(r'(<attr name="android:[^"]*")\s+format="[^"]*"', r'\1', fixed)
            fixed = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', fixed)
            if fixed != text:
                with open(path, 'w', encoding='utf-8') as f:
                    f.write(fixed)


def main(listing, base, build):
    classes = os.path.join(build, 'classes')
    aars = os.path.join(build, 'aars')
    os.makedirs(classes, exist_ok=True)
    with open(listing) as f:
        paths = [p for p in f.read().strip().split(os.pathsep) if p.endswith('.aar')]
    res_dirs, packages = [], []
    for aar in paths:
        out = os.path.join(aars, os.path.basename(aar)[:-4])
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        jars = [os.path.join(out, 'classes.jar')]
        libs = os.path.join(out, 'libs')
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
        for jar in jars:
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF/')])
        res = os.path.join(out, 'res')
        if os.path.isdir(res) and os.listdir(res):
            fix_values(res)
            res_dirs.append(res)
            with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as f:
                packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
    gen = os.path.join(build, 'generated-sources', 'r')
    os.makedirs(gen, exist_ok=True)
    apk = os.path.join(build, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', os.path.join(base, 'src', 'main', 'AndroidManifest.xml'),
           '-I', FRAMEWORK, '-S', os.path.join(base, 'src', 'main', 'res')]
    for res in res_dirs:
        cmd += ['-S', res]
    assets = os.path.join(base, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-J', gen, '-F', apk]
    if packages:
        cmd += ['--extra-packages', ':'.join(sorted(set(packages)))]
    subprocess.run(cmd, check=True)
    config = os.path.join(build, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\nandroid_custom_package=in.belteno.app\n' % apk)


if __name__ == '__main__':
    main(*sys.argv[1:4])
