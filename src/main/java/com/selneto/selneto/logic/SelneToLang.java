/*
 * Turns the mod's player-facing messages and screen titles into Minecraft translatable components.
 * Each public String constant is a key suffix grouped by feature. Each factory method passes one
 * suffix, plus any values to fill in, to the private helper t(), which adds the shared prefix and
 * calls Component.translatable. Callers never build keys themselves: they call a factory and send
 * or display the returned MutableComponent, and the wording comes from the language files. The
 * class holds no mutable state, so the factories can be called in any order and any number of
 * times.
 */
package com.selneto.selneto.logic;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Static-only holder of keys and factories: final, with a private constructor, so it is only ever
 * used through its static members.
 */
public final class SelneToLang {
    /**
     * Private so no instance can exist; nothing here needs per-object state.
     */
    private SelneToLang() {
    }

    /**
     * Prepended to every key in t(), so the language file entries read "selneto.land.no_hub" and
     * so on. Changing this renames every key at once. Every entry in each language file would then
     * need the same rename, or players would see the raw key text instead of a message.
     */
    private static final String PREFIX = "selneto.";

    /**
     * Joins PREFIX to the suffix and passes args through unchanged and in the given order, so the
     * first extra value fills the first placeholder of the translated string. For example,
     * t(TAX_PAID, 3, 5) asks for key selneto.tax.paid with arguments 3 and 5. With no extra values
     * the varargs array is empty and the entry is shown as written. Primitive long and int values
     * arrive boxed as Long and Integer.
     */
    private static MutableComponent t(String key, Object... args) {
        // Component.translatable builds a new component on each call, so a caller can style or
        // append to the result without changing any other message built here.
        return Component.translatable(PREFIX + key, args);
    }

    // Land
    public static final String LAND_NO_HUB = "land.no_hub";
    /**
     * Each constant is only a key suffix, so the matching language entry is the prefix plus this
     * text. These constants are public, so code can refer to a key without building a component,
     * though the factories below are the usual path.
     */
    public static final String LAND_ALREADY_CLAIMED_OTHER = "land.already_claimed_other";
    public static final String LAND_NO_PERMISSION_EXPAND = "land.no_permission_expand";
    public static final String LAND_NOT_ADJACENT = "land.not_adjacent";
    /**
     * Filled by landInsufficientCivHonour with two longs, the needed amount first and the held
     * amount second, so the translated text must read its placeholders in that order or refer to
     * them by position.
     */
    public static final String LAND_INSUFFICIENT_CIV_HONOUR = "land.insufficient_civ_honour";
    /**
     * Takes three values from landCommunityClaimed: chunk x, chunk z, then the cost already turned
     * into text by the caller.
     */
    public static final String LAND_COMMUNITY_CLAIMED = "land.community_claimed";
    public static final String LAND_PRIVATE_NOT_ADJACENT = "land.private_not_adjacent";
    public static final String LAND_PRIVATE_ALREADY_OWNED = "land.private_already_owned";
    public static final String LAND_PRIVATE_ON_TOWN = "land.private_on_town";
    /**
     * Same need-then-have argument order as the civ honour message, but filled by
     * landInsufficientPlayerHonour.
     */
    public static final String LAND_INSUFFICIENT_PLAYER_HONOUR = "land.insufficient_player_honour";
    /**
     * Takes x, z and a cost string, in the same order as LAND_COMMUNITY_CLAIMED, so the two
     * entries can share wording.
     */
    public static final String LAND_PRIVATE_CLAIMED = "land.private_claimed";
    public static final String LAND_BELONGS_OTHER = "land.belongs_other";
    public static final String LAND_UNCLAIM_PRIVATE_DENIED = "land.unclaim_private_denied";
    public static final String LAND_UNCLAIM_TOWN_DENIED = "land.unclaim_town_denied";
    /**
     * Filled with four values in this order: land class text, x, z and the refund as a
     * caller-formatted string.
     */
    public static final String LAND_UNCLAIMED = "land.unclaimed";
    /**
     * Takes a single int count from landStarterSeeded.
     */
    public static final String LAND_STARTER_SEEDED = "land.starter_seeded";
    public static final String LAND_STARTER_OVERLAP = "land.starter_overlap";
    public static final String LAND_STARTER_DIMENSION_BLOCKED = "land.starter_dimension_blocked";
    public static final String LAND_CIVIC_CLAIMED = "land.civic_claimed";
    public static final String LAND_FTB_MODE_SET = "land.ftb_mode_set";
    public static final String LAND_FTB_MODE_INVALID = "land.ftb_mode_invalid";
    public static final String LAND_CLEARED = "land.cleared";
    public static final String LAND_GRANTED = "land.granted";
    public static final String LAND_REVOKED = "land.revoked";
    public static final String LAND_ZONED = "land.zoned";

    // Build protection deny messages
    public static final String BUILD_BREAK_WILDERNESS = "build.break_wilderness";
    public static final String BUILD_BREAK_UNZONED = "build.break_unzoned";
    public static final String BUILD_BREAK_FOREIGN = "build.break_foreign"; // {1}=landClass, {2}=civ name
    public static final String BUILD_PLACE_WILDERNESS = "build.place_wilderness";
    /**
     * Filled by buildPlaceForeign with land class first and civ name second, the same order as the
     * break variant above.
     */
    public static final String BUILD_PLACE_FOREIGN = "build.place_foreign";

