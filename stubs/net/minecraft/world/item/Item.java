// Stand-in for Minecraft: item type. Written from the mod's calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import org.jetbrains.annotations.Nullable;

public class Item implements ItemLike {
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    public static final int DEFAULT_MAX_STACK_SIZE = 64;
    private final int maxStackSize;
    private final int maxDamage;
    @Nullable
    private String descriptionId;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
    }

    public static Item byBlock(Block block) {
        return BY_BLOCK.getOrDefault(block, Items.AIR);
    }

    @Override
    public Item asItem() {
        return this;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    public boolean canBeDepleted() {
        return maxDamage > 0;
    }

    /** Tools, weapons and armour (damageable, unstackable) are enchantable, as in the game. */
    public boolean isEnchantable(ItemStack stack) {
        return stack.getMaxStackSize() == 1 && canBeDepleted();
    }

    protected String getOrCreateDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
            descriptionId = id.toLanguageKey("item");
        }
        return descriptionId;
    }

    public String getDescriptionId() {
        return getOrCreateDescriptionId();
    }

    public String getDescriptionId(ItemStack stack) {
        return getDescriptionId();
    }

    /** Display name of the stack: the language entry, or the id path in title case ("oak_log" gives "Oak Log"). */
    public Component getName(ItemStack stack) {
        // A missing language entry shows the title-cased id path here, unlike the game, whose
        // translatable name then shows the raw key.
        return Component.translatableWithFallback(getDescriptionId(stack), prettyName(BuiltInRegistries.ITEM.getKey(this)));
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    /** Non-vanilla helper: "oak_log" -> "Oak Log". */
    public static String prettyName(ResourceLocation id) {
        StringBuilder sb = new StringBuilder();
        for (String word : id.getPath().replace('/', '_').split("_")) {
            if (word.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return BuiltInRegistries.ITEM.getKey(this).toString();
    }

    public static class Properties {
        int maxStackSize = DEFAULT_MAX_STACK_SIZE;
        int maxDamage;

        public Properties stacksTo(int size) {
            if (maxDamage > 0) throw new RuntimeException("Unable to have damage AND stack.");
            maxStackSize = size;
            return this;
        }

        public Properties durability(int damage) {
            maxDamage = damage;
            maxStackSize = 1;
            return this;
        }
    }
}
