// Stand-in for Minecraft: the cause of damage (who dealt it). Written from the mod's calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

public class DamageSource {
    private final String msgId;
    private final @Nullable Entity directEntity;
    private final @Nullable Entity causingEntity;

    /** Not vanilla's (Holder&lt;DamageType&gt;, ...) form: a message id and the entities involved. */
    public DamageSource(String msgId, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public static DamageSource playerAttack(Entity attacker) { return new DamageSource("player", attacker, attacker); }

    public static DamageSource generic() { return new DamageSource("generic", null, null); }

    /** The entity responsible (the killer). */
    public @Nullable Entity getEntity() { return causingEntity; }

    public @Nullable Entity getDirectEntity() { return directEntity; }

    public String getMsgId() { return msgId; }
}
