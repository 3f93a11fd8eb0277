// Stands in for NeoForge's PlayerRespawnPositionEvent.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.portal.DimensionTransition;

public class PlayerRespawnPositionEvent extends PlayerEvent {
    private final DimensionTransition originalDimensionTransition;
    private DimensionTransition dimensionTransition;

    public PlayerRespawnPositionEvent(ServerPlayer player, DimensionTransition transition) {
        super(player);
        originalDimensionTransition = transition;
        dimensionTransition = transition;
    }

    public DimensionTransition getDimensionTransition() {
        return dimensionTransition;
    }

    public void setDimensionTransition(DimensionTransition dimensionTransition) {
        this.dimensionTransition = dimensionTransition;
    }

    public DimensionTransition getOriginalDimensionTransition() {
        return originalDimensionTransition;
    }
}