    // Hub blocks (deposit/withdraw/allotment)
    public static final String HUB_DEPOSIT_TITLE = "hub.deposit_title";
    /**
     * Takes one string from hubDepositOpened and inserts it as given; HUB_WITHDRAWALS_OPENED takes
     * one the same way.
     */
    public static final String HUB_DEPOSIT_OPENED = "hub.deposit_opened";
    public static final String HUB_DEPOSIT_WELCOME_XP = "hub.deposit_welcome_xp";
    public static final String HUB_WITHDRAWALS_OPENED = "hub.withdrawals_opened";
    public static final String HUB_MOVE_PROTECTED = "hub.move_protected";
    public static final String HUB_PROTECTED = "hub.protected";
    public static final String HUB_RECOVER_PROTECTED = "hub.recover_protected";
    /**
     * Takes one string, the block name supplied by the caller, from hubBlockRecovered.
     */
    public static final String HUB_BLOCK_RECOVERED = "hub.block_recovered";
    /**
     * Filled by hubWithdrawSuccess with the int count first and the item id string second.
     */
    public static final String HUB_WITHDRAW_SUCCESS = "hub.withdraw_success"; 
    public static final String HUB_WITHDRAW_FOREIGN_DENIED = "hub.withdraw_foreign_denied";
    public static final String HUB_WITHDRAW_PERMISSION_DENIED = "hub.withdraw_permission_denied";
    public static final String HUB_WITHDRAW_NO_HONOUR = "hub.withdraw_no_honour"; 
    public static final String HUB_WITHDRAW_NO_STOCK = "hub.withdraw_no_stock";
    public static final String HUB_RATION_NO_CONFIG = "hub.ration_no_config";
    public static final String HUB_RATION_EXHAUSTED = "hub.ration_exhausted";
    public static final String HUB_RATION_LIMIT = "hub.ration_limit"; // {1}=remaining
    public static final String HUB_RATION_SET = "hub.ration_set";
    public static final String HUB_RATION_CLEARED = "hub.ration_cleared";
    public static final String HUB_NOT_IN_CIV = "hub.not_in_civ";

    // Professions
    public static final String PROF_UNKNOWN = "prof.unknown"; 
    /**
     * Takes one string, the profession, from profFocusSet.
     */
    public static final String PROF_FOCUS_SET = "prof.focus_set";
    public static final String PROF_FOCUS_CLEARED = "prof.focus_cleared";
    public static final String PROF_FOCUS_NO_CHANGE = "prof.focus_no_change";
    public static final String PROF_FOCUS_ASSIGN_DENIED = "prof.focus_assign_denied";
    public static final String PROF_FOCUS_VIEW_DENIED = "prof.focus_view_denied";
    public static final String PROF_XP_SET = "prof.xp_set";
    public static final String PROF_POOL_DEPLETED = "prof.pool_depleted"; // {1}=prof, {2}=current, {3}=max
    public static final String PROF_SPECIALIZATION_WARN = "prof.specialization_warn";
    /**
     * Filled by profSpecializationFocus with a single focus string.
     */
    public static final String PROF_SPECIALIZATION_FOCUS = "prof.specialization_focus"; // {1}=focus

    // Governance / roles / proposals
    public static final String GOV_ROLE_CREATE_DENIED = "gov.role_create_denied";
    public static final String GOV_ROLE_DELETE_DENIED = "gov.role_delete_denied";
    public static final String GOV_ROLE_RENAME_DENIED = "gov.role_rename_denied";
    public static final String GOV_ROLE_PERM_DENIED = "gov.role_perm_denied";
    public static final String GOV_ROLE_MEMBER_DENIED = "gov.role_member_denied";
    public static final String GOV_ROLE_NAME_EMPTY = "gov.role_name_empty";
    public static final String GOV_ROLE_NAME_INVALID = "gov.role_name_invalid";
    public static final String GOV_ROLE_NAME_EXISTS = "gov.role_name_exists";
    public static final String GOV_ROLE_CREATED = "gov.role_created";
    /**
     * Filled by govRoleDeleted with the role id string as its only value.
     */
    public static final String GOV_ROLE_DELETED = "gov.role_deleted"; // {1}=id
    public static final String GOV_ROLE_RENAMED = "gov.role_renamed"; // {1}=id, {2}=name
    public static final String GOV_ROLE_NOT_FOUND = "gov.role_not_found";
    public static final String GOV_PROPOSAL_NOT_ELIGIBLE = "gov.proposal_not_eligible";
    public static final String GOV_ATTRIBUTE_UNKNOWN_CAT = "gov.attribute_unknown_cat";
    public static final String GOV_ATTRIBUTE_UNKNOWN_ATTR = "gov.attribute_unknown_attr";
    public static final String GOV_ATTRIBUTE_NO_CHANGE = "gov.attribute_no_change";
    public static final String GOV_NOT_PERMITTED = "gov.not_permitted";

    // Diplomacy
    public static final String DIPLO_NO_PERMISSION = "diplo.no_permission";
    public static final String DIPLO_STATE_SET = "diplo.state_set"; // {1}=civ, {2}=state
    public static final String DIPLO_REQUEST_SENT = "diplo.request_sent";
    /**
     * Request and no-change messages in this group have no factory here and are read only through
     * their key constants.
     */
    public static final String DIPLO_REQUEST_ACCEPTED = "diplo.request_accepted";
    public static final String DIPLO_REQUEST_REJECTED = "diplo.request_rejected";
    public static final String DIPLO_NO_CHANGE = "diplo.no_change";
    public static final String DIPLO_INVALID_STATE = "diplo.invalid_state";

    // War
    public static final String WAR_DECLARE_DENIED = "war.declare_denied";
    public static final String WAR_OWN_CIV_DENIED = "war.own_civ_denied";
    /**
     * No-argument message, returned by warInvalidType.
     */
    public static final String WAR_INVALID_TYPE = "war.invalid_type";
    public static final String WAR_RESPOND_DENIED = "war.respond_denied";
    public static final String WAR_RESIGN_DENIED = "war.resign_denied";
    public static final String WAR_RESIGNED = "war.resigned";

    // PvP
    public static final String PVP_FRIENDLYFIRE_DENIED = "pvp.friendlyfire_denied";
    /**
     * Filled by pvpFriendlyfireSet with the state as a string, so the caller decides how the on or
     * off value is worded.
     */
    public static final String PVP_FRIENDLYFIRE_SET = "pvp.friendlyfire_set";

