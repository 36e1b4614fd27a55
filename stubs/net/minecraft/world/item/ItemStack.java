// Stand-in for Minecraft: a stack of items (item, count, damage). Written from the mod's calls.
package net.minecraft.world.item;

import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagTable;
import net.minecraft.world.level.ItemLike;
import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    /** Count (VarInt), then item id when the count is positive. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of((buf, stack) -> {
        buf.writeVarInt(stack.isEmpty() ? 0 : stack.getCount());
        if (!stack.isEmpty()) {
            // The item goes as its text id and the damage as a plain number here, unlike the game,
            // which writes the item's numeric registry id and a patch of data components.
            buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(stack.getItem()));
            buf.writeVarInt(stack.getDamageValue());
        }
    }, buf -> {
        int count = buf.readVarInt();
        if (count <= 0) return EMPTY;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(buf.readResourceLocation()), count);
        stack.setDamageValue(buf.readVarInt());
        return stack;
    });
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of((buf, stack) -> {
        if (stack.isEmpty()) throw new io.netty.handler.codec.EncoderException("Empty ItemStack not allowed");
        OPTIONAL_STREAM_CODEC.encode(buf, stack);
    }, buf -> {
        ItemStack stack = OPTIONAL_STREAM_CODEC.decode(buf);
        if (stack.isEmpty()) throw new io.netty.handler.codec.DecoderException("Empty ItemStack not allowed");
        return stack;
    });

    @Nullable
    private final Item item;
    private int count;
    private int damage;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int n) {
        setCount(getCount() + n);
    }

    public void shrink(int n) {
        grow(-n);
    }

    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, n);
        copy.damage = damage;
        return copy;
    }

    public ItemStack copyAndClear() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        setCount(0);
        return copy;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return TagTable.contains(tag, BuiltInRegistries.ITEM.getKey(getItem()));
    }

    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && !isDamageableItem();
    }

    public boolean isDamageableItem() {
        return !isEmpty() && getItem().canBeDepleted();
    }

    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int damage) {
        this.damage = Math.max(0, Math.min(damage, getMaxDamage()));
    }

    public int getMaxDamage() {
        return getItem().getMaxDamage();
    }

    public boolean isEnchantable() {
        return !isEmpty() && getItem().isEnchantable(this);
    }

    /**
     * No custom name is checked, since stacks here cannot hold one; the game shows a stack's
     * custom name before the item's own.
     */
    public Component getHoverName() {
        return getItem().getName(this);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        // Compares only item and damage, since stacks here carry no data components; the game
        // compares the whole component map, names and enchantments included.
        return a.isEmpty() && b.isEmpty() || a.damage == b.damage;
    }

    /** {id: "ns:path", count: n} (plus damage when damaged), as the game saves a stack. */
    public Tag save(HolderLookup.Provider provider) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        // Damage is a top-level key here, unlike the game, which keeps it among the stack's
        // components.
        if (damage > 0) tag.putInt("damage", damage);
        return tag;
    }

    /** Writes the stack into the given compound (e.g. one carrying a "Slot" key). */
    public Tag save(HolderLookup.Provider provider, Tag prefix) {
        return prefix instanceof CompoundTag c ? c.merge((CompoundTag) save(provider)) : save(provider);
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider provider, Tag tag) {
        if (!(tag instanceof CompoundTag c)) return Optional.empty();
        ResourceLocation id = ResourceLocation.tryParse(c.getString("id"));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return Optional.empty();
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), c.contains("count") ? c.getInt("count") : 1);
        stack.damage = c.getInt("damage");
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack);
    }

    public static ItemStack parseOptional(HolderLookup.Provider provider, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(provider, tag).orElse(EMPTY);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
