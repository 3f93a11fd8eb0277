// Stands in for Minecraft's ServerPlayer.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    private final UUID uuid = UUID.randomUUID();
    private ServerLevel level;
    private Vec3 position;
    private float yRot;
    private BlockPos respawnPosition;

    public ServerPlayer(ServerLevel level, Vec3 position) {
        this.level = level;
        this.position = position;
    }

    public UUID getUUID() {
        return uuid;
    }

    public ServerLevel level() {
        return level;
    }

    public Vec3 position() {
        return position;
    }

    public float getYRot() {
        return yRot;
    }

    @Override
    public MinecraftServer getServer() {
        return level.getServer();
    }

    /**
     * Every pose gives 0.6 by 1.8 here; a real player has that size only when standing.
     */
    public EntityDimensions getDimensions(Pose pose) {
        return new EntityDimensions(0.6F, 1.8F);
    }

    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public void setRespawnPosition(BlockPos respawnPosition) {
        this.respawnPosition = respawnPosition;
    }

    /**
     * Only level, position and yaw change; speed and pitch are ignored.
     */
    public void changeDimension(DimensionTransition transition) {
        level = transition.newLevel();
        position = transition.pos();
        yRot = transition.yRot();
        transition.postDimensionTransition().onTransition(this);
    }
}