    // Census / membership
    public static final String CENSUS_INVITE_DENIED = "census.invite_denied";
    public static final String CENSUS_APPROVE_DENIED = "census.approve_denied";
    public static final String CENSUS_DENY_DENIED = "census.deny_denied";
    public static final String CENSUS_REMOVE_DENIED = "census.remove_denied";
    public static final String CENSUS_REMOVE_LEADER_DENIED = "census.remove_leader_denied";
    public static final String CENSUS_ALREADY_MEMBER = "census.already_member";
    public static final String CENSUS_APPROVED = "census.approved"; // {1}=player, {2}=civ
    /**
     * Takes one string from censusMembershipApproved, the civ, which the caller supplies already
     * as text.
     */
    public static final String CENSUS_MEMBERSHIP_APPROVED = "census.membership_approved";
    public static final String CENSUS_INVITED_TO = "census.invited_to"; // {1}=civ
    public static final String CENSUS_NO_INVITE = "census.no_invite";

    // Civ management
    public static final String CIV_NOT_FOUND = "civ.not_found"; // {1}=ref
    public static final String CIV_NAME_EXISTS = "civ.name_exists";
    public static final String CIV_DELETE_DEFAULT_DENIED = "civ.delete_default_denied";
    public static final String CIV_DELETE_LEADER_DENIED = "civ.delete_leader_denied";
    public static final String CIV_JOIN_ALREADY = "civ.join_already";
    /**
     * Existing placeholder note aside, the value comes from civLeaveSuccess's civId parameter,
     * inserted verbatim.
     */
    public static final String CIV_LEAVE_SUCCESS = "civ.leave_success"; // {1}=civ
    public static final String CIV_RESIGNED_ALL = "civ.resigned_all";
    public static final String CIV_RESIGN_NOTHING = "civ.resign_nothing";

    // Tax
    public static final String TAX_PAID = "tax.paid"; // {1}=cycles, {2}=plots
    /**
     * TAX_PAID takes two ints, cycles first and plots second; this entry and the rest of the tax
     * group take none except TAX_INSUFFICIENT_HONOUR, which takes need then have.
     */
    public static final String TAX_NO_PLOTS = "tax.no_plots";
    public static final String TAX_INSUFFICIENT_HONOUR = "tax.insufficient_honour";
    public static final String TAX_POLICY_DENIED = "tax.policy_denied";

    // Player / gating
    public static final String PLAYER_PROFILE_LOADED = "player.profile_loaded";
    /**
     * PLAYER_DEFAULT_FOUNDER_HINT below takes one string, a file path supplied by the caller; this
     * hint takes none.
     */
    public static final String PLAYER_DEFAULT_CIV_HINT = "player.default_civ_hint";
    public static final String PLAYER_DEFAULT_FOUNDER_HINT = "player.default_founder_hint";
    public static final String PLAYER_ADMIN_BYPASS_ACTIVE = "player.admin_bypass_active";
    public static final String PLAYER_DEATH_REFUND = "player.death_refund"; // {1}=actions, {2}=ratio
    // Crafting
    public static final String CRAFT_POOL_DEPLETED = "craft.pool_depleted";
    /**
     * Filled by craftItemCap with item path, amount used and cap, in that order;
     * CRAFT_DAILY_ITEM_CAP takes the same three values in the same order.
     */
    public static final String CRAFT_ITEM_CAP = "craft.item_cap";
    public static final String CRAFT_DAILY_ITEM_CAP = "craft.daily_item_cap";
    /**
     * Takes one focus string from craftSpecializationLocked.
     */
    public static final String CRAFT_SPECIALIZATION_LOCKED = "craft.specialization_locked";

    // Hub extra
    public static final String HUB_ALLOWANCE_MANAGE_DENIED = "hub.allowance_manage_denied";
    /**
     * The key text itself carries the feature group, so this entry sits under hub in the language
     * file even though it is declared in a later block.
     */
    public static final String HUB_DISTRIBUTION_POLICY_REROUTED = "hub.distribution_policy_rerouted";
    public static final String HUB_DISTRIBUTION_NO_CHANGE = "hub.distribution_no_change";
    public static final String HUB_STOCK_RATIO_NO_CHANGE = "hub.stock_ratio_no_change";

    // Civic misc
    public static final String CIV_NAME_EMPTY = "civ.name_empty";
    /**
     * Keys in this block reuse the civ prefix, so their language entries sit alongside the earlier
     * civ management entries.
     */
    public static final String CIV_TITLE_NO_CHANGE = "civ.title_no_change";

    // Land extra
    public static final String LAND_CHUNK_NOT_CLAIMED = "land.chunk_not_claimed";
    public static final String LAND_CANNOT_UNCLAIM_OTHER = "land.cannot_unclaim_other";

    // Diplomacy extra
    public static final String DIPLO_UNABLE_TO_PROCESS = "diplo.unable_to_process";

    // Census extra
    public static final String CENSUS_NO_PENDING_REQUEST = "census.no_pending_request";

    // Civic action failures
    public static final String CIV_NO_CIVS = "civ.no_civs";
    /**
     * Failure messages for civ actions; none of them takes arguments, so the whole message comes
     * from the language entry.
     */
    public static final String CIV_LEAVE_FAILED = "civ.leave_failed";
    public static final String CIV_JOIN_FAILED = "civ.join_failed";
    public static final String CIV_ASSIGN_FAILED = "civ.assign_failed";
    public static final String CIV_DELETE_FAILED = "civ.delete_failed";
    public static final String CIV_RENAME_FAILED = "civ.rename_failed";
    public static final String CIV_CREATE_FAILED = "civ.create_failed";
    public static final String CIV_FOUND_FAILED = "civ.found_failed";

