/*
 * Turns the seeded crack segments from HisouSlamRules into fissure polylines, and supplies the
 * small seeded shading functions used to draw them. paths builds the crack paths first, then grows
 * four tiers of branches in a fixed order, and each tier roots on points made by an earlier tier.
 * Every polyline passes through crossSections, which adds side vectors and miter factors. Path ids
 * encode the tier by numeric range, and parent maps an id back to the path it grew from. All
 * randomness goes through random(seed, salt), so output depends only on the seed and on what
 * cracks returns for it.
 */
package com.syrevel.relics.client;

import com.syrevel.relics.skill.HisouSlamRules;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Id ranges, as tested by parent: below 100 are crack paths, 100 to 299 main branches, 300 to 999
 * cross-level secondaries, 1000 to 1999 small branches of main trunks, 2000 to 2999 fine twigs,
 * and 3000 and up twigs on secondaries.
 */
public final class HisouFissureGeometry {
    public static final int FINE_BASE = 1_000;
    public static final int FINE_PER_TRUNK = 10;

    /**
     * True for the three finest tiers: small branches, twigs on side paths and branches, and twigs
     * on secondaries.
     */
    public static boolean fine(int path) {
        return path >= FINE_BASE;
    }

    /**
     * True for every sprouted path and false for the crack paths themselves.
     */
    public static boolean groundDetail(int path) {
        return path >= BRANCH_BASE;
    }

    /**
     * Tests run from the highest base down because each check is only a lower bound. For example,
     * 2005 gives slot 2 and branchAt(2) = 4; 1013 gives trunk index 1, so 3; 104 gives 3; 4 gives
     * 3. A main trunk id, a multiple of three, maps to itself.
     */
    public static int parent(int path) {
        if (path >= SECONDARY_FINE_BASE) return SECONDARY_BASE + path - SECONDARY_FINE_BASE;
        if (path >= BRANCH_FINE_BASE) return branchAt((path - BRANCH_FINE_BASE) / 2);
        if (path >= FINE_BASE) return (path - FINE_BASE) / FINE_PER_TRUNK * BRANCHES_PER_TRUNK;
        if (path >= SECONDARY_BASE) return branchAt((path - SECONDARY_BASE) / 2);
        if (path >= BRANCH_BASE) return (path - BRANCH_BASE) / BRANCHES_PER_TRUNK * BRANCHES_PER_TRUNK;
        return path - path % 3;
    }

    public static final int BRANCH_BASE = 100;
    public static final int BRANCHES_PER_TRUNK = 3;
    public static final int SECONDARY_BASE = 300;
    public static final int BRANCH_FINE_BASE = 2_000;
    public static final int SECONDARY_FINE_BASE = 3_000;

    /**
     * Slots 0 to 23 give crack ids that are not multiples of three (1, 2, 4, 5, up to 35). Slot 5
     * gives 2 * 3 + 1 + 1 = 8. Slots 24 and up give 100 + (slot - 24), the main branches.
     */
    private static int branchAt(int slot) {
        return slot < 24
                ? slot / 2 * BRANCHES_PER_TRUNK + slot % 2 + 1
                : BRANCH_BASE + slot - 24;
    }

    // Width multiplier along a trunk, tapering from 1.95 at the center to 0.45 at full progress.
    public static double trunkScale(double progress) {
        // Progress 0.5 gives 1.95 - 1.5 * 0.5^1.15, about 1.27.
        return 1.95 - 1.5 * Math.pow(Math.clamp(progress, 0.0, 1.0), 1.15);
    }

    /**
     * width is the full width at this sample. along is the arc length from the parent's root. side
     * is the unit normal and miter stretches it at bends. leftScale and rightScale narrow one
     * edge. corner marks original vertices, which later tiers use as roots.
     */
    public record Point(double x, double z, double width, double along,
                        double sideX, double sideZ, double miter,
                        double leftScale, double rightScale, boolean corner) {
        /**
         * Distance from the center. Sprouting uses it to push branches outward and stop them at
         * the 11.975 rim.
         */
        public double radius() {
            return Math.hypot(x, z);
        }
    }

    public record Path(int id, int palette, List<Point> points) {}

