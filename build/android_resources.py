#!/usr/bin/env python3
"""Does the Android part of the build that Maven cannot do.

- unzips the classes of each AAR (classes.jar and libs/*.jar, keeping META-INF/*.kotlin_module)
  into target/classes (compile scope) or target/test-classes (test-only AARs such as
  androidx.test:monitor);
- compiles the app's and every AAR's res with aapt2 and links one resource APK for Robolectric,
  with --stable-ids made from R.java so every resource keeps the id R.java gives it;
- writes each library's R class (from its AAR's R.txt, with the final values of the link);
- writes com/android/tools/test_config.properties, which points Robolectric at the manifest and
  the resource APK.

Usage: android_resources.py BASEDIR COMPILE_AARS_FILE TEST_AARS_FILE LINK_FRAMEWORK_JAR
"""
import os
import re
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

APP_PACKAGE = "org.brivotia.stadtradeln"
ANDROID_NS = "{http://schemas.android.com/apk/res/android}"


def read_paths(path):
    text = open(path).read().strip() if os.path.exists(path) else ""
    return [p for p in text.split(os.pathsep) if p.endswith(".aar")]


def unpack_classes(aar, dest):
    os.makedirs(dest, exist_ok=True)
    with zipfile.ZipFile(aar) as z:
        jars = [n for n in z.namelist() if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]
        for name in jars:
            data = z.read(name)
            tmp = os.path.join(dest, ".tmp.jar")
            with open(tmp, "wb") as f:
                f.write(data)
            with zipfile.ZipFile(tmp) as jar:
                for entry in jar.namelist():
                    if entry.endswith("/") or entry.endswith("module-info.class"):
                        continue
                    if entry.startswith("META-INF/") and not entry.endswith(".kotlin_module"):
                        continue
                    target = os.path.join(dest, entry)
                    os.makedirs(os.path.dirname(target), exist_ok=True)
                    with open(target, "wb") as out:
                        out.write(jar.read(entry))
            os.remove(tmp)


def aar_package(z):
    manifest = z.read("AndroidManifest.xml").decode("utf-8")
    return re.search(r'package="([^"]+)"', manifest).group(1)


def compile_aar_res(aar, work):
    """Extracts the AAR's res and R.txt; returns (package, compiled zip or None, R.txt path)."""
    name = os.path.basename(aar)[:-4]
    out_dir = os.path.join(work, "aars", name)
    with zipfile.ZipFile(aar) as z:
        package = aar_package(z)
        res_entries = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
        rtxt = os.path.join(out_dir, "R.txt")
        if not os.path.exists(out_dir):
            os.makedirs(out_dir)
            for n in res_entries + (["R.txt"] if "R.txt" in z.namelist() else []):
                z.extract(n, out_dir)
    compiled = None
    if res_entries:
        compiled = os.path.join(work, "compiled", name + ".zip")
        if not os.path.exists(compiled):
            os.makedirs(os.path.dirname(compiled), exist_ok=True)
            subprocess.run(["aapt2", "compile", "--dir", os.path.join(out_dir, "res"), "-o", compiled], check=True)
    return package, compiled, rtxt if os.path.exists(rtxt) else None


def framework_apk(jar, work):
    """aapt2 reads the framework's resources.arsc and manifest from an uncompressed zip."""
    apk = os.path.join(work, "framework.apk")
    if not os.path.exists(apk):
        with zipfile.ZipFile(jar) as src, zipfile.ZipFile(apk, "w", zipfile.ZIP_STORED) as dst:
            for n in ("AndroidManifest.xml", "resources.arsc"):
                dst.writestr(n, src.read(n))
    return apk


def resource_names(res_dir):
    """Names defined in the app's res, so R.java's mangled field names map back (Theme_X -> Theme.X)."""
    names = {}
    for root, _, files in os.walk(res_dir):
        for f in files:
            if not f.endswith(".xml") or not os.path.basename(root).startswith("values"):
                continue
            for el in ET.parse(os.path.join(root, f)).getroot():
                n = el.get("name")
                if n:
                    names[n.replace(".", "_")] = n
    return names


def stable_ids(r_java, res_dir, out):
    names = resource_names(res_dir)
    lines = []
    rtype = None
    for line in open(r_java):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            rtype = m.group(1)
            continue
        m = re.match(r"\s*public static int (\w+) = (\d+);", line)
        if m and rtype not in (None, "styleable"):
            field, value = m.groups()
            lines.append("%s:%s/%s = 0x%08x" % (APP_PACKAGE, rtype, names.get(field, field), int(value)))
    with open(out, "w") as f:
        f.write("\n".join(lines) + "\n")


def parse_rtxt(path):
    symbols = {}
    for line in open(path):
        parts = line.split(None, 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_library_r(package, keys, final, out_root):
    by_type = {}
    for rtype, name in sorted(keys):
        if (rtype, name) in final:
            by_type.setdefault(rtype, []).append((name,) + final[(rtype, name)])
    path = os.path.join(out_root, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write("package %s;\n\npublic final class R {\n" % package)
        for rtype, fields in sorted(by_type.items()):
            f.write("  public static final class %s {\n" % rtype)
            for name, jtype, value in fields:
                f.write("    public static %s %s = %s;\n" % (jtype, name, value))
            f.write("  }\n")
        f.write("}\n")


def main():
    basedir, compile_aars, test_aars, link_jar = sys.argv[1:5]
    target = os.path.join(basedir, "target")
    work = os.path.join(target, "android")
    os.makedirs(work, exist_ok=True)

    compile_list = read_paths(compile_aars)
    test_list = [a for a in read_paths(test_aars) if a not in compile_list]
    for aar in compile_list:
        unpack_classes(aar, os.path.join(target, "classes"))
    for aar in test_list:
        unpack_classes(aar, os.path.join(target, "test-classes"))

    libraries = [compile_aar_res(aar, work) for aar in compile_list]
    res_dir = os.path.join(basedir, "src", "main", "res")
    app_zip = os.path.join(work, "app-res.zip")
    subprocess.run(["aapt2", "compile", "--dir", res_dir, "-o", app_zip], check=True)
    ids = os.path.join(work, "stable-ids.txt")
    stable_ids(os.path.join(basedir, "src/main/java", *APP_PACKAGE.split("."), "R.java"), res_dir, ids)

    manifest = os.path.join(basedir, "src", "main", "AndroidManifest.xml")
    apk = os.path.join(target, "resources.ap_")
    symbols = os.path.join(work, "R.txt")
    cmd = ["aapt2", "link", "-I", framework_apk(link_jar, work), "--manifest", manifest,
           "--auto-add-overlay", "--stable-ids", ids, "--output-text-symbols", symbols, "-o", apk]
    for _, compiled, _ in libraries:
        if compiled:
            cmd += ["-R", compiled]
    cmd += ["-R", app_zip]
    subprocess.run(cmd, check=True)

    final = parse_rtxt(symbols)
    packages = {}
    for package, _, rtxt in libraries:
        if rtxt and package != APP_PACKAGE:
            packages.setdefault(package, set()).update(parse_rtxt(rtxt).keys())
    libr = os.path.join(target, "generated-sources", "libr")
    for package, keys in packages.items():
        write_library_r(package, keys, final, libr)

    config = os.path.join(target, "test-classes", "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w") as f:
        f.write("android_merged_manifest=%s\n" % manifest)
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


if __name__ == "__main__":
    main()