    // Governance extra
    public static final String GOV_ROLE_DELETE_FAILED = "gov.role_delete_failed";
    /**
     * Role failure messages carry no role id, unlike GOV_ROLE_DELETED and GOV_ROLE_RENAMED, so the
     * text cannot name the role.
     */
    public static final String GOV_ROLE_RENAME_FAILED = "gov.role_rename_failed";
    public static final String GOV_ROLE_CREATE_FAILED = "gov.role_create_failed";
    public static final String GOV_ROLE_PERM_NO_CHANGE = "gov.role_perm_no_change";
    public static final String GOV_LEADER_DELETE_DENIED = "gov.leader_delete_denied";
    /**
     * Several keys in this block use other groups (hub, explosives, redstone, civ, diplo, land,
     * leader, tax, pvp); the group is set by the key text, not by where the constant is declared.
     */
    public static final String HUB_MODE_MANAGE_DENIED = "hub.mode_manage_denied";
    public static final String HUB_RATIO_MANAGE_DENIED = "hub.ratio_manage_denied";
    public static final String EXPLOSIVES_MANAGE_DENIED = "explosives.manage_denied";
    public static final String REDSTONE_MANAGE_DENIED = "redstone.manage_denied";
    public static final String CIV_ATTRS_DENIED = "civ.attrs_denied";
    public static final String CIV_TITLE_DENIED = "civ.title_denied";
    public static final String DIPLO_RESPOND_DENIED = "diplo.respond_denied";
    public static final String DIPLO_SAME_CIV = "diplo.same_civ";
    public static final String LAND_CLEAR_ZONING_DENIED = "land.clear_zoning_denied";
    public static final String LAND_ALREADY_UNZONED = "land.already_unzoned";
    public static final String LAND_ALREADY_CLAIMED_TERRITORY = "land.already_claimed_territory";
    public static final String LAND_ALREADY_PRIVATE = "land.already_private";
    public static final String LAND_NOT_PRIVATE = "land.not_private";
    public static final String LAND_EXPAND_CIVIC_DENIED = "land.expand_civic_denied";
    public static final String LAND_TARGET_MUST_BELONG = "land.target_must_belong";
    /**
     * The leader keys begin with leader, so their language entries need the full selneto.leader
     * prefix.
     */
    public static final String LEADER_WITHDRAW_RATE_VIEW_DENIED = "leader.withdraw_rate_view_denied";
    public static final String LEADER_WITHDRAW_RATE_SET_DENIED = "leader.withdraw_rate_set_denied";
    public static final String LEADER_WITHDRAW_RATE_CLEAR_DENIED = "leader.withdraw_rate_clear_denied";
    public static final String LEADER_NO_FOUNDER_APPROVALS = "leader.no_founder_approvals";
    public static final String LEADER_FOUNDER_APPROVALS_HEADER = "leader.founder_approvals_header";
    public static final String TAX_STATUS_VIEW_DENIED = "tax.status_view_denied";
    public static final String HUB_ALLOWANCE_NO_CHANGE = "hub.allowance_no_change";
    public static final String HUB_NO_ALLOWANCE_ENTRIES = "hub.no_allowance_entries";
    public static final String PVP_USE_COMMAND_HINT = "pvp.use_command_hint";

    // Screens (UI)
    public static final String SCREEN_CENSUS = "screen.census";
    /**
     * Screen title keys; each is reached through a screen factory that takes no arguments.
     */
    public static final String SCREEN_CIVIC_OVERVIEW = "screen.civic_overview";
    public static final String SCREEN_PROPOSAL_BOARD = "screen.proposal_board";
    public static final String SCREEN_HUB_WITHDRAWALS = "screen.hub_withdrawals";
    public static final String SCREEN_LAND_CLAIMS = "screen.land_claims";
    public static final String SCREEN_RATION_EDITOR = "screen.ration_editor";
    public static final String SCREEN_ROLE_MANAGER = "screen.role_manager";

    // Hub deposit screen body lines
    public static final String HUB_DEPOSIT_SUBTITLE = "hub.deposit_subtitle";
    /**
     * One of three deposit screen body lines, each fetched by its own no-argument factory.
     */
    public static final String HUB_DEPOSIT_RULES = "hub.deposit_rules";
    public static final String HUB_DEPOSIT_TIPS = "hub.deposit_tips";
    // Generic
    public static final String DENY_GENERIC = "deny.generic";

    // ── Factory methods ──

    public static MutableComponent landNoHub() {
        // No-argument factory: the result depends only on the key, and a new component is returned
        // each time.
        return t(LAND_NO_HUB);
    }

    public static MutableComponent landAlreadyClaimedOther() {
        // Like the other no-argument factories, this only forwards its constant to t().
        return t(LAND_ALREADY_CLAIMED_OTHER);
    }

    public static MutableComponent landNoPermissionExpand() {
        return t(LAND_NO_PERMISSION_EXPAND);
    }

    public static MutableComponent landNotAdjacent() {
        return t(LAND_NOT_ADJACENT);
    }

    /**
     * need comes before have in the argument array; both are long, so swapping them at a call site
     * compiles fine and prints the two numbers the wrong way round.
     */
    public static MutableComponent landInsufficientCivHonour(long need, long have) {
        return t(LAND_INSUFFICIENT_CIV_HONOUR, need, have);
    }

    /**
     * x and z are longs and cost is a string the caller has already formatted, so rounding or
     * units for the cost are decided outside this class. For example, landCommunityClaimed(4, -2,
     * "120") fills the placeholders with 4, -2 and 120.
     */
    public static MutableComponent landCommunityClaimed(long x, long z, String cost) {
        return t(LAND_COMMUNITY_CLAIMED, x, z, cost);
    }

    public static MutableComponent landPrivateNotAdjacent() {
        return t(LAND_PRIVATE_NOT_ADJACENT);
    }

    public static MutableComponent landPrivateAlreadyOwned() {
        return t(LAND_PRIVATE_ALREADY_OWNED);
    }

