#!/usr/bin/env python3
"""Compiles the files outside the build together with the build and reports their errors.

    python3 build/check.py            errors per file in target/errors/ (and target/errors.txt),
                                      then a summary: files in the build / all files, errors
                                      in the files outside it
    python3 build/check.py --update   also takes off build/not-in-build.txt every file that now
                                      compiles with the build, repeating until nothing more
                                      comes in

It runs `mvn generate-sources` first (R, the AARs' classes, the class path), then kotlinc and
javac itself. A file that fails only because it needs a file still outside stays outside.
"""
import os, re, shutil, subprocess, sys, time

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = "src/main/java"
LIST = "build/not-in-build.txt"
T = "target"
CHECK = os.path.join(T, "check")


def run(cmd, **kw):
    return subprocess.run(cmd, capture_output=True, text=True, **kw)


def all_sources():
    """Paths relative to src/main/java, and stubs/ files as stubs/<path>."""
    out = []
    for root, prefix in ((SRC, ""), ("stubs", "stubs/")):
        for d, _, files in os.walk(root):
            for f in files:
                if f.endswith((".java", ".kt")):
                    out.append(prefix + os.path.relpath(os.path.join(d, f), root))
    return sorted(out)


def full(p):
    return p if p.startswith("stubs/") else os.path.join(SRC, p)


def read_list():
    """The paths of the list; a line "path  # why" is kept out even when it compiles (a twin)."""
    global PINNED
    with open(LIST, encoding="utf-8") as f:
        lines = [l.strip() for l in f if l.strip() and not l.startswith("#")]
    PINNED = {l.split("#")[0].strip(): l for l in lines if "#" in l}
    return {l.split("#")[0].strip() for l in lines}


PINNED = {}


def write_list(outside):
    with open(LIST, "w", encoding="utf-8") as f:
        f.writelines(PINNED.get(p, p) + "\n" for p in sorted(outside))


def classpath():
    with open(os.path.join(T, "compile-classpath.txt")) as f:
        jars = [p for p in f.read().strip().split(":") if p]
    return [os.path.join(T, "aar-classes")] + jars


def kotlinc_classpath():
    out = os.path.join(T, "kotlinc-classpath.txt")
    if not os.path.exists(out):
        r = run(["mvn", "-B", "-q", "-f", "build/kotlinc/pom.xml", "dependency:build-classpath",
                 "-Dmdep.outputFile=" + os.path.abspath(out)])
        shutil.rmtree("build/kotlinc/target", ignore_errors=True)
        if r.returncode:
            sys.exit("could not resolve the Kotlin compiler:\n" + r.stdout + r.stderr)
    return open(out).read().strip()


def extra_roots():
    return [os.path.join(T, "generated-sources", "r")]


def java_files_under(d):
    return [os.path.join(p, f) for p, _, fs in os.walk(d) for f in fs if f.endswith(".java")]


ERR = re.compile(r"^(.+?\.(?:java|kt)):(\d+)(?::\d+)?: error: (.*)$")


def parse(output, errors):
    """Adds each error (file, line, message plus its context lines) to errors[file]."""
    cur = None
    for line in output.splitlines():
        m = ERR.match(line)
        if m:
            path = os.path.relpath(os.path.abspath(m.group(1)), ROOT)
            if path.startswith(SRC + "/"):
                path = path[len(SRC) + 1:]
            cur = errors.setdefault(path, [])
            cur.append(line)
        elif cur is not None and line and not re.match(r"^\d+ errors?$|^warning:|^Note:", line):
            cur[-1] += "\n" + line
        else:
            cur = None


def kotlinc(kt, java, out, errors):
    """Compiles the .kt files with the .java files (paths or roots) as Java sources."""
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    args = os.path.join(CHECK, "kotlinc.args")
    with open(args, "w") as f:
        f.write("\n".join(['-d', out, '-no-stdlib', '-no-reflect', '-jvm-target', '17', '-nowarn',
                           '-Xnullability-annotations=@android.annotation:ignore',
                           '-classpath', ":".join(classpath())] + kt + java + extra_roots()))
    r = run(["java", "-Xmx6g", "-cp", kotlinc_classpath(), "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler",
             "@" + args])
    parse(r.stdout + r.stderr, errors)
    return r.returncode == 0


