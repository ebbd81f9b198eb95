// Stand-in host part: the tags of the world's datapacks, read and bound to their registries when the server starts,
// as the game's tag loading does. A tag file is datapacks/<pack>/data/<namespace>/tags/<registry dir>/<name>.json
// with a "values" list of entry ids (or {"id": ...} objects); the registry dir is the registry's path for
// minecraft's registries, else <registry namespace>/<registry path>. Ids that name no entry are left out.
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

final class DatapackTags {
    /** The tags bound at the last start, per registry: a start whose datapacks lack them binds them empty again. */
    private static final Map<Registry<?>, Set<TagKey<?>>> BOUND = new HashMap<>();

    private DatapackTags() {
    }

    static void load(Path worldDir, List<Registry<?>> registries) throws IOException {
        Path packs = worldDir.resolve("datapacks");
        List<Path> files = List.of();
        if (Files.isDirectory(packs)) {
            try (Stream<Path> found = Files.find(packs, 16, (p, a) -> a.isRegularFile() && p.toString().endsWith(".json"))) {
                files = found.sorted().toList();
            }
        }
        for (Registry<?> registry : registries) {
            bind(registry, packs, files);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void bind(Registry registry, Path packs, List<Path> files) throws IOException {
        ResourceLocation key = registry.key().location();
        String dir = "tags/" + ("minecraft".equals(key.getNamespace()) ? "" : key.getNamespace() + "/") + key.getPath() + "/";
        Map<TagKey, List<Holder>> tags = new HashMap<>();
        for (TagKey<?> old : BOUND.getOrDefault(registry, Set.of())) {
            tags.put(old, new ArrayList<>());
        }
        for (Path file : files) {
            // <pack>/data/<namespace>/<rest>
            String[] parts = packs.relativize(file).toString().replace('\\', '/').split("/", 4);
            if (parts.length < 4 || !"data".equals(parts[1]) || !parts[3].startsWith(dir)) {
                continue;
            }
            String name = parts[3].substring(dir.length(), parts[3].length() - ".json".length());
            List<Holder> holders = tags.computeIfAbsent(TagKey.create(registry.key(),
                    ResourceLocation.fromNamespaceAndPath(parts[2], name)), t -> new ArrayList<>());
            for (JsonElement value : JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonArray("values")) {
                String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                registry.getHolder(ResourceLocation.parse(id)).ifPresent(h -> holders.add((Holder) h));
            }
        }
        ((MappedRegistry) registry).bindTags(tags);
        BOUND.put(registry, (Set) Set.copyOf(tags.keySet()));
    }
}
