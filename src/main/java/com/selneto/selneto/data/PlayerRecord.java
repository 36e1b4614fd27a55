/*
 * Stores one player's progress and balances, and writes them to and reads them from NBT.
 * Profession XP gives levels capped by config. Honour is kept per civ, with a daily gain cap. Each
 * profession has an action pool whose used count recharges linearly and is stored as a value plus
 * the time it was last brought up to date. Daily counters for crafting and hub withdrawals keep
 * the UTC day they belong to: the first write on a new day resets them, and reads on a stale day
 * return 0. save and load share keys, and load drops professions it cannot name.
 */
package com.selneto.selneto.data;

import com.selneto.selneto.config.HubConfig;
import com.selneto.selneto.config.ProgressionConfig;
import com.selneto.selneto.config.SelneToConfig;
import com.selneto.selneto.logic.Profession;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Everything kept about one player: profession XP, honour and hub contributions per civ, action
 * pools and crafting counters. Honour is in cents. Day boundaries are UTC dates.
 */
public final class PlayerRecord {
    /** Wilderness blocks an Outlander may place per Outlander level. */
    private static final int WILDERNESS_BLOCKS_PER_LEVEL = 64;

    private final UUID playerId;
    private long firstSeenAtMillis;
    /**
     * Only professions that have had XP have an entry; the rest read as 0.
     */
    private final Map<Profession, Integer> professionXp = new EnumMap<>(Profession.class);
    private int generalXp;
    @Nullable
    private Profession focusedProfession;
    @Nullable
    private Profession lastXpProfession;
    private final Map<String, Long> honourByCiv = new HashMap<>();
    /**
     * The UTC epoch day that honourGainedToday belongs to.
     */
    private long honourGainDay;
    private long honourGainedToday;
    /**
     * Civ id to item id to count; the inner maps are created on first access through
     * contributions().
     */
    private final Map<String, Map<String, Long>> contributionsByCiv = new HashMap<>();
    /** Actions used and not yet recharged, as of poolUpdatedAtMillis. */
    private final Map<Profession, Double> poolUsed = new EnumMap<>(Profession.class);
    /**
     * The time poolUsed was last brought up to date. storeUsed and load keep both maps with an
     * entry for the same professions.
     */
    private final Map<Profession, Long> poolUpdatedAtMillis = new EnumMap<>(Profession.class);
    /**
     * Keyed by item id text; these are totals over all days.
     */
    private final Map<String, Integer> crafterItemActions = new HashMap<>();
    /**
     * Holds counts only for crafterDailyDay; cleared on the first record of a new day.
     */
    private final Map<String, Integer> crafterDailyItemActions = new HashMap<>();
    private long crafterDailyDay;
    /** Items taken from the hub on hubWithdrawDay, by item id. */
    private final Map<String, Long> hubWithdrawnToday = new HashMap<>();
    private long hubWithdrawDay;
    private boolean xpBarEnabled;
    private int wildernessBlocksPlaced;
    @Nullable
    private String ftbClaimModeOverride;

    public PlayerRecord(UUID playerId) {
        this.playerId = playerId;
    }

    public UUID playerId() {
        return playerId;
    }

    // ---- Progression ----

    public int professionXp(Profession profession) {
        return professionXp.getOrDefault(profession, 0);
    }

    /** 0 until the first XP in the profession, then the level the XP reaches, capped. */
    public int levelFor(Profession profession) {
        int xp = professionXp(profession);
        if (xp <= 0) {
            return 0;
        }
        // Example: XP worth level 12 under a cap of 10 gives 10.
        return Math.min(SelneToConfig.professionLevelCap(profession), ProgressionConfig.professionLevelForXp(xp));
    }

    /** Adds XP (negative amounts take it away, never below 0) and remembers the profession for the XP bar. */
    public void addProfessionXp(Profession profession, int amount) {
        if (profession == null || amount == 0) {
            return;
        }
        // The sum is taken as a long and clamped to 0..Integer.MAX_VALUE: adding 10 at MAX_VALUE
        // stays at MAX_VALUE, and taking 50 from 20 gives 0.
        professionXp.put(profession, (int) Math.max(0L, Math.min(Integer.MAX_VALUE, (long) professionXp(profession) + amount)));
        // Set on losses as well as gains.
        lastXpProfession = profession;
    }

    public int generalXp() {
        return generalXp;
    }

    public int generalLevel() {
        // Uses the same XP-to-level table as professions, with no cap.
        return generalXp <= 0 ? 0 : ProgressionConfig.professionLevelForXp(generalXp);
    }

    public void addGeneralXp(int amount) {
        // Clamped the same way as profession XP.
        generalXp = (int) Math.max(0L, Math.min(Integer.MAX_VALUE, (long) generalXp + amount));
    }