    /**
     * Builds the crack paths first, then main branches, cross-level secondaries, small branches
     * and both twig tiers. Each tier is appended to one list, so the result is ordered by tier.
     */
    public static List<Path> paths(long seed) {
        // The LinkedHashMap keeps each path's cracks in source order and the paths in first-seen
        // order. The cracks of one path are treated as a chain: only the first crack's start is
        // used, and each crack's end becomes the next vertex.
        Map<Integer, List<HisouSlamRules.Crack>> byPath = new LinkedHashMap<>();
        for (HisouSlamRules.Crack crack : HisouSlamRules.cracks(seed)) {
            byPath.computeIfAbsent(crack.path(), ignored -> new ArrayList<>()).add(crack);
        }

        List<Path> paths = new ArrayList<>();
        for (Map.Entry<Integer, List<HisouSlamRules.Crack>> entry : byPath.entrySet()) {
            List<HisouSlamRules.Crack> cracks = entry.getValue();
            HisouSlamRules.Crack first = cracks.getFirst();
            double[] vertexX = new double[cracks.size() + 1];
            double[] vertexZ = new double[vertexX.length];
            double[] vertexWidth = new double[vertexX.length];
            vertexX[0] = first.x0(); vertexZ[0] = first.z0(); vertexWidth[0] = first.width();
            for (int i = 0; i < cracks.size(); i++) {
                HisouSlamRules.Crack crack = cracks.get(i);
                vertexX[i + 1] = crack.x1(); vertexZ[i + 1] = crack.z1(); vertexWidth[i + 1] = crack.width();
            }
            // The last vertex is the tip, so its width is forced to zero.
            vertexWidth[vertexWidth.length - 1] = 0.0;

            List<Section> sections = new ArrayList<>();
            double along = 0.0;
            double previousX = vertexX[0], previousZ = vertexZ[0];
            // Each segment is sampled at 0, 1/3 and 2/3 of its length, and the final vertex is
            // added after the loop. n cracks therefore yield 3n + 1 sections.
            for (int i = 0; i < cracks.size(); i++) for (int step = 0; step < 3; step++) {
                double amount = step / 3.0;
                double x = vertexX[i] + (vertexX[i + 1] - vertexX[i]) * amount;
                double z = vertexZ[i] + (vertexZ[i + 1] - vertexZ[i]) * amount;
                along += Math.hypot(x - previousX, z - previousZ);
                previousX = x;
                previousZ = z;
                // Main trunks (id a multiple of three) taper with their own radius. Side paths use
                // a constant load taken from their start radius. A start radius of 6 gives
                // trunkScale 1.27, capped at 1, times 0.85, so 0.85.
                double load = entry.getKey() % 3 == 0
                        ? HisouFissureGeometry.trunkScale(Math.hypot(x, z) / 12.0)
                        : 0.85 * Math.min(1.0, HisouFissureGeometry.trunkScale(Math.hypot(vertexX[0], vertexZ[0]) / 12.0));
                double width = (vertexWidth[i] + (vertexWidth[i + 1] - vertexWidth[i]) * amount)
                        * HisouFissureGeometry.widthVariation(seed, x, z) * load;
                double leftScale = 1.0;
                double rightScale = 1.0;
                // The hash depends on path and segment only, so all three samples of a segment
                // share it. Only the middle sample draws from it.
                long detail = seed + entry.getKey() * 7_919L + i * 104_729L;
                // With an 18% chance, one side of the middle sample is narrowed to between 0.55
                // and 0.75, and a coin flip picks the side.
                if (step == 1 && HisouFissureGeometry.random(detail, 0) < 0.18) {
                    double narrowed = 0.55 + HisouFissureGeometry.random(detail, 1) * 0.2;
                    if (HisouFissureGeometry.random(detail, 2) < 0.5) leftScale = narrowed;
                    else rightScale = narrowed;
                }
                sections.add(new Section(x, z, width, along, leftScale, rightScale, step == 0));
            }
            int lastVertex = vertexX.length - 1;
            along += Math.hypot(vertexX[lastVertex] - previousX, vertexZ[lastVertex] - previousZ);
            sections.add(new Section(vertexX[lastVertex], vertexZ[lastVertex], 0.0, along, 1.0, 1.0, true));
            Path crackPath = new Path(entry.getKey(), HisouFissurePalette.family(seed, entry.getKey()), crossSections(sections));
            paths.add(crackPath);
        }

        // A snapshot of the crack paths, so the loop reads only those and not the branches
        // appended below.
        List<Path> mainTrunks = List.copyOf(paths);
        for (Path trunk : mainTrunks) {
            if (trunk.id % BRANCHES_PER_TRUNK != 0) continue;
            for (int sibling = 0; sibling < BRANCHES_PER_TRUNK; sibling++) {
                // For main trunk 6 this gives ids 106, 107 and 108. The roots sit near 18%, 43%
                // and 68% of the trunk's corners, on alternating sides.
                int id = BRANCH_BASE + trunk.id / BRANCHES_PER_TRUNK * BRANCHES_PER_TRUNK + sibling;
                paths.add(sprout(trunk, id, seed, 0.18 + sibling * 0.25, sibling % 2 == 0 ? 1.0 : -1.0,
                        2.0, 3.1, 0.32, 0.45, 7));
            }
        }

        List<Path> trunks = new ArrayList<>();
        // Gathers 60 parents: 24 side crack paths and 36 main branches. orElseThrow fails when any
        // mapped id is absent, so cracks must supply ids 0 to 35.
        for (int slot = 0; slot < BRANCHES_PER_TRUNK * 20; slot++) {
            int id = branchAt(slot);
            trunks.add(paths.stream().filter(candidate -> candidate.id == id).findFirst().orElseThrow());
        }

        List<Path> crossSecondary = new ArrayList<>();
        // Two secondaries per parent, with ids 300 to 419. Their order in crossSecondary is the
        // slot order that parent and the last tier rely on.
        for (int slot = 0; slot < trunks.size(); slot++) for (int branch = 0; branch < 2; branch++) {
            Path crossLevel = sprout(trunks.get(slot), SECONDARY_BASE + slot * 2 + branch, seed,
                    0.22 + branch * 0.39, branch == 0 ? -1.0 : 1.0,
                    0.65, 1.4, 0.36, 0.49, 4);
            paths.add(crossLevel);
            crossSecondary.add(crossLevel);
        }

        for (Path trunk : mainTrunks) if (trunk.id % BRANCHES_PER_TRUNK == 0) smallBranches(paths, trunk, seed);

        // Twigs with ids 2000 to 2119; parent recovers the slot as (id - 2000) / 2.
        for (int slot = 0; slot < trunks.size(); slot++) for (int branch = 0; branch < 2; branch++) {
            paths.add(sprout(trunks.get(slot), BRANCH_FINE_BASE + slot * 2 + branch, seed,
                    0.30 + branch * 0.35, branch == 0 ? 1.0 : -1.0, 0.28, 0.68, 0.13, 0.22, 3));
        }
        // One twig per secondary, with ids 3000 to 3119; parent maps id back to id - 2700.
        for (int slot = 0; slot < crossSecondary.size(); slot++) {
            paths.add(sprout(crossSecondary.get(slot), SECONDARY_FINE_BASE + slot, seed,
                    0.42, slot % 2 == 0 ? 1.0 : -1.0, 0.20, 0.48, 0.13, 0.22, 2));
        }
        return List.copyOf(paths);
    }

