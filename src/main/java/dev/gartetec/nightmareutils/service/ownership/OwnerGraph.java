/*
 * Keeps a server-side graph of which entity UUIDs own or summoned which, built from each entity's
 * existence data as it joins, changes owner and leaves, and answers transitive owner queries over
 * it. Nodes hold an entity's permanent and temporary owners, summoner, lineage id and presence
 * state. LINEAGES maps a lineage id to the UUID that currently carries it, and ALIASES maps a
 * replaced UUID to its successor, so owner references follow a creature that returns under a new
 * UUID. Every edge or alias change bumps VERSION, which makes the ancestor, effective-owner and
 * referenced-id caches stale at once, while state-only updates just fire the dirty hook. save and
 * merge move the whole graph to and from NBT.
 */
package dev.gartetec.nightmareutils.service.ownership;

import dev.gartetec.nightmareutils.api.ownership.MultiOwnerExistenceAccess;
import dev.gartetec.nightmareutils.util.UuidNbt;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Grafo compartido: ownership, summon, lineage y aliases, con cachés invalidados por versión. */
public final class OwnerGraph {
    /**
     * Bounds the ancestor walk to 64 levels and alias chains to 8 links, so cycles or long chains
     * cannot loop forever.
     */
    private static final int MAX_DEPTH = 64;
    private static final int MAX_ALIAS_HOPS = 8;
    /**
     * A cache map that grows past this size is emptied whole rather than trimmed.
     */
    private static final int CACHE_LIMIT = 65_536;
    /**
     * Dead nodes are kept one minute, absent ones 45 days (45 × 24 × 3,600,000 = 3,888,000,000
     * ms), and an unchanged node's seen time is rewritten at most every ten minutes.
     */
    private static final long DEAD_GRACE_MS = 60_000L;
    private static final long ABSENT_EXPIRY_MS = 45L * 24L * 3_600_000L;
    private static final long SEEN_REFRESH_MS = 600_000L;
    private static final UUID[] NONE = new UUID[0];

    static final byte PRESENT = 0;
    static final byte ABSENT = 1;
    static final byte DEAD = 2;

    record Node(UUID[] permanent, UUID[] temporary, @Nullable UUID summoner,
                @Nullable UUID lineage, long seenMs, byte state) {
        /**
         * Compares owner arrays by content, accepting arrays that are the same reference without a
         * scan; lineage and state are not part of this check.
         */
        boolean sameEdges(UUID[] perm, UUID[] temp, @Nullable UUID sum) {
            return (permanent == perm || Arrays.equals(permanent, perm))
                    && (temporary == temp || Arrays.equals(temporary, temp))
                    && Objects.equals(summoner, sum);
        }

        boolean hasEdges() {
            return permanent.length > 0 || temporary.length > 0 || summoner != null;
        }

        /**
         * Keeps every edge and the lineage and replaces only state and seen time, which is why
         * callers using it skip bump.
         */
        Node with(byte newState, long nowMs) {
            return new Node(permanent, temporary, summoner, lineage, nowMs, newState);
        }
    }

    private record Cached(long version, Set<UUID> set) {
    }

    /**
     * Also stores the edges the set was computed from, because an entity's live owner data can
     * change without the graph being bumped, for example on the client, where observe never runs.
     */
    private record Effective(long version, UUID[] permanent, UUID[] temporary, @Nullable UUID summoner,
                             Set<UUID> set) {
    }

    private static final ConcurrentHashMap<UUID, Node> NODES = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<UUID, UUID> ALIASES = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<UUID, UUID> LINEAGES = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<UUID, Cached> ANCESTORS = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<UUID, Effective> EFFECTIVE = new ConcurrentHashMap<>();

    private static final AtomicLong VERSION = new AtomicLong();
    /**
     * Version -1 never equals VERSION, which starts at 0 and only grows, so the first call always
     * builds the set.
     */
    private static volatile Cached referenced = new Cached(-1L, Set.of());
    /**
     * A no-op until OwnerGraphSavedData.attach installs setDirty; markDirty swallows runtime
     * exceptions from it.
     */
    private static volatile Runnable dirtyHook = () -> {
    };