    public static MutableComponent landPrivateOnTown() {
        return t(LAND_PRIVATE_ON_TOWN);
    }

    /**
     * Same need-then-have order as landInsufficientCivHonour, with the same risk if the two longs
     * are swapped.
     */
    public static MutableComponent landInsufficientPlayerHonour(long need, long have) {
        return t(LAND_INSUFFICIENT_PLAYER_HONOUR, need, have);
    }

    /**
     * Argument order matches landCommunityClaimed: x, z, then the preformatted cost.
     */
    public static MutableComponent landPrivateClaimed(long x, long z, String cost) {
        return t(LAND_PRIVATE_CLAIMED, x, z, cost);
    }

    public static MutableComponent landBelongsOther() {
        return t(LAND_BELONGS_OTHER);
    }

    public static MutableComponent landUnclaimPrivateDenied() {
        return t(LAND_UNCLAIM_PRIVATE_DENIED);
    }

    public static MutableComponent landUnclaimTownDenied() {
        return t(LAND_UNCLAIM_TOWN_DENIED);
    }

    /**
     * Four values in this order: landClass, x, z, refund. landClass and refund are strings, so the
     * caller supplies their display form.
     */
    public static MutableComponent landUnclaimed(String landClass, long x, long z, String refund) {
        return t(LAND_UNCLAIMED, landClass, x, z, refund);
    }

    /**
     * count is boxed to Integer and printed as a plain number; there is no plural handling here.
     */
    public static MutableComponent landStarterSeeded(int count) {
        return t(LAND_STARTER_SEEDED, count);
    }

    public static MutableComponent landStarterOverlap() {
        return t(LAND_STARTER_OVERLAP);
    }

    public static MutableComponent landStarterDimensionBlocked() {
        return t(LAND_STARTER_DIMENSION_BLOCKED);
    }

    public static MutableComponent buildBreakWilderness() {
        return t(BUILD_BREAK_WILDERNESS);
    }

    public static MutableComponent buildBreakUnzoned() {
        return t(BUILD_BREAK_UNZONED);
    }

    /**
     * landClass goes in first and civName second; both are strings and are inserted as literal
     * text, not translated again.
     */
    public static MutableComponent buildBreakForeign(String landClass, String civName) {
        return t(BUILD_BREAK_FOREIGN, landClass, civName);
    }

    public static MutableComponent buildPlaceWilderness() {
        return t(BUILD_PLACE_WILDERNESS);
    }

    /**
     * Same two strings in the same order as buildBreakForeign.
     */
    public static MutableComponent buildPlaceForeign(String landClass, String civName) {
        return t(BUILD_PLACE_FOREIGN, landClass, civName);
    }

    public static MutableComponent hubDepositTitle() {
        return t(HUB_DEPOSIT_TITLE);
    }

    /**
     * Inserts the given string verbatim, so the message shows whatever identifier the caller
     * passes.
     */
    public static MutableComponent hubDepositOpened(String civId) {
        return t(HUB_DEPOSIT_OPENED, civId);
    }

    /**
     * Like hubDepositOpened, one string argument inserted as given.
     */
    public static MutableComponent hubWithdrawalsOpened(String civId) {
        return t(HUB_WITHDRAWALS_OPENED, civId);
    }

    public static MutableComponent hubMoveProtected() {
        return t(HUB_MOVE_PROTECTED);
    }

    public static MutableComponent hubRecoverProtected() {
        return t(HUB_RECOVER_PROTECTED);
    }

    /**
     * blockName is inserted as a plain string, so a caller that wants a localized block name must
     * pass text it has already resolved.
     */
    public static MutableComponent hubBlockRecovered(String blockName) {
        return t(HUB_BLOCK_RECOVERED, blockName);
    }

    /**
     * count is an int and itemId a string, in that order; a count of zero is accepted and shown as
     * is.
     */
    public static MutableComponent hubWithdrawSuccess(int count, String itemId) {
        return t(HUB_WITHDRAW_SUCCESS, count, itemId);
    }

    public static MutableComponent hubWithdrawForeignDenied() {
        return t(HUB_WITHDRAW_FOREIGN_DENIED);
    }

    public static MutableComponent hubWithdrawPermissionDenied() {
        return t(HUB_WITHDRAW_PERMISSION_DENIED);
    }

    public static MutableComponent hubWithdrawNoHonour() {
        return t(HUB_WITHDRAW_NO_HONOUR);
    }

    public static MutableComponent hubWithdrawNoStock() {
        return t(HUB_WITHDRAW_NO_STOCK);
    }

    public static MutableComponent hubRationNoConfig() {
        return t(HUB_RATION_NO_CONFIG);
    }

    public static MutableComponent hubRationExhausted() {
        return t(HUB_RATION_EXHAUSTED);
    }

    /**
     * remaining is a long and is shown as is; no check here keeps it at or above zero.
     */
    public static MutableComponent hubRationLimit(long remaining) {
        return t(HUB_RATION_LIMIT, remaining);
    }

    public static MutableComponent hubNotInCiv() {
        return t(HUB_NOT_IN_CIV);
    }

    /**
     * Expects the caller to have joined the profession names into one string already, since it
     * fills a single placeholder.
     */
    public static MutableComponent profUnknown(String professionList) {
        return t(PROF_UNKNOWN, professionList);
    }

    /**
     * The profession string is inserted as given.
     */
    public static MutableComponent profFocusSet(String profession) {
        return t(PROF_FOCUS_SET, profession);
    }

    public static MutableComponent profFocusCleared() {
        return t(PROF_FOCUS_CLEARED);
    }

    public static MutableComponent profFocusNoChange() {
        return t(PROF_FOCUS_NO_CHANGE);
    }

    public static MutableComponent profFocusAssignDenied() {
        return t(PROF_FOCUS_ASSIGN_DENIED);
    }

    public static MutableComponent profFocusViewDenied() {
        return t(PROF_FOCUS_VIEW_DENIED);
    }

