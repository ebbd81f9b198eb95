/*
 * Builds sets of block positions for skill shapes as offsets from a center or origin. It also
 * reworks such sets by mirroring, rotating, shifting, jittering or randomly thinning them. Every
 * method returns a new LinkedHashSet, so positions keep their generation order and a cell reached
 * twice appears only once. Size inputs are clamped to a minimum, so out-of-range values shrink a
 * shape instead of failing. Cube, sphere and hollowSphere span Y; the other generators lie flat on
 * the center's level.
 */
package dev.gartetec.nightmareutils.api;

import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * Stateless block-shape generators for non-destructive skill layouts.
 */
public final class BlockShapeUtil {
    private BlockShapeUtil() {
    }

    /**
     * Filled (2r+1) by (2r+1) square. Radius 2 gives 25 positions; a negative radius clamps to 0,
     * which gives just the center.
     */
    public static Set<BlockPos> square(BlockPos center, int radius) {
        Set<BlockPos> out = new LinkedHashSet<>();
        int r = Math.max(0, radius);
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                out.add(center.offset(x, 0, z));
            }
        }
        return out;
    }

    public static Set<BlockPos> cube(BlockPos center, int radius) {
        Set<BlockPos> out = new LinkedHashSet<>();
        int r = Math.max(0, radius);
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    out.add(center.offset(x, y, z));
                }
            }
        }
        return out;
    }

    /**
     * Filled disc where x²+z² ≤ r². Radius 2 keeps 13 of the 25 square cells, and radius 0 keeps
     * only the center.
     */
    public static Set<BlockPos> circle(BlockPos center, int radius) {
        Set<BlockPos> out = new LinkedHashSet<>();
        int r = Math.max(0, radius);
        int rSq = r * r;
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                if (x * x + z * z <= rSq) {
                    out.add(center.offset(x, 0, z));
                }
            }
        }
        return out;
    }

    public static Set<BlockPos> ring(BlockPos center, int radius, int thickness) {
        Set<BlockPos> out = new LinkedHashSet<>();
        int r = Math.max(1, radius);
        int t = Math.max(1, thickness);
        int outerSq = r * r;
        // Both bounds are inclusive. Radius 3 with thickness 1 gives inner 2, which keeps the
        // cells where 4 ≤ x²+z² ≤ 9. A thickness at or above the radius makes inner 0, and the
        // whole disc is filled.
        int inner = Math.max(0, r - t);
        int innerSq = inner * inner;
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                int d = x * x + z * z;
                if (d <= outerSq && d >= innerSq) {
                    out.add(center.offset(x, 0, z));
                }
            }
        }
        return out;
    }

    /**
     * The origin is one corner and the shape grows only into +X and +Z; a width or depth of 0
     * clamps to 1.
     */
    public static Set<BlockPos> rectangle(BlockPos origin, int width, int depth) {
        Set<BlockPos> out = new LinkedHashSet<>();
        int w = Math.max(1, width);
        int d = Math.max(1, depth);
        for (int x = 0; x < w; x++) {
            for (int z = 0; z < d; z++) {
                out.add(origin.offset(x, 0, z));
            }
        }
        return out;
    }

    /**
     * One diagonal line where the X and Z offsets are equal, 2l+1 positions long.
     */
    public static Set<BlockPos> slash(BlockPos center, int length) {
        Set<BlockPos> out = new LinkedHashSet<>();
        int l = Math.max(1, length);
        for (int i = -l; i <= l; i++) {
            out.add(center.offset(i, 0, i));
        }
        return out;
    }

    /**
     * Four lines through the center: both axes and both diagonals. The center is added four times
     * but kept once, so the set holds 8r+1 positions; radius 1 gives 9.
     */
    public static Set<BlockPos> spiderweb(BlockPos center, int radius) {
        Set<BlockPos> out = new LinkedHashSet<>();
        int r = Math.max(1, radius);
        for (int i = -r; i <= r; i++) {
            out.add(center.offset(i, 0, 0));
            out.add(center.offset(0, 0, i));
            out.add(center.offset(i, 0, i));
            out.add(center.offset(i, 0, -i));
        }
        return out;
    }

    public static Set<BlockPos> diamond(BlockPos center, int radius) {
        Set<BlockPos> out = new LinkedHashSet<>();
        int r = Math.max(1, radius);
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                // Manhattan-distance test: radius 1 gives the center and its four neighbours, 5
                // positions.
                if (Math.abs(x) + Math.abs(z) <= r) {
                    out.add(center.offset(x, 0, z));
                }
            }
        }
        return out;
    }

    public static Set<BlockPos> sphere(BlockPos center, int radius) {
        Set<BlockPos> out = new LinkedHashSet<>();
        int r = Math.max(1, radius);
        int rSq = r * r;
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    if (x * x + y * y + z * z <= rSq) {
                        out.add(center.offset(x, y, z));
                    }
                }
            }
        }
        return out;
    }

    public static Set<BlockPos> hollowSphere(BlockPos center, int radius, int shellThickness) {
        Set<BlockPos> out = new LinkedHashSet<>();
        int r = Math.max(1, radius);
        int t = Math.max(1, shellThickness);
        int outerSq = r * r;
        // As in ring, both bounds are inclusive: radius 4 with shell 1 keeps the cells whose
        // squared distance lies from 9 to 16.
        int inner = Math.max(0, r - t);
        int innerSq = inner * inner;
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    int d = x * x + y * y + z * z;
                    if (d <= outerSq && d >= innerSq) {
                        out.add(center.offset(x, y, z));
                    }
                }
            }
        }
        return out;
    }

    public static Set<BlockPos> star(BlockPos center, int radius) {
        Set<BlockPos> out = new LinkedHashSet<>();
        // Radius clamps to at least 2. The first loop draws the same four lines as spiderweb.
        int r = Math.max(2, radius);
        for (int i = -r; i <= r; i++) {
            out.add(center.offset(i, 0, 0));
            out.add(center.offset(0, 0, i));
            out.add(center.offset(i, 0, i));
            out.add(center.offset(i, 0, -i));
        }
        // A cap then crosses the end of each axis line. Radius 4 gives arm 2, so cells run from -2
        // to 2 across X at z = 4 and at z = -4, and the same across Z at x = ±4.
        int arm = Math.max(1, r / 2);
        for (int i = -arm; i <= arm; i++) {
            out.add(center.offset(i, 0, r));
            out.add(center.offset(i, 0, -r));
            out.add(center.offset(r, 0, i));
            out.add(center.offset(-r, 0, i));
        }
        return out;
    }

    public static Set<BlockPos> lemniscate(BlockPos center, int samples, double scale) {
        Set<BlockPos> out = new LinkedHashSet<>();
        int count = Math.max(20, samples);
        double s = Math.max(1.0D, scale);
        for (int i = 0; i < count; i++) {
            // t steps evenly over one full turn. t = 0 lands at (s, 0), π/2 at the center and π at
            // (-s, 0), which traces a figure-eight. Rounding can merge nearby samples, so the set
            // may hold fewer than count positions.
            double t = (2.0D * Math.PI * i) / count;
            double d = 1.0D + (Math.sin(t) * Math.sin(t));
            double x = s * Math.cos(t) / d;
            double z = s * Math.sin(t) * Math.cos(t) / d;
            out.add(center.offset((int) Math.round(x), 0, (int) Math.round(z)));
        }
        return out;
    }

    public static Set<BlockPos> waveLine(BlockPos center, int length, double amplitude) {
        Set<BlockPos> out = new LinkedHashSet<>();
        int l = Math.max(3, length);
        double a = Math.max(0.5D, amplitude);
        for (int x = -l; x <= l; x++) {
            // There is one point per X from -l to l, at z = a·sin(0.45x); the wave repeats about
            // every 14 blocks (2π/0.45).
            double z = Math.sin(x * 0.45D) * a;
            out.add(center.offset(x, 0, (int) Math.round(z)));
        }
        return out;
    }

    public static Set<BlockPos> transform(
            Set<BlockPos> input,
            BlockPos pivot,
            double yawDegrees,
            int yOffset,
            int jitter,
            boolean mirrorX,
            boolean mirrorZ
    ) {
        Set<BlockPos> out = new LinkedHashSet<>();
        if (input == null || input.isEmpty() || pivot == null) {
            return out;
        }
        double radians = Math.toRadians(yawDegrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        Random random = jitter > 0 ? new Random() : null;
        int j = Math.max(0, jitter);
        for (BlockPos pos : input) {
            int dx = pos.getX() - pivot.getX();
            int dz = pos.getZ() - pivot.getZ();
            if (mirrorX) {
                dx = -dx;
            }
            if (mirrorZ) {
                dz = -dz;
            }
            // Any mirroring is applied before this rotation in the XZ plane about the pivot, and
            // the result is rounded to whole blocks. At 90 degrees, offset (1, 0) becomes (0, 1).
            // Distinct inputs can round to the same cell and merge in the set.
            int rx = (int) Math.round(dx * cos - dz * sin);
            int rz = (int) Math.round(dx * sin + dz * cos);
            int ry = (pos.getY() - pivot.getY()) + yOffset;
            if (random != null) {
                // Each horizontal axis gets a uniform shift from -j to j; jitter 2 draws
                // nextInt(5) - 2. Y is never jittered.
                rx += random.nextInt((j * 2) + 1) - j;
                rz += random.nextInt((j * 2) + 1) - j;
            }
            out.add(pivot.offset(rx, ry, rz));
        }
        return out;
    }

    public static Set<BlockPos> sample(Set<BlockPos> input, double keepChance) {
        Set<BlockPos> out = new LinkedHashSet<>();
        if (input == null || input.isEmpty()) {
            return out;
        }
        double chance = Math.max(0.0D, Math.min(1.0D, keepChance));
        Random random = new Random();
        for (BlockPos pos : input) {
            // Each position is kept with probability chance, clamped into 0..1. At 1 every
            // position is kept, because nextDouble is always below 1.0.
            if (random.nextDouble() <= chance) {
                out.add(pos);
            }
        }
        return out;
    }

    public static BlockPos centerFromLook(Vec3 eye, Vec3 look, double distance) {
        // A negative distance clamps to 0, which gives the eye's own block. look is not normalized
        // here, so the point lies distance times the length of look away.
        Vec3 at = eye.add(look.scale(Math.max(0.0D, distance)));
        return BlockPos.containing(at.x, at.y, at.z);
    }
}
