/*
 * Reads and edits the Nightmare weapon data kept under one key inside an item's custom data
 * component: the enabled flag, a stable weapon UUID, skill ids, serialized skill instances and a
 * fallback owner. Every write copies the outer custom tag, edits a copy of the root and stores a
 * new CustomData, so the component is never edited in place. Ownership and the Tsukumogami check
 * reach Tensura by reflection, and each reflective helper swallows any failure and falls back to
 * the stored owner string or a false answer. Spatial storage for a weapon's skills lives in the
 * host player's persistent data, not on the item.
 */
package dev.gartetec.nightmareutils.api.weapon;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * 惡夢附魔物（Nightmare Weapon）伴生数据访问门面。
 */
public final class NightmareWeaponUtil {
    private static final String ROOT = "nightmareutils_weapon";
    private static final String FLAG = "enabled";
    private static final String WEAPON_UUID = "weapon_uuid";
    private static final String SKILL_IDS = "skill_ids";
    private static final String SKILL_INSTANCES = "skill_instances";
    private static final String OWNER_FALLBACK = "tensura_owner";
    private static final String PLAYER_SPATIAL_ROOT = "nightmareutils_weapon_spatial";

    private NightmareWeaponUtil() {}

    /**
     * Sets the flag and a UUID, keeping any existing UUID, before the fallback EP step, and
     * returns the same stack for chaining.
     */
    public static ItemStack markAsNightmareWeapon(ItemStack stack) {
        mutateRoot(stack, NightmareWeaponUtil::ensureWeaponIdentity);
        WeaponItemEpUtil.ensureFallbackEp(stack);
        return stack;
    }