    /**
     * Three values in this order: profession name, current amount, maximum. For example,
     * profPoolDepleted("mining", 0, 40) fills them with mining, 0 and 40.
     */
    public static MutableComponent profPoolDepleted(String profession, int current, int max) {
        return t(PROF_POOL_DEPLETED, profession, current, max);
    }

    public static MutableComponent profSpecializationWarn() {
        return t(PROF_SPECIALIZATION_WARN);
    }

    /**
     * One string, the focus, inserted as given.
     */
    public static MutableComponent profSpecializationFocus(String focus) {
        return t(PROF_SPECIALIZATION_FOCUS, focus);
    }

    public static MutableComponent govRoleCreateDenied() {
        return t(GOV_ROLE_CREATE_DENIED);
    }

    public static MutableComponent govRoleDeleteDenied() {
        return t(GOV_ROLE_DELETE_DENIED);
    }

    public static MutableComponent govRoleRenameDenied() {
        return t(GOV_ROLE_RENAME_DENIED);
    }

    public static MutableComponent govRolePermDenied() {
        return t(GOV_ROLE_PERM_DENIED);
    }

    public static MutableComponent govRoleMemberDenied() {
        return t(GOV_ROLE_MEMBER_DENIED);
    }

    public static MutableComponent govRoleNameEmpty() {
        return t(GOV_ROLE_NAME_EMPTY);
    }

    public static MutableComponent govRoleNameInvalid() {
        return t(GOV_ROLE_NAME_INVALID);
    }

    public static MutableComponent govRoleNameExists() {
        return t(GOV_ROLE_NAME_EXISTS);
    }

    /**
     * Only the role id is passed, not the role's name, so the message can only show the id.
     */
    public static MutableComponent govRoleDeleted(String roleId) {
        return t(GOV_ROLE_DELETED, roleId);
    }

    /**
     * Two strings, role id first and new name second.
     */
    public static MutableComponent govRoleRenamed(String roleId, String newName) {
        return t(GOV_ROLE_RENAMED, roleId, newName);
    }

    public static MutableComponent govProposalNotEligible() {
        return t(GOV_PROPOSAL_NOT_ELIGIBLE);
    }

    public static MutableComponent govAttributeUnknownCat() {
        return t(GOV_ATTRIBUTE_UNKNOWN_CAT);
    }

    public static MutableComponent govAttributeUnknownAttr() {
        return t(GOV_ATTRIBUTE_UNKNOWN_ATTR);
    }

    public static MutableComponent govAttributeNoChange() {
        return t(GOV_ATTRIBUTE_NO_CHANGE);
    }

    public static MutableComponent diploNoPermission() {
        return t(DIPLO_NO_PERMISSION);
    }

    /**
     * otherName comes first and newState second; both are strings, so the state wording is
     * whatever text the caller passes.
     */
    public static MutableComponent diploStateSet(String otherName, String newState) {
        return t(DIPLO_STATE_SET, otherName, newState);
    }

    public static MutableComponent diploInvalidState() {
        return t(DIPLO_INVALID_STATE);
    }

    public static MutableComponent warDeclareDenied() {
        return t(WAR_DECLARE_DENIED);
    }

    public static MutableComponent warOwnCivDenied() {
        return t(WAR_OWN_CIV_DENIED);
    }

    public static MutableComponent warInvalidType() {
        return t(WAR_INVALID_TYPE);
    }

    public static MutableComponent warRespondDenied() {
        return t(WAR_RESPOND_DENIED);
    }

    public static MutableComponent warResignDenied() {
        return t(WAR_RESIGN_DENIED);
    }

    public static MutableComponent warResigned() {
        return t(WAR_RESIGNED);
    }

    public static MutableComponent pvpFriendlyfireDenied() {
        return t(PVP_FRIENDLYFIRE_DENIED);
    }

    /**
     * The state arrives as a string, so the caller decides how the friendly-fire setting is
     * worded.
     */
    public static MutableComponent pvpFriendlyfireSet(String state) {
        return t(PVP_FRIENDLYFIRE_SET, state);
    }

    public static MutableComponent censusInviteDenied() {
        return t(CENSUS_INVITE_DENIED);
    }

    public static MutableComponent censusApproveDenied() {
        return t(CENSUS_APPROVE_DENIED);
    }

    public static MutableComponent censusDenyDenied() {
        return t(CENSUS_DENY_DENIED);
    }

    public static MutableComponent censusRemoveDenied() {
        return t(CENSUS_REMOVE_DENIED);
    }

    public static MutableComponent censusRemoveLeaderDenied() {
        return t(CENSUS_REMOVE_LEADER_DENIED);
    }

    public static MutableComponent censusAlreadyMember() {
        return t(CENSUS_ALREADY_MEMBER);
    }

    /**
     * player first, civ second, both as plain strings.
     */
    public static MutableComponent censusApproved(String player, String civ) {
        return t(CENSUS_APPROVED, player, civ);
    }

    /**
     * One civ string, inserted as given.
     */
    public static MutableComponent censusMembershipApproved(String civ) {
        return t(CENSUS_MEMBERSHIP_APPROVED, civ);
    }

    /**
     * Same single civ argument as censusMembershipApproved.
     */
    public static MutableComponent censusInvitedTo(String civ) {
        return t(CENSUS_INVITED_TO, civ);
    }

    public static MutableComponent censusNoInvite() {
        return t(CENSUS_NO_INVITE);
    }

    /**
     * ref is echoed back as given, so the player sees exactly the name or id they tried to look
     * up.
     */
    public static MutableComponent civNotFound(String ref) {
        return t(CIV_NOT_FOUND, ref);
    }

    public static MutableComponent civNameExists() {
        return t(CIV_NAME_EXISTS);
    }

    public static MutableComponent civDeleteDefaultDenied() {
        return t(CIV_DELETE_DEFAULT_DENIED);
    }

