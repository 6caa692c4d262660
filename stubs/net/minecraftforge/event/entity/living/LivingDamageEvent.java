// Stand-in for Forge, written from this project's callers: posted when an entity takes damage.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Entity;

public class LivingDamageEvent {
    private final Entity entity;
    /**
     * Final here; Forge allows setAmount.
     */
    private final float amount;

    public LivingDamageEvent(Entity entity, float amount) {
        this.entity = entity;
        this.amount = amount;
    }

    public Entity getEntity() {
        return entity;
    }

    public float getAmount() {
        return amount;
    }
}
