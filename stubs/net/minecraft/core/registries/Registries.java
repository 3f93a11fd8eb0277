// Stands in for Minecraft's Registries.
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class Registries {
    public static final ResourceKey<Level> DIMENSION =
            new ResourceKey<>(ResourceLocation.tryParse("root"), ResourceLocation.tryParse("dimension"));
}
