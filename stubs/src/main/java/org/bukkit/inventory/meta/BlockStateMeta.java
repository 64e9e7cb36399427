// Stand-in for the Paper server API: the block state an item such as a shulker box carries.
package org.bukkit.inventory.meta;

import org.bukkit.block.BlockState;

public class BlockStateMeta extends ItemMeta {
    private BlockState blockState;

    public BlockStateMeta(BlockState blockState) {
        this.blockState = blockState;
    }

    public boolean hasBlockState() {
        return blockState != null;
    }

    /**
     * A copy; edits last once it is set back.
     */
    public BlockState getBlockState() {
        return blockState.copy();
    }

    public void setBlockState(BlockState blockState) {
        this.blockState = blockState.copy();
    }

    @Override
    public BlockStateMeta clone() {
        return copyInto(new BlockStateMeta(blockState.copy()));
    }
}
