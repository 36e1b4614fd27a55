package com.selneto.selneto.logic;

import org.jetbrains.annotations.Nullable;

/**
 * One {@code [[event_hook]]} rule of a hub profession file.
 *
 * @param hook event the rule reacts to
 * @param profession profession the rule belongs to (the file's profession)
 * @param actionCost pool actions spent per trigger
 * @param minProfessionLevel profession level needed, 0 for none
 * @param minGeneralLevel general level needed, 0 for none
 * @param minMembershipMillis civilisation membership time needed, 0 for none
 * @param windowSeconds length of the trigger window, 0 for no window
 * @param maxTriggersPerWindow triggers allowed per window, 0 for no limit
 * @param professionXpPerTrigger profession XP granted per trigger
 * @param generalXpPerTrigger general XP granted per trigger
 * @param statPrefixFilter only stats with this prefix count, null for all
 * @param denyMessageOverride message shown on denial instead of the default, or null
 */
public record ProfessionEventHookRule(
    ProfessionEventHook hook,
    Profession profession,
    int actionCost,
    int minProfessionLevel,
    int minGeneralLevel,
    long minMembershipMillis,
    int windowSeconds,
    int maxTriggersPerWindow,
    int professionXpPerTrigger,
    int generalXpPerTrigger,
    @Nullable String statPrefixFilter,
    @Nullable String denyMessageOverride
) {
}
