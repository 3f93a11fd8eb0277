// Stands in for Minecraft's BlockState.
package net.minecraft.world.level.block.state;

public record BlockState(String name, boolean isAir, boolean canBeReplaced, boolean blocksMotion, boolean liquid) {
}