    private OwnerGraph() {
    }

    // ── Recording ────────────────────────────────────────────────────────────

    /** Registra un cambio de owner del entity. */
    public static void observeOwnershipChange(@Nullable LivingEntity entity) {
        // Client copies and entities without a level are ignored; only the server records the
        // graph.
        if (entity == null || entity.level() == null || entity.level().isClientSide()) return;
        observe(entity, false);
    }

    public static void onJoin(LivingEntity entity) {
        if (entity.level().isClientSide()) return;
        // Passing true lets a joining entity reset a DEAD or ABSENT state to PRESENT and lets a
        // lineage clash be treated as a live duplicate.
        observe(entity, true);
    }

    /** Observa salida con causa explícita (muerte, summon temporal o descarga). */
    public static void onLeave(LivingEntity entity) {
        if (entity.level().isClientSide()) return;
        UUID id = entity.getUUID();
        Node node = NODES.get(id);
        Entity.RemovalReason reason = entity.getRemovalReason();
        // A dimension change is skipped because the same entity reappears elsewhere, and an entity
        // without a node has nothing to update.
        if (node == null || reason == null || reason == Entity.RemovalReason.CHANGED_DIMENSION) return;
        long now = System.currentTimeMillis();
        boolean temporarySummon = node.summoner() != null && isSummon(entity);
        // A killed or discarded temporary summon that no node names as owner or summoner is
        // dropped at once instead of lingering as DEAD. LINEAGES.remove(key, id) deletes the
        // lineage entry only if it still names this entity.
        if (temporarySummon
                && (reason == Entity.RemovalReason.KILLED || reason == Entity.RemovalReason.DISCARDED)
                && !referencedIds().contains(id)) {
            if (NODES.remove(id, node)) {
                if (node.lineage() != null) LINEAGES.remove(node.lineage(), id);
                bump();
            }
            return;
        }
        byte state = reason == Entity.RemovalReason.KILLED ? DEAD : ABSENT;
        // replace applies only if the node was not changed since it was read; because edges are
        // unchanged, ancestor caches stay valid and markDirty is enough.
        NODES.replace(id, node, node.with(state, now));
        markDirty();
    }

