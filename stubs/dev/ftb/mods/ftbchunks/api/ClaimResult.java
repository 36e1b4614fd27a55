// Stand-in for FTB Chunks: outcome of a claim/unclaim attempt. Written from the mod's calls.
package dev.ftb.mods.ftbchunks.api;

public interface ClaimResult {
    String getResultId();

    boolean isSuccess();

    static ClaimResult success() {
        return Success.INSTANCE;
    }

    enum Success implements ClaimResult {
        INSTANCE;

        @Override
        public String getResultId() {
            return "ok";
        }

        @Override
        public boolean isSuccess() {
            return true;
        }
    }

    enum StandardProblem implements ClaimResult {
        NOT_OWNER,
        NOT_ENOUGH_POWER,
        ALREADY_CLAIMED,
        NOT_CLAIMED;

        @Override
        public String getResultId() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }

        @Override
        public boolean isSuccess() {
            return false;
        }
    }
}
