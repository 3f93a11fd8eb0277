/*
 * Sends new players, and respawning players without a usable personal spawn, to the configured
 * dimension, and leaves every other case to vanilla. The load handler marks a UUID in a shared
 * set, and the login handler consumes that mark to tell returning players from new ones, so the
 * load event has to come before login. Both the login and respawn paths resolve the configured
 * level, then search chunks around its shared spawn for a safe position. If none is found they
 * build an obsidian platform instead. Any failure leaves the vanilla result unchanged.
 */
package com.milalia.spawn;

import com.milalia.config.DefaultSpawnConfig;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.PlayerRespawnLogic;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerRespawnPositionEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies the configured default spawn dimension without replacing vanilla spawn logic.
 */
public final class DefaultSpawnManager {
    /**
     * Covers the shared-spawn chunk and 8 rings around it, a 17 by 17 square of 289 chunks.
     */
    private static final int NATURAL_SPAWN_SEARCH_RADIUS_IN_CHUNKS = 8;
    /**
     * A radius of 2 gives a 5 by 5 floor centred on the spawn column.
     */
    private static final int EMERGENCY_PLATFORM_RADIUS = 2;
    /**
     * At each height the emergency search tries columns out to 4 blocks from the shared spawn, a 9
     * by 9 area.
     */
    private static final int EMERGENCY_PLATFORM_SEARCH_RADIUS = 4;
    private static final Logger LOGGER = LoggerFactory.getLogger("defaultspawn.spawn");
    /**
     * A mark stays in this set from the load event until the matching login removes it, or until
     * server stop clears it.
     */
    private static final Set<UUID> PLAYERS_LOADED_FROM_FILE = ConcurrentHashMap.newKeySet();

    private DefaultSpawnManager() {
    }

