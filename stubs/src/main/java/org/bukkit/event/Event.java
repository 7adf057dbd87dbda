// Stand-in for Bukkit's Event: something that happened, handed to every listener that handles its type.
// Each event here can be cancelled; the server applies an event's result only when it was not.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