def javac(java, kt_out, errors):
    out = os.path.join(CHECK, "javac-classes")
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    args = os.path.join(CHECK, "javac.args")
    files = java + [p for d in extra_roots() for p in java_files_under(d)]
    with open(args, "w") as f:
        f.write("\n".join(['-d', out, '-proc:none', '-implicit:none', '-nowarn', '-encoding', 'UTF-8',
                           '-Xmaxerrs', '1000000', '-XDshould-stop.ifError=FLOW', '--release', '17',
                           '-cp', ":".join([kt_out] + classpath())] + files))
    r = run(["javac", "-J-Xmx8g", "@" + args])
    parse(r.stdout + r.stderr, errors)
    return r.returncode == 0


def compile_set(files, errors):
    """Compiles this set of files (with R) and collects the errors."""
    kt = [full(p) for p in files if p.endswith(".kt")]
    java = [full(p) for p in files if p.endswith(".java")]
    kt_out = os.path.join(CHECK, "kotlin-classes")
    if kt:
        kotlinc(kt, java, kt_out, errors)
    else:
        os.makedirs(kt_out, exist_ok=True)
    javac(java, kt_out, errors)


def main():
    os.chdir(ROOT)
    update = "--update" in sys.argv[1:]
    start = time.time()
    r = run(["mvn", "-B", "-q", "generate-sources"])
    if r.returncode:
        sys.exit("mvn generate-sources failed:\n" + r.stdout[-5000:] + r.stderr[-5000:])
    os.makedirs(CHECK, exist_ok=True)
    sources = all_sources()
    outside = read_list() & set(sources)
    inside = [p for p in sources if p not in outside]

    # (a) everything together: the errors of each file outside the build
    errors = {}
    kt_all = [full(p) for p in sources if p.endswith(".kt")]
    kt_out = os.path.join(CHECK, "kotlin-classes")
    if not kotlinc(kt_all, [SRC, "stubs"], kt_out, errors):
        # Java needs the Kotlin classes: take those of the build's own .kt files
        kotlinc([full(p) for p in inside if p.endswith(".kt")],
                [full(p) for p in inside if p.endswith(".java")], kt_out, {})
    javac([full(p) for p in sources if p.endswith(".java")], kt_out, errors)

    if update:
        # (b) take in the files without errors, dropping those that fail without the rest
        # (files in the build that no longer compile go back on the list)
        candidates = {p for p in outside if p not in errors and p not in PINNED}
        dropped = set()
        inside = set(inside)
        while True:
            trial = {}
            compile_set(sorted(inside | candidates), trial)
            if any(p.startswith(T + "/") for p in trial):
                sys.exit("the generated R does not compile:\n" + "\n".join(
                    e for p in trial if p.startswith(T + "/") for e in trial[p])[:5000])
            failed = {p for p in candidates if p in trial}
            broken = {p for p in inside if p in trial}
            if not failed and not broken:
                break
            candidates -= failed
            inside -= broken
            dropped |= broken
        outside = (outside - candidates) | dropped
        write_list(outside)
        subprocess.run([sys.executable, "build/manifest.py"])
        print("taken into the build: %d files" % len(candidates))
        if dropped:
            print("put back on the list (they no longer compile): " + ", ".join(sorted(dropped)))

    shutil.rmtree(os.path.join(T, "errors"), ignore_errors=True)
    total = 0
    with open(os.path.join(T, "errors.txt"), "w", encoding="utf-8") as summary:
        for path in sorted(errors):
            errs = errors[path]
            if path in outside:
                total += len(errs)
            dest = os.path.join(T, "errors", path + ".txt")
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            with open(dest, "w", encoding="utf-8") as f:
                f.write("\n".join(errs) + "\n")
            summary.write("\n".join(errs) + "\n")
    in_build = len(sources) - len(outside)
    print("files in the build: %d / %d; files outside: %d, with %d errors (%d files with errors); %.0f s"
          % (in_build, len(sources), len(outside), total, sum(1 for p in errors if p in outside),
             time.time() - start))


if __name__ == "__main__":
    main()
