/*
 * Registers the server config naming the default spawn dimension and hooks the spawn manager's
 * four static handlers for player load, login, respawn and server stop.
 */
package com.milalia;

import com.milalia.config.DefaultSpawnConfig;
import com.milalia.spawn.DefaultSpawnManager;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Main NeoForge mod entry point.
 */
@Mod(DefaultSpawnDimension.MOD_ID)
public final class DefaultSpawnDimension {
    public static final String MOD_ID = "defaultspawn";

    public DefaultSpawnDimension(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.SERVER, DefaultSpawnConfig.SPEC);

        // These are game events rather than mod lifecycle events, so they go on NeoForge.EVENT_BUS
        // and not on the mod bus passed in.
        NeoForge.EVENT_BUS.addListener(DefaultSpawnManager::onPlayerLoaded);
        NeoForge.EVENT_BUS.addListener(DefaultSpawnManager::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(DefaultSpawnManager::onPlayerRespawnPosition);
        NeoForge.EVENT_BUS.addListener(DefaultSpawnManager::onServerStopped);
    }
}
