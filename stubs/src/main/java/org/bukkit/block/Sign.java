// Stand-in for Bukkit's Sign block state: the lines a sign block held when it was read.
package org.bukkit.block;

public class Sign {
    private final String[] lines;

    Sign(String[] lines) {
        this.lines = lines;
    }

    public String getLine(int index) {
        return lines[index];
    }
}
