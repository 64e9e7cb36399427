// Stand-in for the Paper server API: a snapshot of a block's state, as item metadata holds it.
package org.bukkit.block;

public abstract class BlockState {
    public abstract BlockState copy();
}