    @Nullable
    public Profession focusedProfession() {
        return focusedProfession;
    }

    public void setFocusedProfession(@Nullable Profession focusedProfession) {
        this.focusedProfession = focusedProfession;
    }

    /** Under the specialization lock only the focused profession progresses; no focus, none does. */
    public boolean canProgressProfession(Profession profession) {
        return focusedProfession != null && focusedProfession == profession;
    }

    @Nullable
    public Profession lastXpProfession() {
        return lastXpProfession;
    }

    // ---- Honour and contributions ----

    public long honour(String civId) {
        return honourByCiv.getOrDefault(civId, 0L);
    }

    /**
     * Gains are cut to what is left of HubConfig.maxHonourGainPerDayCents() today (0 = no cap);
     * losses never take the balance below 0. Returns the change actually applied.
     */
    public long addHonour(String civId, long delta) {
        long current = honour(civId);
        long applied = delta;
        // Example: with a cap of 1000 and 900 already gained today, a delta of 300 applies 100 and
        // brings today's total to 1000; any further gain that day applies 0.
        if (delta > 0L) {
            long cap = HubConfig.maxHonourGainPerDayCents();
            if (cap > 0L) {
                long today = today();
                // The first gain on a new UTC day resets the counter.
                if (honourGainDay != today) {
                    honourGainDay = today;
                    honourGainedToday = 0L;
                }
                // If the cap was lowered during the day, cap minus gained can be negative; the max
                // with 0 keeps a gain from turning into a loss.
                applied = Math.max(0L, Math.min(delta, cap - honourGainedToday));
                honourGainedToday += applied;
            }
        } else {
            // Losses, and a delta of 0, come here and do not touch the daily counter. A balance of
            // 40 with delta -100 applies -40 and leaves 0.
            applied = Math.max(delta, -current);
        }
        honourByCiv.put(civId, current + applied);
        return applied;
    }

    /** Item id -> count this player deposited into the civ's hub (live). */
    public Map<String, Long> contributions(String civId) {
        // Stores an empty map for an unknown civ, so even a read adds an entry that save will
        // write.
        return contributionsByCiv.computeIfAbsent(civId, k -> new HashMap<>());
    }

    // ---- Action pools ----

    public int maxPoolForProfession(Profession profession) {
        // Uses at least level 1, so a player with no XP gets the level-1 pool size.
        return Math.max(0, SelneToConfig.professionMaxPoolSize(profession, Math.max(1, levelFor(profession))));
    }

    private long fullRechargeMillis(Profession profession) {
        return SelneToConfig.professionPoolFullRechargeMillis(profession, Math.max(1, levelFor(profession)));
    }

    /** Brings the used count up to now: it falls linearly, the whole pool in one full recharge time. */
    private double rechargedUsed(Profession profession, long now) {
        // Example: with max 10, full recharge 60000 ms, and 4 used as of 12000 ms ago,
        // 12000*10/60000 = 2 have recharged, leaving 2 used.
        double used = poolUsed.getOrDefault(profession, 0.0D);
        if (used <= 0.0D) {
            return 0.0D;
        }
        long full = fullRechargeMillis(profession);
        int max = maxPoolForProfession(profession);
        // With no recharge time or no pool, nothing counts as used.
        if (full <= 0L || max <= 0) {
            return 0.0D;
        }
        // A missing timestamp counts as now, giving no recharge; a clock behind the stamp also
        // gives 0 elapsed.
        long elapsed = Math.max(0L, now - poolUpdatedAtMillis.getOrDefault(profession, now));
        return Math.max(0.0D, used - (double) elapsed * max / full);
    }

    private void storeUsed(Profession profession, double used, long now) {
        // A fully recharged pool drops both entries, so save writes nothing for it.
        if (used <= 0.0D) {
            poolUsed.remove(profession);
            poolUpdatedAtMillis.remove(profession);
        } else {
            poolUsed.put(profession, used);
            poolUpdatedAtMillis.put(profession, now);
        }
    }

    /** Actions available now. */
    public int poolForProfession(Profession profession) {
        int max = maxPoolForProfession(profession);
        // Used is rounded up, so a partly recharged action is not offered yet: max 10 with 2.3
        // used gives 7.
        return (int) Math.max(0L, max - (long) Math.ceil(rechargedUsed(profession, System.currentTimeMillis())));
    }

    /** A profession with no pool (size 0) or no recharge time is not limited. */
    public boolean isPoolExempt(Profession profession) {
        return maxPoolForProfession(profession) <= 0 || fullRechargeMillis(profession) <= 0L;
    }

    public boolean canConsumeFromPool(Profession profession, int amount) {
        return isPoolExempt(profession) || poolForProfession(profession) >= amount;
    }

