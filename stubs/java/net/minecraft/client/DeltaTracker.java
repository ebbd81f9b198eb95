// Stand-in for Minecraft's DeltaTracker: the partial tick of the current frame, set by the host.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    class Timer implements DeltaTracker {
        private float partialTick;

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return partialTick;
        }

        /** Fraction of a tick (0 to 1) elapsed since the last game tick. */
        public void setPartialTick(float partialTick) {
            this.partialTick = partialTick;
        }
    }
}
