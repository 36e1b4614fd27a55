/*
 * Holds one payment block's settings: a price, whether payment is in honour or in an item
 * currency, a duration in days and an optional civ id. Each setter stores its value and calls
 * setChanged so the block entity is saved. The same fields are written to NBT for saving and
 * reused as the client update tag, and loading fills in defaults for any missing key.
 */
package com.selneto.selneto.block;

import com.selneto.selneto.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class PaymentBlockEntity extends BlockEntity {
    /**
     * Default of 100 also applies when a loaded tag has no "price" key.
     */
    private int price = 100;

    private boolean usesHonour = true;
    @Nullable
    private ResourceLocation currencyItemId;
    private int durationDays = 1;
    @Nullable
    private String civId;

    public PaymentBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlocks.PAYMENT_BLOCK_ENTITY.get(), pos, blockState);
    }

    public int price() {
        return price;
    }

    public void setPrice(int value) {
        // Clamps to at least 1, so 0 or -5 both become 1.
        price = Math.max(1, value);
        setChanged();
    }

    public boolean usesHonour() {
        return usesHonour;
    }

    public void setUsesHonour(boolean value) {
        usesHonour = value;
        setChanged();
    }

    @Nullable
    public ResourceLocation currencyItemId() {
        return currencyItemId;
    }

    public void setCurrencyItemId(@Nullable ResourceLocation itemId) {
        currencyItemId = itemId;
        setChanged();
    }

    /**
     * Unlike setCurrencyItemId, this also picks the payment mode: a null item means honour, any
     * item turns usesHonour off.
     */
    public void setCurrencyItem(@Nullable ResourceLocation itemId) {
        currencyItemId = itemId;
        usesHonour = itemId == null;
        setChanged();
    }

    public int durationDays() {
        return durationDays;
    }

    public void setDurationDays(int value) {
        durationDays = Math.max(1, value);
        setChanged();
    }

    @Nullable
    public String civId() {
        return civId;
    }

    public void setCivId(@Nullable String value) {
        civId = value;
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        tag.putInt("price", price);
        tag.putBoolean("usesHonour", usesHonour);
        // Null fields are left out of the tag, and loadAdditional reads a missing key back as
        // null.
        if (currencyItemId != null) {
            tag.putString("currencyItemId", currencyItemId.toString());
        }
        tag.putInt("durationDays", durationDays);
        if (civId != null) {
            tag.putString("civId", civId);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        // Stored values are clamped again, so a tag holding 0 still loads as 1.
        price = tag.contains("price") ? Math.max(1, tag.getInt("price")) : 100;
        // A missing key counts as true, matching the field default.
        usesHonour = !tag.contains("usesHonour") || tag.getBoolean("usesHonour");
        if (tag.contains("currencyItemId")) {
            // tryParse returns null for a malformed id, which leaves no currency item.
            currencyItemId = ResourceLocation.tryParse(tag.getString("currencyItemId"));
        } else {
            currencyItemId = null;
        }
        durationDays = tag.contains("durationDays") ? Math.max(1, tag.getInt("durationDays")) : 1;
        if (tag.contains("civId")) {
            civId = tag.getString("civId");
        } else {
            civId = null;
        }
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the tag built by getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        // Reuses saveAdditional so clients get the same fields that are saved to disk.
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, provider);
        return tag;
    }
}
