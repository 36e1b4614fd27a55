package com.selneto.selneto.data;

/**
 * Outcome of a leadership action: whether anything changed, and the message for the player.
 */
public record LeadershipContestDecision(boolean changed, String message) {
    /**
     * Nothing changed; the message tells the player why.
     */
    public static LeadershipContestDecision denied(String message) {
        return new LeadershipContestDecision(false, message);
    }

    public static LeadershipContestDecision changed(String message) {
        return new LeadershipContestDecision(true, message);
    }
}
