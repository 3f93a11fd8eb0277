/*
 * Joins players in turn on stub levels and prints where the mod's game-bus listeners send them.
 * After the three levels and the mod are built, the world's server TOML is loaded into the spec
 * the mod registered. A new name gets a fresh player at the overworld's shared spawn. A repeated
 * name reuses the saved player, which keeps its level and position, and LoadFromFile is posted for
 * it first. Each join posts a login, then a vanilla respawn whose transition, possibly replaced,
 * is applied. A ServerStoppedEvent ends the run.
 */
package com.milalia.example;

import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlParser;
import com.milalia.DefaultSpawnDimension;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerRespawnPositionEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

// Plays NeoForge's loader and a server. Arguments: the world folder, then players in order of joining.
public final class DefaultSpawnExample {
    public static void main(String[] args) {
        MinecraftServer server = new MinecraftServer();
        // Ground 63 puts the shared spawn at 0, 64, 0, so newcomers start at 0.5, 64, 0.5.
        ServerLevel overworld = new ServerLevel(server, Level.OVERWORLD, -64, 384, 63, 63);
        new ServerLevel(server, dimension("the_nether"), 0, 256, 32, 70);
        // Ground -1 is below the minimum build height 0, so this end has no stone at all.
        new ServerLevel(server, dimension("the_end"), 0, 256, 63, -1);

        ModContainer modContainer = new ModContainer();
        new DefaultSpawnDimension(BusBuilder.builder().build(), modContainer);
        // The world folder argument is required: without it, args[0] throws. A missing file is
        // read as an empty config instead of failing.
        Path configFile = Path.of(args[0], "serverconfig", "defaultspawn-server.toml");
        // This must follow the mod's construction, which registers the server spec fetched here.
        modContainer.getConfig(ModConfig.Type.SERVER)
                .acceptConfig(new TomlParser().parse(configFile, FileNotFoundAction.READ_NOTHING));

        Vec3 sharedSpawn = Vec3.atBottomCenterOf(overworld.getSharedSpawnPos());
        Map<String, ServerPlayer> saved = new HashMap<>();
        // With only the world folder given, the sublist is empty and no one joins.
        for (String name : List.of(args).subList(1, args.length)) {
            ServerPlayer player = saved.get(name);
            if (player == null) {
                player = new ServerPlayer(overworld, sharedSpawn);
                saved.put(name, player);
            } else {
                // Only returning names post LoadFromFile, and always before their login, as the
                // test of a kept place does.
                NeoForge.EVENT_BUS.post(new PlayerEvent.LoadFromFile(player));
            }
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
            print(name + " logged in at", player);

            // No one here has a respawn point, so vanilla respawns at the overworld's shared spawn.
            DimensionTransition vanilla = new DimensionTransition(overworld, sharedSpawn, Vec3.ZERO,
                    overworld.getSharedSpawnAngle(), 0.0F, DimensionTransition.DO_NOTHING);
            // post returns the same event, so this reads whatever transition the listeners left on
            // it.
            player.changeDimension(NeoForge.EVENT_BUS.post(new PlayerRespawnPositionEvent(player, vanilla))
                    .getDimensionTransition());
            print(name + " respawned at", player);
        }
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
    }

    public static ResourceKey<Level> dimension(String path) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.tryParse(path));
    }

    private static void print(String what, ServerPlayer player) {
        System.out.println(what + " " + player.level().dimension().location() + " " + player.position());
    }
}