    public static void onPlayerLoaded(PlayerEvent.LoadFromFile event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PLAYERS_LOADED_FROM_FILE.add(player.getUUID());
        }
    }

    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // remove both tests for the mark and clears it, so each load event exempts exactly one
        // login that follows it.
        if (PLAYERS_LOADED_FROM_FILE.remove(player.getUUID())) {
            // Existing players keep their saved location, including saved overworld position.
            return;
        }

        ServerLevel targetLevel = getConfiguredLevel(player);
        // Nothing happens when the dimension is unavailable or the player is already in it.
        if (targetLevel == null || targetLevel.dimension().equals(player.level().dimension())) {
            return;
        }

        createDefaultSpawnTransition(targetLevel, player, DimensionTransition.DO_NOTHING)
                .ifPresent(player::changeDimension);
    }

    public static void onPlayerRespawnPosition(PlayerRespawnPositionEvent event) {
        DimensionTransition currentTransition = event.getDimensionTransition();

        // The handler stops in three cases: the entity is not a server player, the player has a
        // personal spawn whose block still exists, or another listener has already replaced the
        // transition, which is found by comparing references with the original.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || player.getRespawnPosition() != null && !currentTransition.missingRespawnBlock()
                || currentTransition != event.getOriginalDimensionTransition()) {
            return;
        }

        ServerLevel targetLevel = getConfiguredLevel(player);
        // Comparing against the transition's destination rather than the player's current level
        // skips the change when vanilla already respawns into the configured dimension.
        if (targetLevel == null
                || targetLevel.dimension().equals(currentTransition.newLevel().dimension())) {
            return;
        }

        // The original follow-up step is passed on, so whatever vanilla attached to this respawn
        // still runs after the move.
        createDefaultSpawnTransition(targetLevel, player, currentTransition.postDimensionTransition())
                .ifPresent(event::setDimensionTransition);
    }

    public static void onServerStopped(ServerStoppedEvent ignored) {
        // Clearing the set stops marks left from one server run from exempting logins in the next
        // run inside the same process.
        PLAYERS_LOADED_FROM_FILE.clear();
    }

    /**
     * Returns null when there is no server or the dimension is not loaded, and logs the warning on
     * every such call.
     */
    private static ServerLevel getConfiguredLevel(Player player) {
        if (player.getServer() == null) {
            return null;
        }

        MinecraftServer server = player.getServer();
        ResourceKey<Level> dimension = DefaultSpawnConfig.defaultSpawnDimension();
        ServerLevel level = server.getLevel(dimension);

        if (level == null) {
            LOGGER.warn(
                    "Configured default spawn dimension {} is not loaded; keeping Minecraft's default spawn behavior.",
                    dimension.location()
            );
        }

        return level;
    }

    /**
     * Places the feet at the block's bottom centre with zero velocity, the level's shared spawn
     * angle and pitch 0. Returns empty only when neither the natural search nor the emergency
     * search finds a spot.
     */
    private static Optional<DimensionTransition> createDefaultSpawnTransition(
            ServerLevel targetLevel,
            ServerPlayer player,
            DimensionTransition.PostDimensionTransition postTransition
    ) {
        BlockPos spawnPosition = findSafeSpawnPosition(targetLevel, player);
        if (spawnPosition == null) {
            LOGGER.error(
                    "Unable to find a safe default spawn position in dimension {}; keeping the vanilla spawn location.",
                    targetLevel.dimension().location()
            );
            return Optional.empty();
        }

        return Optional.of(new DimensionTransition(
                targetLevel,
                Vec3.atBottomCenterOf(spawnPosition),
                Vec3.ZERO,
                targetLevel.getSharedSpawnAngle(),
                0.0F,
                postTransition
        ));
    }

    /**
     * Finds the first safe spawn position through a ring search of chunks around the shared spawn.
     */
    private static BlockPos findSafeSpawnPosition(ServerLevel level, ServerPlayer player) {
        BlockPos sharedSpawn = level.getSharedSpawnPos();
        ChunkPos centerChunk = new ChunkPos(sharedSpawn);

        // Radius 0 visits only the centre chunk, and each later radius visits only the border of
        // its square, so radius 1 adds 8 chunks and radius 2 adds 16, and nearer chunks are always
        // tried first.
        for (int radius = 0; radius <= NATURAL_SPAWN_SEARCH_RADIUS_IN_CHUNKS; radius++) {
            for (int offsetX = -radius; offsetX <= radius; offsetX++) {
                for (int offsetZ = -radius; offsetZ <= radius; offsetZ++) {
                    if (radius != 0 && Math.max(Math.abs(offsetX), Math.abs(offsetZ)) != radius) {
                        continue;
                    }

                    ChunkPos chunkPos = new ChunkPos(centerChunk.x + offsetX, centerChunk.z + offsetZ);
                    // The vanilla per-chunk finder can return null, and its result is checked
                    // again against this player's size.
                    BlockPos candidate = PlayerRespawnLogic.getSpawnPosInChunk(level, chunkPos);
                    if (candidate != null && isSafeSpawnPosition(level, player, candidate)) {
                        return candidate;
                    }
                }
            }
        }

        return createEmergencyPlatform(level, player, sharedSpawn);
    }

    /**
     * The standing height is rounded up, so a 1.8-block player counts as 2; with a maximum build
     * height of 320, a spawn at y 318 fails because 318 + 2 >= 320.
     */
    private static boolean isSafeSpawnPosition(ServerLevel level, ServerPlayer player, BlockPos position) {
        if (position.getY() < level.getMinBuildHeight()
                || position.getY() + Mth.ceil(player.getDimensions(Pose.STANDING).height()) >= level.getMaxBuildHeight()) {
            return false;
        }

        // The standing box must lie inside the world border, hit no collision shape and contain no
        // fluid.
        Vec3 spawn = Vec3.atBottomCenterOf(position);
        AABB playerBox = player.getDimensions(Pose.STANDING).makeBoundingBox(spawn);
        return level.getWorldBorder().isWithinBounds(playerBox)
                && level.noCollision(playerBox)
                && !level.containsAnyLiquid(playerBox);
    }

    /**
     * Last-resort fallback that builds an obsidian platform near the shared spawn.
     */
    private static BlockPos createEmergencyPlatform(
            ServerLevel level,
            ServerPlayer player,
            BlockPos sharedSpawn
    ) {
        // Starts one block above sea level, clamped so the floor stays above the minimum build
        // height and the head fits under the top; sea level 63 gives 64.
        int preferredY = Mth.clamp(
                level.getSeaLevel() + 1,
                level.getMinBuildHeight() + 1,
                level.getMaxBuildHeight() - Mth.ceil(player.getDimensions(Pose.STANDING).height()) - 1
        );

        // Heights are tried outward from preferredY in the order 0, -1, +1, -2, +2 and so on, and
        // going up to the full level height lets the search reach every valid Y from any start.
        for (int verticalOffset = 0; verticalOffset <= level.getHeight(); verticalOffset++) {
            int[] offsets = verticalOffset == 0
                    ? new int[] {0}
                    : new int[] {-verticalOffset, verticalOffset};

            for (int yOffset : offsets) {
                int spawnY = preferredY + yOffset;
                // spawnY must be above the minimum build height because the floor goes one block
                // below it.
                if (spawnY <= level.getMinBuildHeight()
                        || spawnY + Mth.ceil(player.getDimensions(Pose.STANDING).height()) >= level.getMaxBuildHeight()) {
                    continue;
                }

                // Height is the outer loop, so a column 4 blocks away at preferredY wins over the
                // centre column one block lower.
                for (int radius = 0; radius <= EMERGENCY_PLATFORM_SEARCH_RADIUS; radius++) {
                    for (int offsetX = -radius; offsetX <= radius; offsetX++) {
                        for (int offsetZ = -radius; offsetZ <= radius; offsetZ++) {
                            if (radius != 0 && Math.max(Math.abs(offsetX), Math.abs(offsetZ)) != radius) {
                                continue;
                            }

                            BlockPos candidate = new BlockPos(
                                    sharedSpawn.getX() + offsetX,
                                    spawnY,
                                    sharedSpawn.getZ() + offsetZ
                            );

                            if (canPlaceEmergencyPlatform(level, player, candidate)) {
                                placeEmergencyPlatform(level, candidate);
                                LOGGER.warn(
                                        "No natural spawn position was found in {}; created an emergency spawn platform at {}.",
                                        level.dimension().location(),
                                        candidate
                                );
                                return candidate;
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * The 5 by 5 floor must be inside the world border, the player's box must be free of
     * collisions and fluid, and every floor block must be air or replaceable, so solid blocks are
     * never overwritten.
     */
    private static boolean canPlaceEmergencyPlatform(ServerLevel level, ServerPlayer player, BlockPos spawnPosition) {
        Vec3 spawn = Vec3.atBottomCenterOf(spawnPosition);
        AABB playerBox = player.getDimensions(Pose.STANDING).makeBoundingBox(spawn);
        // Covers only the floor layer: x and z from spawn - 2 up to spawn + 3 (exclusive), and y
        // from one below the spawn up to the spawn.
        AABB platformBox = new AABB(
                spawnPosition.getX() - EMERGENCY_PLATFORM_RADIUS,
                spawnPosition.getY() - 1,
                spawnPosition.getZ() - EMERGENCY_PLATFORM_RADIUS,
                spawnPosition.getX() + EMERGENCY_PLATFORM_RADIUS + 1,
                spawnPosition.getY(),
                spawnPosition.getZ() + EMERGENCY_PLATFORM_RADIUS + 1
        );

        if (!level.getWorldBorder().isWithinBounds(platformBox)
                || !level.noCollision(playerBox)
                || level.containsAnyLiquid(playerBox)) {
            return false;
        }

        int minX = spawnPosition.getX() - EMERGENCY_PLATFORM_RADIUS;
        int maxX = spawnPosition.getX() + EMERGENCY_PLATFORM_RADIUS;
        int minZ = spawnPosition.getZ() - EMERGENCY_PLATFORM_RADIUS;
        int maxZ = spawnPosition.getZ() + EMERGENCY_PLATFORM_RADIUS;

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                BlockState state = level.getBlockState(new BlockPos(x, spawnPosition.getY() - 1, z));
                if (!state.isAir() && !state.canBeReplaced()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Writes without checking, so canPlaceEmergencyPlatform has to approve the spot first.
     */
    private static void placeEmergencyPlatform(ServerLevel level, BlockPos spawnPosition) {
        BlockState platform = Blocks.OBSIDIAN.defaultBlockState();

        for (int offsetX = -EMERGENCY_PLATFORM_RADIUS; offsetX <= EMERGENCY_PLATFORM_RADIUS; offsetX++) {
            for (int offsetZ = -EMERGENCY_PLATFORM_RADIUS; offsetZ <= EMERGENCY_PLATFORM_RADIUS; offsetZ++) {
                // Notify clients and skip neighbour shape updates.
                level.setBlock(spawnPosition.offset(offsetX, -1, offsetZ), platform, 18);
            }
        }
    }
}
