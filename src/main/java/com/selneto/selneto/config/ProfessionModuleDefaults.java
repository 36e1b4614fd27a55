/*
 * Supplies the default per-profession settings used by the config layer: XP per action, pool and
 * limit sizes, level thresholds, tool-tier gates, event hooks and block-tag break rules. Each
 * method switches on the profession and returns a number or an unmodifiable collection, and
 * OUTLANDER and NONE get zeros or empty collections. limitLevels reads the configured level count
 * and lengthens each authored threshold list through extendLevels, which uses averageOfLastDeltas
 * to project further steps. The only shared state is the tool-tier map and the decay constants,
 * all immutable.
 */
package com.selneto.selneto.config;

import com.selneto.selneto.logic.Profession;
import com.selneto.selneto.logic.ProfessionEventHook;
import com.selneto.selneto.logic.ProfessionEventHookRule;
import com.selneto.selneto.logic.SelneToUtil;
import com.selneto.selneto.logic.TagRewardRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

final class ProfessionModuleDefaults {
    /**
     * Built with Map.of, so the map is unmodifiable and each tier appears once. UNKNOWN carries
     * the same value as NETHERITE, 40, and the same instance is handed to every profession that
     * uses it.
     */
    private static final Map<SelneToUtil.ToolTier, Integer> STANDARD_TOOL_TIER_REQUIREMENTS = Map.of(
        SelneToUtil.ToolTier.WOOD, 0,
        SelneToUtil.ToolTier.GOLD, 2,
        SelneToUtil.ToolTier.STONE, 2,
        SelneToUtil.ToolTier.IRON, 8,
        SelneToUtil.ToolTier.DIAMOND, 25,
        SelneToUtil.ToolTier.NETHERITE, 40,
        SelneToUtil.ToolTier.UNKNOWN, 40
    );

    /** Default retention for gated levels past the seeded list (gathering). */
    private static final double DECAY_GATHERING = 0.985;

    /** Default retention for trickle professions (trade/brew/smith/breed). */
    private static final double DECAY_TRICKLE = 0.95;

    /** Default retention for combat professions (warrior/hunter). */
    private static final double DECAY_COMBAT = 0.93;

    /**
     * Private so the holder of static defaults cannot be instantiated.
     */
    private ProfessionModuleDefaults() {
    }

    /**
     * The switch expression has no default branch, so a new Profession constant stops compilation
     * until it gets a case here. The same holds for the other exhaustive switches below.
     */
    static double xpPerAction(Profession profession) {
        return switch (profession) {
            case FARMER -> 12.5D;
            case MINER -> 0.4D;
            case LUMBERJACK -> 1.5D;
            case FISHER -> 7.5D;
            case HUNTER -> 10.0D;
            case EXPLORER -> 10.0D;
            case TREASURE_HUNTER -> 17.0D;
            case TERRAFORMER -> 0.4D;
            case CRAFTER -> 0.25D;
            case ENCHANTER -> 15.0D;
            case BREWER -> 15.0D;
            case TRADER -> 8.0D;
            case SMITHY -> 7.5D;
            case SMELTER -> 15.0D;
            case SHEPHERD -> 12.5D;
            case BREEDER -> 2.0D;
            case WARRIOR -> 25.0D;
            case EXPLOSIVES_EXPERT -> 12.5D;
            case REDSTONER -> 3.3D;
            case OUTLANDER, NONE -> 0.0D;
        };
    }

    /**
     * Each profession's value matches the one in limitBase, and poolPerLevel matches
     * limitPerLevel, so changing one table leaves its partner as it was.
     */
    static int poolBase(Profession profession) {
        return switch (profession) {
            case FARMER -> 4;
            case MINER -> 40;
            case LUMBERJACK -> 10;
            case FISHER -> 4;
            case HUNTER -> 1;
            case EXPLORER -> 1;
            case TREASURE_HUNTER -> 1;
            case TERRAFORMER -> 40;
            case CRAFTER -> 64;
            case ENCHANTER -> 1;
            case BREWER -> 1;
            case TRADER -> 1;
            case SMITHY -> 1;
            case SMELTER -> 1;
            case SHEPHERD -> 2;
            case BREEDER -> 2;
            case WARRIOR -> 1;
            case EXPLOSIVES_EXPERT -> 1;
            case REDSTONER -> 40;
            case OUTLANDER, NONE -> 0;
        };
    }

