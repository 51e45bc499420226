#!/usr/bin/env python3
"""generate-sources: unpack the AARs' classes, rewrite their res/ for Debian's aapt (v1, API 29),
run aapt into target/android/resources.ap_ and write the R classes."""
import glob, io, os, re, shutil, subprocess, zipfile
import xml.etree.ElementTree as ET

APP = 'com.velvinex.kinohubster'
FW = '/usr/share/android-framework-res/framework-res.apk'
A = '{http://schemas.android.com/apk/res/android}'
GEN, OUT = 'target/generated-sources/r', 'target/android'
for p, u in [('android', A[1:-1]), ('app', 'http://schemas.android.com/apk/res-auto'),
             ('tools', 'http://schemas.android.com/tools'), ('aapt', 'http://schemas.android.com/aapt')]:
    ET.register_namespace(p, u)


def framework_names():
    """type -> public names in framework-res.apk."""
    names = {}
    out = subprocess.run(['aapt', 'dump', 'resources', FW], capture_output=True, text=True, check=True).stdout
    for t, n in re.findall(r'spec resource 0x\w+ android:(\w+)/(\S+): flags=0x4', out):
        names.setdefault(t, set()).add(n)
    return names


def unpack(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for n in z.namelist():
            if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                with zipfile.ZipFile(io.BytesIO(z.read(n))) as j:
                    for m in j.namelist():
                        if not (m.endswith('/') or m.endswith('module-info.class') or m == 'META-INF/MANIFEST.MF'
                                or re.match(r'META-INF/[^/]+\.(SF|RSA|DSA)$', m)):
                            j.extract(m, dest)


def fw_ok(ref, fw):
    """False for an @android:/?android: reference that API 29 lacks."""
    m = re.match(r'[@?]\+?android:(?:(\w+)/)?(\S+)$', ref or '')
    return not m or m.group(2) in fw.get(m.group(1) or 'attr', ())


def rewrite_values(root, fw, macros, aliases):
    for el in list(root):
        if el.tag == 'macro':
            root.remove(el)
            continue
        if el.tag == 'id':
            el.tag = 'item'
            el.set('type', 'id')
            el.text = None
        if el.tag == 'dimen' and (el.text or '').strip().endswith('%'):
            el.tag = 'item'
            el.set('type', 'dimen')
            el.set('format', 'fraction')
        if el.tag == 'style' and not fw_ok(re.sub(r'^android:', '@android:style/', el.get('parent', '')), fw):
            el.set('parent', '')
        for sub in list(el):
            name = sub.get('name', '')
            if el.tag == 'declare-styleable' and name.startswith('android:'):
                if name[8:] not in fw['attr']:
                    el.remove(sub)
                    aliases.add((el.get('name'), name[8:]))
                    continue
                sub.attrib.pop('format', None)
                sub[:] = []
            elif sub.tag == 'item' and (not fw_ok('?' + name, fw) or not fw_ok((sub.text or '').strip(), fw)):
                el.remove(sub)
        for e in el.iter():
            if e.text and '@macro/' in e.text:
                e.text = re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], e.text)


def rewrite_xml(root, fw, macros):
    for e in root.iter():
        for k, v in list(e.attrib.items()):
            if k.startswith(A) and k[len(A):] not in fw['attr'] or not fw_ok(v, fw):
                del e.attrib[k]
                continue
            v = re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], v)
            e.set(k, '@+id/' + v[4:] if v.startswith('@id/') else v)


def rewrite_res(aar, dest, fw):
    with zipfile.ZipFile(aar) as z:
        files = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/')]
        if not files:
            return False
        macros = {}
        for n in files:
            if n.startswith('res/values/'):
                for m in ET.fromstring(z.read(n)).iter('macro'):
                    macros[m.get('name')] = m.text
        aliases = set()
        for n in files:
            folder = n.split('/')[1]
            if any(int(q[1:]) > 29 for q in folder.split('-') if re.fullmatch(r'v\d+', q)):
                continue
            path = os.path.join(dest, n[4:])
            os.makedirs(os.path.dirname(path), exist_ok=True)
            data = z.read(n)
            if n.endswith('.xml'):
                root = ET.fromstring(data)
                (rewrite_values(root, fw, macros, aliases) if folder.startswith('values')
                 else rewrite_xml(root, fw, macros))
                data = ET.tostring(root, encoding='utf-8')
            open(path, 'wb').write(data)
        return aliases


