// Stand-in for the Bukkit API: the sounds config.yml names.
package org.bukkit;

public enum Sound {
    ENTITY_VILLAGER_NO,
    BLOCK_NOTE_BLOCK_PLING
}