    /**
     * REDSTONER has a base of 40 but a per-level value of 0, so it is the only active profession
     * whose entry here does not grow with level.
     */
    static int poolPerLevel(Profession profession) {
        return switch (profession) {
            case FARMER -> 4;
            case MINER -> 10;
            case LUMBERJACK -> 6;
            case FISHER -> 4;
            case HUNTER -> 2;
            case EXPLORER -> 1;
            case TREASURE_HUNTER -> 1;
            case TERRAFORMER -> 10;
            case CRAFTER -> 64;
            case ENCHANTER -> 1;
            case BREWER -> 1;
            case TRADER -> 1;
            case SMITHY -> 1;
            case SMELTER -> 1;
            case SHEPHERD -> 4;
            case BREEDER -> 4;
            case WARRIOR -> 2;
            case EXPLOSIVES_EXPERT -> 1;
            case REDSTONER -> 0;
            case OUTLANDER, NONE -> 0;
        };
    }

    /**
     * Returns 900 for every profession except OUTLANDER and NONE, which get 0.
     */
    static int poolFullRechargeSeconds(Profession profession) {
        return switch (profession) {
            case OUTLANDER, NONE -> 0;
            default -> 900;
        };
    }

    /**
     * Ignores its argument and returns 0 for every profession.
     */
    static int poolFullRechargePerLevel(Profession profession) {
        return 0;
    }

    static int limitBase(Profession profession) {
        return switch (profession) {
            case FARMER -> 4;
            case MINER -> 40;
            case LUMBERJACK -> 10;
            case FISHER -> 4;
            case HUNTER -> 1;
            case EXPLORER -> 1;
            case TREASURE_HUNTER -> 1;
            case TERRAFORMER -> 40;
            case CRAFTER -> 64;
            case ENCHANTER -> 1;
            case BREWER -> 1;
            case TRADER -> 1;
            case SMITHY -> 1;
            case SMELTER -> 1;
            case SHEPHERD -> 2;
            case BREEDER -> 2;
            case WARRIOR -> 1;
            case EXPLOSIVES_EXPERT -> 1;
            case REDSTONER -> 40;
            case OUTLANDER, NONE -> 0;
        };
    }

    static int limitPerLevel(Profession profession) {
        return switch (profession) {
            case FARMER -> 4;
            case MINER -> 10;
            case LUMBERJACK -> 6;
            case FISHER -> 4;
            case HUNTER -> 2;
            case EXPLORER -> 1;
            case TREASURE_HUNTER -> 1;
            case TERRAFORMER -> 10;
            case CRAFTER -> 64;
            case ENCHANTER -> 1;
            case BREWER -> 1;
            case TRADER -> 1;
            case SMITHY -> 1;
            case SMELTER -> 1;
            case SHEPHERD -> 4;
            case BREEDER -> 4;
            case WARRIOR -> 2;
            case EXPLOSIVES_EXPERT -> 1;
            case REDSTONER -> 0;
            case OUTLANDER, NONE -> 0;
        };
    }

    /** Total level count comes from {@link SelneToConfig#PROFESSION_LEVEL_COUNT}. */
    static List<Integer> limitLevels(Profession profession) {
        // Clamped to at least 1, so a zero or negative config value still yields a positive
        // target. The config is read on each call, so the result follows the current setting.
        int targetCount = Math.max(1, SelneToConfig.PROFESSION_LEVEL_COUNT.get());
        return switch (profession) {
            // Most seeds have six entries and WARRIOR has seven. When targetCount is at most the
            // seed size, the whole seed comes back: with a target of 3, all six FARMER values
            // remain.
            case FARMER -> extendLevels(List.of(8, 16, 32, 64, 96, 128), targetCount, DECAY_GATHERING);
            case MINER -> extendLevels(List.of(40, 80, 120, 180, 240, 320), targetCount, DECAY_GATHERING);
            case LUMBERJACK -> extendLevels(List.of(10, 16, 22, 28, 34, 40), targetCount, DECAY_GATHERING);
            case FISHER -> extendLevels(List.of(8, 16, 24, 40, 64, 96), targetCount, DECAY_GATHERING);
            case HUNTER -> extendLevels(List.of(1, 2, 4, 6, 10, 16), targetCount, DECAY_COMBAT);
            case EXPLORER -> extendLevels(List.of(1, 2, 3, 4, 5, 6), targetCount, DECAY_TRICKLE);
            case TREASURE_HUNTER -> extendLevels(List.of(1, 2, 3, 4, 5, 6), targetCount, DECAY_TRICKLE);
            case TERRAFORMER -> extendLevels(List.of(40, 80, 120, 180, 240, 320), targetCount, DECAY_GATHERING);
            case CRAFTER -> extendLevels(List.of(64, 128, 256, 512, 1024, 2048), targetCount, DECAY_GATHERING);
            case ENCHANTER -> extendLevels(List.of(1, 2, 3, 4, 5, 6), targetCount, DECAY_TRICKLE);
            case BREWER -> extendLevels(List.of(1, 2, 3, 4, 5, 6), targetCount, DECAY_TRICKLE);
            case TRADER -> extendLevels(List.of(1, 2, 3, 4, 5, 6), targetCount, DECAY_TRICKLE);
            case SMITHY -> extendLevels(List.of(1, 2, 3, 4, 5, 6), targetCount, DECAY_TRICKLE);
            case SMELTER -> extendLevels(List.of(1, 2, 3, 4, 5, 6), targetCount, DECAY_TRICKLE);
            case SHEPHERD -> extendLevels(List.of(2, 6, 10, 14, 18, 22), targetCount, DECAY_TRICKLE);
            case BREEDER -> extendLevels(List.of(2, 6, 10, 14, 18, 22), targetCount, DECAY_TRICKLE);
            case WARRIOR -> extendLevels(List.of(1, 2, 4, 6, 10, 20, 40), targetCount, DECAY_COMBAT);
            case EXPLOSIVES_EXPERT -> extendLevels(List.of(1, 2, 4, 6, 10, 16), targetCount, DECAY_COMBAT);
            case REDSTONER -> extendLevels(List.of(40, 80, 120, 180, 240, 320), targetCount, DECAY_GATHERING);
            // Empty, so these two professions have no level thresholds at all.
            case OUTLANDER, NONE -> List.of();
        };
    }

