#!/usr/bin/env python3
"""Build steps Maven has no plugin for: unpacking AARs into one class tree, and aapt (R classes, resource apk).

  android.py unpack <dir of .aar/.jar files> <classes out> <unpacked aars out>
  android.py aapt <app module dir> <android-deps dir>
"""
import glob, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
SKIP = re.compile(r'^(META-INF/.*\.(SF|RSA|DSA|MF)|module-info\.class|META-INF/versions/.*module-info\.class)$')


def extract_classes(jar, out):
    with zipfile.ZipFile(jar) as z:
        for n in z.namelist():
            if not n.endswith('/') and not SKIP.match(n):
                z.extract(n, out)


def unpack(src, classes, unpacked):
    for f in sorted(glob.glob(os.path.join(src, '*'))):
        if f.endswith('.jar'):
            extract_classes(f, classes)
        elif f.endswith('.aar'):
            d = os.path.join(unpacked, os.path.basename(f)[:-4])
            shutil.rmtree(d, ignore_errors=True)
            with zipfile.ZipFile(f) as z:
                z.extractall(d)
            for jar in [os.path.join(d, 'classes.jar')] + glob.glob(os.path.join(d, 'libs', '*.jar')):
                if os.path.exists(jar):
                    extract_classes(jar, classes)
            for xml in glob.glob(os.path.join(d, 'res', 'values*', '*.xml')):
                text = open(xml, encoding='utf-8').read()
                # Debian's aapt (v1) refuses <id name="x"/> in values; the same id as an item it reads.
                fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
                # android:lStar (API 31) is not in framework-res.apk (API 29); R gets it back in aapt().
                fixed = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', fixed)
                if fixed != text:
                    open(xml, 'w', encoding='utf-8').write(fixed)


def lstar_id(android_all):
    out = subprocess.run(['javap', '-constants', '-cp', android_all, 'android.R$attr'],
                         check=True, capture_output=True, text=True).stdout
    return int(re.search(r'int lStar = (-?\d+);', out).group(1))


def aapt(app, deps):
    target = os.path.join(app, 'target')
    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    manifest = os.path.join(app, '..', 'src', 'main', 'AndroidManifest.xml')
    res = [os.path.join(app, '..', 'src', 'main', 'res')]
    packages = []
    for d in sorted(glob.glob(os.path.join(deps, 'target', 'unpacked', '*'))):
        m = os.path.join(d, 'AndroidManifest.xml')
        if not os.path.exists(m):
            continue
        pkg = re.search(r'package="([^"]+)"', open(m, encoding='utf-8').read()).group(1)
        if pkg not in packages:
            packages.append(pkg)
        if os.path.isdir(os.path.join(d, 'res')) and os.listdir(os.path.join(d, 'res')):
            res.append(os.path.join(d, 'res'))
    apk = os.path.join(target, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-I', FRAMEWORK,
           '-J', gen, '-F', apk, '--extra-packages', ':'.join(packages)]
    for r in res:
        cmd += ['-S', r]
    subprocess.run(cmd, check=True)
    # androidx.core reads R.styleable.ColorStateListItem_android_lStar: put the real attribute back into the
    # (sorted) ColorStateListItem array and move the other indices, as aapt does for attributes the framework knows.
    lstar = lstar_id(os.environ['ANDROID_ALL']) & 0xffffffff
    for r in glob.glob(os.path.join(gen, '**', 'R.java'), recursive=True):
        text = open(r, encoding='utf-8').read()
        m = re.search(r'public static final int\[\] ColorStateListItem = \{\s*([^}]*?)\s*\};', text)
        if not m or 'ColorStateListItem_android_lStar' in text:
            continue
        ids = [int(i, 16) for i in m.group(1).split(',')]
        order = sorted(ids + [lstar])
        text = text[:m.start(1)] + ', '.join('0x%08x' % i for i in order) + text[m.end(1):]
        text = re.sub(r'(public static final int ColorStateListItem_\w+ = )(\d+);',
                      lambda f: '%s%d;' % (f.group(1), order.index(ids[int(f.group(2))])), text)
        text = text.replace('public static final int ColorStateListItem_alpha',
                            'public static final int ColorStateListItem_android_lStar = %d;\n'
                            '        public static final int ColorStateListItem_alpha' % order.index(lstar), 1)
        open(r, 'w', encoding='utf-8').write(text)
    tools = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(tools, exist_ok=True)
    with open(os.path.join(tools, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.soldadex.app\n'
                % (os.path.abspath(manifest), os.path.abspath(apk)))


if __name__ == '__main__':
    if sys.argv[1] == 'unpack':
        unpack(*sys.argv[2:5])
    else:
        aapt(*sys.argv[2:4])