    /** Uses up actions; false (and nothing used) when the pool holds too few. */
    public boolean consumeFromPool(Profession profession, int amount) {
        if (amount <= 0 || isPoolExempt(profession)) {
            return true;
        }
        // Checks the rounded-up figure, then stores the exact recharged value plus the amount with
        // now as its time.
        if (poolForProfession(profession) < amount) {
            return false;
        }
        long now = System.currentTimeMillis();
        // Recharge since the last update is folded in first, so moving the timestamp to now loses
        // none of it.
        storeUsed(profession, rechargedUsed(profession, now) + amount, now);
        return true;
    }

    /** Moves the profession's recharge forward by the given seconds. */
    public void reducePoolCooldown(Profession profession, long seconds) {
        if (profession == null || seconds <= 0L || isPoolExempt(profession)) {
            return;
        }
        long now = System.currentTimeMillis();
        // Seconds are converted into actions at the recharge rate: 30 s with max 10 and full 60000
        // ms refunds 5. If the result reaches 0 or less, storeUsed drops the entry.
        double refund = seconds * 1000.0D * maxPoolForProfession(profession) / fullRechargeMillis(profession);
        storeUsed(profession, rechargedUsed(profession, now) - refund, now);
    }

    // ---- Crafter counters ----

    public int crafterItemActions(ResourceLocation itemId) {
        return crafterItemActions.getOrDefault(itemId.toString(), 0);
    }

    /** Today's count; counts from an earlier day read as 0. */
    public int crafterDailyItemActions(ResourceLocation itemId) {
        // Counts from an earlier day stay in the map until the next record clears them.
        return crafterDailyDay == today() ? crafterDailyItemActions.getOrDefault(itemId.toString(), 0) : 0;
    }

    public void recordCrafterItemAction(ResourceLocation itemId, int count) {
        if (count <= 0) {
            return;
        }
        long today = today();
        // Resets happen only on write; reads compare the day instead.
        if (crafterDailyDay != today) {
            crafterDailyDay = today;
            crafterDailyItemActions.clear();
        }
        // The all-time count and the daily count grow together.
        crafterItemActions.merge(itemId.toString(), count, Integer::sum);
        crafterDailyItemActions.merge(itemId.toString(), count, Integer::sum);
    }

    /** Today's count of the item taken from the hub; counts from an earlier day read as 0. */
    public long hubWithdrawnToday(String itemId) {
        return hubWithdrawDay == today() ? hubWithdrawnToday.getOrDefault(itemId, 0L) : 0L;
    }

    public void recordHubWithdraw(String itemId, long count) {
        long today = today();
        if (hubWithdrawDay != today) {
            hubWithdrawDay = today;
            hubWithdrawnToday.clear();
        }
        // Unlike the crafter counter, a zero or negative count is still merged.
        hubWithdrawnToday.merge(itemId, count, Long::sum);
    }

    private static long today() {
        // Days since the epoch in UTC, so every player's day rolls over at UTC midnight.
        return LocalDate.now(ZoneOffset.UTC).toEpochDay();
    }

    // ---- Misc ----

    public boolean xpBarEnabled() {
        return xpBarEnabled;
    }

    public void setXpBarEnabled(boolean xpBarEnabled) {
        this.xpBarEnabled = xpBarEnabled;
    }

    /** 0 = never recorded. */
    public long firstSeenAtMillis() {
        return firstSeenAtMillis;
    }

    public void setFirstSeenAtMillis(long firstSeenAtMillis) {
        this.firstSeenAtMillis = firstSeenAtMillis;
    }

    /** Time since first seen, 0 if unknown. */
    public long membershipMillis(long nowMillis) {
        return firstSeenAtMillis <= 0L ? 0L : Math.max(0L, nowMillis - firstSeenAtMillis);
    }

    public int wildernessBlocksPlaced() {
        return wildernessBlocksPlaced;
    }

    public int maxWildernessBlocksForLevel(int outlanderLevel) {
        // Negative levels count as 0; level 3 allows 3 * 64 = 192 blocks.
        return Math.max(0, outlanderLevel) * WILDERNESS_BLOCKS_PER_LEVEL;
    }

    @Nullable
    public String ftbClaimModeOverride() {
        return ftbClaimModeOverride;
    }

