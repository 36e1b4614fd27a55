// Stand-in for Minecraft: the point-of-interest kinds and their keys. Written from the mod's calls.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class PoiTypes {
    public static final ResourceKey<PoiType> ARMORER = key("armorer");
    public static final ResourceKey<PoiType> BUTCHER = key("butcher");
    public static final ResourceKey<PoiType> CARTOGRAPHER = key("cartographer");
    public static final ResourceKey<PoiType> CLERIC = key("cleric");
    public static final ResourceKey<PoiType> FARMER = key("farmer");
    public static final ResourceKey<PoiType> FISHERMAN = key("fisherman");
    public static final ResourceKey<PoiType> FLETCHER = key("fletcher");
    public static final ResourceKey<PoiType> LEATHERWORKER = key("leatherworker");
    public static final ResourceKey<PoiType> LIBRARIAN = key("librarian");
    public static final ResourceKey<PoiType> MASON = key("mason");
    public static final ResourceKey<PoiType> SHEPHERD = key("shepherd");
    public static final ResourceKey<PoiType> TOOLSMITH = key("toolsmith");
    public static final ResourceKey<PoiType> WEAPONSMITH = key("weaponsmith");
    public static final ResourceKey<PoiType> HOME = key("home");
    public static final ResourceKey<PoiType> MEETING = key("meeting");

    private PoiTypes() {}

    private static ResourceKey<PoiType> key(String name) {
        return ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    /** Registers the kinds above once (work places and homes hold one villager, meeting points 32). */
    public static synchronized void bootstrap() {
        Registry<PoiType> registry = BuiltInRegistries.POINT_OF_INTEREST_TYPE;
        // Only these fifteen kinds exist in this stub; the game registers more, such as beehives,
        // nether portals and lodestones.
        for (ResourceKey<PoiType> key : new ResourceKey[] {ARMORER, BUTCHER, CARTOGRAPHER, CLERIC, FARMER, FISHERMAN,
                FLETCHER, LEATHERWORKER, LIBRARIAN, MASON, SHEPHERD, TOOLSMITH, WEAPONSMITH, HOME, MEETING}) {
            if (!registry.containsKey(key)) {
                // Kinds here carry no block states, unlike the game's, which list the blocks that
                // form the point.
                Registry.register(registry, key.location(), new PoiType(key == MEETING ? 32 : 1, key == MEETING ? 6 : 1));
            }
        }
    }

    /** Non-vanilla helper: the registered holder of a kind. */
    public static Holder<PoiType> holder(ResourceKey<PoiType> key) {
        bootstrap();
        return BuiltInRegistries.POINT_OF_INTEREST_TYPE.getHolder(key).orElseThrow();
    }
}