    /**
     * Grows a tapered polyline from one corner of parent. start picks the root as a fraction of
     * the eligible corners. side (+1 or -1) picks the turn direction. Length and root width are
     * drawn between the given bounds, and sections caps the number of steps.
     */
    private static Path sprout(Path parent, int id, long seed, double start, double side,
                               double minLength, double maxLength, double minWidth,
                               double maxWidth, int sections) {
        long hash = seed + id * 104_729L;
        // Roots must be corners with width, inside the rim, and past the parent's first point. If
        // none qualify, the first point is used.
        List<Point> corners = parent.points.stream()
                .filter(point -> point.corner && point.width > 0.0 && point.radius() < 11.945
                        && point.along > parent.points.getFirst().along + 0.02)
                .toList();
        // With start 0.43, no jitter and 10 corners, the index is 4. The jitter shifts start by up
        // to ±0.05 before scaling, and the clamp keeps the index in range.
        Point root = corners.isEmpty() ? parent.points.getFirst()
                : corners.get(Math.clamp((int) ((start + (HisouFissureGeometry.random(hash, 80) - 0.5) * 0.10)
                * corners.size()), 0, corners.size() - 1));
        int rootIndex = parent.points.indexOf(root);
        Point before = parent.points.get(Math.max(0, rootIndex - 1));
        Point after = parent.points.get(Math.min(parent.points.size() - 1, rootIndex + 1));
        // The parent's local heading, from its neighbors, rotated by 0.55 to 1.01 radians toward
        // side.
        double direction = Math.atan2(after.z - before.z, after.x - before.x)
                + side * (0.55 + HisouFissureGeometry.random(hash, 81) * 0.46);
        double length = minLength + (maxLength - minLength) * HisouFissureGeometry.random(hash, 82);
        double width = root.width * (minWidth + (maxWidth - minWidth) * HisouFissureGeometry.random(hash, 83));

        double x = root.x, z = root.z, along = root.along;
        List<Section> nodes = new ArrayList<>();
        nodes.add(new Section(x, z, width, along, 1.0, 1.0, true));
        for (int i = 1; i <= sections; i++) {
            direction += (HisouFissureGeometry.random(hash, 84 + i) - 0.5) * 0.48;
            double nextX = x + Math.cos(direction) * length / sections;
            double nextZ = z + Math.sin(direction) * length / sections;
            double radius = Math.hypot(nextX, nextZ), rim = 11.975;
            // Each step must end at least 10% of a step farther out than the current point, up to
            // the rim. This stops branches from curling back toward the center.
            double inner = Math.min(rim, Math.hypot(x, z) + length / sections * 0.1);
            if (radius < inner) {
                double scale = inner / radius;
                nextX *= scale;
                nextZ *= scale;
                radius = inner;
            }
            // A step reaching the rim is pulled back onto it and ends the branch.
            boolean terminal = radius >= rim;
            if (terminal) {
                nextX *= rim / radius;
                nextZ *= rim / radius;
            }
            double step = Math.hypot(nextX - x, nextZ - z);
            // Very short steps, such as those made when the point is already pinned at the rim,
            // end growth instead of adding a degenerate section.
            if (step < 0.008) break;
            along += step;
            x = nextX; z = nextZ;
            // Width falls as (1 - i / sections)^1.12 of the root width and is zero on the last or
            // terminal step.
            double nextWidth = i == sections || terminal ? 0.0
                    : width * Math.pow(1.0 - (double) i / sections, 1.12);
            nodes.add(new Section(x, z, nextWidth, along, 1.0, 1.0, true));
            if (terminal) break;
        }
        // Only the root was placed, so no path can be built.
        if (nodes.size() < 2) throw new IllegalStateException("Fracture branch has no room at its parent: " + id);
        Section end = nodes.getLast();
        // If the loop stopped early, the last node still has width; this makes it a tip.
        nodes.set(nodes.size() - 1, new Section(end.x, end.z, 0.0, end.along, 1.0, 1.0, true));
        return new Path(id, parent.palette, crossSections(nodes));
    }

