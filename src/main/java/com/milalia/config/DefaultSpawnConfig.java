/*
 * Defines a one-entry server config spec that holds the default spawn dimension as text, and turns
 * that text into a dimension key when asked. The static block must build the spec before the entry
 * point registers it.
 */
package com.milalia.config;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server configuration for the server-wide default-spawn dimension.
 */
public final class DefaultSpawnConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.ConfigValue<String> DEFAULT_SPAWN_DIMENSION;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // The validator accepts only strings that parse as a resource location, so a malformed ID
        // is rejected when the config loads, and worldRestart marks a change as needing a world
        // reload.
        DEFAULT_SPAWN_DIMENSION = builder
                .comment(
                        "Dimension used for new players and for respawns without a valid personal spawn point.",
                        "Use a namespaced dimension ID, for example minecraft:overworld or some_mod:custom_dimension."
                )
                .translation("configuration.defaultspawn.default_spawn_dimension")
                .worldRestart()
                .define(
                        "default_spawn_dimension",
                        "minecraft:overworld",
                        value -> value instanceof String string && ResourceLocation.tryParse(string) != null
                );

        SPEC = builder.build();
    }

    private DefaultSpawnConfig() {
    }

    public static ResourceKey<Level> defaultSpawnDimension() {
        ResourceLocation location = ResourceLocation.tryParse(DEFAULT_SPAWN_DIMENSION.get());
        if (location == null) {
            // The config validator prevents this in normal gameplay, but this keeps the manager safe.
            return Level.OVERWORLD;
        }

        // The key is built but not checked: a well-formed ID for a dimension that does not exist
        // still comes back here, and the caller finds out when it looks the level up.
        return ResourceKey.create(Registries.DIMENSION, location);
    }
}
