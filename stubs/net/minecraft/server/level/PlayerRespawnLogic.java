// Stands in for Minecraft's PlayerRespawnLogic.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;

public final class PlayerRespawnLogic {
    // Above the top block of the chunk's first column whose top block is solid and not liquid.
    public static BlockPos getSpawnPosInChunk(ServerLevel level, ChunkPos chunk) {
        for (int x = chunk.x * 16; x < chunk.x * 16 + 16; x++) {
            for (int z = chunk.z * 16; z < chunk.z * 16 + 16; z++) {
                for (int y = level.getMaxBuildHeight() - 1; y >= level.getMinBuildHeight(); y--) {
                    BlockState top = level.getBlockState(new BlockPos(x, y, z));
                    if (!top.isAir()) {
                        if (top.blocksMotion() && !top.liquid()) {
                            return new BlockPos(x, y + 1, z);
                        }
                        break;
                    }
                }
            }
        }

        return null;
    }
}
