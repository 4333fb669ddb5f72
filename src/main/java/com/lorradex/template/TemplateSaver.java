/*
 * Checks an item, converts it to a template on the calling thread, then schedules a task that
 * saves the template to the shared store and reports the outcome to an optional callback.
 */
package com.lorradex.template;

import com.lorradex.callback.ResultCallback;
import com.lorradex.item.TemplateItem;
import com.lorradex.item.TemplateItems;
import com.lorradex.model.Template;
import com.lorradex.store.TemplateStore;
import com.lorradex.task.NamedRunnable;
import com.lorradex.task.TaskScheduler;

/**
 * Saves the template of an item on a background task.
 */
public class TemplateSaver{

    /**
     * A null, excluded or unconvertible item returns early, and the callback is never invoked.
     */
    public static void saveTemplate(final TemplateItem item, final ResultCallback callback) {
        if(item == null) {
            return;
        }

        if(TemplateItems.isExcluded(item)) {
            return;
        }

        // The scheduled task uses only this template.
        final Template template = TemplateItems.toTemplate(item);
        if(template == null) {
            return;
        }

        TaskScheduler.schedule(new NamedRunnable("saveTemplate") {

            @Override
            public void run() {
                TemplateStore.getInstance().save(template, new TemplateStore.Callback() {
                    @Override
                    public void onSuccess() {
                        // The callback may be null; success passes a null result because the store
                        // reports no value.
                        if(callback != null) {
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if(callback != null) {
                            callback.onError();
                        }
                    }
                });
            }
        }, 10);
    }
}
