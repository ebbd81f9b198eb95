// Stand-in for Minecraft's LevelResource: a file or folder name inside the world folder.
package net.minecraft.world.level.storage;

public final class LevelResource {
    public static final LevelResource DATAPACK_DIR = new LevelResource("datapacks");
    public static final LevelResource ROOT = new LevelResource(".");

    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "/" + id;
    }
}
