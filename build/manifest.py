#!/usr/bin/env python3
"""Moves each component of build/manifest-pending.xml whose class is in the build into the
manifest's <application>. Components wait there (with the intent filters their code uses) while
their classes are still on build/not-in-build.txt."""
import os, re

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
PENDING = os.path.join(ROOT, "build/manifest-pending.xml")
COMPONENT = re.compile(r'[ \t]*<(activity|service|receiver|provider)\b(?:[^>]*/>|[^>]*[^/]>.*?</\1>)[ \t]*\n', re.S)


def in_build(name, outside):
    if name.startswith("."):
        name = "com.tencent.belnonor" + name
    path = name.split("$")[0].replace(".", "/")
    for ext in (".java", ".kt"):
        p = path + ext
        if os.path.exists(os.path.join(ROOT, "src/main/java", p)):
            return p not in outside
    return False


def main():
    outside = {l.split("#")[0].strip() for l in open(os.path.join(ROOT, "build/not-in-build.txt")) if l.strip()}
    pending = open(PENDING, encoding="utf-8").read()
    manifest = open(MANIFEST, encoding="utf-8").read()
    moved = []
    for m in list(COMPONENT.finditer(pending)):
        name = re.search(r'android:name="([^"]+)"', m.group(0)).group(1)
        if in_build(name, outside) and ('"%s"' % name) not in manifest:
            moved.append(m.group(0))
    if not moved:
        return
    for block in moved:
        pending = pending.replace(block, "", 1)
    body = "".join("        " + l if l.strip() else l for l in "".join(moved).splitlines(True))
    manifest = manifest.replace("    </application>", body + "    </application>", 1)
    open(MANIFEST, "w", encoding="utf-8").write(manifest)
    open(PENDING, "w", encoding="utf-8").write(pending)
    print("manifest: %d components came in" % len(moved))


if __name__ == "__main__":
    main()
