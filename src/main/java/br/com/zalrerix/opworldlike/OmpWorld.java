/*
 * Entry point of the mod. It registers the One Piece biome source and chunk generator codecs and
 * the regional loot condition type on the mod bus, loads the mod's config files, and subscribes
 * the gameplay event handlers on the Forge bus. Its static helpers give the namespaced id builder,
 * the mod version, and world-shape values read from the active save's WorldOptions. The deferred
 * registers are attached to the mod bus inside the constructor, which is where Forge expects them.
 */
package br.com.zalrerix.opworldlike;

import br.com.zalrerix.opworldlike.claim.GriefProtectionConfig;
import br.com.zalrerix.opworldlike.claim.IslandClaimEvents;
import br.com.zalrerix.opworldlike.claim.IslandDominionBonusEvents;
import br.com.zalrerix.opworldlike.command.CrewCommands;
import br.com.zalrerix.opworldlike.command.IslandCommands;
import br.com.zalrerix.opworldlike.command.OnePieceFakePlayerCommands;
import br.com.zalrerix.opworldlike.compat.CombatRecursionGuard;
import br.com.zalrerix.opworldlike.compat.MinePieceAddonCompat;
import br.com.zalrerix.opworldlike.compat.MinePieceSingleplayerBlockBreakCompat;
import br.com.zalrerix.opworldlike.entity.MobBalanceConfig;
import br.com.zalrerix.opworldlike.entity.MobBalanceEvents;
import br.com.zalrerix.opworldlike.entity.ReverseMountainSpawnConfig;
import br.com.zalrerix.opworldlike.logpose.LogPoseItems;
import br.com.zalrerix.opworldlike.logpose.LogPoseNetwork;
import br.com.zalrerix.opworldlike.loot.EquipmentLootConfig;
import br.com.zalrerix.opworldlike.loot.ImportedIslandChestLootEvents;
import br.com.zalrerix.opworldlike.loot.ModMobEquipmentDropEvents;
import br.com.zalrerix.opworldlike.loot.NaturalLootEvents;
import br.com.zalrerix.opworldlike.loot.RegionalLootChanceCondition;
import br.com.zalrerix.opworldlike.worldgen.CanonicalOceanChunkNormalizer;
import br.com.zalrerix.opworldlike.worldgen.ExtractedIslandRegionInstaller;
import br.com.zalrerix.opworldlike.worldgen.OnePieceBiomeSource;
import br.com.zalrerix.opworldlike.worldgen.OnePieceChunkGenerator;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(OmpWorld.MODID)
public final class OmpWorld {
    public static final String MODID = "opworldlike";
    /**
     * A fixed constant; worldRadius() below reads the active save's setting instead.
     */
    public static final int WORLD_RADIUS = 64_000;
    public static final Logger LOGGER = LoggerFactory.getLogger("OnePieceWorldLike");
    /**
     * Each deferred register collects entries under the opworldlike namespace and adds them when
     * the mod bus fires its registry events.
     */
    private static final DeferredRegister<Codec<? extends BiomeSource>> BIOME_SOURCES =
            DeferredRegister.create(Registries.f_256826_, MODID);
    private static final DeferredRegister<Codec<? extends ChunkGenerator>> CHUNK_GENERATORS =
            DeferredRegister.create(Registries.f_256783_, MODID);
    private static final DeferredRegister<LootItemConditionType> LOOT_CONDITION_TYPES =
            DeferredRegister.create(Registries.f_256976_, MODID);
    /**
     * Registered as opworldlike:one_piece; the supplier only hands back the existing codec when
     * the registry is filled.
     */
    public static final RegistryObject<Codec<? extends BiomeSource>> ONE_PIECE_BIOME_SOURCE =
            BIOME_SOURCES.register("one_piece", () -> OnePieceBiomeSource.CODEC);
    public static final RegistryObject<Codec<? extends ChunkGenerator>> ONE_PIECE_CHUNK_GENERATOR =
            CHUNK_GENERATORS.register("one_piece", () -> OnePieceChunkGenerator.CODEC);
    /**
     * The condition type wraps a new ConditionSerializer, so loot tables can name
     * opworldlike:regional_loot_chance.
     */
    public static final RegistryObject<LootItemConditionType> REGIONAL_LOOT_CHANCE =
            LOOT_CONDITION_TYPES.register("regional_loot_chance",
                    () -> new LootItemConditionType(new RegionalLootChanceCondition.ConditionSerializer()));

