"""Build step run by Maven in generate-sources (see pom.xml).

Unpacks the AAR dependencies that the dependency plugin copied to <build>/aars, puts their classes
into <build>/classes (so they are on the compile and test class paths), and runs Debian's aapt once
over the app's res and every AAR's res. aapt writes an R class for the app's packages and for each
library, with the merged ids, under <build>/generated-sources/r, and the resource table Robolectric
reads to <build>/resources.ap_.

usage: android_resources.py BASEDIR BUILD_DIR FRAMEWORK_RES_APK
"""
import re
import shutil
import subprocess
import sys
import zipfile
from pathlib import Path

# The packages of the app's own code that read R.
APP_PACKAGES = ["com.raldator.wechat_watermark", "com.raldator.solartimemark.ui",
                "com.raldator.monthtimemark.ui"]


def patch_values(res_dir):
    """aapt 1 reads values written for aapt2 once these three forms are rewritten."""
    for values in res_dir.glob("values*/*.xml"):
        text = values.read_text(encoding="utf-8")
        patched = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        patched = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', patched)
        patched = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"\s*/>', r'<attr name="\1"/>', patched)
        # android:lStar is API 31, unknown to the framework-res aapt links against.
        patched = patched.replace('name="android:lStar"', 'name="android_lStar" format="float"')
        if patched != text:
            values.write_text(patched, encoding="utf-8")


def main():
    base, build, framework = Path(sys.argv[1]), Path(sys.argv[2]), sys.argv[3]
    unpacked = build / "aar"
    classes = build / "classes"
    gen = build / "generated-sources" / "r"
    for d in (unpacked, gen):
        shutil.rmtree(d, ignore_errors=True)
    classes.mkdir(parents=True, exist_ok=True)
    gen.mkdir(parents=True)

    res_dirs = []
    packages = list(APP_PACKAGES)
    for aar in sorted((build / "aars").glob("*.aar")):
        out = unpacked / aar.stem
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in [out / "classes.jar", *sorted((out / "libs").glob("*.jar"))]:
            if jar.exists():
                with zipfile.ZipFile(jar) as z:
                    for name in z.namelist():
                        if not name.endswith("/") and not name.startswith("META-INF/"):
                            z.extract(name, classes)
        manifest = (out / "AndroidManifest.xml").read_text(encoding="utf-8")
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        if package not in packages:
            packages.append(package)
        res = out / "res"
        if res.is_dir() and any(res.iterdir()):
            patch_values(res)
            res_dirs.append(res)

    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
               "-M", str(base / "src/main/AndroidManifest.xml"),
               "-S", str(base / "src/main/res")]
    for res in res_dirs:
        command += ["-S", str(res)]
    command += ["-I", framework, "-J", str(gen), "-F", str(build / "resources.ap_"),
                "--extra-packages", ":".join(packages)]
    subprocess.run(command, check=True)


if __name__ == "__main__":
    main()
