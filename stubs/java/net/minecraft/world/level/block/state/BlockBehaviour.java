// Stand-in for Minecraft's BlockBehaviour: the block settings (collision, replaceability, air) its subclasses share.
package net.minecraft.world.level.block.state;

/**
 * Properties keeps only the collision, replaceable and air flags, far fewer than the game's.
 */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public static class Properties {
        boolean hasCollision = true;
        boolean replaceable;
        boolean isAir;

        public static Properties of() {
            return new Properties();
        }

        public Properties noCollission() {
            hasCollision = false;
            return this;
        }

        public Properties replaceable() {
            replaceable = true;
            return this;
        }

        public Properties air() {
            isAir = true;
            return this;
        }
    }
}
