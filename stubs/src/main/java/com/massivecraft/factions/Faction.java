// Stand-in for FactionsUUID's Faction: an id, a tag, its admin (the creator) and its members.
package com.massivecraft.factions;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.entity.Player;

public class Faction {
    private final String id;
    private final String tag;
    private final FPlayer admin;
    private final Set<FPlayer> members = new LinkedHashSet<>();

    Faction(String id, String tag, FPlayer admin) {
        this.id = id;
        this.tag = tag;
        this.admin = admin;
    }

    public String getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Fixed at construction here; FactionsUUID looks up the member holding the admin role, which
     * can change.
     */
    public FPlayer getFPlayerAdmin() {
        return admin;
    }

    public Set<FPlayer> getFPlayers() {
        return new LinkedHashSet<>(members);
    }

    Set<FPlayer> members() {
        return members;
    }

    public ArrayList<Player> getOnlinePlayers() {
        ArrayList<Player> online = new ArrayList<>();
        for (FPlayer fp : members) {
            if (fp.isOnline()) {
                online.add(fp.getPlayer());
            }
        }
        return online;
    }
}