def pin_types(dirs, dest):
    """aapt v1 needs attr as type 0x01 unless every type has a public id: give the unpinned ones one."""
    pinned, names = {}, {}
    for d in dirs:
        for f in glob.glob(os.path.join(d, '*', '*')):
            folder, base = f.split(os.sep)[-2:]
            kind = folder.split('-')[0]
            if kind != 'values':
                names.setdefault(kind, base.split('.')[0])
                continue
            for el in ET.parse(f).getroot():
                if el.tag == 'public':
                    pinned[el.get('type')] = int(el.get('id'), 16) >> 16 & 0xff
                elif el.get('name') and el.tag not in ('declare-styleable', 'eat-comment', 'skip'):
                    t = el.get('type') if el.tag == 'item' else 'array' if el.tag.endswith('array') else el.tag
                    names.setdefault(t, el.get('name'))
    if pinned.get('attr', 1) == 1:
        return []
    free = (i for i in range(3, 256) if i not in pinned.values())
    os.makedirs(os.path.join(dest, 'values'), exist_ok=True)
    with open(os.path.join(dest, 'values', 'public.xml'), 'w') as f:
        f.write('<resources>\n' + ''.join(f'<public type="{t}" name="{n}" id="0x7f{next(free):02x}0000"/>\n'
                                       for t, n in sorted(names.items()) if t not in pinned) + '</resources>\n')
    return ['-S', dest]


def main():
    os.makedirs(OUT, exist_ok=True)
    aars = sorted(glob.glob('target/aar/*.aar'))
    stamp = os.path.join(OUT, 'unpacked')
    key = '\n'.join(aars + sorted(glob.glob('target/aar-test/*.aar')))
    if not os.path.exists(stamp) or open(stamp).read() != key:
        fw = framework_names()
        shutil.rmtree(os.path.join(OUT, 'res'), ignore_errors=True)
        aliases = set()
        for aar in aars:
            unpack(aar, 'target/classes')
            aliases |= rewrite_res(aar, os.path.join(OUT, 'res', os.path.basename(aar)[:-4]), fw) or set()
        for aar in glob.glob('target/aar-test/*.aar'):
            unpack(aar, 'target/test-classes')
        open(os.path.join(OUT, 'aliases'), 'w').write('\n'.join(' '.join(a) for a in sorted(aliases)))
        open(stamp, 'w').write(key)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml', '-I', FW,
           '-F', os.path.join(OUT, 'resources.ap_'), '-J', GEN, '-S', 'src/main/res']
    libs = sorted(glob.glob(os.path.join(OUT, 'res', '*')))
    for d in libs:
        cmd += ['-S', d]
    cmd += pin_types(['src/main/res'] + libs, os.path.join(OUT, 'pins'))
    subprocess.run(cmd, check=True)
    # The app's R: nested classes open to the library R classes, dropped android: styleable fields aliased.
    rpath = os.path.join(GEN, *APP.split('.'), 'R.java')
    src = re.sub(r'public static final class (\w+) \{', r'public static class \1 {', open(rpath).read())
    extra = ''.join(f'        public static final int {s}_android_{a} = styleable.{s}_{a};\n'
                    for s, a in (l.split() for l in open(os.path.join(OUT, 'aliases')).read().splitlines())
                    if re.search(rf'int {s}_{a} =', src))
    src = src.replace('public static class styleable {\n', 'public static class styleable {\n' + extra, 1)
    open(rpath, 'w').write(src)
    types = re.findall(r'public static class (\w+) \{', src)
    for aar in glob.glob('target/aar/*.aar'):
        with zipfile.ZipFile(aar) as z:
            pkg = re.search(rb'package="([^"]+)"', z.read('AndroidManifest.xml')).group(1).decode()
        if pkg in (APP, 'androidx.coordinatorlayout'):
            continue
        os.makedirs(os.path.join(GEN, *pkg.split('.')), exist_ok=True)
        with open(os.path.join(GEN, *pkg.split('.'), 'R.java'), 'w') as f:
            f.write(f'package {pkg};\npublic final class R {{\n' + ''.join(
                f'    public static final class {t} extends {APP}.R.{t} {{}}\n' for t in types) + '}\n')


main()