    private static void observe(LivingEntity entity, boolean firstObservation) {
        IExistence existence;
        try {
            // An entity whose existence lookup throws or returns null is not recorded.
            existence = TensuraStorages.getExistenceFrom(entity);
        } catch (RuntimeException ignored) {
            return;
        }
        if (existence == null) return;
        MultiOwnerExistenceAccess multi = MultiOwnerExistenceAccess.as(existence);
        UUID id = entity.getUUID();
        UUID[] permanent = permanentOf(existence, multi);
        UUID[] temporary = temporaryOf(existence, multi);
        UUID summoner = existence.getSummoner();
        boolean changed = false;

        // When aliases exist, owner UUIDs that resolve to a newer identity are rewritten in the
        // entity's own data and re-read, so the node stores canonical owners; this needs the
        // multi-owner access.
        if (multi != null && !ALIASES.isEmpty()) {
            boolean replaced = false;
            for (UUID owner : concat(permanent, temporary)) {
                UUID resolved = resolve(owner);
                if (!resolved.equals(owner)) replaced |= multi.nightmareutils$replaceOwner(owner, resolved);
            }
            if (replaced) {
                existence.markDirty();
                permanent = multi.nightmareutils$permanentOwnerArray();
                temporary = multi.nightmareutils$temporaryOwnerArray();
            }
        }

        boolean hasEdges = permanent.length > 0 || temporary.length > 0 || summoner != null;
        Node old = NODES.get(id);
        UUID lineage = null;
        // Lineage is tracked only for non-players with multi-owner access that have edges, already
        // have a node, or are named by some node; a missing lineage id is generated and stored on
        // the entity.
        if (!(entity instanceof Player) && multi != null
                && (hasEdges || old != null || referencedIds().contains(id))) {
            lineage = multi.nightmareutils$lineageId();
            if (lineage == null) {
                lineage = UUID.randomUUID();
                multi.nightmareutils$setLineageId(lineage);
                existence.markDirty();
            }
            UUID previousId = LINEAGES.get(lineage);
            // The lineage already belongs to another UUID. On a fresh join while that entity is
            // still PRESENT, both exist at once, so this one gets a new lineage. Otherwise it is
            // the same creature under a new UUID. Example: X→Y becomes an alias, X's node is
            // dropped, and any alias leaving Y is removed so the chain cannot loop back.
            if (previousId != null && !previousId.equals(id)) {
                Node previous = NODES.get(previousId);
                if (firstObservation && previous != null && previous.state() == PRESENT) {
                    lineage = UUID.randomUUID();
                    multi.nightmareutils$setLineageId(lineage);
                    existence.markDirty();
                } else {
                    ALIASES.put(previousId, id);
                    ALIASES.remove(id);
                    NODES.remove(previousId);
                    changed = true;
                }
            }
            LINEAGES.put(lineage, id);
        }

        // No edges, no prior node and no tracked lineage leaves nothing to store, though alias
        // changes made above still bump.
        if (!hasEdges && old == null && lineage == null) {
            if (changed) bump();
            return;
        }
        long now = System.currentTimeMillis();
        // A join resets state to PRESENT, while an owner change keeps the previous state.
        byte state = firstObservation || old == null ? PRESENT : old.state();
        // With unchanged edges and lineage, only a state change or a seen time older than ten
        // minutes is written, with no bump since ancestor data is unaffected.
        if (old != null && old.sameEdges(permanent, temporary, summoner)
                && Objects.equals(old.lineage(), lineage)) {
            if (old.state() != state || now - old.seenMs() > SEEN_REFRESH_MS) {
                NODES.replace(id, old, old.with(state, now));
                markDirty();
            }
            if (changed) bump();
            return;
        }
        // Any edge or lineage difference replaces the node and bumps, invalidating every derived
        // cache.
        NODES.put(id, new Node(permanent, temporary, summoner, lineage, now, state));
        bump();
    }

    // ── Consultas ────────────────────────────────────────────────────────────

    /** Owners efectivos con aliases. Incluye summoner y sus ancestros; no incluye self. */
    public static Set<UUID> effectiveOwners(@Nullable LivingEntity entity) {
        if (entity == null) return Set.of();
        IExistence existence;
        try {
            existence = TensuraStorages.getExistenceFrom(entity);
        } catch (RuntimeException ignored) {
            return Set.of();
        }
        if (existence == null) return Set.of();
        MultiOwnerExistenceAccess multi = MultiOwnerExistenceAccess.as(existence);
        UUID[] permanent = permanentOf(existence, multi);
        UUID[] temporary = temporaryOf(existence, multi);
        UUID summoner = existence.getSummoner();
        // An entity with no owners and no summoner gets an empty set without touching the cache.
        if (permanent.length == 0 && temporary.length == 0 && summoner == null) return Set.of();

        UUID id = entity.getUUID();
        long version = VERSION.get();
        Effective cached = EFFECTIVE.get(id);
        // A hit needs the current version and also the same owner arrays and summoner, since the
        // entity's data may have moved on from what the entry was built from.
        if (cached != null && cached.version() == version
                && Arrays.equals(cached.permanent(), permanent)
                && Arrays.equals(cached.temporary(), temporary)
                && Objects.equals(cached.summoner(), summoner)) {
            return cached.set();
        }
        // On the server, a missing or outdated node is synced first so the ancestor walk sees
        // current edges; the version is re-read because observe may have bumped it.
        if (!entity.level().isClientSide()) {
            Node node = NODES.get(id);
            if (node == null || !node.sameEdges(permanent, temporary, summoner)) {
                observe(entity, false);
                version = VERSION.get();
            }
        }

        // Each direct owner is added as stored and as its alias-resolved UUID, plus every ancestor
        // of the resolved one. Example: permanent [A], with alias A→B and B owned by C, gives {A,
        // B, C}.
        Set<UUID> out = new HashSet<>();
        for (UUID owner : temporary) addWithAncestors(owner, out);
        for (UUID owner : permanent) addWithAncestors(owner, out);
        if (summoner != null) addWithAncestors(summoner, out);
        // A cycle can lead back to the entity itself, so its own UUID is removed.
        out.remove(id);
        Set<UUID> result = Collections.unmodifiableSet(out);
        if (EFFECTIVE.size() > CACHE_LIMIT) EFFECTIVE.clear();
        EFFECTIVE.put(id, new Effective(version, permanent, temporary, summoner, result));
        return result;
    }

