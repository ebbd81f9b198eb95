/*
 * Server-side helpers that draw flame-particle shapes around a point by sampling a curve and
 * sending one particle at each sample. Each method returns without drawing when the level or
 * center is null, and raises its counts and sizes to a minimum before drawing. The methods share
 * no state and can be called in any order.
 */
package dev.gartetec.nightmareutils.api;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public final class ParticleShapeUtil {
    private ParticleShapeUtil() {
    }

    /**
     * Samples angles 2πi/count for i below count, so the first point is not repeated at the end;
     * points=4 is raised to 8, giving points 45 degrees apart at the center's height.
     */
    public static void flameCircle(ServerLevel level, Vec3 center, int points, double radius) {
        if (level == null || center == null) {
            return;
        }
        int count = Math.max(8, points);
        double r = Math.max(0.1D, radius);
        for (int i = 0; i < count; i++) {
            double t = (Math.PI * 2.0D * i) / count;
            double x = center.x + (Math.cos(t) * r);
            double z = center.z + (Math.sin(t) * r);
            // Count 1 with zero offsets and zero speed places a single particle exactly at the
            // computed position.
            level.sendParticles(ParticleTypes.FLAME, x, center.y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Draws the border cells of a (2r+1)-wide grid of blocks around the center, at each cell's
     * middle and slightly above its floor; radius 1 keeps 8 of the 9 cells, and in general 8r
     * particles are sent.
     */
    public static void flameSquare(ServerLevel level, BlockPos center, int radius) {
        if (level == null || center == null) {
            return;
        }
        int r = Math.max(1, radius);
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                if (Math.abs(x) == r || Math.abs(z) == r) {
                    level.sendParticles(ParticleTypes.FLAME,
                            center.getX() + x + 0.5D,
                            center.getY() + 0.2D,
                            center.getZ() + z + 0.5D,
                            1,
                            0.0D,
                            0.0D,
                            0.0D,
                            0.0D);
                }
            }
        }
    }

    /**
     * Sends 2l+1 particles along the diagonal where the x and z offsets are equal; length 2 gives
     * 5 particles, from (-2,-2) to (2,2).
     */
    public static void flameSlash(ServerLevel level, BlockPos center, int length) {
        if (level == null || center == null) {
            return;
        }
        int l = Math.max(1, length);
        for (int i = -l; i <= l; i++) {
            level.sendParticles(ParticleTypes.FLAME,
                    center.getX() + i + 0.5D,
                    center.getY() + 0.3D,
                    center.getZ() + i + 0.5D,
                    1,
                    0.0D,
                    0.0D,
                    0.0D,
                    0.0D);
        }
    }

    /**
     * Radius and height are both interpolated linearly along the same fraction p, so the spiral
     * widens or narrows as it rises.
     */
    public static void flameSpiral(ServerLevel level, Vec3 center, int turns, int points, double startRadius, double endRadius, double height) {
        if (level == null || center == null) {
            return;
        }
        int t = Math.max(1, turns);
        int count = Math.max(16, points);
        double fromR = Math.max(0.1D, startRadius);
        double toR = Math.max(0.1D, endRadius);
        for (int i = 0; i < count; i++) {
            // Dividing by count-1 makes p run from 0 to exactly 1, so both ends are drawn; count
            // is at least 16, so the divisor is never zero.
            double p = (double) i / (double) (count - 1);
            double angle = p * Math.PI * 2.0D * t;
            double r = fromR + (toR - fromR) * p;
            double x = center.x + (Math.cos(angle) * r);
            double z = center.z + (Math.sin(angle) * r);
            double y = center.y + (height * p);
            level.sendParticles(ParticleTypes.FLAME, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    public static void flameRing(ServerLevel level, Vec3 center, int points, double radius, double yOffset) {
        if (level == null || center == null) {
            return;
        }
        int count = Math.max(12, points);
        double r = Math.max(0.1D, radius);
        double y = center.y + yOffset;
        for (int i = 0; i < count; i++) {
            double t = (Math.PI * 2.0D * i) / count;
            level.sendParticles(ParticleTypes.FLAME, center.x + (Math.cos(t) * r), y, center.z + (Math.sin(t) * r), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Rose curve of radius r·cos(p·t); where the cosine is negative the point lands on the
     * opposite side of the center, so petals=2 yields four lobes.
     */
    public static void flameRose(ServerLevel level, Vec3 center, int petals, int points, double radius) {
        if (level == null || center == null) {
            return;
        }
        int p = Math.max(2, petals);
        int count = Math.max(24, points);
        double r = Math.max(0.2D, radius);
        for (int i = 0; i < count; i++) {
            double t = (Math.PI * 2.0D * i) / count;
            double rr = r * Math.cos(p * t);
            double x = center.x + (Math.cos(t) * rr);
            double z = center.z + (Math.sin(t) * rr);
            level.sendParticles(ParticleTypes.FLAME, x, center.y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Two strands half a turn apart climb through three full turns (6π) from center.y to
     * center.y+height, sending two particles per sample.
     */
    public static void flameHelixDouble(ServerLevel level, Vec3 center, int points, double radius, double height) {
        if (level == null || center == null) {
            return;
        }
        int count = Math.max(20, points);
        double r = Math.max(0.2D, radius);
        for (int i = 0; i < count; i++) {
            double p = (double) i / (double) (count - 1);
            double t = p * Math.PI * 6.0D;
            double y = center.y + (height * p);
            double x1 = center.x + (Math.cos(t) * r);
            double z1 = center.z + (Math.sin(t) * r);
            double x2 = center.x + (Math.cos(t + Math.PI) * r);
            double z2 = center.z + (Math.sin(t + Math.PI) * r);
            level.sendParticles(ParticleTypes.FLAME, x1, y, z1, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.sendParticles(ParticleTypes.FLAME, x2, y, z2, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Whole-number frequencies make the curve close over one sampled turn; fx=1, fz=2 and phase 0
     * give x=sin t, z=sin 2t, a figure eight.
     */
    public static void flameLissajous(ServerLevel level, Vec3 center, int points, double ax, double az, int fx, int fz, double phase) {
        if (level == null || center == null) {
            return;
        }
        int count = Math.max(24, points);
        double ampX = Math.max(0.2D, ax);
        double ampZ = Math.max(0.2D, az);
        int freqX = Math.max(1, fx);
        int freqZ = Math.max(1, fz);
        for (int i = 0; i < count; i++) {
            double t = (Math.PI * 2.0D * i) / count;
            double x = center.x + (ampX * Math.sin(freqX * t + phase));
            double z = center.z + (ampZ * Math.sin(freqZ * t));
            level.sendParticles(ParticleTypes.FLAME, x, center.y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Circles the vertical axis pp times while winding qq times around a tube of radius tr, so
     * every particle stays within tr above or below center.y.
     */
    public static void flameTorusKnot(ServerLevel level, Vec3 center, int points, double radius, double tubeRadius, int p, int q) {
        if (level == null || center == null) {
            return;
        }
        int count = Math.max(36, points);
        double r = Math.max(0.2D, radius);
        double tr = Math.max(0.1D, tubeRadius);
        int pp = Math.max(1, p);
        int qq = Math.max(1, q);
        for (int i = 0; i < count; i++) {
            double t = (Math.PI * 2.0D * i) / count;
            double cx = (r + (tr * Math.cos(qq * t))) * Math.cos(pp * t);
            double cz = (r + (tr * Math.cos(qq * t))) * Math.sin(pp * t);
            double y = tr * Math.sin(qq * t);
            level.sendParticles(ParticleTypes.FLAME, center.x + cx, center.y + y, center.z + cz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * The radius is scaled by 1 + sin(3t)·jitter, giving three bulges; jitter 0.2 swings it
     * between 0.8r and 1.2r, and a different phase per call rotates the pattern.
     */
    public static void flameDynamicRing(ServerLevel level, Vec3 center, int points, double radius, double yOffset, double phase, double jitter) {
        if (level == null || center == null) {
            return;
        }
        int count = Math.max(12, points);
        double r = Math.max(0.1D, radius);
        double y = center.y + yOffset;
        // Negative jitter is clamped to 0, which draws a plain ring.
        double j = Math.max(0.0D, jitter);
        for (int i = 0; i < count; i++) {
            double t = ((Math.PI * 2.0D * i) / count) + phase;
            double wobble = 1.0D + (Math.sin(t * 3.0D) * j);
            level.sendParticles(ParticleTypes.FLAME,
                    center.x + (Math.cos(t) * r * wobble),
                    y,
                    center.z + (Math.sin(t) * r * wobble),
                    1,
                    0.0D,
                    0.0D,
                    0.0D,
                    0.0D);
        }
    }
}