    public static MutableComponent civDeleteLeaderDenied() {
        return t(CIV_DELETE_LEADER_DENIED);
    }

    public static MutableComponent civJoinAlready() {
        return t(CIV_JOIN_ALREADY);
    }

    /**
     * Inserts civId as given.
     */
    public static MutableComponent civLeaveSuccess(String civId) {
        return t(CIV_LEAVE_SUCCESS, civId);
    }

    public static MutableComponent civResignedAll() {
        return t(CIV_RESIGNED_ALL);
    }

    public static MutableComponent civResignNothing() {
        return t(CIV_RESIGN_NOTHING);
    }

    /**
     * cycles first, plots second, both ints; with plots at zero the message still builds, though
     * TAX_NO_PLOTS exists as a separate message for that case.
     */
    public static MutableComponent taxPaid(int cycles, int plots) {
        return t(TAX_PAID, cycles, plots);
    }

    public static MutableComponent taxNoPlots() {
        return t(TAX_NO_PLOTS);
    }

    /**
     * need then have, both longs, the same order as the land honour messages.
     */
    public static MutableComponent taxInsufficientHonour(long need, long have) {
        return t(TAX_INSUFFICIENT_HONOUR, need, have);
    }

    public static MutableComponent taxPolicyDenied() {
        return t(TAX_POLICY_DENIED);
    }

    public static MutableComponent playerProfileLoaded() {
        return t(PLAYER_PROFILE_LOADED);
    }

    public static MutableComponent playerDefaultCivHint() {
        return t(PLAYER_DEFAULT_CIV_HINT);
    }

    /**
     * filePath is inserted as plain text, so the caller decides whether a full or relative path is
     * shown.
     */
    public static MutableComponent playerDefaultFounderHint(String filePath) {
        return t(PLAYER_DEFAULT_FOUNDER_HINT, filePath);
    }

    public static MutableComponent playerAdminBypassActive() {
        return t(PLAYER_ADMIN_BYPASS_ACTIVE);
    }

    /**
     * actions is an int; ratio is a string the caller has formatted, such as a percentage, so this
     * method does no number formatting.
     */
    public static MutableComponent playerDeathRefund(int actions, String ratio) {
        return t(PLAYER_DEATH_REFUND, actions, ratio);
    }

    /**
     * current then max, both ints; unlike profPoolDepleted there is no profession argument.
     */
    public static MutableComponent craftPoolDepleted(int current, int max) {
        return t(CRAFT_POOL_DEPLETED, current, max);
    }

    /**
     * Three values in this order: item path string, amount used, cap.
     */
    public static MutableComponent craftItemCap(String itemPath, int used, int cap) {
        return t(CRAFT_ITEM_CAP, itemPath, used, cap);
    }

    /**
     * Same argument order as craftItemCap, so both entries can use the same placeholder positions.
     */
    public static MutableComponent craftDailyItemCap(String itemPath, int used, int cap) {
        return t(CRAFT_DAILY_ITEM_CAP, itemPath, used, cap);
    }

    /**
     * One focus string, inserted as given.
     */
    public static MutableComponent craftSpecializationLocked(String focus) {
        return t(CRAFT_SPECIALIZATION_LOCKED, focus);
    }

    /**
     * reason is inserted as literal text, so it shows in whatever language the caller wrote it in.
     */
    public static MutableComponent denyGeneric(String reason) {
        return t(DENY_GENERIC, reason);
    }

    public static MutableComponent hubAllowanceManageDenied() {
        return t(HUB_ALLOWANCE_MANAGE_DENIED);
    }

    /**
     * This and the next few hub methods take no arguments, so none of them can name the item or
     * policy involved.
     */
    public static MutableComponent hubDistributionPolicyRerouted() {
        return t(HUB_DISTRIBUTION_POLICY_REROUTED);
    }

    public static MutableComponent hubDistributionNoChange() {
        return t(HUB_DISTRIBUTION_NO_CHANGE);
    }

    public static MutableComponent hubStockRatioNoChange() {
        return t(HUB_STOCK_RATIO_NO_CHANGE);
    }

    /**
     * Takes no arguments, so the message cannot echo the rejected name.
     */
    public static MutableComponent civNameEmpty() {
        return t(CIV_NAME_EMPTY);
    }

    public static MutableComponent civTitleNoChange() {
        return t(CIV_TITLE_NO_CHANGE);
    }

    /**
     * No chunk coordinates are passed, unlike the claim messages, so the text cannot say which
     * chunk.
     */
    public static MutableComponent landChunkNotClaimed() {
        return t(LAND_CHUNK_NOT_CLAIMED);
    }

    public static MutableComponent landCannotUnclaimOther() {
        return t(LAND_CANNOT_UNCLAIM_OTHER);
    }

    public static MutableComponent diploUnableToProcess() {
        return t(DIPLO_UNABLE_TO_PROCESS);
    }

    public static MutableComponent censusNoPendingRequest() {
        return t(CENSUS_NO_PENDING_REQUEST);
    }

    /**
     * Start of the argument-free civ failure messages; each forwards its constant and nothing
     * more.
     */
    public static MutableComponent civNoCivs() {
        return t(CIV_NO_CIVS);
    }

    public static MutableComponent civLeaveFailed() {
        return t(CIV_LEAVE_FAILED);
    }

    public static MutableComponent civJoinFailed() {
        return t(CIV_JOIN_FAILED);
    }

    public static MutableComponent civAssignFailed() {
        return t(CIV_ASSIGN_FAILED);
    }

    public static MutableComponent civDeleteFailed() {
        return t(CIV_DELETE_FAILED);
    }

    public static MutableComponent civRenameFailed() {
        return t(CIV_RENAME_FAILED);
    }

    /**
     * No reason is passed, so the message cannot tell a name clash from other failures.
     */
    public static MutableComponent civCreateFailed() {
        return t(CIV_CREATE_FAILED);
    }