    /**
     * Worked example, FARMER with a target of 8: growth starts at 32, so 128 + 32 gives 160.
     * Growth then becomes 31.52, which rounds to 32 and gives 192. The result is [8, 16, 32, 64,
     * 96, 128, 160, 192].
     */
    private static List<Integer> extendLevels(List<Integer> seed, int targetCount, double decay) {
        // Returning an empty seed here also keeps averageOfLastDeltas from being reached with no
        // elements.
        if (seed.isEmpty() || targetCount <= seed.size()) {
            return seed;
        }
        // Copied into an ArrayList because the List.of seeds cannot be appended to.
        List<Integer> result = new ArrayList<>(seed);
        // Start from the average of the last few authored deltas, then apply
        // a retention factor per level so the required steps thin out.
        double growth = averageOfLastDeltas(seed);
        int cumulative = seed.get(seed.size() - 1);
        for (int i = seed.size(); i < targetCount; i++) {
            // The floor of 1 keeps thresholds strictly increasing once the decayed growth rounds
            // to 0. For a trickle seed with growth 1, that happens after about 14 steps, when
            // 0.95^14 is about 0.49.
            cumulative += Math.max(1, (int) Math.round(growth));
            result.add(cumulative);
            // Decay is applied after each use, so the first added step uses the undecayed average.
            growth *= decay;
        }
        // The result is unmodifiable, matching the unchanged-seed branch, which also returns an
        // immutable List.of.
        return List.copyOf(result);
    }

    /**
     * Averages up to the last three consecutive differences. For MINER the deltas are 60, 60 and
     * 80, so growth starts at 200 / 3 ≈ 66.67. A one-element seed has no delta, so its single
     * value, floored at 1, is used instead.
     */
    private static double averageOfLastDeltas(List<Integer> seed) {
        int n = seed.size();
        if (n < 2) {
            return Math.max(1, seed.get(0));
        }
        // A window of n - 1 for short seeds keeps the index i - 1 at zero or above.
        int window = Math.min(3, n - 1);
        double sum = 0.0D;
        for (int i = n - window; i < n; i++) {
            sum += seed.get(i) - seed.get(i - 1);
        }
        // Flooring at 1.0 keeps a flat or falling seed from producing zero or negative growth.
        return Math.max(1.0D, sum / window);
    }

    /**
     * dailyCaps, levelCap and carryCapMultiplier return fixed values whatever the profession: an
     * empty list, 0 and 1.0.
     */
    static List<Integer> dailyCaps(Profession profession) {
        return List.of();
    }

    static int levelCap(Profession profession) {
        return 0;
    }

    static double carryCapMultiplier(Profession profession) {
        return 1.0D;
    }

    /**
     * FARMER, MINER, TERRAFORMER, LUMBERJACK and WARRIOR share the single standard map, and all
     * other professions get an empty map.
     */
    static Map<SelneToUtil.ToolTier, Integer> toolTierRequirements(Profession profession) {
        return switch (profession) {
            case FARMER, MINER, TERRAFORMER, LUMBERJACK, WARRIOR -> STANDARD_TOOL_TIER_REQUIREMENTS;
            default -> Map.of();
        };
    }

