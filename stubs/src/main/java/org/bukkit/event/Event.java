// Stand-in for the Paper server API: something that happened, handed to listeners by PluginManager.callEvent.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    /**
     * Stand-in only: the flag is kept here for every event, and it means something only for
     * events that implement Cancellable.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
