// Stands in for com.tencent.qqpimsecure.wechatclean.tcc.FileScanEngineImpl, the WeChat-clean SDK's
// file-scan engine (no registry serves it; the SDK's engine is native). This one scans in Java.
// init takes the callback and the filter chain (names joined by '|'): "SoftRubbishFilter" finds
// rubbish by the rules the callback's getDetailRule gives for the root path, "RefreshPathFilter"
// reports each folder it looks into, "EmptyDirFilter" reports empty folders. A rule text is
// "0;" or "1;" then entries "0<id>:7<1 scan|0 skip>[:1<path>][:2<name>][:3<size>][:4<ctime>]
// [:5<mtime>][:6<atime>];". The path is relative to the root path, '/'-separated, '*' standing for
// any one folder, matched without case; every file below a matching folder is a candidate. The
// name is a regular expression the lower-case file name must match; the size "min,max" bytes and
// the times "min,max" days since the file changed ('-' leaves a bound open; Java sees only the
// modification time). Each rule's files are reported together (onFoundKeySoftRubbish, the rule id
// as key).
package com.tencent.qqpimsecure.wechatclean.tcc;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class FileScanEngineImpl extends FileScanEngine {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private SimpleCallback callback;
    private List<String> filters = new ArrayList<>();
    private volatile boolean canceled;

    public boolean init(SimpleCallback callback, String filterLink) {
        this.callback = callback;
        filters = filterLink == null ? new ArrayList<String>() : Arrays.asList(filterLink.split("\\|"));
        return callback != null;
    }

    /**
     * The rules' own root paths; the scan takes its root from scanPath.
     */
    public void setRootPaths(String[] rootPaths) {
    }

    /**
     * The SDK's scan mode; this engine has one.
     */
    public void setScanConfig(int type, String config) {
    }

    public void cancel() {
        canceled = true;
    }

    public void release() {
        callback = null;
    }

    @Override
    public void scanPath(String storagePath, String rootPath) {
        SimpleCallback cb = callback;
        if (cb == null) {
            return;
        }
        File root = resolve(new File(storagePath), rootPath);
        if (root == null || !root.isDirectory()) {
            return;
        }
        if (filters.contains("SoftRubbishFilter")) {
            for (Rule rule : parseRules(cb.getDetailRule(rootPath))) {
                if (canceled) {
                    return;
                }
                if (rule.scan) {
                    scanRule(cb, root, rule);
                }
            }
        }
        if (filters.contains("EmptyDirFilter") && !canceled) {
            reportEmptyDirs(cb, root);
        }
    }

    private void scanRule(SimpleCallback cb, File root, Rule rule) {
        List<File> dirs = new ArrayList<>();
        matchDirs(root, rule.path == null ? new String[0] : rule.path.split("/"), 0, dirs);
        List<File> files = new ArrayList<>();
        for (File dir : dirs) {
            if (filters.contains("RefreshPathFilter")) {
                cb.onRefreshCurPath(dir.getAbsolutePath());
            }
            collect(dir, rule, files);
        }
        if (files.isEmpty() || canceled) {
            return;
        }
        String[] paths = new String[files.size()];
        long[] durations = new long[files.size()];
        long[] modifyTimes = new long[files.size()];
        for (int i = 0; i < files.size(); i++) {
            paths[i] = files.get(i).getAbsolutePath();
            modifyTimes[i] = files.get(i).lastModified();
        }
        cb.onFoundKeySoftRubbish(String.valueOf(rule.id), paths, System.currentTimeMillis(), durations, modifyTimes);
    }

    /**
     * The folders below dir that the path segments from index on name.
     */
    private void matchDirs(File dir, String[] segments, int index, List<File> out) {
        while (index < segments.length && segments[index].isEmpty()) {
            index++;
        }
        if (index == segments.length) {
            out.add(dir);
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory() && ("*".equals(segments[index]) || child.getName().equalsIgnoreCase(segments[index]))) {
                matchDirs(child, segments, index + 1, out);
            }
        }
    }

    private void collect(File dir, Rule rule, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (canceled) {
                return;
            }
            if (child.isDirectory()) {
                collect(child, rule, out);
            } else if (rule.matches(child)) {
                out.add(child);
            }
        }
    }

    /**
     * Reports each folder below dir that holds nothing; true when dir itself holds nothing.
     */
    private boolean reportEmptyDirs(SimpleCallback cb, File dir) {
        File[] children = dir.listFiles();
        if (children == null || canceled) {
            return false;
        }
        for (File child : children) {
            if (child.isDirectory() && reportEmptyDirs(cb, child)) {
                cb.onFoundEmptyDir(child.getAbsolutePath(), 0);
            }
        }
        return children.length == 0;
    }

    /**
     * The folder below base that relative names, each segment matched without case; null when
     * there is none.
     */
    private static File resolve(File base, String relative) {
        File current = base;
        for (String segment : relative.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            File exact = new File(current, segment);
            if (exact.isDirectory()) {
                current = exact;
                continue;
            }
            File found = null;
            File[] children = current.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory() && child.getName().equalsIgnoreCase(segment)) {
                        found = child;
                        break;
                    }
                }
            }
            if (found == null) {
                return null;
            }
            current = found;
        }
        return current;
    }

    private static List<Rule> parseRules(String text) {
        List<Rule> rules = new ArrayList<>();
        if (text == null) {
            return rules;
        }
        String[] entries = text.split(";");
        // The first entry is the scan-all flag.
        for (int i = 1; i < entries.length; i++) {
            if (entries[i].isEmpty()) {
                continue;
            }
            Rule rule = new Rule();
            for (String field : entries[i].split(":")) {
                if (field.isEmpty()) {
                    continue;
                }
                String value = field.substring(1);
                switch (field.charAt(0)) {
                    case '0':
                        rule.id = Integer.parseInt(value);
                        break;
                    case '7':
                        rule.scan = "1".equals(value);
                        break;
                    case '1':
                        rule.path = value;
                        break;
                    case '2':
                        rule.name = Pattern.compile(value);
                        break;
                    case '3':
                        rule.size = parseRange(value);
                        break;
                    case '4':
                    case '5':
                    case '6':
                        rule.days = parseRange(value);
                        break;
                    default:
                        break;
                }
            }
            rules.add(rule);
        }
        return rules;
    }

    /**
     * "min,max", '-' (or nothing) for an open bound.
     */
    private static long[] parseRange(String value) {
        String[] parts = value.split(",", -1);
        long min = parts.length > 0 && !parts[0].isEmpty() && !"-".equals(parts[0]) ? Long.parseLong(parts[0]) : Long.MIN_VALUE;
        long max = parts.length > 1 && !parts[1].isEmpty() && !"-".equals(parts[1]) ? Long.parseLong(parts[1]) : Long.MAX_VALUE;
        return new long[]{min, max};
    }

    private static class Rule {
        int id;
        boolean scan;
        String path;
        Pattern name;
        long[] size;
        long[] days;

        boolean matches(File file) {
            if (name != null && !name.matcher(file.getName().toLowerCase(Locale.ROOT)).matches()) {
                return false;
            }
            if (size != null && (file.length() < size[0] || file.length() > size[1])) {
                return false;
            }
            if (days != null) {
                long age = (System.currentTimeMillis() - file.lastModified()) / DAY_MILLIS;
                if (age < days[0] || age > days[1]) {
                    return false;
                }
            }
            return true;
        }
    }
}