    /**
     * The three-argument hook form grants the given actions with no level gate. SMITHY's rules use
     * the four-argument form with 0 actions per trigger and minimum profession levels of 1, 2, 4
     * and 1.
     */
    static List<ProfessionEventHookRule> eventHooks(Profession profession) {
        return switch (profession) {
            case LUMBERJACK -> List.of(hook(profession, ProfessionEventHook.TOOL_STRIP_LOG, 1));
            case ENCHANTER -> List.of(hook(profession, ProfessionEventHook.ITEM_ENCHANT, 1));
            case BREWER -> List.of(hook(profession, ProfessionEventHook.POTION_BREW, 1));
            case TRADER -> List.of(hook(profession, ProfessionEventHook.VILLAGER_TRADE, 1));
            case SMITHY -> List.of(
                hook(profession, ProfessionEventHook.ANVIL_USE, 0, 1),
                hook(profession, ProfessionEventHook.ANVIL_RENAME, 0, 2),
                hook(profession, ProfessionEventHook.ANVIL_COMBINE_ENCHANT, 0, 4),
                hook(profession, ProfessionEventHook.ANVIL_REPAIR_TOOL, 0, 1)
            );
            case SMELTER -> List.of(hook(profession, ProfessionEventHook.ITEM_SMELT, 1));
            case SHEPHERD -> List.of(
                hook(profession, ProfessionEventHook.SHEAR_ENTITY, 1),
                hook(profession, ProfessionEventHook.SHEAR_BLOCK, 1)
            );
            case BREEDER -> List.of(
                hook(profession, ProfessionEventHook.ANIMAL_BREED, 1),
                hook(profession, ProfessionEventHook.ANIMAL_TAME, 1)
            );
            // Gives the same empty result as the default branch.
            case OUTLANDER -> List.of();
            default -> List.of();
        };
    }

    /**
     * Tag ids are fixed literals in namespace:path form and are parsed each time this is called.
     * The lists come from List.of and cannot be modified.
     */
    static List<BreakRuleSpec> breakRules(Profession profession) {
        return switch (profession) {
            case MINER -> List.of(blockTag("minecraft:mineable/pickaxe"));
            case TERRAFORMER -> List.of(blockTag("minecraft:mineable/shovel"));
            case LUMBERJACK -> List.of(
                blockTag("minecraft:logs"),
                blockTag("minecraft:bamboo_blocks")
            );
            default -> List.of();
        };
    }

    /**
     * All of these block, item and mob cap or level maps return an empty map for every profession.
     */
    static Map<ResourceLocation, List<Integer>> blockWindowCaps(Profession profession) {
        return Map.of();
    }

    static Map<ResourceLocation, List<Integer>> blockDailyCaps(Profession profession) {
        return Map.of();
    }

    static Map<ResourceLocation, List<Integer>> itemWindowCaps(Profession profession) {
        return Map.of();
    }

    static Map<ResourceLocation, List<Integer>> itemDailyCaps(Profession profession) {
        return Map.of();
    }

    static Map<ResourceLocation, Integer> mobMinLevels(Profession profession) {
        return Map.of();
    }

    static Map<ResourceLocation, List<Integer>> mobActionCaps(Profession profession) {
        return Map.of();
    }

    /**
     * Delegates with a minimum profession level of 0, meaning no level requirement.
     */
    private static ProfessionEventHookRule hook(Profession profession, ProfessionEventHook hook, int actionsPerTrigger) {
        return hook(profession, hook, actionsPerTrigger, 0);
    }

    /**
     * Only the hook, the profession, the action count and the minimum level vary. Every remaining
     * numeric field is set to zero and the last two arguments to null for every default rule.
     */
    private static ProfessionEventHookRule hook(Profession profession, ProfessionEventHook hook, int actionsPerTrigger, int minProfessionLevel) {
        return new ProfessionEventHookRule(
            hook,
            profession,
            actionsPerTrigger,
            minProfessionLevel,
            0,
            0L,
            0,
            0,
            0,
            0,
            null,
            null
        );
    }

    /**
     * Always uses the BLOCK_TAG selector, so every default break rule matches by block tag.
     */
    private static BreakRuleSpec blockTag(String tagId) {
        return new BreakRuleSpec(TagRewardRule.SelectorType.BLOCK_TAG, ResourceLocation.parse(tagId));
    }

    /**
     * Pairs a selector type with a tag id, describing which blocks a break rule covers.
     */
    record BreakRuleSpec(
        TagRewardRule.SelectorType selectorType,
        ResourceLocation tagId
    ) {
    }
}
