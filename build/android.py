#!/usr/bin/env python3
"""The Android part of the Maven build (run in generate-sources).

1. Lays target/main-src: src/main/java less the files the pom leaves out (argument 2).
2. Fetches the libraries of build/libs.txt through Maven (argument 1: the local repository) and
   unpacks them: classes into target/classes (test-only ones into target/test-classes), each
   AAR's res/ into target/aar-res for aapt.
3. Mends what Debian's aapt cannot read in the libraries' resources.
4. Runs aapt: the app's R (ids not constant, classes open) and target/resources.ap_; each
   library package gets an R whose nested classes extend the app's.
5. Writes com/android/tools/test_config.properties so Robolectric finds the resources.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(BASE, 'target')
APP = 'com.prilanix.screendimmer'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def lay_sources(left_out):
    src, out = os.path.join(BASE, 'src/main/java'), os.path.join(T, 'main-src')
    shutil.rmtree(out, ignore_errors=True)
    skip = set(left_out.split())
    for dirpath, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(dirpath, f), src)
            if rel in skip:
                continue
            os.makedirs(os.path.join(out, os.path.dirname(rel)), exist_ok=True)
            os.symlink(os.path.join(dirpath, f), os.path.join(out, rel))


def fetch(repo):
    """Copies each library of build/libs.txt to target/libs/{main,test} with Maven's own client."""
    items = {'main': [], 'test': []}
    for line in open(os.path.join(BASE, 'build/libs.txt')):
        if line.strip() and not line.startswith('#'):
            scope, coords = ('test', line.split()[1]) if line.startswith('test ') else ('main', line.strip())
            items[scope].append(coords.split(':'))
    out = os.path.join(T, 'libs')
    want = [os.path.join(out, s, f'{c[1]}-{c[2]}.{c[3] if len(c) > 3 else "jar"}') for s in items for c in items[s]]
    if all(os.path.exists(w) for w in want):
        return items
    os.makedirs(out, exist_ok=True)
    xml = ''.join(f'<artifactItem><groupId>{c[0]}</groupId><artifactId>{c[1]}</artifactId><version>{c[2]}</version>'
                  f'<type>{c[3] if len(c) > 3 else "jar"}</type><outputDirectory>{out}/{s}</outputDirectory></artifactItem>\n'
                  for s in items for c in items[s])
    open(os.path.join(out, 'pom.xml'), 'w').write(
        '<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>libs</artifactId>'
        '<version>1</version><packaging>pom</packaging><build><plugins><plugin>'
        '<groupId>org.apache.maven.plugins</groupId><artifactId>maven-dependency-plugin</artifactId>'
        '<version>3.8.1</version><configuration><artifactItems>\n' + xml +
        '</artifactItems></configuration></plugin></plugins></build></project>\n')
    subprocess.run(['mvn', '-B', '-q', '-f', os.path.join(out, 'pom.xml'), f'-Dmaven.repo.local={repo}',
                    'dependency:copy'], check=True)
    return items


def unzip_jar(data, dest):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for n in jar.namelist():
            if not n.endswith('/') and not n.endswith('module-info.class') and n != 'META-INF/MANIFEST.MF' and not re.search(r'META-INF/[^/]+\.(SF|RSA|DSA)$', n):
                jar.extract(n, dest)


def unpack(aar, classes_dir):
    name = os.path.basename(aar)[:-4]
    res_dir = os.path.join(T, 'aar-res', name)
    stamp = os.path.join(res_dir, '.done')
    with zipfile.ZipFile(aar) as z:
        package = re.search(rb'package="([^"]+)"', z.read('AndroidManifest.xml')).group(1).decode()
        if not os.path.exists(stamp) or not os.path.exists(os.path.join(classes_dir, '.aar-' + name)):
            os.makedirs(classes_dir, exist_ok=True)
            for n in z.namelist():
                if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                    unzip_jar(z.read(n), classes_dir)
            shutil.rmtree(res_dir, ignore_errors=True)
            os.makedirs(res_dir)
            for n in z.namelist():
                if n.startswith('res/') and not n.endswith('/'):
                    z.extract(n, res_dir)
            fix_res(os.path.join(res_dir, 'res'))
            open(stamp, 'w').close()
            open(os.path.join(classes_dir, '.aar-' + name), 'w').close()
    res = os.path.join(res_dir, 'res')
    return package, (res if os.path.isdir(res) and os.listdir(res) else None)