    /** Indica si owner está entre los owners efectivos de candidate, sin contarse a sí mismo. */
    public static boolean isEffectiveOwner(@Nullable UUID owner, @Nullable LivingEntity candidate) {
        return owner != null && candidate != null && !owner.equals(candidate.getUUID())
                && effectiveOwners(candidate).contains(owner);
    }

    /** Relación simétrica: una es owner de la otra o ambas comparten algún owner. */
    public static boolean sharesTree(@Nullable LivingEntity first, @Nullable LivingEntity second) {
        if (first == null || second == null || first == second || first.getUUID().equals(second.getUUID())) {
            return false;
        }
        Set<UUID> firstOwners = effectiveOwners(first);
        Set<UUID> secondOwners = effectiveOwners(second);
        if (firstOwners.isEmpty() && secondOwners.isEmpty()) {
            return false;
        }
        // Ownership in either direction, direct or transitive, counts as the same tree.
        if (secondOwners.contains(first.getUUID()) || firstOwners.contains(second.getUUID())) {
            return true;
        }
        // The intersection test probes only the smaller set against the larger one.
        Set<UUID> smaller = firstOwners.size() <= secondOwners.size() ? firstOwners : secondOwners;
        Set<UUID> larger = smaller == firstOwners ? secondOwners : firstOwners;
        for (UUID owner : smaller) {
            if (larger.contains(owner)) {
                return true;
            }
        }
        return false;
    }

    /** True si el nuevo owner crearía un ciclo; solo en server y nunca para players. */
    public static boolean wouldCreateCycle(LivingEntity child, UUID newPermanentOwner) {
        if (child instanceof Player || child.level() == null || child.level().isClientSide()) return false;
        UUID childId = child.getUUID();
        UUID candidate = resolve(newPermanentOwner);
        // The new owner is alias-resolved first. Example: if A is owned by B and B is owned by C,
        // making A the owner of C puts C among A's ancestors, so the result is true.
        return candidate.equals(childId) || ancestorsOf(candidate).contains(childId);
    }

    /** Ancestros alcanzables hacia arriba por ownership y summon. */
    public static Set<UUID> ancestorsOf(UUID id) {
        long version = VERSION.get();
        Cached cached = ANCESTORS.get(id);
        if (cached != null && cached.version() == version) return cached.set();
        Set<UUID> out = new HashSet<>();
        Set<UUID> visited = new HashSet<>();
        visited.add(id);
        List<UUID> frontier = List.of(id);
        // Breadth-first walk over stored nodes. visited holds canonical UUIDs, so a cycle or
        // diamond is expanded once, and a UUID with no node ends its branch.
        for (int depth = 0; depth < MAX_DEPTH && !frontier.isEmpty(); depth++) {
            List<UUID> next = new ArrayList<>();
            for (UUID current : frontier) {
                Node node = NODES.get(current);
                if (node == null) continue;
                expand(node.temporary(), out, visited, next);
                expand(node.permanent(), out, visited, next);
                if (node.summoner() != null) expand(new UUID[]{node.summoner()}, out, visited, next);
            }
            frontier = next;
        }
        out.remove(id);
        Set<UUID> result = Collections.unmodifiableSet(out);
        if (ANCESTORS.size() > CACHE_LIMIT) ANCESTORS.clear();
        ANCESTORS.put(id, new Cached(version, result));
        return result;
    }

