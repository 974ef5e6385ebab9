#!/usr/bin/env python3
"""Android resource step of the Maven build (generate-sources), with Debian's aapt2.

Unpacks the AARs that maven-dependency-plugin copied to target/aar-files (their classes into
target/classes), compiles their res/ and the app's, links them with the app's manifest and assets
into target/resources.ap_ (the apk Robolectric reads) and writes R for the app and every library
package to target/generated-sources/r. Ids that the code hard-codes keep their values through
--stable-ids, generated from the R sources written in src/main/java (melvonor.imagepdfcreator.R and
androidx.recyclerview's R$attr and R$styleable).

usage: android_resources.py <basedir> <framework-res.apk>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = sys.argv[1]
FRAMEWORK = sys.argv[2]
TARGET = os.path.join(BASE, "target")
AARS = os.path.join(TARGET, "aar-files")
UNPACKED = os.path.join(TARGET, "aar")
FLAT = os.path.join(TARGET, "aar-flat")
CLASSES = os.path.join(TARGET, "classes")
R_DIR = os.path.join(TARGET, "generated-sources", "r")
JAVA = os.path.join(BASE, "src", "main", "java")
APP_PACKAGE = "com.dravonex.fastprint"
TYPE_NAMES = ("id", "layout", "drawable", "style", "attr")


def run(*cmd):
    subprocess.run(cmd, check=True)


def unpack_aars():
    libraries = []
    for name in sorted(os.listdir(AARS)):
        if not name.endswith(".aar"):
            continue
        lib = name[:-4]
        folder = os.path.join(UNPACKED, lib)
        if not os.path.isdir(folder):
            with zipfile.ZipFile(os.path.join(AARS, name)) as aar:
                aar.extractall(folder)
            jars = [os.path.join(folder, "classes.jar")]
            libs = os.path.join(folder, "libs")
            if os.path.isdir(libs):
                jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
            for jar in jars:
                if os.path.isfile(jar):
                    with zipfile.ZipFile(jar) as classes:
                        for entry in classes.namelist():
                            if entry.endswith(".class") or entry.endswith(".kotlin_module"):
                                classes.extract(entry, CLASSES)
        libraries.append((lib, folder))
    return libraries


def compile_res(lib, res):
    flat = os.path.join(FLAT, lib + ".zip")
    if lib == "app" or not os.path.isfile(flat):
        if os.path.isfile(flat):
            os.remove(flat)
        run("aapt2", "compile", "--dir", res, "-o", flat)
    return flat


def r_txt_styleables(libraries):
    """styleable name -> {index: attr name}, read from the libraries' R.txt."""
    found = {}
    for _, folder in libraries:
        r_txt = os.path.join(folder, "R.txt")
        if not os.path.isfile(r_txt):
            continue
        for line in open(r_txt, encoding="utf-8"):
            parts = line.split()
            if len(parts) == 4 and parts[0] == "int" and parts[1] == "styleable":
                found.setdefault(parts[2], parts[3])
    indexes = {}
    for key, index in found.items():
        array, _, attr = key.partition("_")
        if attr and not attr.startswith("android_"):
            indexes.setdefault(array, {})[int(index)] = attr
    return indexes


def r_constants(path):
    """(type, name, value) of each int constant in an R source. The type is the class that declares
    the constant: a nested class of R.java (R.id) or a class R$<type> of its own (R$attr)."""
    type_name = None
    for line in open(path, encoding="utf-8"):
        declared = re.search(r"class (?:R\$)?(\w+) \{", line)
        if declared:
            type_name = declared.group(1)
        constant = re.search(r"int (\w+) = (\d+);", line)
        if constant and type_name in TYPE_NAMES:
            yield type_name, constant.group(1), int(constant.group(2))


def stable_ids(libraries):
    """Lines 'package:type/name = 0x...' for every id hard-coded in the R sources."""
    lines = {}
    for package_dir, package in (("melvonor/imagepdfcreator", APP_PACKAGE), ("androidx/recyclerview", APP_PACKAGE)):
        folder = os.path.join(JAVA, package_dir)
        for source in sorted(os.listdir(folder)):
            if re.fullmatch(r"R(\$\w+)?\.java", source):
                for type_name, name, value in r_constants(os.path.join(folder, source)):
                    if type_name == "style":
                        name = name.replace("_", ".")
                    lines[f"{package}:{type_name}/{name}"] = value
        styleable = os.path.join(folder, "R$styleable.java")
        if os.path.isfile(styleable):
            indexes = r_txt_styleables(libraries)
            text = open(styleable, encoding="utf-8").read()
            for array, values in re.findall(r"(\w+) = new int\[\]\{([^}]*)\}", text):
                for index, value in enumerate(int(v) for v in values.split(",")):
                    name = indexes.get(array, {}).get(index)
                    if value >= 0x7f000000 and name:
                        lines[f"{package}:attr/{name}"] = value
    path = os.path.join(TARGET, "stable-ids.txt")
    with open(path, "w", encoding="utf-8") as out:
        for key, value in sorted(lines.items()):
            out.write(f"{key} = 0x{value:08x}\n")
    return path


def main():
    for folder in (UNPACKED, FLAT, CLASSES):
        os.makedirs(folder, exist_ok=True)
    libraries = unpack_aars()
    flats, packages = [], []
    for lib, folder in libraries:
        res = os.path.join(folder, "res")
        if os.path.isdir(res) and os.listdir(res):
            flats.append(compile_res(lib, res))
        r_txt = os.path.join(folder, "R.txt")
        if os.path.isfile(r_txt) and os.path.getsize(r_txt) > 0:
            manifest = open(os.path.join(folder, "AndroidManifest.xml"), encoding="utf-8").read()
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            if package not in packages and package != APP_PACKAGE:
                packages.append(package)
    flats.append(compile_res("app", os.path.join(BASE, "src", "main", "res")))
    shutil.rmtree(R_DIR, ignore_errors=True)
    os.makedirs(R_DIR)
    command = ["aapt2", "link", "-o", os.path.join(TARGET, "resources.ap_"), "-I", FRAMEWORK,
               "--manifest", os.path.join(BASE, "src", "main", "AndroidManifest.xml"),
               "-A", os.path.join(BASE, "src", "main", "assets"), "--auto-add-overlay",
               "--stable-ids", stable_ids(libraries), "--java", R_DIR,
               "--extra-packages", ":".join(packages)]
    for flat in flats:
        command += ["-R", flat]
    run(*command)
    # The hand-written androidx.recyclerview.R$attr and R$styleable replace the generated ones.
    recycler = os.path.join(R_DIR, "androidx", "recyclerview", "R.java")
    text = open(recycler, encoding="utf-8").read()
    for nested in ("attr", "styleable"):
        text = re.sub(r"\n  public static final class %s \{.*?\n  \}\n" % nested, "\n", text, flags=re.S)
    open(recycler, "w", encoding="utf-8").write(text)


if __name__ == "__main__":
    main()