    /**
     * Adds a side vector and miter factor to each section. It averages the unit directions into
     * and out of the point, so the edges bend smoothly at corners.
     */
    private static List<Point> crossSections(List<Section> source) {
        List<Point> result = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {
            Section current = source.get(i);
            Section previous = source.get(Math.max(0, i - 1));
            Section next = source.get(Math.min(source.size() - 1, i + 1));
            double incomingX = current.x - previous.x, incomingZ = current.z - previous.z;
            double outgoingX = next.x - current.x, outgoingZ = next.z - current.z;
            double incoming = Math.hypot(incomingX, incomingZ);
            double outgoing = Math.hypot(outgoingX, outgoingZ);
            // At the first and last sections, previous or next is the section itself; the missing
            // direction is copied from the other side.
            if (incoming < 1.0e-8) { incomingX = outgoingX; incomingZ = outgoingZ; incoming = outgoing; }
            if (outgoing < 1.0e-8) { outgoingX = incomingX; outgoingZ = incomingZ; outgoing = incoming; }
            incomingX /= incoming; incomingZ /= incoming;
            outgoingX /= outgoing; outgoingZ /= outgoing;

            double tangentX = incomingX + outgoingX, tangentZ = incomingZ + outgoingZ;
            double length = Math.hypot(tangentX, tangentZ);
            // When the directions cancel, as in a full reversal, the outgoing direction is used as
            // the tangent.
            if (length < 1.0e-8) { tangentX = outgoingX; tangentZ = outgoingZ; length = 1.0; }
            // Side vector is the averaged tangent rotated a quarter turn.
            double sideX = -tangentZ / length, sideZ = tangentX / length;
            // miter is 1 / cos of half the turn. A straight line gives 1, and a 90° turn gives 1 /
            // 0.707, about 1.41. The 0.10 floor and the 1.65 cap bound it at sharp turns.
            double miter = Math.min(1.65, 1.0 / Math.max(0.10, sideX * -outgoingZ + sideZ * outgoingX));
            result.add(new Point(current.x, current.z, current.width, current.along, sideX, sideZ, miter,
                    current.left, current.right, current.corner));
        }
        return List.copyOf(result);
    }