    /** Resuelve la identidad vigente en una cadena corta y acotada de aliases. */
    public static UUID resolve(UUID id) {
        UUID current = id;
        for (int hop = 0; hop < MAX_ALIAS_HOPS; hop++) {
            UUID next = ALIASES.get(current);
            // Stops at a missing or self-pointing alias; after eight hops the current UUID is
            // returned even if more links follow. Example: A→B→C resolves A to C.
            if (next == null || next.equals(current)) return current;
            current = next;
        }
        return current;
    }

    public static int size() {
        return NODES.size();
    }

    /** Poda muertes antiguas, ausencias vencidas, nodos sin aristas y aliases sin destino. */
    public static void prune(long nowMs) {
        Set<UUID> references = referencedIds();
        boolean changed = false;
        for (var entry : NODES.entrySet()) {
            UUID id = entry.getKey();
            Node node = entry.getValue();
            // Any node still named as an owner or summoner is kept whatever its state, so ancestor
            // chains through it stay intact.
            if (references.contains(id)) continue;
            boolean dead = node.state() == DEAD && nowMs - node.seenMs() > DEAD_GRACE_MS;
            boolean absent = node.state() == ABSENT && nowMs - node.seenMs() > ABSENT_EXPIRY_MS;
            boolean empty = !node.hasEdges();
            // remove(id, node) succeeds only if the node is unchanged since it was read.
            if ((dead || absent || empty) && NODES.remove(id, node)) {
                if (node.lineage() != null) LINEAGES.remove(node.lineage(), id);
                changed = true;
            }
        }
        // An alias is dropped when nothing references its old UUID and its target has no node.
        if (ALIASES.entrySet().removeIf(entry -> !references.contains(entry.getKey())
                && !NODES.containsKey(entry.getValue()))) changed = true;
        if (changed) bump();
    }

    // ── Persistencia ─────────────────────────────────────────────────────────

    public static CompoundTag save(CompoundTag root) {
        CompoundTag nodes = new CompoundTag();
        for (var entry : NODES.entrySet()) {
            Node node = entry.getValue();
            CompoundTag nt = new CompoundTag();
            // Empty arrays and absent UUIDs are omitted, and each node is stored under its UUID
            // string.
            if (node.permanent().length > 0) nt.put("p", UuidNbt.write(node.permanent()));
            if (node.temporary().length > 0) nt.put("t", UuidNbt.write(node.temporary()));
            if (node.summoner() != null) nt.putUUID("s", node.summoner());
            if (node.lineage() != null) nt.putUUID("l", node.lineage());
            nt.putLong("seen", node.seenMs());
            nt.putByte("st", node.state());
            nodes.put(entry.getKey().toString(), nt);
        }
        root.put("nodes", nodes);
        root.put("aliases", uuidMap(ALIASES));
        root.put("lineages", uuidMap(LINEAGES));
        return root;
    }

    public static void merge(CompoundTag root) {
        CompoundTag nodes = root.getCompound("nodes");
        for (String key : nodes.getAllKeys()) {
            UUID id = parse(key);
            if (id == null) continue;
            CompoundTag tag = nodes.getCompound(key);
            List<UUID> permanent = UuidNbt.readList(tag, "p");
            List<UUID> temporary = UuidNbt.readList(tag, "t");
            // Saved entities are not in the world yet, so each restored node becomes ABSENT unless
            // it was saved DEAD; a missing "st" reads as 0 and also becomes ABSENT.
            byte state = tag.getByte("st") == DEAD ? DEAD : ABSENT;
            // putIfAbsent keeps a node already observed live over its saved copy, and readUuidMap
            // does the same for aliases and lineages.
            NODES.putIfAbsent(id, new Node(permanent.toArray(NONE), temporary.toArray(NONE),
                    tag.hasUUID("s") ? tag.getUUID("s") : null,
                    tag.hasUUID("l") ? tag.getUUID("l") : null,
                    tag.getLong("seen"), state));
        }
        readUuidMap(root.getCompound("aliases"), ALIASES);
        readUuidMap(root.getCompound("lineages"), LINEAGES);
        bump();
    }

