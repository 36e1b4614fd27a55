/*
 * Static permission checks that decide which governance actions a player may take in a
 * civilization. Each check reads from CivSavedData: membership, leadership, the "co_leader" custom
 * role permission, office holders, and the civilization's EXECUTIVE civic attribute. Every
 * proposal and mutation check starts with the membership test. Past that test, the executive
 * attribute selects which members qualify, so the same player can gain or lose rights when that
 * attribute changes. No state is kept between calls.
 */
package com.selneto.selneto.logic;

import com.selneto.selneto.data.AttributeCategory;
import com.selneto.selneto.data.CivOfficeRecord;
import com.selneto.selneto.data.CivSavedData;
import com.selneto.selneto.data.CivicAttribute;
import com.selneto.selneto.data.CivilizationRecord;

import java.util.UUID;

public final class CivGovernanceAccess {

    private CivGovernanceAccess() {}

    public static boolean isCivilizationMember(CivSavedData data, String civilizationId, UUID actor) {
        // A null actor returns false before the saved data is consulted.
        return actor != null && data.isCivilizationMember(civilizationId, actor);
    }

    public static boolean holdsAnyOffice(CivSavedData data, String civilizationId, UUID actor) {
        CivilizationRecord civ = data.getCivilization(civilizationId);
        // An unknown civilization or a null actor counts as holding nothing.
        if (civ == null || actor == null) {
            return false;
        }
        // Holding a seat in any one office is enough; the loop stops at the first office whose
        // holders include the actor.
        for (CivOfficeRecord office : civ.offices().values()) {
            if (office.holders().contains(actor)) {
                return true;
            }
        }
        return false;
    }

    /** Opening proposal board (reading). */
    public static boolean canOpenProposalBoard(CivSavedData data, String civilizationId, UUID actor) {
        return isCivilizationMember(data, civilizationId, actor);
    }

    /**
     * General policy proposal creation (civilization-wide governance).
     */
    public static boolean canCreateGeneralProposal(CivSavedData data, String civilizationId, UUID actor) {
        if (!isCivilizationMember(data, civilizationId, actor)) {
            return false;
        }
        CivicAttribute exec = data.civicAttribute(civilizationId, AttributeCategory.EXECUTIVE);
        // Direct rule limits proposals to the leader or a co_leader, council vote limits them to
        // office holders, and popular vote opens them to every member. Any other executive
        // attribute denies.
        return switch (exec) {
            case DIRECT_RULE -> data.isLeader(civilizationId, actor)
                    || data.hasCustomRolePermission(civilizationId, actor, "co_leader");
            case COUNCIL_VOTE -> holdsAnyOffice(data, civilizationId, actor);
            case POPULAR_VOTE -> true;
            default -> false;
        };
    }

    /** Leader election proposal creation. */
    public static boolean canProposeLeadershipElection(CivSavedData data, String civilizationId, UUID actor) {
        if (!isCivilizationMember(data, civilizationId, actor)) {
            return false;
        }
        CivicAttribute exec = data.civicAttribute(civilizationId, AttributeCategory.EXECUTIVE);
        return switch (exec) {
            case DIRECT_RULE -> data.isLeader(civilizationId, actor)
                    || data.hasCustomRolePermission(civilizationId, actor, "co_leader");
            // Unlike general proposals, council vote lets any member propose an election, not only
            // office holders.
            case COUNCIL_VOTE, POPULAR_VOTE -> true;
            default -> false;
        };
    }

    /** Leadership crisis (coup / revolt): open to any civilization member. */
    public static boolean canProposeLeadershipCoup(CivSavedData data, String civilizationId, UUID actor) {
        if (!isCivilizationMember(data, civilizationId, actor)) {
            return false;
        }
        return true;
    }

    /**
     * Direct governance mutations (actions, edicts, custom roles, etc.) are allowed for the leader or a co-leader
     * under direct rule.
     */
    public static boolean canDirectGovernanceMutation(CivSavedData data, String civilizationId, UUID actor) {
        if (!isCivilizationMember(data, civilizationId, actor)) {
            return false;
        }
        // The role test runs before the executive test and both must pass. For example, a leader
        // is refused when the executive attribute is COUNCIL_VOTE.
        if (!data.isLeader(civilizationId, actor) && !data.hasCustomRolePermission(civilizationId, actor, "co_leader")) {
            return false;
        }
        CivicAttribute exec = data.civicAttribute(civilizationId, AttributeCategory.EXECUTIVE);
        return exec == CivicAttribute.DIRECT_RULE;
    }
}
