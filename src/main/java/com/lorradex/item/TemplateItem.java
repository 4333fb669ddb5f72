package com.lorradex.item;

/**
 * An item whose template can be saved. An item without content converts to no template.
 */
public class TemplateItem {

    private final String name;
    private final String content;
    private final boolean excluded;

    public TemplateItem(String name, String content, boolean excluded) {
        this.name = name;
        this.content = content;
        this.excluded = excluded;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public boolean isExcluded() {
        return excluded;
    }
}
