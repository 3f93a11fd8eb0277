// Stands in for Minecraft's Blocks.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public final class Blocks {
    public static final Block AIR = new Block(new BlockState("air", true, true, false, false));
    public static final Block STONE = new Block(new BlockState("stone", false, false, true, false));
    public static final Block WATER = new Block(new BlockState("water", false, true, false, true));
    public static final Block OBSIDIAN = new Block(new BlockState("obsidian", false, false, true, false));
}
