/* Stand-in for JEB's API (JEB is commercial and no registry serves it): only what this project calls. */
package com.pnfsoftware.jeb.core;

public class PluginInformation implements IPluginInformation {
    private final String name;
    private final String description;
    private final String author;
    private final Version version;

    public PluginInformation(String name, String description, String author, Version version) {
        this.name = name;
        this.description = description;
        this.author = author;
        this.version = version;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public Version getVersion() {
        return version;
    }
}
