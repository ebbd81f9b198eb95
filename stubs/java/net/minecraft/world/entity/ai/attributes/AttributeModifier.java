// Stand-in for Minecraft's AttributeModifier: an id, an amount and how it combines with the base value.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    public boolean is(ResourceLocation id) {
        return this.id.equals(id);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id.toString());
        tag.putDouble("amount", amount);
        tag.putString("operation", operation.getSerializedName());
        return tag;
    }

    /**
     * Minecraft returns null when this tag fails to decode; this stub parses fields directly and
     * never returns null.
     */
    public static AttributeModifier load(CompoundTag tag) {
        return new AttributeModifier(ResourceLocation.parse(tag.getString("id")), tag.getDouble("amount"),
                Operation.byName(tag.getString("operation")));
    }

    public enum Operation {
        ADD_VALUE("add_value", 0),
        ADD_MULTIPLIED_BASE("add_multiplied_base", 1),
        ADD_MULTIPLIED_TOTAL("add_multiplied_total", 2);

        private final String name;
        private final int id;

        Operation(String name, int id) {
            this.name = name;
            this.id = id;
        }

        public int id() {
            return id;
        }

        public String getSerializedName() {
            return name;
        }

        public static Operation byName(String name) {
            for (Operation op : values()) {
                if (op.name.equals(name)) {
                    return op;
                }
            }
            // Unknown names become ADD_VALUE; Minecraft rejects them.
            return ADD_VALUE;
        }
    }
}