    public static void setDirtyHook(@Nullable Runnable hook) {
        dirtyHook = hook != null ? hook : () -> {
        };
    }

    public static void clear() {
        NODES.clear();
        ALIASES.clear();
        LINEAGES.clear();
        ANCESTORS.clear();
        EFFECTIVE.clear();
        referenced = new Cached(-1L, Set.of());
        // The increment makes every cached entry stale, and the hook is detached until attach
        // installs another.
        VERSION.incrementAndGet();
        setDirtyHook(null);
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private static void addWithAncestors(UUID owner, Set<UUID> out) {
        out.add(owner);
        UUID canonical = resolve(owner);
        out.add(canonical);
        out.addAll(ancestorsOf(canonical));
    }

    private static void expand(UUID[] edges, Set<UUID> out, Set<UUID> visited, List<UUID> next) {
        for (UUID owner : edges) {
            out.add(owner);
            UUID canonical = resolve(owner);
            out.add(canonical);
            // Only canonical UUIDs enter the frontier, each once, while both raw and canonical
            // forms go into the result.
            if (visited.add(canonical)) next.add(canonical);
        }
    }

    /**
     * Every UUID some node names as owner or summoner, as stored and not alias-resolved, rebuilt
     * at most once per version.
     */
    private static Set<UUID> referencedIds() {
        long version = VERSION.get();
        Cached cached = referenced;
        if (cached.version() == version) return cached.set();
        Set<UUID> out = new HashSet<>();
        for (Node node : NODES.values()) {
            Collections.addAll(out, node.permanent());
            Collections.addAll(out, node.temporary());
            if (node.summoner() != null) out.add(node.summoner());
        }
        Set<UUID> result = Collections.unmodifiableSet(out);
        referenced = new Cached(version, result);
        return result;
    }

    /**
     * Without multi-owner access, the single owner is wrapped in an array, which is empty when
     * there is none.
     */
    private static UUID[] permanentOf(IExistence existence, @Nullable MultiOwnerExistenceAccess multi) {
        if (multi != null) return multi.nightmareutils$permanentOwnerArray();
        UUID owner = existence.getPermanentOwner();
        return owner == null ? NONE : new UUID[]{owner};
    }

    private static UUID[] temporaryOf(IExistence existence, @Nullable MultiOwnerExistenceAccess multi) {
        if (multi != null) return multi.nightmareutils$temporaryOwnerArray();
        UUID owner = existence.getTemporaryOwner();
        return owner == null ? NONE : new UUID[]{owner};
    }

    private static UUID[] concat(UUID[] first, UUID[] second) {
        // May return one input unchanged when the other is empty.
        if (second.length == 0) return first;
        if (first.length == 0) return second;
        UUID[] out = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }

    private static boolean isSummon(LivingEntity entity) {
        try {
            IExistence existence = TensuraStorages.getExistenceFrom(entity);
            // Requires a summoner and a positive getSummonedSecond; any runtime exception from the
            // lookup gives false.
            return existence.getSummoner() != null && existence.getSummonedSecond() > 0;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Used for structural changes; state-only changes call markDirty alone.
     */
    private static void bump() {
        VERSION.incrementAndGet();
        markDirty();
    }

    private static void markDirty() {
        try {
            dirtyHook.run();
        } catch (RuntimeException ignored) {
        }
    }

    private static CompoundTag uuidMap(Map<UUID, UUID> map) {
        CompoundTag tag = new CompoundTag();
        for (var entry : map.entrySet()) tag.putUUID(entry.getKey().toString(), entry.getValue());
        return tag;
    }

    private static void readUuidMap(CompoundTag tag, Map<UUID, UUID> into) {
        for (String key : tag.getAllKeys()) {
            UUID source = parse(key);
            // Tag type 11 is the int-array tag that putUUID writes. Keys that are not UUIDs and
            // values of other types are skipped, and existing entries win.
            if (source != null && tag.contains(key, 11)) into.putIfAbsent(source, tag.getUUID(key));
        }
    }

    @Nullable private static UUID parse(String value) {
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
