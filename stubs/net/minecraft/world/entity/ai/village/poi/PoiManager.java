// Stand-in for Minecraft: the points of interest of a level, searched by kind and distance. Written from the mod's calls.
package net.minecraft.world.entity.ai.village.poi;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public class PoiManager {
    private final Map<BlockPos, PoiRecord> records = new LinkedHashMap<>();

    public enum Occupancy {
        /**
         * Records here never hand out tickets, so HAS_SPACE keeps every record whose kind has a
         * ticket and IS_OCCUPIED keeps none, unlike the game, where villagers take and release
         * tickets.
         */
        HAS_SPACE(PoiRecord::hasSpace),
        IS_OCCUPIED(PoiRecord::isOccupied),
        ANY(record -> true);

        private final Predicate<? super PoiRecord> test;

        Occupancy(Predicate<? super PoiRecord> test) { this.test = test; }

        public Predicate<? super PoiRecord> getTest() { return test; }
    }

    public void add(BlockPos pos, Holder<PoiType> type) { records.put(pos.immutable(), new PoiRecord(pos, type)); }

    public Stream<PoiRecord> getInSquare(Predicate<Holder<PoiType>> typePredicate, BlockPos pos, int distance, Occupancy status) {
        return records.values().stream()
                .filter(r -> Math.abs(r.getPos().getX() - pos.getX()) <= distance && Math.abs(r.getPos().getZ() - pos.getZ()) <= distance)
                .filter(r -> typePredicate.test(r.getPoiType()))
                .filter(status.getTest());
    }

    /** Records of a matching kind within {@code distance} blocks (straight-line) of the position. */
    public Stream<PoiRecord> getInRange(Predicate<Holder<PoiType>> typePredicate, BlockPos pos, int distance, Occupancy status) {
        long max = (long) distance * distance;
        return getInSquare(typePredicate, pos, distance, status).filter(r -> distSqr(r.getPos(), pos) <= max);
    }

    public Stream<PoiRecord> all() { return records.values().stream(); }

    private static long distSqr(BlockPos a, BlockPos b) {
        long dx = a.getX() - b.getX(), dy = a.getY() - b.getY(), dz = a.getZ() - b.getZ();
        return dx * dx + dy * dy + dz * dz;
    }
}