def fix_res(res):
    if not os.path.isdir(res):
        return
    for d in os.listdir(res):
        m = re.search(r'-v(\d+)$', d)
        if m and int(m.group(1)) > 29:
            shutil.rmtree(os.path.join(res, d))
    for path in glob.glob(os.path.join(res, '*', '*.xml')):
        text = open(path, encoding='utf-8').read()
        new = text
        if os.path.basename(os.path.dirname(path)).startswith('values'):
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<id name="([^"]+)"></id>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'(<attr name="android:[^"]+") format="[^"]*"', r'\1', new)
            new = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', new)
            new = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                         r'<item type="dimen" format="fraction" name="\1">\2</item>', new)
            new = new.replace('name="android:lStar"', 'name="lStar"').replace('"android:lStar"', '"lStar"')
            new = new.replace('?android:attr/lStar', '?attr/lStar')
        else:
            new = re.sub(r'"@id/', '"@+id/', new)
            new = new.replace('android:lStar', 'app:lStar') if 'xmlns:app=' in new else new.replace(
                'android:lStar="', 'xmlns:app="http://schemas.android.com/apk/res-auto" app:lStar="', 1)
        if new != text:
            open(path, 'w', encoding='utf-8').write(new)


def inline_macros(res_dirs):
    macros = {}
    for res in res_dirs:
        for path in glob.glob(os.path.join(res, 'values*', '*.xml')):
            text = open(path, encoding='utf-8').read()
            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                macros[m.group(1)] = m.group(2).strip()
    if not macros:
        return
    for res in res_dirs:
        for path in glob.glob(os.path.join(res, '*', '*.xml')):
            text = open(path, encoding='utf-8').read()
            new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
            for _ in range(3):
                new = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: macros.get(m.group(1), m.group(0)), new)
            if new != text:
                open(path, 'w', encoding='utf-8').write(new)


def unpack_jar(jar, classes_dir):
    stamp = os.path.join(classes_dir, '.jar-' + os.path.basename(jar))
    if not os.path.exists(stamp):
        unzip_jar(open(jar, 'rb').read(), classes_dir)
        open(stamp, 'w').close()


def main():
    lay_sources(sys.argv[2] if len(sys.argv) > 2 else '')
    fetch(sys.argv[1])
    packages, res_dirs = set(), []
    for scope, classes in (('main', 'classes'), ('test', 'test-classes')):
        os.makedirs(os.path.join(T, classes), exist_ok=True)
        for lib in sorted(glob.glob(os.path.join(T, 'libs', scope, '*.*'))):
            if lib.endswith('.jar'):
                unpack_jar(lib, os.path.join(T, classes))
            elif lib.endswith('.aar'):
                package, res = unpack(lib, os.path.join(T, classes))
                if scope == 'main':
                    packages.add(package)
                    if res:
                        res_dirs.append(res)
    inline_macros(res_dirs)
    # every library declares lStar under its own name now; one declaration is enough
    declared = False
    for res in res_dirs:
        for path in glob.glob(os.path.join(res, 'values*', '*.xml')):
            text = open(path, encoding='utf-8').read()
            if '<attr format="float" name="lStar"/>' in text or '<attr name="lStar" format="float"/>' in text:
                if declared:
                    text = text.replace('<attr format="float" name="lStar"/>', '').replace('<attr name="lStar" format="float"/>', '')
                    open(path, 'w', encoding='utf-8').write(text)
                declared = True
    gen = os.path.join(T, 'generated-sources/r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id', '--max-res-version', '29',
           '-M', os.path.join(BASE, 'src/main/AndroidManifest.xml'), '-I', FRAMEWORK,
           '-J', gen, '-F', os.path.join(T, 'resources.ap_'), '-S', os.path.join(BASE, 'src/main/res')]
    for res in res_dirs:
        cmd += ['-S', res]
    if os.path.isdir(os.path.join(BASE, 'src/main/assets')):
        cmd += ['-A', os.path.join(BASE, 'src/main/assets')]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit(r.returncode)
    r_java = os.path.join(gen, *APP.split('.'), 'R.java')
    text = open(r_java, encoding='utf-8').read().replace('public static final class', 'public static class')
    # androidx.core reads the styleable index under its framework name
    text = re.sub(r'(\n\s*)public static int (\w+)_lStar = (\d+);', r'\g<0>\1public static int \2_android_lStar = \3;', text)
    open(r_java, 'w', encoding='utf-8').write(text)
    kinds = re.findall(r'public static class (\w+) \{', text)
    for package in sorted(packages - {APP}):
        d = os.path.join(gen, *package.split('.'))
        os.makedirs(d, exist_ok=True)
        body = ''.join(f'    public static class {k} extends {APP}.R.{k} {{}}\n' for k in kinds)
        open(os.path.join(d, 'R.java'), 'w').write(f'package {package};\n\npublic final class R {{\n{body}}}\n')
    cfg = os.path.join(T, 'test-classes/com/android/tools')
    os.makedirs(cfg, exist_ok=True)
    open(os.path.join(cfg, 'test_config.properties'), 'w').write(
        f'android_merged_manifest={BASE}/src/main/AndroidManifest.xml\n'
        f'android_resource_apk={T}/resources.ap_\n'
        f'android_custom_package={APP}\n')


main()