    /**
     * Adds ten short three-segment branches spread along a main trunk, with ids 1000 + trunk index
     * * 10 + branch.
     */
    private static void smallBranches(List<Path> paths, Path parent, long seed) {
        // along > 0 drops the first point and width > 0 drops the tip. That keeps index - 1 and
        // index + 1 valid below.
        List<Point> corners = parent.points.stream()
                .filter(point -> point.corner && point.along > 0.0 && point.width > 0.0)
                .toList();
        for (int branch = 0; branch < 10; branch++) {
            // Roots sit at the centers of ten equal slices. With 20 corners they are indices 1, 3,
            // 5, up to 19.
            Point root = corners.get(Math.min(corners.size() - 1, (int) ((branch + 0.5) * corners.size() / 10.0)));
            int index = parent.points.indexOf(root);
            Point before = parent.points.get(index - 1);
            Point after = parent.points.get(index + 1);
            long hash = seed + parent.id * 104_729L + branch * 8_191L;
            double direction = Math.atan2(after.z - before.z, after.x - before.x)
                    + ((branch % 2 == 0 ? 1.0 : -1.0) * (0.68 + HisouFissureGeometry.random(hash, 60) * 0.62));
            double length = 0.45 + 0.65 * HisouFissureGeometry.random(hash, 61), along = 0.0;
            double x = root.x, z = root.z;
            double rootWidth = root.width * (0.14 + 0.10 * HisouFissureGeometry.random(hash, 62));
            List<Section> sections = new ArrayList<>();
            sections.add(new Section(x, z, rootWidth, root.along, 1.0, 1.0, true));
            for (int segment = 1; segment <= 3; segment++) {
                direction += (HisouFissureGeometry.random(hash, 63 + segment) - 0.5) * 0.55;
                double nextX = x + Math.cos(direction) * length / 3.0;
                double nextZ = z + Math.sin(direction) * length / 3.0;
                double radius = Math.hypot(nextX, nextZ);
                // The outward floor grows with distance travelled: the root radius plus 16% of the
                // length covered so far.
                double smallInner = root.radius() + (length * segment / 3.0) * 0.16;
                if (radius < smallInner) {
                    nextX *= smallInner / radius;
                    nextZ *= smallInner / radius;
                    radius = smallInner;
                }
                // Points past the rim are pulled onto it, but growth continues.
                if (radius > 11.975) {
                    nextX *= 11.975 / radius;
                    nextZ *= 11.975 / radius;
                }
                double step = Math.hypot(nextX - x, nextZ - z);
                if (step < 0.008) break;
                along += step;
                x = nextX;
                z = nextZ;
                double width = segment == 3 ? 0.0 : rootWidth * Math.pow(1.0 - segment / 3.0, 1.15);
                sections.add(new Section(x, z, width, root.along + along, 1.0, 1.0, true));
            }
            // No step was taken, so this branch is dropped and its id left unused.
            if (sections.size() <= 1) continue;
            Section branchEnd = sections.getLast();
            sections.set(sections.size() - 1, new Section(branchEnd.x, branchEnd.z, 0.0, branchEnd.along, 1.0, 1.0, true));
            int id = FINE_BASE + parent.id / BRANCHES_PER_TRUNK * FINE_PER_TRUNK + branch;
            paths.add(new Path(id, parent.palette, crossSections(sections)));
        }
    }

