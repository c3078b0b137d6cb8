"""Writes R.java for each AAR's package, with only the symbols of the AAR's own R.txt and
the ids that aapt gave them in the app (its --output-text-symbols R.txt).
Usage: lib_r.py <app R.txt> <out dir> <unpacked aar dir>..."""
import os, re, sys

def read(path):
    out = {}
    for line in open(path, encoding="utf-8"):
        parts = line.split(None, 3)
        if len(parts) == 4:
            out[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return out

app = read(sys.argv[1])
by_package = {}
for d in sys.argv[3:]:
    rtxt, manifest = os.path.join(d, "R.txt"), os.path.join(d, "AndroidManifest.xml")
    if not (os.path.isfile(rtxt) and os.path.isfile(manifest)):
        continue
    m = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
    if m:
        by_package.setdefault(m.group(1), set()).update(read(rtxt))
for package, symbols in sorted(by_package.items()):
    types = {}
    for key in sorted(symbols):
        if key in app:
            types.setdefault(key[0], []).append((key[1],) + app[key])
    lines = ["package %s;\n\npublic final class R {" % package]
    for t in sorted(types):
        lines.append("    public static final class %s {" % t)
        for name, kind, value in types[t]:
            lines.append("        public static final %s %s = %s;" % (kind, name, value.replace("{", "new int[] {") if kind == "int[]" else value))
        lines.append("    }")
    lines.append("}\n")
    path = os.path.join(sys.argv[2], *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, "w", encoding="utf-8").write("\n".join(lines))
