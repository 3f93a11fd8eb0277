/*
 * Checks the mod only through events on the static NeoForge game bus and the stub world that the
 * mod changes. The mod is built once for the class, so its listeners and the registered server
 * spec persist across tests. Each test instance gets a fresh server with an overworld grounded at
 * 63, a nether grounded at 70, and a player at the origin. Before each test the spec is reset to
 * the nether. Tests then post login, LoadFromFile, respawn and server-stop events, and check the
 * player's level, position and yaw and the blocks placed.
 */
package com.milalia;

import static com.milalia.example.DefaultSpawnExample.dimension;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.electronwill.nightconfig.toml.TomlParser;
import com.milalia.config.DefaultSpawnConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerRespawnPositionEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DefaultSpawnDimensionTest {
    /**
     * Static because JUnit builds a new instance for each test, while the mod must see one
     * container for the whole run.
     */
    private static final ModContainer MOD_CONTAINER = new ModContainer();

    static {
        // Once, as the loader does: its listeners stay on the static game bus.
        new DefaultSpawnDimension(BusBuilder.builder().build(), MOD_CONTAINER);
    }

    private final MinecraftServer server = new MinecraftServer();
    private final ServerLevel overworld = new ServerLevel(server, Level.OVERWORLD, -64, 384, 63, 63);
    /**
     * Ground 70 gives this nether a shared spawn of 0, 71, 0, in chunk 0, 0.
     */
    private final ServerLevel nether = new ServerLevel(server, dimension("the_nether"), 0, 256, 32, 70);
    private final ServerPlayer player = new ServerPlayer(overworld, Vec3.ZERO);

    /**
     * The spec is static, so a test that reconfigures it would otherwise leak its choice into the
     * next test.
     */
    @BeforeEach
    void configureNether() {
        configure("minecraft:the_nether");
    }

    @Test
    void loadingRegistersServerConfigAndListensOnGameBus() {
        assertSame(DefaultSpawnConfig.SPEC, MOD_CONTAINER.getConfig(ModConfig.Type.SERVER));
        logIn(player);
        assertSame(nether, player.level());
    }

    @Test
    void configResolvesNamespacedIdAndReplacesUnparsableValue() {
        configure("othermod:sky");
        assertEquals(dimension("othermod:sky"), DefaultSpawnConfig.defaultSpawnDimension());
        // Upper case and spaces fail to parse, and the test expects the overworld in their place.
        configure("Not A Dimension!");
        assertEquals(Level.OVERWORLD, DefaultSpawnConfig.defaultSpawnDimension());
    }

    @Test
    void newPlayerLogsInOnNaturalSpawnFacingSharedSpawnAngle() {
        // The spawn stays in chunk 0, 0, since 8 >> 4 is 0. That chunk's first column, x 0 z 0,
        // tops out at stone 70, so the player lands at 0.5, 71, 0.5 with the spawn angle as yaw.
        nether.setDefaultSpawnPos(new BlockPos(8, 71, 8), 90.0F);
        logIn(player);

        assertSame(nether, player.level());
        assertEquals(new Vec3(0.5, 71.0, 0.5), player.position());
        assertEquals(90.0F, player.getYRot());
    }

    @Test
    void loginBuildsObsidianPlatformWhereNoNaturalSpawnExists() {
        // This end has no stone and sea level 7, so the test expects obsidian at y 7 from -2 to 2
        // around the shared spawn 0, 0, with feet at y 8.
        ServerLevel end = end();
        logIn(player);

        assertSame(end, player.level());
        assertEquals(new Vec3(0.5, 8.0, 0.5), player.position());
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                assertSame(Blocks.OBSIDIAN.defaultBlockState(), end.getBlockState(new BlockPos(x, 7, z)));
            }
        }
    }

    @Test
    void playerLoadedFromFileKeepsPlaceForOneLogin() {
        // The first login after a load leaves the player where it is, and the second moves it, so
        // the mark lasts one login.
        NeoForge.EVENT_BUS.post(new PlayerEvent.LoadFromFile(player));
        logIn(player);
        assertSame(overworld, player.level());
        logIn(player);
        assertSame(nether, player.level());
    }

    @Test
    void respawnWithoutSpawnPointGoesToConfiguredDimensionAndOthersAreLeftAlone() {
        DimensionTransition.PostDimensionTransition followUp = entity -> {
        };
        // No respawn position is set yet, so the overworld transition is expected to go to the
        // nether with the same follow-up callback.
        DimensionTransition redirected = NeoForge.EVENT_BUS.post(respawn(followUp)).getDimensionTransition();
        assertSame(nether, redirected.newLevel());
        assertSame(followUp, redirected.postDimensionTransition());

        PlayerRespawnPositionEvent replaced = respawn(followUp);
        // The replacement equals the original field by field but is another instance, and the test
        // expects it to be left untouched.
        replaced.setDimensionTransition(respawn(followUp).getDimensionTransition());
        assertKept(replaced);

        // With a respawn position set, vanilla's transition is kept, unless it reports
        // missingRespawnBlock, in which case it is redirected.
        player.setRespawnPosition(new BlockPos(0, 64, 0));
        assertKept(respawn(followUp));
        assertSame(nether, NeoForge.EVENT_BUS.post(new PlayerRespawnPositionEvent(player, new DimensionTransition(
                overworld, Vec3.ZERO, Vec3.ZERO, 0.0F, 0.0F, true, followUp))).getDimensionTransition().newLevel());
    }

    @Test
    void unloadedDimensionLeavesLoginAndRespawnAsTheyWere() {
        // No level has this key on the server, so login and respawn must leave everything as it
        // was, down to position Vec3.ZERO.
        configure("othermod:sky");
        logIn(player);

        assertSame(overworld, player.level());
        assertEquals(Vec3.ZERO, player.position());
        assertKept(respawn(DimensionTransition.DO_NOTHING));
    }

    @Test
    void serverStopClearsMarksOfPlayersWhoNeverLoggedIn() {
        NeoForge.EVENT_BUS.post(new PlayerEvent.LoadFromFile(player));
        // Stopping the server drops the mark, so the next login moves the player as if no file had
        // been loaded.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
        logIn(player);
        assertSame(nether, player.level());
    }

    @Test
    void ringSearchTakesNearestSafeChunkFirst() {
        // The spawn chunk, under water, has no natural spawn; chunk -1, -1 is first in the next ring.
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                // Water on top of the ground at 70 makes each column's top block liquid, so no
                // column of chunk 0, 0 qualifies.
                nether.setBlock(new BlockPos(x, 71, z), Blocks.WATER.defaultBlockState(), 3);
            }
        }
        logIn(player);
        // Chunk -1, -1 starts at column x -16, z -16. Ground 70 gives y 71, and the bottom centre
        // adds 0.5 to x and to z.
        assertEquals(new Vec3(-15.5, 71.0, -15.5), player.position());
    }

    @Test
    void naturalCandidatesOutsideBorderOrUnderBuildCeilingAreRefused() {
        // The border holds no chunk's first column, only a platform at the shared spawn.
        nether.setDefaultSpawnPos(new BlockPos(8, 71, 8), 0.0F);
        nether.getWorldBorder().setCenter(8.5, 8.5);
        // Size 7 around 8.5 spans 5.0 to 12.0 on x and z. That excludes a player box at column 0
        // but holds one at 8, 8.
        nether.getWorldBorder().setSize(7.0);
        logIn(player);
        assertStandsOnObsidian(player);

        // Ground two blocks under the ceiling leaves a player no room anywhere.
        new ServerLevel(server, dimension("low"), 0, 16, 7, 13);
        configure("minecraft:low");
        logIn(player);
        assertSame(nether, player.level());
    }

    @Test
    void platformAvoidsLiquidAndSolidBlocksAndNeverReplacesSolidCells() {
        assertPlatformAvoids(new BlockPos(0, 8, 0), Blocks.WATER);
        assertPlatformAvoids(new BlockPos(0, 9, 0), Blocks.STONE);
        assertPlatformAvoids(new BlockPos(1, 7, 1), Blocks.STONE);
    }

    private static void logIn(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private static void assertKept(PlayerRespawnPositionEvent event) {
        DimensionTransition before = event.getDimensionTransition();
        assertSame(before, NeoForge.EVENT_BUS.post(event).getDimensionTransition());
    }

    private static void assertStandsOnObsidian(ServerPlayer player) {
        Vec3 feet = player.position();
        BlockPos below = new BlockPos((int) Math.floor(feet.x()), (int) feet.y() - 1, (int) Math.floor(feet.z()));
        assertSame(Blocks.OBSIDIAN.defaultBlockState(), player.level().getBlockState(below));
    }

    // No ground, so no natural spawn; the platform goes one block above sea level.
    private ServerLevel end() {
        configure("minecraft:the_end");
        return new ServerLevel(server, dimension("the_end"), 0, 16, 7, -1);
    }

    // Water over the obstacle keeps stone from being natural ground.
    private void assertPlatformAvoids(BlockPos obstacle, Block block) {
        ServerLevel end = end();
        end.setBlock(obstacle, block.defaultBlockState(), 3);
        end.setBlock(obstacle.offset(0, 1, 0), Blocks.WATER.defaultBlockState(), 3);
        ServerPlayer newcomer = new ServerPlayer(overworld, Vec3.ZERO);
        logIn(newcomer);

        // The default centre 0.5, 8, 0.5 must be given up, the obstacle kept, and the newcomer
        // still standing on obsidian.
        assertNotEquals(new Vec3(0.5, 8.0, 0.5), newcomer.position());
        assertSame(block.defaultBlockState(), end.getBlockState(obstacle));
        assertStandsOnObsidian(newcomer);
    }

    private static void configure(String dimension) {
        MOD_CONTAINER.getConfig(ModConfig.Type.SERVER)
                .acceptConfig(new TomlParser().parse("default_spawn_dimension = \"" + dimension + "\""));
    }

    // Vanilla's respawn here: to the overworld where the player stands.
    private PlayerRespawnPositionEvent respawn(DimensionTransition.PostDimensionTransition followUp) {
        return new PlayerRespawnPositionEvent(player,
                new DimensionTransition(overworld, player.position(), Vec3.ZERO, 0.0F, 0.0F, followUp));
    }
}
