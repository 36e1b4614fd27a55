// Stand-in for Minecraft: a trading villager (base). Written from the mod's calls.
package net.minecraft.world.entity.npc;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends LivingEntity {
    protected AbstractVillager(Level level) { super(level); }

    /**
     * Fixed; the game uses a custom name if set.
     */
    @Override
    public Component getName() { return Component.literal("Villager"); }
}