    private final boolean serverCompetition;
    private final boolean minePieceServerRules;

    public OmpWorld(FMLJavaModLoadingContext context) {
        IEventBus modBus = context.getModEventBus();
        // Log Pose items go on the mod bus next to the worldgen registers, and its network is set
        // up during construction too.
        LogPoseItems.register(modBus);
        LogPoseNetwork.register();
        BIOME_SOURCES.register(modBus);
        CHUNK_GENERATORS.register(modBus);
        LOOT_CONDITION_TYPES.register(modBus);
        // Both fields are set to true here, so the log line reports true for them and
        // IslandDominionBonusEvents is registered below.
        serverCompetition = true;
        minePieceServerRules = true;
        LOGGER.info("One Piece World Like {} feature gates: worldGameplay={}, serverCompetition={}, minePieceServerRules={}.",
                version(), OmpFeatureGates.worldGameplay(), serverCompetition, minePieceServerRules);
        MinePieceAddonCompat.logLoadedAddons();
        // Loading OmpWorldGameRules here creates its game rule key during mod construction.
        OmpWorldGameRules.bootstrap();
        // Each config is loaded, or created if missing, once when the mod is constructed.
        WorldLayoutConfig.loadOrCreate();
        GriefProtectionConfig.loadOrCreate();
        MobBalanceConfig.loadOrCreate();
        ReverseMountainSpawnConfig.loadOrCreate();
        EquipmentLootConfig.loadOrCreate();

        // One IslandClaimEvents instance is shared: it is handed to OmpWorldEvents and also
        // subscribed on its own below.
        IslandClaimEvents claimEvents = new IslandClaimEvents();
        // Subscribing this instance is what makes onRegisterCommands receive
        // RegisterCommandsEvent.
        MinecraftForge.EVENT_BUS.register(this);
        MinecraftForge.EVENT_BUS.register(new OnePieceFakePlayerCommands.ScheduledFakePlayerCommands());
        MinecraftForge.EVENT_BUS.register(new CombatRecursionGuard());
        MinecraftForge.EVENT_BUS.register(new MinePieceSingleplayerBlockBreakCompat());
        MinecraftForge.EVENT_BUS.register(new MobBalanceEvents());
        MinecraftForge.EVENT_BUS.register(new ExtractedIslandRegionInstaller());
        MinecraftForge.EVENT_BUS.register(new CanonicalOceanChunkNormalizer());
        MinecraftForge.EVENT_BUS.register(new OmpWorldEvents(claimEvents));
        // false turns off the Doriki and Haki requirements, leaving only the gateway location
        // checks.
        MinecraftForge.EVENT_BUS.register(new DimensionGatewayEvents(false));
        MinecraftForge.EVENT_BUS.register(new NaturalLootEvents());
        MinecraftForge.EVENT_BUS.register(new ImportedIslandChestLootEvents());
        MinecraftForge.EVENT_BUS.register(new ModMobEquipmentDropEvents());

        // claimEvents goes on the Forge bus as the same object OmpWorldEvents holds.
        if (claimEvents != null) MinecraftForge.EVENT_BUS.register(claimEvents);
        if (minePieceServerRules) MinecraftForge.EVENT_BUS.register(new IslandDominionBonusEvents());
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Permission checks are evaluated against this save's WorldOptions, not a process-wide flag.
        IslandCommands.register(event.getDispatcher());
        // The three command trees are added to the dispatcher on every RegisterCommandsEvent.
        CrewCommands.register(event.getDispatcher());
        OnePieceFakePlayerCommands.register(event.getDispatcher());
        LOGGER.info("OPWL commands registered; permissions and conquest are checked against this world's saved options.");
    }

    public static ResourceLocation id(String path) {
        // Builds an opworldlike-namespaced id: id("one_piece") gives opworldlike:one_piece.
        return new ResourceLocation(MODID, path);
    }

    /** Uses the active save's configured world radius. */
    public static int worldRadius() {
        // Read fresh on each call, so the value follows whichever save is active.
        return WorldOptions.active().worldRadius();
    }

    public static int worldHalfHeight() {
        return WorldOptions.active().worldHalfHeight();
    }

    public static int worldCornerRadius() {
        return WorldOptions.active().worldCornerRadius();
    }

    public static String version() {
        // The version comes from the loaded mod's metadata, with "unknown" when no container for
        // opworldlike is found.
        return ModList.get().getModContainerById(MODID)
                .map(container -> container.getModInfo().getVersion().toString())
                .orElse("unknown");
    }
}
