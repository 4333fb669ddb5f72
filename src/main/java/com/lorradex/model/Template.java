/*
 * Immutable pair of a name and content, both final and set only in the constructor.
 */
package com.lorradex.model;

public class Template {

    private final String name;
    private final String content;

    public Template(String name, String content) {
        this.name = name;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
