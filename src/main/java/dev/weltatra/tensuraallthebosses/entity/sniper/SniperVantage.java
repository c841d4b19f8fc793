package dev.weltatra.tensuraallthebosses.entity.sniper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Repositioning brain for the sniper boss. Chooses where to stand to engage the current target and
 * exposes {@link #choose} so other callers can use the same scoring engine on their own candidates.
 *
 * <h2>Search</h2>
 * Candidate columns are sampled on a grid ({@link #GRID}) within a radius ({@link #RADIUS}) of the
 * boss, and {@link #scanColumn} walks each column for standable floor surfaces.
 *
 * <p>The search is a per-tick state machine:</p>
 * <ol>
 *   <li>{@link #tick} scans a chunk of columns, evaluating each standable floor surface it finds.</li>
 *   <li>Candidates are ranked by score (no pathfinding involved).</li>
 *   <li>Only the best-ranked get a real path computed, one per tick, at most {@link #PATH_CHECKS}.</li>
 * </ol>
 *
 * <p>{@link #searchNow} drives that state machine to completion within the same call.</p>
 *
 * <p>Scoring terms (line of sight and distance band are gates):
 * <ul>
 *   <li>distance band — closeness to the middle of [{@code min},{@code max}]</li>
 *   <li>high ground — reward/penalty by height relative to the foe</li>
 *   <li>cover — fraction of sampled rays from the foe's eyes occluded by terrain</li>
 *   <li>travel — small penalty on distance from the boss's current position</li>
 * </ul>
 *
 * <p>{@link #evaluate} memoises nothing.</p>
 */
public final class SniperVantage {

	// ---- Candidate sampling ------------------------------------------------------------------

	/** Column spacing in blocks. Coarser = faster search, may miss a one-block shelf. */
	public static final int GRID = 2;
	/** Horizontal search radius. */
	public static final int RADIUS = 12;

	// ---- Scan budgets -------------------------------------------------------------------------

	/** Columns scanned per {@link #tick} call. */
	public static final int COLUMNS_PER_TICK = 6;
	/** Max best-ranked candidates given a real path check per search, one per tick. */
	public static final int PATH_CHECKS = 4;

	// ---- Floor scan ---------------------------------------------------------------------------

	/** How far above the boss a column is searched for floor surfaces. */
	public static final int SCAN_UP = 10;
	/** How far below the boss a column is searched. */
	public static final int SCAN_DOWN = 8;

	// ---- Height ---------------------------------------------------------------------

	/** Score per block of height above the foe (capped). Below the foe, half a point per block is deducted. */
	public static final double HEIGHT_WEIGHT = 1.0;
	public static final double MAX_HEIGHT_BONUS = 10.0;

	// ---- Cover --------------------------------------------------------------------------------

	/** Weight of the fraction of sampled foe-rays occluded at a standing spot (0..1 -> 0..weight). */
	public static final double COVER_WEIGHT = 5.0;

	// ---- Travel cost + hysteresis -------------------------------------------------------------

	/** Per-block penalty for a vantage's distance from the boss's CURRENT position. */
	public static final double TRAVEL_COST = 0.05;
	/** The best candidate must beat the current spot by at least this much to be taken. */
	public static final double STAY_MARGIN = 1.0;

	// ---- Cover sample offsets relative to the standing spot: { height above feet, sideways } ---
	private static final double[][] COVER_SAMPLES = { { 0.3, 0.0 }, { 0.8, 0.0 }, { 0.8, 0.3 }, { 0.8, -0.3 } };

	private final SniperEntity boss;

	// ---- Iterative search state ---------------------------------------------------------------
	private final List<BlockPos> columns = new ArrayList<>();
	private final List<Spot> ranked = new ArrayList<>();
	@Nullable private LivingEntity target;
	private double min, max;
	private int next;
	private int pathChecks;
	private int evaluated;
	private boolean active;
	private boolean done;
	@Nullable private Spot result;
	@Nullable private Spot current;

	SniperVantage(SniperEntity boss) {
		this.boss = boss;
	}

	public boolean active() {
		return active;
	}

	@Nullable
	public Spot result() {
		return result;
	}

	/** Total spots evaluated this search. */
	public int evaluated() {
		return evaluated;
	}

	/** Begin a fresh iterative search towards {@code target} into [{@code min},{@code max}]. */
	public void start(LivingEntity target, double min, double max) {
		this.target = target;
		this.min = min;
		this.max = max;
		columns.clear();
		ranked.clear();
		result = null;
		next = 0;
		pathChecks = 0;
		evaluated = 0;
		active = true;
		done = false;

		// Grid of columns within a circle of RADIUS around the boss.
		BlockPos origin = boss.blockPosition();
		for (int dx = -RADIUS; dx <= RADIUS; dx += GRID) {
			for (int dz = -RADIUS; dz <= RADIUS; dz += GRID) {
				// Columns exactly RADIUS away are kept.
				if (dx * dx + dz * dz <= RADIUS * RADIUS) {
					columns.add(origin.offset(dx, 0, dz));
				}
			}
		}

		// Score the current position with the same function so "stay" and "move" are comparable.
		this.current = evaluate(boss.blockPosition());
	}

	public void cancel() {
		active = false;
		done = false;
		columns.clear();
		ranked.clear();
		target = null;
	}

	/** True once the search has finished. */
	public boolean done() {
		return done;
	}

	/**
	 * Do a bounded slice of work. Returns true once the search finishes.
	 */
	public boolean tick() {
		// After finish() or cancel(), active is false, so only one tick() call ever returns true
		// per search.
		if (!active || target == null) {
			return false;
		}
		// cancel() leaves done false, so a dropped search never reads as finished.
		if (!target.isAlive() || target.level() != boss.level()) {
			cancel();
			return false;
		}
		// Phase 1: scan a chunk of columns, rank standable floors.
		if (next < columns.size()) {
			int end = Math.min(columns.size(), next + COLUMNS_PER_TICK);
			while (next < end) {
				scanColumn(columns.get(next));
				next++;
			}
			if (next >= columns.size()) {
				// Ranking is done once, after the last column, from highest score to lowest.
				ranked.sort(Comparator.comparingDouble(Spot::score).reversed());
			}
			return false;
		}
		// Phase 2: give real path checks to the best-ranked, until one is reachable.
		if (ranked.isEmpty() || pathChecks >= PATH_CHECKS) {
			finish(null);
			return true;
		}
		// If the best candidate does not beat the current spot by the margin, stay put.
		Spot top = ranked.remove(0);
		// The top candidate is removed before this test, so staying also ends the search. For
		// example, current 3.0 and top 3.8 stays put. A null current, meaning the boss's own spot
		// failed a gate, lets any candidate through.
		if (current != null && top.score() < current.score() + STAY_MARGIN) {
			finish(null);
			return true;
		}
		pathChecks++;
		if (reachable(top)) {
			finish(top);
			return true;
		}
		// Unreachable: keep checking the next candidate on the next tick.
		return false;
	}

	/**
	 * Run a search to completion in a single call and return the result.
	 */
	@Nullable
	public Spot searchNow(LivingEntity target, double min, double max) {
		start(target, min, max);
		// With GRID 2 and RADIUS 12 there are 113 columns, so phase 1 takes 19 ticks and phase 2
		// at most PATH_CHECKS + 1 more, well under this bound. If the target dies, tick() cancels
		// and only returns false from then on, so this loop runs out the guard and returns null.
		for (int guard = 0; guard < columns.size() + PATH_CHECKS + 4; guard++) {
			if (tick()) {
				break;
			}
		}
		return result;
	}

	/**
	 * One-shot: score each already-chosen standing position and return the best reachable one, or
	 * null. Uses {@link #evaluate}.
	 */
	@Nullable
	public Spot choose(LivingEntity target, List<BlockPos> feet, double min, double max) {
		this.target = target;
		this.min = min;
		this.max = max;
		// target, min and max are shared with the iterative search, so calling this during an
		// active search changes what that search scores against.
		this.current = null;
		List<Spot> scored = new ArrayList<>();
		for (BlockPos p : feet) {
			Spot s = evaluate(p);
			if (s != null) {
				scored.add(s);
			}
		}
		scored.sort(Comparator.comparingDouble(Spot::score).reversed());
		// Return the best-scoring spot that is actually reachable.
		for (Spot spot : scored) {
			if (reachable(spot)) {
				return spot;
			}
		}
		return null;
	}

	private void finish(@Nullable Spot chosen) {
		result = chosen;
		active = false;
		done = true;
		columns.clear();
		ranked.clear();
	}

	/**
	 * Scans a column from the top of the scan band down, looking for standable floor surfaces; at most
	 * two per column are evaluated.
	 */
	private void scanColumn(BlockPos column) {
		int counted = 0;
		int topY = boss.getBlockY() + SCAN_UP;
		int bottomY = boss.getBlockY() - SCAN_DOWN;
		net.minecraft.world.level.Level level = boss.level();

		// Columns in unloaded chunks contribute no candidates.
		if (!level.hasChunkAt(column)) {
			return;
		}

		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos(column.getX(), topY, column.getZ());
		// The column is walked top down and stops after two standable surfaces. A surface that
		// evaluate() rejects still uses up one of the two.
		for (int y = topY; y >= bottomY && counted < 2; y--) {
			p.setY(y);
			if (!standable(p)) {
				continue;
			}
			Spot spot = evaluate(p.immutable());
			if (spot != null) {
				ranked.add(spot);
			}
			counted++;
			// The block below is this spot's floor, so it cannot be a spot itself.
			y--;
		}
	}

	/** Feet on a sturdy floor, with the boss's collision box clear at that position. */
	public boolean standable(BlockPos feet) {
		net.minecraft.world.level.Level level = boss.level();
		BlockPos below = feet.below();
		if (!level.getBlockState(below).isFaceSturdy(level, below, net.minecraft.core.Direction.UP)) {
			return false;
		}
		// Clear for this mob's own collision box.
		net.minecraft.world.phys.AABB worldBox = boss.getDimensions(boss.getPose())
				.makeBoundingBox(net.minecraft.world.phys.Vec3.atBottomCenterOf(feet));
		return level.noCollision(boss, worldBox);
	}

	/** Score a floor surface, or null if it fails an objective gate. Sight to the target is required. */
	@Nullable
	public Spot evaluate(BlockPos feet) {
		if (target == null) {
			return null;
		}
		net.minecraft.world.level.Level level = boss.level();
		// Spots with fluid at the feet or in the floor block are never scored.
		if (!standable(feet) || !level.getFluidState(feet).isEmpty() || !level.getFluidState(feet.below()).isEmpty()) {
			return null;
		}
		// Reject nodes the mob may not enter (negative malus) and hazardous node types.
		PathType node = WalkNodeEvaluator.getPathTypeStatic(boss, feet);
		if (boss.getPathfindingMalus(node) < 0.0f
				|| node == PathType.DAMAGE_FIRE
				|| node == PathType.DANGER_FIRE
				|| node == PathType.DANGER_OTHER
				|| node == PathType.DAMAGE_CAUTIOUS
				|| node == PathType.DANGER_POWDER_SNOW) {
			return null;
		}

		Vec3 feetVec = Vec3.atBottomCenterOf(feet);
		Vec3 eye = feetVec.add(0, boss.getEyeHeight(), 0);
		Vec3 targetEye = target.getEyePosition();
		// Vision is a gate, not a weight.
		if (!visible(eye, targetEye)) {
			return null;
		}

		double dist = feetVec.distanceTo(target.position());
		// Gate, not a weight: standing far outside the band is unusable.
		if (dist < min - 3.0 || dist > max + 3.0) {
			return null;
		}
		// Only spots that pass every gate are counted.
		evaluated++;

		// Distance band: best at the middle of [min, max], with an extra penalty outside it.
		double centre = (min + max) / 2.0;
		// The floor of 1 keeps min == max from dividing by zero.
		double half = Math.max(1.0, (max - min) / 2.0);
		double over = dist < min ? min - dist : dist > max ? dist - max : 0.0;
		// With min 10 and max 20 (centre 15, half 5), a distance of 15 scores 2.0 and 20 scores
		// 1.0. A distance of 22 scores 2 - 1.4 - 3.0 = -2.4, and anything past 23 is already gated
		// out.
		double distanceScore = 2.0 - Math.abs(dist - centre) / half - over * 1.5;

		// High ground relative to the foe.
		double above = feetVec.y - target.getY();
		// Four blocks above the foe gives +4, capped at +10. Four blocks below gives -2.
		double heightScore = above >= 0
				? Math.min(above, MAX_HEIGHT_BONUS) * HEIGHT_WEIGHT
				: above * 0.5; // the foe holds the high ground

		// Cover: fraction of sampled foe-rays this spot blocks.
		double cover = cover(feetVec, targetEye);

		// Travel cost so she prefers nearer vantages.
		double travel = feetVec.distanceTo(boss.position());

		double score = distanceScore + heightScore + cover * COVER_WEIGHT - travel * TRAVEL_COST;
		return new Spot(feetVec, score, above, cover, dist);
	}

	/** Fraction (0..1) of cover samples occluded from {@code targetEye} by terrain. */
	public double cover(Vec3 feetVec, Vec3 targetEye) {
		// Perpendicular on the horizontal plane to widen the cover sample.
		Vec3 toFoe = feetVec.subtract(targetEye).multiply(1, 0, 1);
		// toFoe runs from the foe's eyes to the spot, flattened to the horizontal plane. When the
		// foe stands in the same column, its length is near zero and the x axis is used instead.
		Vec3 perp = toFoe.lengthSqr() < 1.0e-4
				? new Vec3(1, 0, 0)
				: new Vec3(-toFoe.z, 0, toFoe.x).normalize();
		int hidden = 0;
		for (double[] off : COVER_SAMPLES) {
			Vec3 sample = feetVec.add(perp.scale(off[1])).add(0, off[0], 0);
			if (!visible(targetEye, sample)) {
				hidden++;
			}
		}
		// Four samples give cover in steps of 0.25, each worth 1.25 points at COVER_WEIGHT 5.
		return hidden / (double) COVER_SAMPLES.length;
	}

	/** True if a real path to {@code spot} terminates near it. */
	private boolean reachable(Spot spot) {
		// A squared distance under 1.5 means within about 1.22 blocks.
		if (spot.pos().distanceToSqr(boss.position()) < 1.5) {
			return true; // already there
		}
		// Set onGround from the block below so the navigator can start a path from the current block.
		if (!boss.onGround() && !boss.isInWater()) {
			BlockPos under = boss.blockPosition().below();
			boss.setOnGround(boss.level().getBlockState(under).isFaceSturdy(boss.level(), under,
					net.minecraft.core.Direction.UP));
		}
		Path path = boss.getNavigation().createPath(BlockPos.containing(spot.pos()), 0);
		if (path == null || !path.canReach()) {
			return false;
		}
		Node end = path.getEndNode();
		// The path must end within one block of the spot horizontally (Manhattan distance) and
		// within one block vertically.
		return end != null
				&& Mth.abs(end.x - Mth.floor(spot.pos().x)) + Mth.abs(end.z - Mth.floor(spot.pos().z)) <= 1
				&& Math.abs(end.y - Mth.floor(spot.pos().y)) <= 1;
	}

	private boolean visible(Vec3 from, Vec3 to) {
		BlockHitResult hit = boss.level().clip(
				new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, boss));
		// A ray counts as clear if it hits nothing or stops within about 0.03 blocks of its end
		// point, so a ray that ends on the surface it aims at still counts as seen.
		return hit.getType() == HitResult.Type.MISS || hit.getLocation().distanceToSqr(to) < 1.0e-3;
	}

	/** A scored floor vantage. */
	public record Spot(Vec3 pos, double score, double height, double cover, double distance) {}
}
