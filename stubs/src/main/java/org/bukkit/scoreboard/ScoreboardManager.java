// Stand-in for Bukkit's ScoreboardManager: hands out new scoreboards.
package org.bukkit.scoreboard;

public class ScoreboardManager {
    public Scoreboard getNewScoreboard() {
        return new Scoreboard();
    }
}
