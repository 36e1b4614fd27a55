// Stand-in for FTB Teams: who a team setting applies to. Written from the mod's calls.
package dev.ftb.mods.ftbteams.api.property;

public enum PrivacyMode {
    ALLIES,
    PRIVATE,
    PUBLIC
}
