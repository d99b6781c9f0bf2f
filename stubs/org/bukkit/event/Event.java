/* Stand-in for Bukkit's org.bukkit.event.Event (with Cancellable's flag): something that happened, handed to the listeners. */
package org.bukkit.event;

public abstract class Event {
    private volatile boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
