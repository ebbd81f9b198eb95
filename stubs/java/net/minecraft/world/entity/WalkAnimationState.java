// Stand-in for Minecraft's WalkAnimationState: limb swing speed and position of a living entity.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void update(float movementSpeed, float multiplier) {
        this.speedOld = this.speed;
        this.speed += (movementSpeed - this.speed) * multiplier;
        this.position += this.speed;
    }

    public float speed() {
        return speed;
    }

    public float position() {
        return position;
    }

    public boolean isMoving() {
        return speed > 1.0E-5F;
    }
}
