// Stands in for Minecraft's BlockPos.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPos offset(int offsetX, int offsetY, int offsetZ) {
        return new BlockPos(x + offsetX, y + offsetY, z + offsetZ);
    }
}
