#!/usr/bin/env python3
"""Android part of the Maven build (run by exec-maven-plugin in generate-sources).

The libraries come as AARs that Maven copies to target/aar/{main,all}. This script
- unpacks each AAR, puts its classes where javac and surefire see them
  (main AARs into target/classes, test-only AARs into target/test-classes);
- copies each library's res/, leaving out what Debian's aapt (v1, API 29) cannot read;
- runs aapt once over the app's res (first, so it wins) and the libraries' res, which
  writes io.carx.CarX.R, the merged R.txt and the resource package target/resources.ap_;
- writes each library's own R class from its R.txt, with the ids of the merged table.
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'io.carx.CarX'
GEN = os.path.join(T, 'generated-sources', 'r')
ANDROID_NS = 'http://schemas.android.com/apk/res/android'


def sh(*cmd):
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit('failed: ' + ' '.join(cmd[:3]))
    return r.stdout


def framework_attrs():
    out = sh('aapt', 'dump', 'resources', FRAMEWORK)
    return set(re.findall(r'spec resource 0x[0-9a-f]+ android:attr/(\w+)', out))


def unpack(aar, dest, classes):
    name = os.path.splitext(os.path.basename(aar))[0]
    d = os.path.join(T, 'aar-x', name)
    if not os.path.isdir(d):
        with zipfile.ZipFile(aar) as z:
            z.extractall(d)
    jars = [os.path.join(d, 'classes.jar')]
    libs = os.path.join(d, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
    for j in jars:
        if os.path.exists(j):
            with zipfile.ZipFile(j) as z:
                for n in z.namelist():
                    if n.endswith('.class') and not n.startswith('META-INF/'):
                        z.extract(n, classes)
    return d


QUALIFIER_API = re.compile(r'-v(\d+)$')


def keep_dir(name):
    m = QUALIFIER_API.search(name)
    return not (m and int(m.group(1)) > 29)


def fix_values(text, known, placeholders, ids):
    text = re.sub(r'<!--.*?-->', '', text, flags=re.S)
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen\s+name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)
    text = re.sub(r'<macro\s+name="[^"]+">[^<]*</macro>', '', text)
    text = re.sub(r'<(font|layout|raw|menu|anim|xml|mipmap)(\s+name="[^"]+">[^<]*)</\1>', r'<item type="\1"\2</item>', text)
    # styles: drop items of framework attrs that API 29 lacks
    text = re.sub(r'<item\s+name="android:(\w+)"[^>]*>[^<]*</item>',
                  lambda m: m.group(0) if m.group(1) in known else '', text)

    def styleable(m):
        body, seen, out = m.group(2), set(), []
        for a in re.finditer(r'<attr\b[^>]*?(/>|>.*?</attr>)', body, re.S):
            tag = a.group(0)
            nm = re.search(r'name="([^"]+)"', tag).group(1)
            if nm in seen:
                continue
            seen.add(nm)
            if nm.startswith('android:'):
                short = nm[8:]
                if short not in known:
                    placeholders.add(short)
                    tag = '<attr name="android_%s"/>' % short
                else:
                    tag = '<attr name="%s"/>' % nm
            out.append(tag)
        return m.group(1) + '\n'.join(out) + '</declare-styleable>'
    text = re.sub(r'(<declare-styleable\b[^>]*>)(.*?)</declare-styleable>', styleable, text, flags=re.S)
    ids.update(re.findall(r'@id/(\w+)', text))
    return text


def fix_xml(text, known, ids):
    text = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m.group(0) if m.group(1) in known else '', text)
    ids.update(re.findall(r'@id/(\w+)', text))
    return text


def copy_res(src, dst, known, placeholders, ids, macros):
    for sub in sorted(os.listdir(src)):
        if not keep_dir(sub):
            continue
        for f in sorted(os.listdir(os.path.join(src, sub))):
            s = os.path.join(src, sub, f)
            d = os.path.join(dst, sub, f)
            os.makedirs(os.path.dirname(d), exist_ok=True)
            if f.endswith('.xml'):
                text = open(s, encoding='utf-8').read()
                for k, v in macros.items():
                    text = text.replace('@macro/' + k, v)
                text = fix_values(text, known, placeholders, ids) if sub.startswith('values') else fix_xml(text, known, ids)
                open(d, 'w', encoding='utf-8').write(text)
            else:
                shutil.copyfile(s, d)


def package_of(d):
    m = open(os.path.join(d, 'AndroidManifest.xml'), encoding='utf-8').read()
    return re.search(r'package="([^"]+)"', m).group(1)


def write_r(pkg, rtxt, merged):
    lines = []
    kinds = {}
    for line in open(rtxt, encoding='utf-8'):
        p = line.split()
        if len(p) < 4:
            continue
        typ, kind, name = p[0], p[1], p[2]
        key = (kind, name)
        if key in merged:
            val = merged[key]
        elif typ == 'int[]':
            val = '{ }'
        elif kind == 'styleable':
            val = str(2 ** 31 - 1)
        else:
            val = '0'
        kinds.setdefault(kind, []).append('    public static %s %s = %s;' % ('final int[]' if typ == 'int[]' else 'final int', name, val))
    out = ['package %s;' % pkg, '', 'public final class R {']
    for kind, fields in kinds.items():
        out.append('  public static final class %s {' % kind)
        out += ['  ' + f for f in fields]
        out.append('  }')
    out.append('}')
    d = os.path.join(GEN, *pkg.split('.'))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, 'R.java'), 'w', encoding='utf-8').write('\n'.join(out) + '\n')


def read_merged(path):
    merged = {}
    for line in open(path, encoding='utf-8'):
        p = line.split(None, 3)
        if len(p) == 4:
            merged[(p[1], p[2])] = p[3].strip()
    return merged


def main():
    main_aars = sorted(os.listdir(os.path.join(T, 'aar', 'main')))
    all_aars = sorted(os.listdir(os.path.join(T, 'aar', 'all')))
    known = framework_attrs()
    libs = []
    for a in main_aars:
        libs.append(unpack(os.path.join(T, 'aar', 'main', a), 'main', os.path.join(T, 'classes')))
    for a in all_aars:
        if a not in main_aars:
            unpack(os.path.join(T, 'aar', 'all', a), 'test', os.path.join(T, 'test-classes'))
    res_root = os.path.join(T, 'aar-res')
    shutil.rmtree(res_root, ignore_errors=True)
    placeholders, ids, macros, res_dirs = set(), set(), {}, []
    for d in libs:
        r = os.path.join(d, 'res')
        if os.path.isdir(r):
            for vf in os.listdir(r):
                if vf.startswith('values'):
                    for f in os.listdir(os.path.join(r, vf)):
                        t = open(os.path.join(r, vf, f), encoding='utf-8').read()
                        macros.update(re.findall(r'<macro\s+name="([^"]+)">([^<]*)</macro>', t))
    for d in libs:
        r = os.path.join(d, 'res')
        if os.path.isdir(r) and os.listdir(r):
            dst = os.path.join(res_root, os.path.basename(d))
            copy_res(r, dst, known, placeholders, ids, macros)
            res_dirs.append(dst)
    extra = os.path.join(res_root, 'zz-extra', 'values')
    os.makedirs(extra, exist_ok=True)
    with open(os.path.join(extra, 'extra.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for p in sorted(placeholders):
            f.write('  <attr name="android_%s" format="string|reference|color|float|integer|boolean|dimension|enum|flags"/>\n' % p)
        for i in sorted(ids):
            f.write('  <item type="id" name="%s"/>\n' % i)
        f.write('</resources>\n')
    res_dirs.append(os.path.join(res_root, 'zz-extra'))
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'), '-I', FRAMEWORK,
           '-S', os.path.join(ROOT, 'src', 'main', 'res')]
    for r in res_dirs:
        cmd += ['-S', r]
    assets = os.path.join(ROOT, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-J', GEN, '--output-text-symbols', T, '-F', os.path.join(T, 'resources.ap_')]
    sh(*cmd)
    merged = read_merged(os.path.join(T, 'R.txt'))
    done = {APP_PACKAGE}
    for d in libs:
        rtxt = os.path.join(d, 'R.txt')
        if os.path.exists(rtxt) and os.path.getsize(rtxt):
            pkg = package_of(d)
            if pkg not in done:
                done.add(pkg)
                write_r(pkg, rtxt, merged)
    # class and source paths for compiling single files by hand
    jars = open(os.path.join(T, 'jars.txt')).read().strip()
    open(os.path.join(T, 'cp.txt'), 'w').write(os.path.join(T, 'classes') + os.pathsep + jars)
    stubs = os.path.join(ROOT, 'stubs')
    roots = [os.path.join(ROOT, 'src', 'main', 'java'), GEN] + \
        ([os.path.join(stubs, d) for d in sorted(os.listdir(stubs))] if os.path.isdir(stubs) else [])
    open(os.path.join(T, 'srcpath.txt'), 'w').write(os.pathsep.join(roots))


if __name__ == '__main__':
    main()