    /**
     * Stays between 2.80 and 4.10 and drifts with age.
     */
    public static double height(double adjustedDistance, double start, double age) {
        return 3.45
                + 0.45 * Math.sin(adjustedDistance * 0.65 - age * 0.035 + start)
                + 0.20 * Math.sin(adjustedDistance * 1.8 + age * 0.05 + start * 0.7);
    }

    /**
     * Two layers of value noise at different scales give a factor between 0.56 and 1.74.
     */
    public static double widthVariation(long seed, double x, double z) {
        return 0.56
                + 0.88 * widthNoise(seed, x * 0.55, z * 0.55)
                + 0.30 * widthNoise(seed + 7_919L, x * 2.1, z * 2.1);
    }

    /**
     * Bilinear value noise on a unit grid. Each grid corner gets a seeded value in [0, 1), so the
     * result is continuous and stays in that range.
     */
    private static double widthNoise(long seed, double x, double z) {
        long gridX = (long) Math.floor(x), gridZ = (long) Math.floor(z);
        double interpolatedX = x - gridX, interpolatedZ = z - gridZ;
        // t * t * (3 - 2t) eases the blend so the slope is zero at cell edges.
        interpolatedX *= interpolatedX * (3.0 - 2.0 * interpolatedX);
        interpolatedZ *= interpolatedZ * (3.0 - 2.0 * interpolatedZ);
        double lower = random(seed + gridX * 104_729L + gridZ * 8_191L, 57) * (1.0 - interpolatedX)
                + random(seed + (gridX + 1) * 104_729L + gridZ * 8_191L, 57) * interpolatedX;
        double upper = random(seed + gridX * 104_729L + (gridZ + 1) * 8_191L, 57) * (1.0 - interpolatedX)
                + random(seed + (gridX + 1) * 104_729L + (gridZ + 1) * 8_191L, 57) * interpolatedX;
        return lower * (1.0 - interpolatedZ) + upper * interpolatedZ;
    }

    /**
     * Amplitude is 16% of height, so taller sections sway more.
     */
    public static double sway(double adjustedDistance, double start, double age, double height) {
        return Math.sin(adjustedDistance * 0.8 - age * 0.055 + start + height * 2.8)
                * height * 0.16;
    }

    // Summed overlapping waves giving dark seams and occasional bright filaments.
    public static double flowMask(double u, double v) {
        // Every frequency is a whole multiple of 2π per unit, so the mask tiles seamlessly across
        // whole steps of u and v.
        double x = u * Math.PI * 2.0, y = v * Math.PI * 2.0;
        double warpX = x + 0.40 * Math.sin(y * 2.0 + x) + 0.17 * Math.sin(y * 3.0 - x * 2.0);
        double broad = Math.pow(0.5 + 0.5 * Math.sin(warpX * 3.0 - y), 7.0);
        double fine = Math.pow(0.5 + 0.5 * Math.sin(x * 9.0 + y * 2.0 + 0.55 * Math.sin(y - x * 2.0)), 12.0);
        double tatters = 0.5 + 0.5 * Math.sin(x * 2.0 - y * 3.0 + 0.5 * Math.sin(x + y));
        // The weights sum to 1.0, so the raw value lies in 0.24 to 1.0 before clamping.
        return Math.clamp(0.24 + 0.50 * broad + 0.16 * fine + 0.10 * tatters, 0.0, 1.0);
    }

    /**
     * A brightness factor that starts at 0.38 times full and rises with smooth(radius / 2.4).
     */
    public static double centerLight(double radius) {
        return 0.38 + 0.62 * HisouSlamRules.smooth(radius / 2.4);
    }

    // Palette base color darkened toward the center.
    public static int groundColor(int palette, double radius) {
        int base = HisouFissurePalette.base(palette);
        double light = centerLight(radius);
        // Unpacks 0xRRGGBB. Any alpha byte is dropped from the result.
        int r = (int) Math.min(255.0, ((base >> 16) & 0xFF) * light);
        int g = (int) Math.min(255.0, ((base >> 8) & 0xFF) * light);
        int b = (int) Math.min(255.0, (base & 0xFF) * light);
        return r << 16 | g << 8 | b;
    }

