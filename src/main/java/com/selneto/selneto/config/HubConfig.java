/*
 * Static accessors that turn raw SelneToConfig values into clamped ratios, a fallback directory
 * and a cent amount, plus one entry point that clears every external rule and catalog cache.
 * Percent settings are divided by 100 and clamped, so out-of-range config values cannot produce
 * negative or oversized ratios.
 */
package com.selneto.selneto.config;

import com.selneto.selneto.logic.ItemCatalogLoader;
import com.selneto.selneto.logic.RewardRule;
import com.selneto.selneto.logic.TagRewardRule;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class HubConfig {
    private HubConfig() {}

    public static double civHonourDepositRatio() {
        // E.g. 150 gives 1.5, clamped to 1.0; -5 gives 0.0.
        return Math.max(0.0, Math.min(1.0, SelneToConfig.CIV_HONOUR_DEPOSIT_PERCENT.get() / 100.0));
    }

    public static double defaultPersonalWithdrawRatio() {
        return Math.max(0.0, Math.min(1.0, SelneToConfig.DEFAULT_PERSONAL_WITHDRAW_PERCENT.get() / 100.0));
    }

    public static boolean hubDepositGeneralXpEnabled() {
        return SelneToConfig.HUB_DEPOSIT_GENERAL_XP_ENABLED.get();
    }

    public static int hubDepositGeneralXpAmount() {
        return SelneToConfig.HUB_DEPOSIT_GENERAL_XP_AMOUNT.get();
    }

    public static String hubProfessionRuleDirectory() {
        String configured = SelneToConfig.HUB_PROFESSION_RULE_DIRECTORY.get();
        // Blank or missing settings fall back to the default subdirectory; otherwise surrounding
        // whitespace is trimmed.
        if (configured == null || configured.isBlank()) {
            return "selneto/hub";
        }
        return configured.trim();
    }

    public static void invalidateExternalRuleFileCache() {
        ProfessionRuleFileLoader.invalidateCache();
        ProfessionGameplayFileLoader.invalidateCache();
        ServerRuleFileLoader.invalidateCache();
        // Clearing the parsed hub rules, server rules, hook rules and item catalog together keeps
        // them reloaded from the same disk state.
        SelneToConfig.cachedProfessionEventHookRules = null;
        ItemCatalogLoader.invalidateCache();
    }

    public static long maxHonourGainPerDayCents() {
        // The setting is already in cents; zero or negative yields 0 and other values round to the
        // nearest cent, e.g. 1234.6 gives 1235.
        double cents = SelneToConfig.MAX_HONOUR_GAIN_PER_DAY.get();
        if (cents <= 0.0) {
            return 0L;
        }
        return Math.round(cents);
    }

    public static double hubWithdrawCreditPenaltyRatio() {
        // The upper bound is 10.0 rather than 1.0, so penalties up to 1000 percent are allowed,
        // e.g. 250 gives 2.5.
        return Math.max(0.0, Math.min(10.0, SelneToConfig.HUB_WITHDRAW_CREDIT_PENALTY_PERCENT.get() / 100.0));
    }

    public static Map<ResourceLocation, RewardRule> rewardRules() {
        // Always returns an immutable empty map regardless of configuration.
        return Map.of();
    }

    public static List<TagRewardRule> tagRewardRules() {
        // Always returns an immutable empty list regardless of configuration.
        return List.of();
    }
}
