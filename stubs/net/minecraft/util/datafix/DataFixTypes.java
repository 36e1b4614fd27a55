// Stand-in for Minecraft: kinds of saved data for upgrades (no upgrades are run). Written from the mod's calls.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL,
    PLAYER,
    CHUNK,
    SAVED_DATA_COMMAND_STORAGE,
    SAVED_DATA_FORCED_CHUNKS,
    SAVED_DATA_MAP_DATA,
    SAVED_DATA_RAIDS,
    SAVED_DATA_RANDOM_SEQUENCES,
    SAVED_DATA_SCOREBOARD,
    SAVED_DATA_STRUCTURE_FEATURE_INDICES
}
