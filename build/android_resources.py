#!/usr/bin/env python3
"""Build step (generate-sources): puts the AARs' classes on the classpath, makes R and the resources apk with
Debian's aapt, writes Robolectric's test_config.properties, and makes the server stand-in's TLS key stores.

Usage: android_resources.py <target dir>   (Maven passes ${project.build.directory}; run from the project root)
"""
import os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
EXTRA_PACKAGES = ("androidx.activity androidx.appcompat androidx.appcompat.resources androidx.cardview "
                  "androidx.constraintlayout.widget androidx.coordinatorlayout androidx.core androidx.drawerlayout "
                  "androidx.fragment androidx.lifecycle.runtime androidx.lifecycle.viewmodel androidx.recyclerview "
                  "androidx.savedstate androidx.startup androidx.transition androidx.viewpager2 "
                  "com.google.android.gms.common com.google.android.material").split()
ANDROID_REF = re.compile(r"[@?]android:(?:(\w+)/)?([\w.]+)")


def framework_resources():
    out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r"spec resource 0x\w+ android:(\w+/[\w.]+):", out))


def known(fw, kind, name):
    return f"{kind}/{name}" in fw


def refs_ok(fw, text):
    """True when every @android:type/name or ?android:attr/name in text exists in the API-29 framework."""
    for kind, name in ANDROID_REF.findall(text):
        if not known(fw, kind or "attr", name):
            return False
    return True


def inline_macros(text, macros):
    for _ in range(5):
        text = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), text)
    return text


def patch_values(text, fw, macros):
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", inline_macros(text, macros))
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)

    def styleable(m):
        body = m.group(0)
        body = re.sub(r'<attr format="[^"]*" (name="android:[\w.]+")', r"<attr \1", body)
        body = re.sub(r'(<attr name="android:[\w.]+") format="[^"]*"', r"\1", body)

        def attr(a):
            name = a.group(1)
            if known(fw, "attr", name):
                return a.group(0)
            return f'<attr name="android_{name}" format="reference|string|integer|float|boolean|color|dimension"/>'
        return re.sub(r'<attr name="android:([\w.]+)"\s*/>', attr, body)
    text = re.sub(r"<declare-styleable.*?</declare-styleable>", styleable, text, flags=re.S)

    def item(m):
        name = re.search(r'name="([^"]+)"', m.group(1)).group(1)
        if name.startswith("android:") and not known(fw, "attr", name[8:]):
            return ""
        return m.group(0) if refs_ok(fw, m.group(0)) else ""
    text = re.sub(r"\s*<item (name=\"[^\"]+\")[^>]*>[^<]*</item>", item, text)
    text = re.sub(r'\s*<(color|drawable|dimen|integer|bool|string) name="[^"]+"[^>]*>[^<]*</\1>',
                  lambda m: m.group(0) if refs_ok(fw, m.group(0)) else "", text)
    return text


def patch_xml(text, fw, layout, macros):
    text = inline_macros(text, macros)
    if layout:
        text = text.replace('"@id/', '"@+id/')
    text = re.sub(r'\s+android:(\w+)="([^"]*)"',
                  lambda m: m.group(0) if known(fw, "attr", m.group(1)) and refs_ok(fw, m.group(2)) else "", text)
    return text


def api_level(folder):
    m = re.search(r"-v(\d+)$", folder)
    return int(m.group(1)) if m else 0


def is_translation(folder):
    return any(re.fullmatch(r"[a-z]{2,3}|b\+.*", q) for q in folder.split("-")[1:])


def copy_res(src, dst, fw):
    macros = {}
    for folder in os.listdir(src):
        if folder.startswith("values"):
            for f in os.listdir(os.path.join(src, folder)):
                with open(os.path.join(src, folder, f), encoding="utf-8") as fh:
                    macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', fh.read()))
    for folder in sorted(os.listdir(src)):
        if api_level(folder) > 29 or is_translation(folder):
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for f in os.listdir(os.path.join(src, folder)):
            s, d = os.path.join(src, folder, f), os.path.join(dst, folder, f)
            if not f.endswith(".xml"):
                shutil.copyfile(s, d)
                continue
            with open(s, encoding="utf-8") as fh:
                text = fh.read()
            if folder.startswith("values"):
                text = patch_values(text, fw, macros)
            else:
                text = patch_xml(text, fw, folder.startswith("layout"), macros)
            with open(d, "w", encoding="utf-8") as fh:
                fh.write(text)


