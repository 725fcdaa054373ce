// Stand-in for the Bukkit API: a loaded plug-in.
package org.bukkit.plugin;

import java.io.InputStream;

public interface Plugin {

    InputStream getResource(String filename);
}
