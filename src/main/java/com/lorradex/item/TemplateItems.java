package com.lorradex.item;

import com.lorradex.model.Template;

/**
 * Rules for turning items into templates.
 */
public class TemplateItems {

    public static boolean isExcluded(TemplateItem item) {
        return item.isExcluded();
    }

    /**
     * Returns null when the item has no content to make a template of.
     */
    public static Template toTemplate(TemplateItem item) {
        if (item.getContent() == null) {
            return null;
        }
        return new Template(item.getName(), item.getContent());
    }
}