def unpack(aar, classes_dir, work):
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                jar = os.path.join(work, "jars", name + "-" + os.path.basename(entry))
                os.makedirs(os.path.dirname(jar), exist_ok=True)
                with open(jar, "wb") as out:
                    out.write(z.read(entry))
                with zipfile.ZipFile(jar) as j:
                    for c in j.namelist():
                        if c.endswith(".class") and not c.startswith("META-INF/"):
                            j.extract(c, classes_dir)
        res = [e for e in z.namelist() if e.startswith("res/") and not e.endswith("/")]
        if not res:
            return None
        raw = os.path.join(work, "aar-raw", name)
        for e in res:
            z.extract(e, raw)
        return os.path.join(raw, "res")


def read_classpath(path):
    with open(path) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]


def key_stores(target):
    d = os.path.join(target, "standin")
    server, trust, cert = (os.path.join(d, n) for n in ("server.p12", "truststore.p12", "server.cer"))
    if os.path.exists(trust):
        return
    os.makedirs(d, exist_ok=True)
    common = ["-storetype", "PKCS12", "-storepass", "changeit", "-noprompt"]
    subprocess.run(["keytool", "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                    "-keystore", server] + common, check=True)
    subprocess.run(["keytool", "-exportcert", "-alias", "localhost", "-keystore", server, "-file", cert] + common,
                   check=True)
    subprocess.run(["keytool", "-importcert", "-alias", "localhost", "-file", cert, "-keystore", trust] + common,
                   check=True)


def main():
    target = os.path.abspath(sys.argv[1])
    main_aars = read_classpath(os.path.join(target, "aar-classpath.txt"))
    test_aars = [a for a in read_classpath(os.path.join(target, "aar-test-classpath.txt")) if a not in main_aars]
    classes, test_classes = os.path.join(target, "classes"), os.path.join(target, "test-classes")
    work = os.path.join(target, "android")
    gen = os.path.join(target, "generated-sources", "r")
    apk = os.path.join(work, "resources.ap_")
    stamp = os.path.join(work, "stamp")
    inputs = ["src/main/AndroidManifest.xml", __file__] + main_aars + test_aars
    for top in ("src/main/res", "src/main/assets"):
        for root, _, files in os.walk(top):
            inputs += [os.path.join(root, f) for f in files]
    newest = max(os.path.getmtime(p) for p in inputs)
    if not (os.path.exists(stamp) and os.path.getmtime(stamp) >= newest and os.path.isdir(gen)
            and os.path.isdir(os.path.join(classes, "androidx"))):
        shutil.rmtree(work, ignore_errors=True)
        shutil.rmtree(gen, ignore_errors=True)
        os.makedirs(gen)
        fw = framework_resources()
        res_dirs = []
        for aar in main_aars:
            raw = unpack(aar, classes, work)
            if raw:
                dst = os.path.join(work, "aar-res", os.path.basename(aar)[:-4])
                copy_res(raw, dst, fw)
                res_dirs.append(dst)
        for aar in test_aars:
            unpack(aar, test_classes, work)
        cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
               "-I", FRAMEWORK, "-J", gen, "-F", apk, "-S", "src/main/res"]
        for d in res_dirs:
            cmd += ["-S", d]
        if os.path.isdir("src/main/assets"):
            cmd += ["-A", "src/main/assets"]
        cmd += ["--extra-packages", ":".join(EXTRA_PACKAGES)]
        subprocess.run(cmd, check=True)
        with open(stamp, "w"):
            pass
    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={os.path.abspath('src/main/AndroidManifest.xml')}\n"
                f"android_resource_apk={apk}\n"
                f"android_merged_assets={os.path.abspath('src/main/assets')}\n"
                "android_custom_package=sk.talnebex.dochodok\n")
    key_stores(target)


if __name__ == "__main__":
    main()
