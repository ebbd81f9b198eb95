// Stand-in for Minecraft's Vec3Argument: "x y z", each a number or ~ / ~offset; whole x and z numbers aim at the block centre.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Coordinates> {
    public static final SimpleCommandExceptionType ERROR_NOT_COMPLETE =
            new SimpleCommandExceptionType(Component.literal("Incomplete (expected 3 coordinates)"));
    public static final SimpleCommandExceptionType ERROR_EXPECTED_DOUBLE =
            new SimpleCommandExceptionType(Component.literal("Expected a coordinate"));

    private final boolean centerCorrect;

    public Vec3Argument(boolean centerCorrect) {
        this.centerCorrect = centerCorrect;
    }

    public static Vec3Argument vec3() {
        return new Vec3Argument(true);
    }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getPosition(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        boolean[] relative = new boolean[3];
        double[] value = new double[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    reader.setCursor(start);
                    throw ERROR_NOT_COMPLETE.createWithContext(reader);
                }
                reader.skip();
            }
            if (!reader.canRead()) {
                throw ERROR_EXPECTED_DOUBLE.createWithContext(reader);
            }
            // Only absolute numbers and the ~ form are read here. A leading ^, which Minecraft's
            // Vec3Argument takes as local coordinates relative to facing, fails in readDouble
            // instead.
            relative[i] = reader.peek() == '~';
            if (relative[i]) {
                reader.skip();
            }
            int numberStart = reader.getCursor();
            boolean hasNumber = reader.canRead() && reader.peek() != ' ';
            if (!hasNumber && !relative[i]) {
                throw ERROR_EXPECTED_DOUBLE.createWithContext(reader);
            }
            value[i] = hasNumber ? reader.readDouble() : 0;
            boolean whole = !reader.getString().substring(numberStart, reader.getCursor()).contains(".");
            if (!relative[i] && whole && centerCorrect && i != 1) {
                value[i] += 0.5;
            }
        }
        return new WorldCoordinates(value[0], relative[0], value[1], relative[1], value[2], relative[2]);
    }
}
