// Stand-in for the Bukkit API: writes a configuration section as a YAML map.
package org.bukkit.configuration.file;

import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

public class YamlRepresenter extends Representer {

    public YamlRepresenter() {
        super(new DumperOptions());
        multiRepresenters.put(MemorySection.class,
                data -> representMapping(Tag.MAP, ((MemorySection) data).getValues(), defaultFlowStyle));
    }
}