    /**
     * The same darkening applied to the palette's color at this position and time.
     */
    public static int groundColor(int palette, long seed, double x, double z, double time) {
        double radius = Math.hypot(x, z);
        return shade(HisouFissurePalette.color(palette, seed, x, z, time), centerLight(radius));
    }

    /**
     * Splits u and v into 5 tiles per unit. Each tile gets 0.88 (24% of tiles), 1.07 (22%) or 0.98
     * (the rest).
     */
    public static double surfaceTone(long seed, int path, double u, double v) {
        long tile = seed + path * 7_919L
                + (long) Math.floor(u * 5.0) * 104_729L
                + (long) Math.floor(v * 5.0) * 8_191L;
        double value = random(tile, 31);
        return value < 0.24 ? 0.88 : value > 0.78 ? 1.07 : 0.98;
    }

    /**
     * 2 by 2 cells per unit, each on with a 48% chance.
     */
    public static boolean rim(long seed, int path, double u, double v) {
        long cell = seed + path * 8_191L
                + (long) Math.floor(u * 2.0) * 104_729L
                + (long) Math.floor(v * 2.0) * 31_337L;
        return random(cell, 32) < 0.48;
    }

    /**
     * Along is cut into half-unit cells, and 25% of them glow. The glow is a sine raised to the
     * sixth power with a random phase per cell, so it flashes briefly about every 22.4 time units.
     */
    public static double junctionGlow(long seed, int path, double along, double time) {
        long cell = seed + path * 104_729L + (long) Math.floor(along * 2.0) * 7_919L;
        if (random(cell, 33) > 0.25) return 0.0;
        return Math.pow(Math.max(0.0, Math.sin(time * 0.28
                + random(cell, 34) * Math.PI * 2.0)), 6.0);
    }

    /**
     * The fractional part of position measures distance to the nearest integer, and the highlight
     * spans 0.075 on each side. A position of 0.03 gives (1 - 0.4)^2 = 0.36.
     */
    public static double travellingHighlight(double adjustedDistance, double start, double age) {
        double position = adjustedDistance * 0.46 - age * 0.10 + start * 0.27;
        position -= Math.floor(position);
        return Math.pow(Math.max(0.0, 1.0 - Math.min(position, 1.0 - position) / 0.075), 2.0);
    }

    /**
     * Scales each 0xRRGGBB channel by energy and clamps to 0..255; alpha is dropped.
     */
    public static int shade(int rgb, double energy) {
        int red = (int) Math.clamp(((rgb >> 16) & 0xFF) * energy, 0.0, 255.0);
        int green = (int) Math.clamp(((rgb >> 8) & 0xFF) * energy, 0.0, 255.0);
        int blue = (int) Math.clamp((rgb & 0xFF) * energy, 0.0, 255.0);
        return red << 16 | green << 8 | blue;
    }

    public static double outerLight(double radius) {
        return HisouSlamRules.smooth((radius - 0.8) / 2.4);
    }

    /**
     * Each strand is stacked 0.26 above the previous one, with a wobble of at most ±0.1.
     */
    public static double beamHeight(double adjustedDistance, double start, double age, int strand) {
        return 0.24 + strand * 0.26
                + 0.075 * Math.sin(adjustedDistance * 0.85 - age * 0.10 + start)
                + 0.025 * Math.sin(adjustedDistance * 2.8 - age * 0.20 + start * 0.7);
    }

    /**
     * Pulses between 0.44 and 1.0.
     */
    public static double beamPulse(double adjustedDistance, double start, double age) {
        return 0.72 + 0.28 * Math.sin(adjustedDistance * 1.3 - age * 0.32 + start);
    }

    /**
     * Adds a multiple of salt to the seed, then runs xor-shift and multiply rounds. The top 53
     * bits become a double in [0, 1).
     */
    public static double random(long seed, int salt) {
        long value = seed + salt * -7_046_029_254_386_353_131L;
        value = (value ^ value >>> 30) * -4_658_895_280_553_007_687L;
        value = (value ^ value >>> 27) * -7_723_592_293_110_705_685L;
        value ^= value >>> 31;
        return (value >>> 11) * (1.0 / (1L << 53));
    }

    private HisouFissureGeometry() {}

    /**
     * Pre-processed sample: left and right become leftScale and rightScale on Point.
     */
    private record Section(double x, double z, double width, double along,
                           double left, double right, boolean corner) {}
}