    /**
     * Does nothing for a null or empty stack or a null editor. The editor gets a copy of the root,
     * or a new compound when absent, and the whole outer tag is written back, so other keys in the
     * custom data survive.
     */
    public static void mutateRoot(ItemStack stack, Consumer<CompoundTag> editor) {
        if (stack == null || stack.isEmpty() || editor == null) return;
        CompoundTag outer = readOuterCustomTag(stack);
        CompoundTag root = outer.contains(ROOT, Tag.TAG_COMPOUND)
                ? safeRootCopy(outer.getCompound(ROOT))
                : new CompoundTag();
        editor.accept(root);
        outer.put(ROOT, root);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(outer));
    }

    /**
     * True only when the root's enabled flag is true; a missing flag reads as false.
     */
    public static boolean isNightmareWeapon(ItemStack stack) {
        if (stack == null || stack.isEmpty() || !stack.has(DataComponents.CUSTOM_DATA)) return false;
        return getRootCopy(stack).getBoolean(FLAG);
    }

    /**
     * Assigns a random UUID and writes it to the stack on the first call, so later calls return
     * the same value; reading the UUID can therefore modify the stack.
     */
    public static UUID getWeaponUuid(ItemStack stack) {
        CompoundTag root = getRootCopy(stack);
        if (!root.hasUUID(WEAPON_UUID)) {
            root.putUUID(WEAPON_UUID, UUID.randomUUID());
            setRoot(stack, root);
        }
        return root.getUUID(WEAPON_UUID);
    }

    /**
     * A LinkedHashSet keeps insertion order and drops duplicates, e.g. [a, b] plus a stays [a, b].
     */
    public static void addSkillId(ItemStack stack, ResourceLocation skillId) {
        if (skillId == null) return;
        mutateRoot(stack, root -> {
            LinkedHashSet<String> all = new LinkedHashSet<>(readSkillIds(root));
            all.add(skillId.toString());
            root.put(SKILL_IDS, skillIdList(all));
        });
    }

    /**
     * Returns a fresh set, so changes to it do not reach the stack.
     */
    public static Set<String> getSkillIds(ItemStack stack) {
        Set<String> out = new LinkedHashSet<>();
        CompoundTag root = getRootCopy(stack);
        if (!root.contains(SKILL_IDS, Tag.TAG_LIST)) return out;
        ListTag list = root.getList(SKILL_IDS, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) out.add(list.getString(i));
        return out;
    }

    /**
     * Also marks the stack as a Nightmare weapon. Instance NBT is appended as is, so adding the
     * same skill twice keeps two instances while skill_ids lists the id once.
     */
    public static void addSkillInstance(ItemStack stack, ManasSkillInstance skillInstance) {
        if (skillInstance == null || skillInstance.getSkill() == null) return;
        mutateRoot(stack, root -> {
            ensureWeaponIdentity(root);

            ListTag skillInstances = root.contains(SKILL_INSTANCES, Tag.TAG_LIST)
                    ? root.getList(SKILL_INSTANCES, Tag.TAG_COMPOUND).copy()
                    : new ListTag();
            skillInstances.add(skillInstance.toNBT());
            root.put(SKILL_INSTANCES, skillInstances);

            LinkedHashSet<String> ids = new LinkedHashSet<>(readSkillIds(root));
            ids.add(skillInstance.getSkillId().toString());
            root.put(SKILL_IDS, skillIdList(ids));
        });
    }

    public static ListTag getSkillInstanceListCopy(ItemStack stack) {
        CompoundTag root = getRootCopy(stack);
        if (!root.contains(SKILL_INSTANCES, Tag.TAG_LIST)) return new ListTag();
        return root.getList(SKILL_INSTANCES, Tag.TAG_COMPOUND).copy();
    }

    /**
     * Removes both lists together so ids and instances stay in step; the flag, UUID and fallback
     * owner remain.
     */
    public static void clearSkillInstances(ItemStack stack) {
        mutateRoot(stack, root -> {
            root.remove(SKILL_INSTANCES);
            root.remove(SKILL_IDS);
        });
    }

    /**
     * Prefers Tensura's owner component; the player's UUID string goes under the fallback key only
     * when the reflective set fails.
     */
    public static void setTensuraOwner(Player player, ItemStack stack) {
        if (player == null || stack == null || stack.isEmpty()) return;
        String owner = player.getStringUUID();
        if (!trySetTensuraOwnerComponent(stack, owner)) {
            mutateRoot(stack, root -> root.putString(OWNER_FALLBACK, owner));
        }
    }

    /**
     * Returns the component value if it is not blank, else the fallback string, else null when
     * both are blank or absent.
     */
    public static String getTensuraOwner(ItemStack stack) {
        String reflected = tryGetTensuraOwnerComponent(stack);
        if (reflected != null && !reflected.isBlank()) return reflected;
        CompoundTag root = getRootCopy(stack);
        String fallback = root.getString(OWNER_FALLBACK);
        return fallback.isBlank() ? null : fallback;
    }

    /**
     * Stacks without a Tsukumogami-tagged enchantment are open to any player. With one, only the
     * player whose UUID string equals the recorded owner passes. A failed reflective check counts
     * as no enchantment.
     */
    public static boolean canUseSpecialFunctions(Player player, ItemStack stack) {
        if (player == null || stack == null || stack.isEmpty()) return false;
        if (!hasTsukumogamiEnchantment(stack)) return true;
        String owner = getTensuraOwner(stack);
        return owner != null && owner.equals(player.getStringUUID());
    }

    public static void stripNightmareData(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return;

        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag outer = customData.copyTag();
        outer.remove(ROOT);
        // Removes the component entirely when the root was its only content, instead of leaving an
        // empty one.
        if (outer.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(outer));
        }
        // Also clears the owner component; the fallback owner was already removed with the root.
        tryRemoveTensuraOwnerComponent(stack);
    }

    /** 将惡夢附魔物的一个技能空间持久化到持有者本体的 NBT。 */
    public static void storeSpatialStorageInPlayer(Player host, UUID weaponUuid, ResourceLocation skillId, ListTag spatialStorage) {
        // Stores a copy of spatialStorage under the weapon UUID, then the skill id, replacing any
        // earlier list for that pair; a null argument makes it do nothing.
        if (host == null || weaponUuid == null || skillId == null || spatialStorage == null) return;
        CompoundTag persistent = host.getPersistentData();
        if (!persistent.contains(PLAYER_SPATIAL_ROOT, Tag.TAG_COMPOUND)) {
            persistent.put(PLAYER_SPATIAL_ROOT, new CompoundTag());
        }
        CompoundTag root = persistent.getCompound(PLAYER_SPATIAL_ROOT);
        // getCompound returns the stored tag or a detached empty one, so the put below is what
        // saves a weapon's first entry.
        CompoundTag weaponTag = root.getCompound(weaponUuid.toString());
        weaponTag.put(skillId.toString(), spatialStorage.copy());
        root.put(weaponUuid.toString(), weaponTag);
    }

    /** 读取惡夢附魔物某一技能空间的持久化内容。 */
    public static ListTag loadSpatialStorageFromPlayer(Player host, UUID weaponUuid, ResourceLocation skillId) {
        // Returns null when nothing is stored, otherwise a copy, so changes must be saved again
        // through storeSpatialStorageInPlayer.
        if (host == null || weaponUuid == null || skillId == null) return null;
        CompoundTag persistent = host.getPersistentData();
        if (!persistent.contains(PLAYER_SPATIAL_ROOT, Tag.TAG_COMPOUND)) return null;
        CompoundTag root = persistent.getCompound(PLAYER_SPATIAL_ROOT);
        CompoundTag weaponTag = root.getCompound(weaponUuid.toString());
        if (!weaponTag.contains(skillId.toString(), Tag.TAG_LIST)) return null;
        return weaponTag.getList(skillId.toString(), Tag.TAG_COMPOUND).copy();
    }

    public static CompoundTag getRootCopy(ItemStack stack) {
        CompoundTag outer = readOuterCustomTag(stack);
        if (!outer.contains(ROOT, Tag.TAG_COMPOUND)) return new CompoundTag();
        return safeRootCopy(outer.getCompound(ROOT));
    }

    /**
     * Replaces the whole root; a null root becomes an empty compound, which clears the flag and
     * UUID.
     */
    public static void setRoot(ItemStack stack, CompoundTag root) {
        CompoundTag outer = readOuterCustomTag(stack);
        outer.put(ROOT, root == null ? new CompoundTag() : root);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(outer));
    }

    private static void ensureWeaponIdentity(CompoundTag root) {
        root.putBoolean(FLAG, true);
        if (!root.hasUUID(WEAPON_UUID)) root.putUUID(WEAPON_UUID, UUID.randomUUID());
    }

    /**
     * Returns a copy or a new compound, never the component's own tag.
     */
    private static CompoundTag readOuterCustomTag(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return new CompoundTag();
        try {
            return data.copyTag();
        } catch (StackOverflowError ignored) {
            // 嵌套过深、无法复制的自定义数据按空数据处理。
            return new CompoundTag();
        }
    }

    /**
     * On overflow the source itself is returned; both callers pass a tag taken from an outer tag
     * that was already copied.
     */
    private static CompoundTag safeRootCopy(CompoundTag source) {
        try {
            return source.copy();
        } catch (StackOverflowError ignored) {
            return source;
        }
    }

    private static Set<String> readSkillIds(CompoundTag root) {
        Set<String> out = new LinkedHashSet<>();
        if (!root.contains(SKILL_IDS, Tag.TAG_LIST)) return out;
        ListTag list = root.getList(SKILL_IDS, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) out.add(list.getString(i));
        return out;
    }

    private static ListTag skillIdList(Set<String> all) {
        ListTag list = new ListTag();
        for (String id : all) list.add(StringTag.valueOf(id));
        return list;
    }

    /**
     * Gets the component type from the OWNER supplier's get method and calls ItemStack.set
     * reflectively; any Throwable, such as Tensura classes being absent, gives false so the caller
     * falls back.
     */
    private static boolean trySetTensuraOwnerComponent(ItemStack stack, String owner) {
        try {
            Class<?> componentsClass = Class.forName("io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents");
            Field ownerField = componentsClass.getField("OWNER");
            Object supplier = ownerField.get(null);
            Method getMethod = supplier.getClass().getMethod("get");
            Object dataComponentType = getMethod.invoke(supplier);
            Method setMethod = ItemStack.class.getMethod("set",
                    Class.forName("net.minecraft.core.component.DataComponentType"),
                    Object.class);
            setMethod.invoke(stack, dataComponentType, owner);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Same lookup as the setter; a non-String value or any failure gives null.
     */
    private static String tryGetTensuraOwnerComponent(ItemStack stack) {
        try {
            Class<?> componentsClass = Class.forName("io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents");
            Field ownerField = componentsClass.getField("OWNER");
            Object supplier = ownerField.get(null);
            Method getMethod = supplier.getClass().getMethod("get");
            Object dataComponentType = getMethod.invoke(supplier);
            Method getter = ItemStack.class.getMethod("get",
                    Class.forName("net.minecraft.core.component.DataComponentType"));
            Object value = getter.invoke(stack, dataComponentType);
            return value instanceof String s ? s : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Calls EnchantmentHelper.hasTag with Tensura's TSUKUMOGAMI enchantment tag; only a Boolean
     * true counts.
     */
    private static boolean hasTsukumogamiEnchantment(ItemStack stack) {
        try {
            Class<?> tagKeyClass = Class.forName("net.minecraft.tags.TagKey");
            Class<?> enchantmentHelperClass = Class.forName("net.minecraft.world.item.enchantment.EnchantmentHelper");
            Class<?> tensuraTagsClass = Class.forName("io.github.manasmods.tensura.data.TensuraTags$Enchantments");
            Field tagField = tensuraTagsClass.getField("TSUKUMOGAMI");
            Object tagKey = tagField.get(null);
            Method hasTagMethod = enchantmentHelperClass.getMethod("hasTag",
                    ItemStack.class, tagKeyClass);
            Object result = hasTagMethod.invoke(null, stack, tagKey);
            return result instanceof Boolean b && b;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Failures are ignored, so stripping still completes without Tensura.
     */
    private static void tryRemoveTensuraOwnerComponent(ItemStack stack) {
        try {
            Class<?> componentsClass = Class.forName("io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents");
            Field ownerField = componentsClass.getField("OWNER");
            Object supplier = ownerField.get(null);
            Method getMethod = supplier.getClass().getMethod("get");
            Object dataComponentType = getMethod.invoke(supplier);
            Method removeMethod = ItemStack.class.getMethod("remove",
                    Class.forName("net.minecraft.core.component.DataComponentType"));
            removeMethod.invoke(stack, dataComponentType);
        } catch (Throwable ignored) {
        }
    }
}
