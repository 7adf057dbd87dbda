// Stand-in for Bukkit's HandlerList. The stand-in server finds handlers by the event type they take,
// so an event's list holds nothing; events declare one as Bukkit asks of them.
package org.bukkit.event;

public class HandlerList {
}