    // ---- NBT ----

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("playerId", playerId.toString());
        tag.putLong("firstSeenAtMillis", firstSeenAtMillis);
        CompoundTag xp = new CompoundTag();
        // Professions are saved by enum name, and load reads them back through
        // Profession.fromConfigName.
        professionXp.forEach((prof, value) -> xp.putInt(prof.name(), value));
        tag.put("professionXp", xp);
        tag.putInt("generalXp", generalXp);
        // Left out of the tag when null.
        if (focusedProfession != null) {
            tag.putString("focusedProfession", focusedProfession.name());
        }
        if (lastXpProfession != null) {
            tag.putString("lastXpProfession", lastXpProfession.name());
        }
        tag.put("honour", SavedNbt.longMap(honourByCiv));
        tag.putLong("honourGainDay", honourGainDay);
        tag.putLong("honourGainedToday", honourGainedToday);
        CompoundTag contributions = new CompoundTag();
        contributionsByCiv.forEach((civ, items) -> contributions.put(civ, SavedNbt.longMap(items)));
        tag.put("contributions", contributions);
        CompoundTag pools = new CompoundTag();
        // Only professions with used actions are saved, each with its used value and update time.
        poolUsed.forEach((prof, used) -> {
            CompoundTag pool = new CompoundTag();
            pool.putDouble("used", used);
            pool.putLong("updatedAt", poolUpdatedAtMillis.getOrDefault(prof, 0L));
            pools.put(prof.name(), pool);
        });
        tag.put("pools", pools);
        CompoundTag crafted = new CompoundTag();
        crafterItemActions.forEach(crafted::putInt);
        tag.put("crafterItemActions", crafted);
        CompoundTag daily = new CompoundTag();
        crafterDailyItemActions.forEach(daily::putInt);
        tag.put("crafterDailyItemActions", daily);
        tag.putLong("crafterDailyDay", crafterDailyDay);
        tag.put("hubWithdrawnToday", SavedNbt.longMap(hubWithdrawnToday));
        tag.putLong("hubWithdrawDay", hubWithdrawDay);
        tag.putBoolean("xpBarEnabled", xpBarEnabled);
        tag.putInt("wildernessBlocksPlaced", wildernessBlocksPlaced);
        if (ftbClaimModeOverride != null) {
            tag.putString("ftbClaimModeOverride", ftbClaimModeOverride);
        }
        return tag;
    }

    @Nullable
    public static PlayerRecord load(CompoundTag tag) {
        // A tag without a readable player id loads as null.
        UUID id = SavedNbt.uuidOrNull(tag, "playerId");
        if (id == null) {
            return null;
        }
        PlayerRecord out = new PlayerRecord(id);
        out.firstSeenAtMillis = tag.getLong("firstSeenAtMillis");
        CompoundTag xp = tag.getCompound("professionXp");
        for (String key : xp.getAllKeys()) {
            // Profession names that fromConfigName does not recognise are dropped.
            Profession prof = Profession.fromConfigName(key);
            if (prof != null) {
                out.professionXp.put(prof, xp.getInt(key));
            }
        }
        out.generalXp = tag.getInt("generalXp");
        out.focusedProfession = Profession.fromConfigName(tag.getString("focusedProfession"));
        out.lastXpProfession = Profession.fromConfigName(tag.getString("lastXpProfession"));
        SavedNbt.readLongMap(tag.getCompound("honour"), out.honourByCiv);
        out.honourGainDay = tag.getLong("honourGainDay");
        out.honourGainedToday = tag.getLong("honourGainedToday");
        CompoundTag contributions = tag.getCompound("contributions");
        for (String civ : contributions.getAllKeys()) {
            // contributions(civ) creates each civ's map, and readLongMap fills it.
            SavedNbt.readLongMap(contributions.getCompound(civ), out.contributions(civ));
        }
        CompoundTag pools = tag.getCompound("pools");
        for (String key : pools.getAllKeys()) {
            Profession prof = Profession.fromConfigName(key);
            if (prof != null) {
                CompoundTag pool = pools.getCompound(key);
                // The old timestamp is restored with the used value, so time passed since the save
                // counts as recharge at the next read.
                out.poolUsed.put(prof, pool.getDouble("used"));
                out.poolUpdatedAtMillis.put(prof, pool.getLong("updatedAt"));
            }
        }
        CompoundTag crafted = tag.getCompound("crafterItemActions");
        for (String key : crafted.getAllKeys()) {
            out.crafterItemActions.put(key, crafted.getInt(key));
        }
        CompoundTag daily = tag.getCompound("crafterDailyItemActions");
        for (String key : daily.getAllKeys()) {
            out.crafterDailyItemActions.put(key, daily.getInt(key));
        }
        out.crafterDailyDay = tag.getLong("crafterDailyDay");
        SavedNbt.readLongMap(tag.getCompound("hubWithdrawnToday"), out.hubWithdrawnToday);
        out.hubWithdrawDay = tag.getLong("hubWithdrawDay");
        out.xpBarEnabled = tag.getBoolean("xpBarEnabled");
        out.wildernessBlocksPlaced = tag.getInt("wildernessBlocksPlaced");
        // Restored only when stored as a string; otherwise it stays null.
        out.ftbClaimModeOverride = tag.contains("ftbClaimModeOverride", Tag.TAG_STRING)
                ? tag.getString("ftbClaimModeOverride") : null;
        return out;
    }
}
