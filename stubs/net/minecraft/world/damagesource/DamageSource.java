// Stand-in for Minecraft: the cause of damage (who dealt it). Written from the mod's calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

public class DamageSource {
    private final @Nullable Entity causingEntity;

    private DamageSource(@Nullable Entity causingEntity) { this.causingEntity = causingEntity; }

    /**
     * Minecraft builds this through the level's DamageSources, not a static factory.
     */
    public static DamageSource playerAttack(Entity attacker) { return new DamageSource(attacker); }

    /** The entity responsible (the killer). */
    public @Nullable Entity getEntity() { return causingEntity; }
}