    public static MutableComponent civFoundFailed() {
        return t(CIV_FOUND_FAILED);
    }

    public static MutableComponent govRoleDeleteFailed() {
        return t(GOV_ROLE_DELETE_FAILED);
    }

    public static MutableComponent govRoleRenameFailed() {
        return t(GOV_ROLE_RENAME_FAILED);
    }

    /**
     * Role failure messages carry no role id or name.
     */
    public static MutableComponent govRoleCreateFailed() {
        return t(GOV_ROLE_CREATE_FAILED);
    }

    public static MutableComponent govRolePermNoChange() {
        return t(GOV_ROLE_PERM_NO_CHANGE);
    }

    public static MutableComponent govLeaderDeleteDenied() {
        return t(GOV_LEADER_DELETE_DENIED);
    }

    /**
     * Permission denials from here on take no arguments; the wording comes entirely from the
     * language entry.
     */
    public static MutableComponent hubModeManageDenied() {
        return t(HUB_MODE_MANAGE_DENIED);
    }

    public static MutableComponent hubRatioManageDenied() {
        return t(HUB_RATIO_MANAGE_DENIED);
    }

    public static MutableComponent explosivesManageDenied() {
        return t(EXPLOSIVES_MANAGE_DENIED);
    }

    public static MutableComponent redstoneManageDenied() {
        return t(REDSTONE_MANAGE_DENIED);
    }

    public static MutableComponent civAttrsDenied() {
        return t(CIV_ATTRS_DENIED);
    }

    public static MutableComponent civTitleDenied() {
        return t(CIV_TITLE_DENIED);
    }

    public static MutableComponent diploRespondDenied() {
        return t(DIPLO_RESPOND_DENIED);
    }

    public static MutableComponent diploSameCiv() {
        return t(DIPLO_SAME_CIV);
    }

    public static MutableComponent landClearZoningDenied() {
        return t(LAND_CLEAR_ZONING_DENIED);
    }

    public static MutableComponent landAlreadyUnzoned() {
        return t(LAND_ALREADY_UNZONED);
    }

    /**
     * Takes no arguments; the claim messages that include coordinates are the ones built with x
     * and z.
     */
    public static MutableComponent landAlreadyClaimedTerritory() {
        return t(LAND_ALREADY_CLAIMED_TERRITORY);
    }

    public static MutableComponent landAlreadyPrivate() {
        return t(LAND_ALREADY_PRIVATE);
    }

    public static MutableComponent landNotPrivate() {
        return t(LAND_NOT_PRIVATE);
    }

    public static MutableComponent landExpandCivicDenied() {
        return t(LAND_EXPAND_CIVIC_DENIED);
    }

    public static MutableComponent landTargetMustBelong() {
        return t(LAND_TARGET_MUST_BELONG);
    }

    /**
     * The three leader withdraw-rate denials share a prefix and differ only by the view, set or
     * clear word in the key.
     */
    public static MutableComponent leaderWithdrawRateViewDenied() {
        return t(LEADER_WITHDRAW_RATE_VIEW_DENIED);
    }

    public static MutableComponent leaderWithdrawRateSetDenied() {
        return t(LEADER_WITHDRAW_RATE_SET_DENIED);
    }

    public static MutableComponent leaderWithdrawRateClearDenied() {
        return t(LEADER_WITHDRAW_RATE_CLEAR_DENIED);
    }

    public static MutableComponent leaderNoFounderApprovals() {
        return t(LEADER_NO_FOUNDER_APPROVALS);
    }

    /**
     * A header line with no arguments; any rows under it are built elsewhere.
     */
    public static MutableComponent leaderFounderApprovalsHeader() {
        return t(LEADER_FOUNDER_APPROVALS_HEADER);
    }

    public static MutableComponent taxStatusViewDenied() {
        return t(TAX_STATUS_VIEW_DENIED);
    }

    public static MutableComponent hubAllowanceNoChange() {
        return t(HUB_ALLOWANCE_NO_CHANGE);
    }

    public static MutableComponent hubNoAllowanceEntries() {
        return t(HUB_NO_ALLOWANCE_ENTRIES);
    }

    /**
     * No arguments; the command text, if any, must be written into the language entry.
     */
    public static MutableComponent pvpUseCommandHint() {
        return t(PVP_USE_COMMAND_HINT);
    }

    /**
     * Screen title with no arguments, so the full title comes from the language entry.
     */
    public static MutableComponent screenCensus() {
        return t(SCREEN_CENSUS);
    }

    public static MutableComponent screenCivicOverview() {
        return t(SCREEN_CIVIC_OVERVIEW);
    }

    public static MutableComponent screenProposalBoard() {
        return t(SCREEN_PROPOSAL_BOARD);
    }

    /**
     * Same no-argument pattern as the other screen titles.
     */
    public static MutableComponent screenHubWithdrawals() {
        return t(SCREEN_HUB_WITHDRAWALS);
    }

    public static MutableComponent screenLandClaims() {
        return t(SCREEN_LAND_CLAIMS);
    }

    public static MutableComponent screenRationEditor() {
        return t(SCREEN_RATION_EDITOR);
    }

    /**
     * The last screen title factory; like the others it forwards only its key.
     */
    public static MutableComponent screenRoleManager() {
        return t(SCREEN_ROLE_MANAGER);
    }

    /**
     * The three deposit body lines are fetched one by one, so the caller decides their order on
     * screen.
     */
    public static MutableComponent hubDepositSubtitle() {
        return t(HUB_DEPOSIT_SUBTITLE);
    }

    public static MutableComponent hubDepositRules() {
        return t(HUB_DEPOSIT_RULES);
    }

    /**
     * The last deposit body line; a new component is returned each call, like every factory here.
     */
    public static MutableComponent hubDepositTips() {
        return t(HUB_DEPOSIT_TIPS);
    }
}
