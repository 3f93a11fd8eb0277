// Stands in for Minecraft's WorldBorder.
package net.minecraft.world.level.border;

import net.minecraft.world.phys.AABB;

public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7;

    public void setCenter(double centerX, double centerZ) {
        this.centerX = centerX;
        this.centerZ = centerZ;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public boolean isWithinBounds(AABB box) {
        double half = size / 2.0;
        return box.minX() >= centerX - half && box.maxX() <= centerX + half
                && box.minZ() >= centerZ - half && box.maxZ() <= centerZ + half;
    }
}
