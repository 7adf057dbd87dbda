// Stand-in for Bukkit's CaveSpider, a kind of spider.
package org.bukkit.entity;

public class CaveSpider extends Spider {
    CaveSpider() {
        super(EntityType.CAVE_SPIDER);
    }
}
