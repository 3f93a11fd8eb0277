// Stands in for Minecraft's EntityDimensions.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record EntityDimensions(float width, float height) {
    public AABB makeBoundingBox(Vec3 pos) {
        double halfWidth = width / 2.0;
        return new AABB(pos.x() - halfWidth, pos.y(), pos.z() - halfWidth,
                pos.x() + halfWidth, pos.y() + height, pos.z() + halfWidth);
    }
}
