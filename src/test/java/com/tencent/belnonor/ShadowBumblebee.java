package com.tencent.belnonor;

import pelmelix.common.module.bumblebee.Bumblebee;
import pelmelix.common.tcc.SmsCheckInput;
import pelmelix.common.tcc.SmsCheckResult;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host stand-in for the SMS checker's native engine (library "bumblebee-1.0.0", not in the tree):
 * the class loads as with its library, and the engine reads the rule file at the path the app
 * hands it. The app's code defines no format for that file (it copies and moves it whole, and
 * reads the advised action, content type and rule from a result); here it is plain text, a rule a
 * line: the action, the content type and a regular expression, separated by tabs (blank lines and
 * lines starting with # are skipped). A message whose text the expression finds gets the first
 * such rule's action, type and expression; one that no rule finds gets none. Without a readable
 * rule file the engine starts with no rules.
 */
@Implements(Bumblebee.class)
public class ShadowBumblebee {

    /** A rule of the loaded file. */
    private static final class Rule {
        final int action;
        final int contentType;
        final Pattern pattern;

        Rule(int action, int contentType, Pattern pattern) {
            this.action = action;
            this.contentType = contentType;
            this.pattern = pattern;
        }
    }

    private final List<Rule> rules = new ArrayList<>();

    @Implementation
    protected static void __staticInitializer__() {
        ReflectionHelpers.setStaticField(Bumblebee.class, "mLoadSucc", true);
    }

    /** Loads the rules of the file; 0 when it was read, -1 when there is none to read. */
    @Implementation
    protected int nativeInitSmsChecker(int rfu, String path) {
        rules.clear();
        if (path == null) {
            return -1;
        }
        try {
            for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\t", 3);
                rules.add(new Rule(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                        Pattern.compile(fields[2])));
            }
        } catch (IOException e) {
            return -1;
        }
        return 0;
    }

    @Implementation
    protected void nativeFinishSmsChecker() {
        rules.clear();
    }

    @Implementation
    protected int nativeCheckSms(SmsCheckInput input, SmsCheckResult result) {
        for (Rule rule : rules) {
            if (input.sms != null && rule.pattern.matcher(input.sms).find()) {
                result.uiFinalAction = rule.action;
                result.uiContentType = rule.contentType;
                result.sRule = rule.pattern.pattern();
                break;
            }
        }
        return 0;
    }
}
