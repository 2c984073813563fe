/* Stand-in for JEB's API (JEB is commercial and no registry serves it): only what this project calls. */
package com.pnfsoftware.jeb.core;

public interface IPluginInformation {
    String getName();

    String getDescription();

    String getAuthor();

    Version getVersion();
}
