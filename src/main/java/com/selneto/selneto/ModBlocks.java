/*
 * Declares three deferred registers under the mod id, four blocks sharing a hardness of 3.0, a
 * simple block item for each block, and the payment block entity type bound to the payment block.
 * None of these exist in the game registries until register hands all three registers to the mod
 * event bus, which the mod constructor does. The holders resolve only after that registration has
 * run, so their values are read through get() from then on.
 */
package com.selneto.selneto;

import com.selneto.selneto.block.HubBlock;
import com.selneto.selneto.block.PaymentBlock;
import com.selneto.selneto.block.PaymentBlockEntity;
import com.selneto.selneto.block.ProposalBlock;
import com.selneto.selneto.block.WarChestBlock;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's blocks, their block items and the payment block entity type, registered on the mod
 * event bus.
 */
public final class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(SelneToMod.MOD_ID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(SelneToMod.MOD_ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, SelneToMod.MOD_ID);

    public static final DeferredBlock<HubBlock> HUB_BLOCK = BLOCKS.registerBlock("hub", HubBlock::new,
            BlockBehaviour.Properties.of().strength(3.0f));
    public static final DeferredBlock<PaymentBlock> PAYMENT_BLOCK = BLOCKS.registerBlock("payment",
            PaymentBlock::new, BlockBehaviour.Properties.of().strength(3.0f));
    public static final DeferredBlock<ProposalBlock> PROPOSAL_BLOCK = BLOCKS.registerBlock("proposal",
            ProposalBlock::new, BlockBehaviour.Properties.of().strength(3.0f));
    public static final DeferredBlock<WarChestBlock> WAR_CHEST_BLOCK = BLOCKS.registerBlock("war_chest",
            WarChestBlock::new, BlockBehaviour.Properties.of().strength(3.0f));

    static {
        // The static block sits below the four block fields because static initialisers run in
        // text order; placed above them, it would pass null holders to the item register.
        ITEMS.registerSimpleBlockItem(HUB_BLOCK);
        ITEMS.registerSimpleBlockItem(PAYMENT_BLOCK);
        ITEMS.registerSimpleBlockItem(PROPOSAL_BLOCK);
        ITEMS.registerSimpleBlockItem(WAR_CHEST_BLOCK);
    }

    /**
     * The supplier runs during registration, after the blocks are registered, so
     * PAYMENT_BLOCK.get() resolves there. The type is valid only on the payment block, and
     * build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PaymentBlockEntity>> PAYMENT_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("payment",
                    () -> BlockEntityType.Builder.of(PaymentBlockEntity::new, PAYMENT_BLOCK.get()).build(null));

    private ModBlocks() {}

    /**
     * Each register subscribes its entries to the bus so they are added during the registry event;
     * calling this after construction would be too late.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
    }
}
