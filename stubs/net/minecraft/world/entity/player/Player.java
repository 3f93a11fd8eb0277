// Stands in for Minecraft's Player.
package net.minecraft.world.entity.player;

import net.minecraft.server.MinecraftServer;

public abstract class Player {
    public abstract MinecraftServer getServer();
}
