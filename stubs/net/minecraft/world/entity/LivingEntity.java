// Stand-in for Minecraft: an entity with health and hands. Written from the mod's calls.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    private float health = 20.0F;

    protected LivingEntity(Level level) { super(level); }

    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHand : offHand; }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack; else offHand = stack;
    }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }

    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    /**
     * Clamps only at zero, so health can go above the maximum, while the game also caps it at
     * getMaxHealth.
     */
    public void setHealth(float health) { this.health = Math.max(0.0F, health); }

    /**
     * Fixed at 20, where the game reads the max health attribute.
     */
    public float getMaxHealth() { return 20.0F; }

    public boolean isDeadOrDying() { return health <= 0.0F; }

    @Override
    public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }

    /** Marks the entity dead; the console posts LivingDeathEvent before calling this. */
    public void die(DamageSource source) {
        health = 0.0F;
    }
}
