/*
 * Holds one process-wide in-memory map of templates by name; the first save of a name wins, and
 * later saves of that name report failure.
 */
package com.lorradex.store;

import com.lorradex.model.Template;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps saved templates in memory, one per name. Saving fails when the name is already taken.
 */
public class TemplateStore {

    private static final TemplateStore instance = new TemplateStore();

    private final Map<String, Template> templates = new HashMap<>();

    private TemplateStore() {
    }

    public static TemplateStore getInstance() {
        return instance;
    }

    public void save(Template template, Callback callback) {
        boolean saved;
        // The check and the put happen under one lock, so two concurrent saves of the same name
        // cannot both succeed.
        synchronized (templates) {
            saved = !templates.containsKey(template.getName());
            if (saved) {
                templates.put(template.getName(), template);
            }
        }
        // Callbacks run outside the lock, so they never hold up other saves.
        if (saved) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

    public interface Callback {
        void onSuccess();

        void onFailure();
    }
}
