/*
 * Runs the mod's one-time startup, called from the mod constructor with the mod event bus. It
 * first touches the game-rule holder and registers the entity, skill and menu registries on the
 * mod bus. It then runs the bootstrap, config and registry init steps and registers a reflective
 * autocaster for mobs that hold the sentient skill. Last it adds listeners: attribute, client and
 * network hooks on the mod bus, and tick, login, death, damage, spawn and command handlers on the
 * NeoForge game bus. onPlayerClone carries the mod's prefixed persistent data over to the new
 * player object.
 */
package dev.gartetec.nightmareutils;

import dev.gartetec.nightmareutils.api.NightmareUtilsApi;
import dev.gartetec.nightmareutils.api.awakening.CustomAwakeningBootstrap;
import dev.gartetec.nightmareutils.api.itemstatus.ItemStatusBootstrap;
import dev.gartetec.nightmareutils.client.NightmareUtilsClientEvents;
import dev.gartetec.nightmareutils.command.NightmareUtilsCommands;
import dev.gartetec.nightmareutils.config.AutocastConfig;
import dev.gartetec.nightmareutils.config.MobTradingConfig;
import dev.gartetec.nightmareutils.config.NightmareUtilsGameRules;
import dev.gartetec.nightmareutils.config.SkillRewardConfig;
import dev.gartetec.nightmareutils.config.SpawnProfileConfig;
import dev.gartetec.nightmareutils.morph.variant.MimicVariantRegistry;
import dev.gartetec.nightmareutils.network.NightmareUtilsNetwork;
import dev.gartetec.nightmareutils.registry.NightmareUtilsEntities;
import dev.gartetec.nightmareutils.registry.NightmareUtilsMenuTypes;
import dev.gartetec.nightmareutils.registry.NightmareUtilsSkills;
import dev.gartetec.nightmareutils.service.MimicMorphSyncService;
import dev.gartetec.nightmareutils.service.MimicryLifecycleService;
import dev.gartetec.nightmareutils.service.MobSkillAutocastService;
import dev.gartetec.nightmareutils.service.MobTradingService;
import dev.gartetec.nightmareutils.service.OtherworlderProfileService;
import dev.gartetec.nightmareutils.service.OtherworlderSpawnService;
import dev.gartetec.nightmareutils.service.PlayerWorldProfileService;
import dev.gartetec.nightmareutils.service.SentientSkillService;
import dev.gartetec.nightmareutils.service.SkillRewardService;
import dev.gartetec.nightmareutils.service.SpawnProfileService;
import dev.gartetec.nightmareutils.service.SpectatorService;
import dev.gartetec.nightmareutils.service.WeaponMasteryService;
import dev.gartetec.nightmareutils.service.ownership.OwnershipLifecycleService;
import dev.gartetec.nightmareutils.service.weapon.ItemCacheAutosaveService;
import dev.gartetec.nightmareutils.util.PlatformRandom;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class ModLifecycle {
    private ModLifecycle() {
    }

    /**
     * One ordering here matters: AutocastConfig.loadOrCreate runs before the autocaster
     * registration below. That registration reads AutocastConfig.get() at once for the default
     * cooldown, and again inside the id filter each time the filter runs. Adding listeners only
     * hooks the handlers; none of them runs until its event fires.
     */
    public static void init(IEventBus modEventBus) {
        NightmareUtilsMod.LOGGER.info("Initializing {}", NightmareUtilsMod.MOD_ID);
        // Reading a static field of NightmareUtilsGameRules makes the JVM initialize that class
        // here, during mod construction, so its static setup happens before the later steps; the
        // local is not read again.
        Object ensureLoaded = NightmareUtilsGameRules.NIGHTMARE_UTILS_TEST;
        NightmareUtilsEntities.register(modEventBus);
        NightmareUtilsSkills.register(modEventBus);
        NightmareUtilsMenuTypes.register(modEventBus);
        CustomAwakeningBootstrap.initDefaults();
        ItemStatusBootstrap.init();
        // The configs are loaded (or created) here, before anything below reads them.
        AutocastConfig.loadOrCreate();
        SkillRewardConfig.loadOrCreate();
        SpawnProfileConfig.loadOrCreate();
        MobTradingConfig.loadOrCreate();
        OtherworlderProfileService.loadOrCreate();
        OwnershipLifecycleService.init();
        MimicVariantRegistry.init();
        // The filter rejects null ids and SENTIENT_ID, so the sentient skill is never picked as an
        // autocast skill. Every living target is accepted. The range is passed squared: 96 × 96 =
        // 9216. Ids the autocast config does not permit are rejected too.
        NightmareUtilsApi.registerReflectiveManascoreAutocaster(
                mob -> dev.gartetec.nightmareutils.service.SentientSkillService.hasSentient(mob),
                living -> true,
                id -> id != null && !dev.gartetec.nightmareutils.service.SentientSkillService.SENTIENT_ID.equals(id) && AutocastConfig.get().permits(id),
                PlatformRandom.create(),
                96.0D * 96.0D,
                ResourceLocation.fromNamespaceAndPath(NightmareUtilsMod.MOD_ID, "autocast/sentient"),
                AutocastConfig.get().defaultCooldownTicks);

        // The attribute hook goes on the mod bus, not the game bus, and is added on both physical
        // sides.
        modEventBus.addListener(MobTradingService::onAttributes);

        // Client listeners are added only on the physical client. The method references are
        // created only inside this branch, so a dedicated server never has to load
        // NightmareUtilsClientEvents.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modEventBus.addListener(NightmareUtilsClientEvents::onClientSetup);
            modEventBus.addListener(NightmareUtilsClientEvents::onRegisterRenderers);
        }
        modEventBus.addListener(NightmareUtilsNetwork::register);

        // From here on, handlers go on NeoForge.EVENT_BUS, the game bus. addListener works out
        // each handler's event type from its single parameter, so each line subscribes to exactly
        // the event its method takes.
        NeoForge.EVENT_BUS.addListener(NightmareUtilsCommands::register);
        NeoForge.EVENT_BUS.addListener(MobSkillAutocastService::onLevelTick);
        NeoForge.EVENT_BUS.addListener(SentientSkillService::onLevelTick);
        NeoForge.EVENT_BUS.addListener(SentientSkillService::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(SentientSkillService::onPlayerLogin);
        NeoForge.EVENT_BUS.addListener(dev.gartetec.nightmareutils.service.NpcSkillCombatSanityService::onLevelTick);
        NeoForge.EVENT_BUS.addListener(dev.gartetec.nightmareutils.service.NpcSpatialAmbushService::onLevelTick);
        NeoForge.EVENT_BUS.addListener(dev.gartetec.nightmareutils.service.NpcCombatMovementService::onLevelTick);
        NeoForge.EVENT_BUS.addListener(dev.gartetec.nightmareutils.service.NpcCreatorRandomSkillService::onLevelTick);
        NeoForge.EVENT_BUS.addListener(dev.gartetec.nightmareutils.service.NpcCharmControlService::onLevelTick);
        NeoForge.EVENT_BUS.addListener(dev.gartetec.nightmareutils.service.NpcPossessionControlService::onLevelTick);
        NeoForge.EVENT_BUS.addListener(dev.gartetec.nightmareutils.service.NpcMimicryControlService::onLevelTick);
        NeoForge.EVENT_BUS.addListener(dev.gartetec.nightmareutils.service.NpcPrideReactiveCopyService::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(dev.gartetec.nightmareutils.service.NpcSpecialCombatSkillService::onLevelTick);
        NeoForge.EVENT_BUS.addListener(dev.gartetec.nightmareutils.service.NpcSubordinateAggroService::onLevelTick);
        NeoForge.EVENT_BUS.addListener(SpectatorService::onLevelTick);
        NeoForge.EVENT_BUS.addListener(ItemCacheAutosaveService::onLevelTick);
        NeoForge.EVENT_BUS.addListener(dev.gartetec.nightmareutils.service.ItemSkillBridgeService::onLevelTick);
        NeoForge.EVENT_BUS.addListener(dev.gartetec.nightmareutils.service.ItemSkillBridgeService::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(MimicryLifecycleService::onLogin);
        NeoForge.EVENT_BUS.addListener(MimicryLifecycleService::onRespawn);
        NeoForge.EVENT_BUS.addListener(MimicryLifecycleService::onDeath);
        NeoForge.EVENT_BUS.addListener(MimicryLifecycleService::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(MimicMorphSyncService::onLogin);
        NeoForge.EVENT_BUS.addListener(MimicMorphSyncService::onStartTracking);
        NeoForge.EVENT_BUS.addListener(PlayerWorldProfileService::onLogin);
        NeoForge.EVENT_BUS.addListener(PlayerWorldProfileService::onLogout);
        NeoForge.EVENT_BUS.addListener(PlayerWorldProfileService::onDeath);
        NeoForge.EVENT_BUS.addListener(PlayerWorldProfileService::onPlayerTick);
        // This hooks the respawn copy below to every player clone event.
        NeoForge.EVENT_BUS.addListener(ModLifecycle::onPlayerClone);
        NeoForge.EVENT_BUS.addListener(SkillRewardService::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(WeaponMasteryService::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(WeaponMasteryService::onIncomingDamage);
        NeoForge.EVENT_BUS.addListener(SpawnProfileService::onFinalizeSpawn);
        NeoForge.EVENT_BUS.addListener(OtherworlderSpawnService::onFinalizeSpawn);
        NeoForge.EVENT_BUS.addListener(MobTradingService::onFinalizeSpawn);
    }

    /**
     * The mod's per-player data lives at the top of the persistent data under nightmareutils_* keys, which the
     * new player object of a respawn (after a death or from the End) does not keep on its own.
     */
    private static void onPlayerClone(PlayerEvent.Clone event) {
        CompoundTag original = event.getOriginal().getPersistentData();
        for (String key : original.getAllKeys()) {
            // Only keys that start with "nightmareutils_" are copied: "nightmareutils_profile"
            // would be, while a bare "nightmareutils" key or another mod's keys stay behind. A key
            // the new player already has is overwritten.
            if (key.startsWith(NightmareUtilsMod.MOD_ID + "_")) {
                // copy() gives the new player its own tag, so later edits on either entity do not
                // reach the other.
                event.getEntity().getPersistentData().put(key, original.get(key).copy());
            }
        }
    }
}
