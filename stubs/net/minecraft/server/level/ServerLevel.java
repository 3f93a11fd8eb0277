// Stands in for Minecraft's ServerLevel.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final int minBuildHeight;
    private final int height;
    private final int seaLevel;
    private final int groundHeight;
    private final WorldBorder worldBorder = new WorldBorder();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private BlockPos sharedSpawnPos;
    private float sharedSpawnAngle;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int minBuildHeight, int height,
            int seaLevel, int groundHeight) {
        super(dimension);
        this.server = server;
        this.minBuildHeight = minBuildHeight;
        this.height = height;
        this.seaLevel = seaLevel;
        this.groundHeight = groundHeight;
        // Real levels read the shared spawn from world data; here it starts at 0, groundHeight +
        // 1, 0.
        sharedSpawnPos = new BlockPos(0, groundHeight + 1, 0);
        server.addLevel(this);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public int getMinBuildHeight() {
        return minBuildHeight;
    }

    public int getMaxBuildHeight() {
        return minBuildHeight + height;
    }

    public int getHeight() {
        return height;
    }

    public int getSeaLevel() {
        return seaLevel;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    public float getSharedSpawnAngle() {
        return sharedSpawnAngle;
    }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        sharedSpawnPos = pos;
        sharedSpawnAngle = angle;
    }

    public BlockState getBlockState(BlockPos pos) {
        // Real levels hold generated terrain; here unset cells from minBuildHeight to groundHeight
        // are stone, and all others are air.
        boolean ground = pos.getY() >= minBuildHeight && pos.getY() <= groundHeight;
        return blocks.getOrDefault(pos, (ground ? Blocks.STONE : Blocks.AIR).defaultBlockState());
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        blocks.put(pos, state);
        return true;
    }

    /**
     * Real levels use block collision shapes; here a cell blocks wholly or not at all.
     */
    public boolean noCollision(AABB box) {
        return !anyBlockIn(box, BlockState::blocksMotion);
    }

    public boolean containsAnyLiquid(AABB box) {
        return anyBlockIn(box, BlockState::liquid);
    }

    // A block counts when its cell overlaps the box, not when it only touches a face.
    private boolean anyBlockIn(AABB box, Predicate<BlockState> test) {
        for (int x = (int) Math.floor(box.minX()); x < box.maxX(); x++) {
            for (int y = (int) Math.floor(box.minY()); y < box.maxY(); y++) {
                for (int z = (int) Math.floor(box.minZ()); z < box.maxZ(); z++) {
                    if (test.test(getBlockState(new BlockPos(x, y, z)))) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
