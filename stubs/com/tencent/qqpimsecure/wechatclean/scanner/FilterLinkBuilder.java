// Stands in for com.tencent.qqpimsecure.wechatclean.scanner.FilterLinkBuilder of the WeChat-clean
// SDK (no registry serves it): the chain of filters a scan engine runs, by name, as the text the
// engine's init takes (names joined by '|', in the order added).
package com.tencent.qqpimsecure.wechatclean.scanner;

public class FilterLinkBuilder {
    private final StringBuilder link = new StringBuilder();

    public FilterLinkBuilder addFilter(String name) {
        if (link.length() > 0) {
            link.append('|');
        }
        link.append(name);
        return this;
    }

    public String build() {
        return link.toString();
    }
}
