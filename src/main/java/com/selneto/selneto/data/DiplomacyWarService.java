package com.selneto.selneto.data;

public final class DiplomacyWarService {
    private DiplomacyWarService() {
    }

    /**
     * True while the two civs are at war and that war is a DESTRUCTION war or a war of land.
     */
    public static boolean activeWarAllowsLandDestruction(CivSavedData data, String actorCivId, String targetCivId) {
        // Without an active war record between the two civs the answer is false, whatever the war
        // type.
        ActiveWarRecord war = data.activeWar(actorCivId, targetCivId);
        return war != null && (war.warType == WarType.DESTRUCTION || war.warOfLand);
    }
}
