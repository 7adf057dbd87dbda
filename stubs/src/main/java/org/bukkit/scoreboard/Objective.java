// Stand-in for Bukkit's Objective: a titled list of scores shown in a display slot.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Objective {
    private final Scoreboard board;
    private String displayName;
    private final Map<String, Score> scores = new LinkedHashMap<>();

    Objective(Scoreboard board, String name) {
        this.board = board;
        this.displayName = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplaySlot(DisplaySlot slot) {
        board.show(slot, this);
    }

    public Score getScore(String entry) {
        return scores.computeIfAbsent(entry, Score::new);
    }

    /** The scores, highest first, as a sidebar shows them. */
    public List<Score> getScores() {
        List<Score> list = new ArrayList<>(scores.values());
        list.sort((a, b) -> b.getScore() - a.getScore());
        return list;
    }
}
