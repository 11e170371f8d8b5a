#!/usr/bin/env python3
"""Unpacks the AARs that maven-dependency-plugin copied: each classes.jar (and libs/*.jar) into the
holder module's classes, each res/ (fixed for Debian's aapt 1) and manifest package for build/link-res.sh.
Usage: unpack_aars.py <aar dir> <classes dir> <res out dir>"""
import os, re, shutil, sys, zipfile, io

aars, classes, out = sys.argv[1:4]
shutil.rmtree(out, ignore_errors=True)
os.makedirs(classes, exist_ok=True)
packages = []

# SmartRefreshLayout 2.x AARs are compiled against the support library (made for Jetifier):
# their class references are renamed to the androidx classes, as Jetifier does. Material (AppBarLayout) is not
# used: its listener type becomes Object, so the JVM verifier of DesignUtil does not look for it.
SUPPORT = {
    'android/support/design/widget/AppBarLayout$OnOffsetChangedListener': 'java/lang/Object',
    'android/support/annotation/': 'androidx/annotation/',
    'android/support/design/widget/AppBarLayout': 'com/google/android/material/appbar/AppBarLayout',
    'android/support/design/widget/CoordinatorLayout': 'androidx/coordinatorlayout/widget/CoordinatorLayout',
    'android/support/v4/app/Fragment': 'androidx/fragment/app/Fragment',
    'android/support/v4/content/ContextCompat': 'androidx/core/content/ContextCompat',
    'android/support/v4/view/NestedScrolling': 'androidx/core/view/NestedScrolling',
    'android/support/v4/view/ScrollingView': 'androidx/core/view/ScrollingView',
    'android/support/v4/view/ViewCompat': 'androidx/core/view/ViewCompat',
    'android/support/v4/view/ViewPager': 'androidx/viewpager/widget/ViewPager',
    'android/support/v4/widget/NestedScrollView': 'androidx/core/widget/NestedScrollView',
    'android/support/v7/widget/RecyclerView': 'androidx/recyclerview/widget/RecyclerView',
}
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def jetify(data):
    if b'android/support/' not in data:
        return data
    count = int.from_bytes(data[8:10], 'big')
    out, i, k = [data[:10]], 10, 1
    while k < count:
        tag = data[i]
        if tag == 1:
            n = int.from_bytes(data[i + 1:i + 3], 'big')
            text = data[i + 3:i + 3 + n]
            for old, new in SUPPORT.items():
                text = text.replace(old.encode(), new.encode())
            out.append(bytes([1]) + len(text).to_bytes(2, 'big') + text)
            i += 3 + n
        else:
            out.append(data[i:i + 1 + SIZES[tag]])
            i += 1 + SIZES[tag]
        k += 2 if tag in (5, 6) else 1
    return b''.join(out) + data[i:]


def unjar(data):
    with zipfile.ZipFile(io.BytesIO(data)) as z:
        for n in z.namelist():
            if n.endswith('/') or n.upper() in ('META-INF/MANIFEST.MF',) or re.match(r'META-INF/.*\.(SF|RSA|DSA)$', n):
                continue
            dst = os.path.join(classes, n)
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            with open(dst, 'wb') as f:
                f.write(jetify(z.read(n)) if n.endswith('.class') else z.read(n))


def fix_values(text):
    # aapt 1 knows no <id name=".."/> element
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)

    def styleable(m):
        seen = set()

        def attr(a):
            name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
            if name in seen:
                return ''
            seen.add(name)
            return re.sub(r'\s+format="[^"]*"', '', a.group(0), count=1) if name.startswith('android:') else a.group(0)
        return re.sub(r'<attr\b[^>]*?(/>|>.*?</attr>)', attr, m.group(0), flags=re.S)
    return re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', styleable, text, flags=re.S)


for name in sorted(os.listdir(aars)):
    if not name.endswith('.aar'):
        continue
    base = name[:-4]
    with zipfile.ZipFile(os.path.join(aars, name)) as z:
        names = z.namelist()
        for n in names:
            if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                unjar(z.read(n))
        res = [n for n in names if n.startswith('res/') and not n.endswith('/')]
        rtxt = z.read('R.txt').strip() if 'R.txt' in names else b''
        if not res and not rtxt:
            continue
        pkg = re.search(rb'package="([^"]+)"', z.read('AndroidManifest.xml')).group(1).decode()
        packages.append(pkg)
        if not res:
            continue
        for n in res:
            dst = os.path.join(out, base, n)
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            data = z.read(n)
            if n.startswith('res/values') and n.endswith('.xml'):
                data = fix_values(data.decode('utf-8')).encode('utf-8')
            with open(dst, 'wb') as f:
                f.write(data)
os.makedirs(out, exist_ok=True)
with open(os.path.join(out, 'packages.txt'), 'w') as f:
    f.write(':'.join(sorted(set(packages))) + '\n')
