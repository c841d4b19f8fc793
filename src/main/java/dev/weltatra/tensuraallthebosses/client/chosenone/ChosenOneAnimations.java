/*
 * Builds one keyframe track per Chosen One move once, in a static initializer, and serves them
 * through a lookup keyed by the move. Each builder starts from the default guard stance and
 * overrides only some channel groups through the chained Pose setters. It then writes a full pose
 * at each key time. Most builders place their keys from the move's windup, hit count, interval()
 * and duration, and close with a guard pose at the duration. The cast, recover, stagger and awaken
 * tracks use fixed times instead. The map is filled once and only read after that.
 */
package dev.weltatra.tensuraallthebosses.client.chosenone;

import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim;
import dev.weltatra.tensuraallthebosses.client.anim.KeyframeAnim.Channel;
import dev.weltatra.tensuraallthebosses.entity.chosenone.ChosenOneMove;

import java.util.EnumMap;

/**
 * Keyframe tracks for the Chosen One's moves, using the {@link KeyframeAnim.Channel} rig channels. Keyed by
 * {@link ChosenOneMove}, with timing taken from the move's windup, hit count, hit interval and duration.
 * NONE has no track.
 */
public final class ChosenOneAnimations {

	/**
	 * Filled only by the static block; NONE is never stored, so lookups for it return null.
	 */
	private static final EnumMap<ChosenOneMove, KeyframeAnim> TRACKS = new EnumMap<>(ChosenOneMove.class);

	static {
		// The switch expression has no default, so the compiler requires a case for every
		// ChosenOneMove constant; a new move will not compile until it is mapped here. The second
		// argument picks a variant inside each shared builder.
		for (ChosenOneMove m : ChosenOneMove.values()) {
			KeyframeAnim anim = switch (m) {
				case NONE -> null;
				case QUICK_DRAW -> cuts(m, 0);
				case TRIPLE_CUT -> cuts(m, 1);
				case SEVENFOLD_EDGE -> cuts(m, 2);
				case SLIP_CUT -> cuts(m, 3);
				case HILT_CHECK -> hilt(m);
				case RISING_EDGE -> uppercut(m);
				case HEAVENLY_THRUST -> thrust(m, true);
				case PURSUIT_THRUST -> thrust(m, false);
				case EXECUTION_EDGE -> overhead(m, false);
				case METEOR_EDGE -> overhead(m, true);
				case FLASH_STEP -> dash(m, 0);
				case DAWN_RUSH -> dash(m, 1);
				case REVERSE_FLASH -> dash(m, 2);
				case GUARDIAN_INTERCEPT -> dash(m, 3);
				case CRESCENT -> sweep(m, 0);
				case SUNWHEEL -> sweep(m, 1);
				case HALO_CLEAVE -> sweep(m, 2);
				case HORIZON_CUT -> sweep(m, 3);
				case CROSS_SLASH -> cross(m, false);
				case STAR_CROSS -> cross(m, true);
				case HOLY_LANCE -> beam(m, 0);
				case JUDGMENT_BEAM -> beam(m, 1);
				case DISINTEGRATION -> beam(m, 2);
				case HEAVENS_RAIN -> rain(m, 0);
				case SWORD_CONSTELLATION -> rain(m, 1);
				case FINAL_DAWN -> rain(m, 2);
				case PURIFICATION -> nova(m, 0);
				case RADIANT_NOVA -> nova(m, 1);
				case EXORCISM -> nova(m, 2);
				case HOLY_FIELD -> ward(m, 0);
				case DAWN_DOMAIN -> ward(m, 1);
				case AEGIS_CIRCLE -> ward(m, 2);
				case BINDING_LIGHT -> command(m, 0);
				case SACRED_CHAINS -> command(m, 1);
				case SEAL_OF_JUDGMENT -> command(m, 2);
				case ORBITING_BLADES -> command(m, 3);
				case SANCTUARY -> blessing(m, 0);
				case ABSOLUTION -> blessing(m, 1);
				case HEROIC_RALLY -> blessing(m, 2);
				case GUARD_COUNTER -> counter(m, false);
				case PERFECT_COUNTER -> counter(m, true);
				case CAST -> chant();
				case RECOVER -> recovery();
				case STAGGER -> stagger();
				case AWAKEN -> awakening();
			};
			// Skips NONE, whose case yields null, so the map holds only real tracks.
			if (anim != null) {
				TRACKS.put(m, anim);
			}
		}
	}

	/**
	 * Returns null for NONE or any move without a stored track, so callers must handle a missing
	 * animation.
	 */
	public static KeyframeAnim get(ChosenOneMove move) {
		return TRACKS.get(move);
	}

	/**
	 * Complete pose; every keyframe written from it sets all channels of the rig.
	 */
	private static final class Pose {
		/** Right arm (sword hand) rotation. */
		float rx = -0.5f, ry = -0.2f, rz = 0.15f;
		/** Left arm (support hand) rotation. */
		float lx = -0.7f, ly = 0.2f, lz = -0.2f;
		/** Leg swing. */
		float right = -0.18f, left = 0.18f;
		/** Body lean, twist and drop. */
		float lean = 0f, twist = 0f, drop = 0f;
		/** Head pitch and roll. */
		float pitch = 0f, roll = 0f;
		/** Shake amount; the closing guard keyframe resets it to zero. */
		float shake = 0f;

		/**
		 * Each setter overwrites one channel group and returns this, so a chain such as
		 * guard().sword(...).body(...) changes only the named groups and leaves the rest at the
		 * guard defaults.
		 */
		Pose sword(float x, float y, float z) { rx = x; ry = y; rz = z; return this; }
		Pose hand(float x, float y, float z) { lx = x; ly = y; lz = z; return this; }
		Pose legs(float r, float l) { right = r; left = l; return this; }
		Pose body(float l, float t, float d) { lean = l; twist = t; drop = d; return this; }
		Pose head(float p, float r) { pitch = p; roll = r; return this; }
		Pose shake(float s) { shake = s; return this; }
	}

	/** Default ready stance. */
	private static Pose guard() { return new Pose(); }

	/**
	 * Writes every rig channel at time t, so no channel carries over from an earlier key. Leg keys
	 * use only the swing value, with a fixed outward splay of +0.04 on the right leg and -0.04 on
	 * the left.
	 */
	private static void frame(KeyframeAnim a, float t, Pose p) {
		a.key(Channel.RIGHT_ARM, t, p.rx, p.ry, p.rz)
				.key(Channel.LEFT_ARM, t, p.lx, p.ly, p.lz)
				.key(Channel.RIGHT_LEG, t, p.right, 0f, 0.04f)
				.key(Channel.LEFT_LEG, t, p.left, 0f, -0.04f)
				.key(Channel.LEAN, t, p.lean)
				.key(Channel.TWIST, t, p.twist)
				.key(Channel.DROP, t, p.drop)
				.key(Channel.HEAD, t, p.pitch, 0f, p.roll)
				.key(Channel.SHAKE, t, p.shake);
	}

	/**
	 * Puts the starting pose at time 0; every builder begins here before adding later keys.
	 */
	private static KeyframeAnim open(Pose pose) {
		KeyframeAnim a = new KeyframeAnim();
		frame(a, 0f, pose);
		return a;
	}

	/**
	 * Adds the closing guard key at the move's duration, which also brings shake back to zero.
	 * Only the move-timed builders call this.
	 */
	private static KeyframeAnim finish(KeyframeAnim a, ChosenOneMove m) {
		frame(a, m.duration, guard());
		return a;
	}

	/**
	 * Style 0 starts with the sword low (0.25) for a draw from the hip; the other styles start
	 * raised. The coil key sits one step before the first hit.
	 */
	private static KeyframeAnim cuts(ChosenOneMove m, int style) {
		KeyframeAnim a = open(guard().sword(style == 0 ? 0.25f : -1.8f, -0.8f, 0.3f)
				.body(0.12f, -0.35f, 0.06f));
		frame(a, m.windup - 1, guard().sword(-1.9f, -0.9f, 0.55f)
				.hand(-0.9f, 0.4f, -0.45f).legs(-0.4f, 0.3f).body(0.2f, -0.5f, 0.08f));
		// Hits land at windup + i * interval(). For example, with a windup of 10 and an interval
		// of 4, three hits land at 10, 14 and 18, and each one settles a step later.
		for (int i = 0; i < m.hits; i++) {
			int t = m.windup + i * m.interval();
			// The sign flips on each hit, so successive cuts swing from alternating sides:
			// forehand, backhand, forehand.
			float side = (i % 2 == 0) ? 1f : -1f;
			// Style 3 leans, twists and drops further and adds a head roll against the cut
			// direction.
			boolean slip = style == 3;
			frame(a, t, guard().sword(-0.75f, side * 0.95f, -side * 0.65f)
					.hand(-0.8f, -side * 0.25f, -0.3f)
					.legs(-side * 0.38f, side * 0.26f)
					.body(slip ? 0.42f : 0.22f, side * (slip ? 0.65f : 0.42f), slip ? 0.16f : 0.04f)
					.head(0f, slip ? -side * 0.18f : 0f));
			frame(a, t + 1, guard().sword(-1.85f, -side * 0.70f, side * 0.3f)
					.legs(side * 0.15f, -side * 0.15f)
					.body(0.12f, -side * 0.26f, 0.03f));
		}
		return finish(a, m);
	}

	/**
	 * Every thrust uses the same strike pose. The flag only changes the right-leg lunge: -0.55
	 * when repeated and a deeper -0.8 when not.
	 */
	private static KeyframeAnim thrust(ChosenOneMove m, boolean repeated) {
		KeyframeAnim a = open(guard().sword(-0.8f, -0.55f, 0.4f).body(0.12f, -0.3f, 0.05f));
		frame(a, m.windup - 1, guard().sword(-1.1f, -0.6f, 0.4f)
				.legs(-0.35f, 0.45f).body(0.1f, -0.4f, 0.1f));
		for (int i = 0; i < m.hits; i++) {
			int t = m.windup + i * m.interval();
			frame(a, t, guard().sword(-1.58f, 0f, 0.02f)
					.hand(-0.45f, 0.5f, -0.45f).legs(repeated ? -0.55f : -0.8f, 0.5f)
					.body(0.5f, 0.14f, 0.06f));
			frame(a, t + 1, guard().sword(-1.0f, -0.55f, 0.25f).body(0.10f, -0.3f, 0f));
		}
		return finish(a, m);
	}

	/**
	 * Ignores the hit count. It gives one strike pose at the windup and a recoil two steps later.
	 */
	private static KeyframeAnim hilt(ChosenOneMove m) {
		KeyframeAnim a = open(guard().sword(-1.25f, -0.35f, 0.32f).hand(-1.1f, 0.25f, -0.2f));
		frame(a, m.windup, guard().sword(-1.75f, 0.12f, -0.06f).hand(-1.3f, 0f, -0.12f)
				.legs(-0.3f, 0.3f).body(0.33f, 0.18f, 0.03f));
		frame(a, m.windup + 2, guard().sword(-1.0f, -0.2f, 0.25f).body(-0.05f, -0.15f, 0f));
		return finish(a, m);
	}

	/**
	 * Ignores the hit count and always animates two beats. There is a rising strike at the windup,
	 * then a high hold one step before windup + interval(), then a downward follow-through at
	 * windup + interval().
	 */
	private static KeyframeAnim uppercut(ChosenOneMove m) {
		KeyframeAnim a = open(guard().sword(0.25f, -0.5f, 0.2f)
				.legs(-0.7f, 0.55f).body(0.38f, -0.4f, 0.2f));
		frame(a, m.windup, guard().sword(-2.7f, 0.15f, 0.15f)
				.hand(-0.3f, 0.3f, -0.5f).legs(0.2f, -0.25f)
				.body(-0.18f, 0.35f, 0f).head(-0.18f, 0f));
		frame(a, m.windup + m.interval() - 1, guard().sword(-2.9f, -0.25f, 0.25f)
				.body(-0.12f, -0.2f, 0f));
		frame(a, m.windup + m.interval(), guard().sword(-0.9f, 0.5f, -0.3f)
				.body(0.35f, 0.3f, 0.08f));
		return finish(a, m);
	}

	/**
	 * The raise is keyed three steps before the windup so the slam at the windup reads as a fast
	 * drop. The meteor variant leans further forward (0.70 instead of 0.55). The recovery key
	 * comes five steps after the impact.
	 */
	private static KeyframeAnim overhead(ChosenOneMove m, boolean meteor) {
		KeyframeAnim a = open(guard().legs(-0.4f, 0.4f).body(0.1f, -0.2f, 0.08f));
		frame(a, m.windup - 3, guard().sword(-3.0f, -0.15f, 0.15f).hand(-2.7f, 0.3f, -0.15f)
				.legs(0.15f, -0.3f).body(-0.28f, -0.15f, 0f).head(-0.25f, 0f));
		frame(a, m.windup, guard().sword(-0.65f, 0.08f, -0.05f).hand(-0.65f, -0.1f, 0.02f)
				.legs(-0.75f, 0.45f).body(meteor ? 0.70f : 0.55f, 0.1f, 0.22f)
				.head(0.18f, 0f).shake(0.15f));
		frame(a, m.windup + 5, guard().sword(-0.9f, 0f, 0.1f).body(0.35f, 0f, 0.14f));
		return finish(a, m);
	}

	/**
	 * Style 2 opens and coils twisted to the opposite side (0.6 and 0.8 instead of -0.35).
	 */
	private static KeyframeAnim dash(ChosenOneMove m, int style) {
		KeyframeAnim a = open(guard().sword(-0.3f, -0.65f, 0.25f)
				.hand(0.4f, 0.2f, -0.35f).legs(-0.8f, 0.65f)
				.body(0.60f, style == 2 ? 0.6f : -0.35f, 0.13f));
		frame(a, m.windup - 1, guard().sword(-1.9f, -0.5f, 0.3f)
				.legs(-0.9f, 0.6f).body(0.7f, style == 2 ? 0.8f : -0.35f, 0.13f));
		for (int i = 0; i < m.hits; i++) {
			int t = m.windup + i * m.interval();
			// Only style 2's first hit mirrors the strike side; every later hit, and every hit of
			// the other styles, uses side 1.
			float side = (style == 2 && i == 0) ? -1f : 1f;
			// Style 3 holds the sword higher and raises the support hand. Leg swings swap on each
			// hit, so even and odd hits alternate the leading leg.
			frame(a, t, guard().sword(style == 3 ? -1.6f : -0.85f, side * 0.8f, -side * 0.4f)
					.hand(style == 3 ? -1.4f : 0.25f, 0.3f, -0.4f)
					.legs((i % 2 == 0) ? -0.8f : 0.5f, (i % 2 == 0) ? 0.5f : -0.8f)
					.body(0.45f, side * 0.45f, 0.06f));
			frame(a, t + 1, guard().sword(-1.8f, -0.6f, 0.2f).body(0.4f, -side * 0.3f, 0.05f));
		}
		return finish(a, m);
	}

	private static KeyframeAnim sweep(ChosenOneMove m, int style) {
		// Style 3 coils deeper (-0.85). The opening uses 40 percent of the coil, for example 0.4 *
		// -0.65 = -0.26 of twist, and each hit returns to the full coil.
		float coil = style == 3 ? -0.85f : -0.65f;
		KeyframeAnim a = open(guard().body(0.15f, coil * 0.4f, 0.05f));
		frame(a, m.windup - 2, guard().sword(-1.4f, -1.0f, style == 2 ? 0.6f : 0.15f)
				.hand(-0.8f, 0.5f, -0.6f).legs(-0.4f, 0.35f).body(0.25f, coil, 0.12f));
		for (int i = 0; i < m.hits; i++) {
			int t = m.windup + i * m.interval();
			// Every sweep swings in the same direction, unlike the alternating cuts. Style 2 only
			// changes the sword roll, and each recovery is keyed two steps after its hit.
			frame(a, t, guard().sword(-1.0f, 1.1f, style == 2 ? -0.65f : -0.1f)
					.hand(-0.2f, -0.6f, -0.5f).legs(0.35f, -0.45f)
					.body(0.2f, 0.9f, 0.05f));
			frame(a, t + 2, guard().sword(-1.6f, -0.8f, 0.3f)
					.legs(-0.3f, 0.3f).body(0.15f, coil, 0.05f));
		}
		return finish(a, m);
	}

	/**
	 * Has no separate coil key. Each hit gets its own raised setup one step before it, with sides
	 * alternating per hit.
	 */
	private static KeyframeAnim cross(ChosenOneMove m, boolean star) {
		KeyframeAnim a = open(guard().sword(-2.0f, -0.6f, 0.6f).body(0.12f, -0.4f, 0.05f));
		for (int i = 0; i < m.hits; i++) {
			int t = m.windup + i * m.interval();
			float side = (i % 2 == 0) ? 1f : -1f;
			frame(a, t - 1, guard().sword(-2.2f, -side * 0.7f, side * 0.6f)
					.hand(-1.0f, side * 0.3f, -0.35f).body(0.1f, -side * 0.45f, 0.05f));
			// For the star variant, hits from the third onward (i > 1) stay higher, at -1.6
			// instead of -0.6.
			frame(a, t, guard().sword(star && i > 1 ? -1.6f : -0.6f, side * 0.75f, -side * 0.65f)
					.legs(-side * 0.4f, side * 0.4f).body(0.28f, side * 0.5f, 0.08f));
		}
		return finish(a, m);
	}

	private static KeyframeAnim beam(ChosenOneMove m, int style) {
		KeyframeAnim a = open(guard().sword(-1.0f, -0.4f, 0.2f).hand(-1.3f, 0.4f, -0.2f)
				.body(0.05f, -0.25f, 0f));
		// Style 2 adds two charge keys at the fixed times 12 and 26, not relative to the windup,
		// so its build-up lasts longer before the pre-release key at windup - 2.
		if (style == 2) {
			frame(a, 12f, guard().sword(-1.6f, -0.4f, 0.15f).hand(-1.6f, 0.4f, -0.15f)
					.head(0.18f, 0f).body(0.12f, 0f, 0.10f));
			frame(a, 26f, guard().sword(-3.0f, 0f, 0.12f).hand(-1.65f, 0.2f, -0.12f)
					.head(-0.15f, 0f).body(-0.15f, -0.1f, 0f));
		}
		frame(a, m.windup - 2, guard().sword(style == 2 ? -2.8f : -1.2f, -0.5f, 0.2f)
				.hand(-1.6f, 0.3f, -0.15f).legs(-0.3f, 0.4f).body(-0.08f, -0.35f, 0f));
		for (int i = 0; i < m.hits; i++) {
			int t = m.windup + i * m.interval();
			// Style 0 drops the support hand to -0.5 on release. Style 2 shakes hardest (0.18
			// against 0.05), and each beam pulse settles two steps later.
			frame(a, t, guard().sword(-1.6f, 0.02f, 0f)
					.hand(style == 0 ? -0.5f : -1.55f, -0.12f, -0.15f)
					.legs(-0.5f, 0.4f).body(0.32f, 0.12f, 0.08f)
					.shake(style == 2 ? 0.18f : 0.05f));
			frame(a, t + 2, guard().sword(-1.4f, -0.1f, 0.1f)
					.hand(-1.35f, 0.2f, -0.15f).body(0.08f, 0f, 0f));
		}
		return finish(a, m);
	}

	private static KeyframeAnim rain(ChosenOneMove m, int style) {
		KeyframeAnim a = open(guard().sword(-1.4f, -0.3f, 0.3f)
				.hand(-1.2f, 0.5f, -0.5f).body(0.08f, -0.2f, 0.05f));
		frame(a, m.windup - 2, guard().sword(-3.0f, 0f, 0.15f)
				.hand(style == 1 ? -1.6f : -2.1f, 0.4f, -0.65f)
				.legs(0.18f, -0.3f).body(-0.2f, 0f, 0f).head(-0.25f, 0f));
		for (int i = 0; i < m.hits; i++) {
			int t = m.windup + i * m.interval();
			float side = (i % 2 == 0) ? 1f : -1f;
			frame(a, t, guard().sword(style == 1 ? -2.4f : -2.85f, side * 0.12f, 0.2f)
					.hand(-1.45f, side * 0.65f, -0.6f).body(-0.06f, side * 0.18f, 0f)
					.head(-0.15f, 0f));
			frame(a, t + 1, guard().sword(-2.8f, -side * 0.10f, 0.18f)
					.hand(-1.9f, -side * 0.3f, -0.35f).body(-0.15f, -side * 0.12f, 0f));
		}
		// Only style 2 adds a final two-handed stance with shake six steps before the end. The
		// closing guard key then clears that shake.
		if (style == 2) {
			frame(a, m.duration - 6, guard().sword(-1.55f, 0f, 0f)
					.hand(-1.55f, 0f, 0f).legs(-0.5f, 0.4f)
					.body(0.4f, 0f, 0.1f).shake(0.2f));
		}
		return finish(a, m);
	}

	private static KeyframeAnim nova(ChosenOneMove m, int style) {
		KeyframeAnim a = open(guard().sword(-1.4f, -0.45f, 0.2f).hand(-1.4f, 0.45f, -0.2f)
				.body(0.18f, 0f, 0.10f).head(0.18f, 0f));
		frame(a, m.windup - 3, guard().sword(-1.6f, -0.7f, -0.25f).hand(-1.6f, 0.7f, 0.25f)
				.legs(-0.25f, 0.25f).body(0.25f, 0f, 0.15f));
		for (int i = 0; i < m.hits; i++) {
			int t = m.windup + i * m.interval();
			// Style 0 keeps the arms near the body. The other styles spread the sword and hand
			// wide through opposite rolls of 1.25 and -1.25. Each pulse settles three steps later.
			frame(a, t, guard().sword(style == 0 ? -0.4f : -1.3f, -0.1f,
							style == 0 ? 0.3f : 1.25f)
					.hand(-1.55f, 0f, style == 0 ? -0.2f : -1.25f)
					.legs(0.18f, -0.18f).body(-0.2f, style == 0 ? -0.3f : 0f, 0f)
					.head(-0.15f, 0f).shake(0.08f));
			frame(a, t + 3, guard().sword(-1.2f, -0.3f, 0.3f)
					.hand(-1.2f, 0.3f, -0.3f).body(0.05f, 0f, 0f));
		}
		return finish(a, m);
	}

	/**
	 * Has one release pose at the windup, with the three styles differing in arm height, crouch
	 * and lean. A held pose five steps before the duration bridges it to the closing guard.
	 */
	private static KeyframeAnim ward(ChosenOneMove m, int style) {
		KeyframeAnim a = open(guard().sword(-2.0f, -0.1f, 0.12f)
				.hand(-1.0f, 0.2f, -0.2f).body(-0.1f, 0f, 0f));
		frame(a, m.windup - 2, guard().sword(-2.6f, 0f, 0.05f)
				.hand(-1.5f, 0.4f, -0.4f).body(-0.15f, 0f, 0f));
		frame(a, m.windup, guard().sword(style == 2 ? -1.1f : -0.15f, 0f, 0.08f)
				.hand(style == 1 ? -2.3f : -1.6f, 0.2f, style == 2 ? -0.05f : -0.55f)
				.legs(style == 1 ? -1.1f : -0.45f, 0.3f)
				.body(style == 2 ? 0.05f : 0.45f, 0f, style == 1 ? 0.35f : 0.12f)
				.head(style == 2 ? 0f : 0.25f, 0f));
		frame(a, m.duration - 5, guard().sword(-0.4f, -0.2f, 0.2f)
				.hand(-1.5f, 0.3f, -0.4f).body(0.15f, 0f, 0.05f));
		return finish(a, m);
	}

	private static KeyframeAnim command(ChosenOneMove m, int style) {
		KeyframeAnim a = open(guard().sword(-0.5f, -0.25f, 0.25f)
				.hand(-1.2f, 0.6f, -0.3f).body(0.08f, -0.3f, 0f));
		frame(a, m.windup - 2, guard().sword(style == 2 ? -2.5f : -1.0f, -0.2f, 0.25f)
				.hand(-1.9f, 0.6f, -0.35f).body(-0.1f, -0.4f, 0f));
		for (int i = 0; i < m.hits; i++) {
			int t = m.windup + i * m.interval();
			float side = (i % 2 == 0) ? 1f : -1f;
			// Style 3 swings the sword sideways and alternates per hit. Styles 1 and 3 alternate
			// the support hand. Style 2 brings the sword down with a deeper lean and drop.
			frame(a, t, guard().sword(style == 2 ? -0.6f : -1.2f, style == 3 ? side * 0.5f : 0.1f, 0.25f)
					.hand(-1.6f, style == 1 || style == 3 ? side * 0.6f : 0f, -0.1f)
					.legs(-0.4f, 0.25f).body(style == 2 ? 0.4f : 0.18f, side * 0.25f,
							style == 2 ? 0.1f : 0f));
			frame(a, t + 1, guard().sword(-1.2f, -0.2f, 0.2f)
					.hand(-1.3f, -side * 0.3f, -0.3f).body(0.02f, -side * 0.15f, 0f));
		}
		return finish(a, m);
	}

	private static KeyframeAnim blessing(ChosenOneMove m, int style) {
		KeyframeAnim a = open(guard().sword(-1.45f, -0.35f, 0.15f)
				.hand(-1.45f, 0.35f, -0.15f).head(0.2f, 0f));
		frame(a, m.windup - 3, guard().sword(-1.6f, -0.25f, 0.12f)
				.hand(-1.6f, 0.25f, -0.12f).body(0.14f, 0f, 0.08f).head(0.25f, 0f));
		// Style 2 raises the sword overhead (-3.0). Style 1 spreads both arms through rolls of 1.1
		// and -1.1. Style 0 holds the support hand higher. The pose held five steps before the
		// duration keeps style 2's sword raised.
		frame(a, m.windup, guard().sword(style == 2 ? -3.0f : -1.4f, -0.15f,
						style == 1 ? 1.1f : 0.15f)
				.hand(style == 0 ? -1.55f : -1.2f, 0.15f,
						style == 1 ? -1.1f : -0.45f)
				.legs(0.1f, -0.2f).body(-0.12f, style == 2 ? -0.15f : 0f, 0f)
				.head(-0.2f, 0f));
		frame(a, m.duration - 5, guard().sword(style == 2 ? -2.5f : -1.2f, -0.2f, 0.3f)
				.hand(-1.0f, 0.3f, -0.6f).body(-0.05f, 0f, 0f));
		return finish(a, m);
	}

	/**
	 * Has a single parry pose at the windup, where the perfect variant lifts the sword higher and
	 * flatter. A return pose sits four steps before the duration.
	 */
	private static KeyframeAnim counter(ChosenOneMove m, boolean perfect) {
		KeyframeAnim a = open(guard().sword(-1.35f, -0.55f, 0.55f)
				.hand(-1.0f, 0.45f, -0.3f).legs(0.3f, -0.35f).body(0.1f, -0.2f, 0.05f));
		frame(a, m.windup, guard().sword(perfect ? -1.7f : -1.45f, -0.5f,
						perfect ? 0.1f : 0.45f)
				.hand(-1.3f, 0.4f, -0.2f).legs(0.28f, -0.35f)
				.body(-0.08f, -0.3f, 0.05f));
		frame(a, m.duration - 4, guard().sword(-1.4f, -0.5f, 0.3f).body(0.1f, -0.15f, 0f));
		return finish(a, m);
	}

	/**
	 * Does not return to guard; the track ends on the chant pose at time 22.
	 */
	private static KeyframeAnim chant() {
		KeyframeAnim a = open(guard());
		frame(a, 8f, guard().sword(-1.5f, -0.25f, 0.15f)
				.hand(-1.65f, 0.25f, -0.15f).body(0.1f, 0f, 0.04f).head(0.15f, 0f));
		frame(a, 22f, guard().sword(-1.35f, -0.20f, 0.25f)
				.hand(-1.8f, 0.12f, -0.08f).body(-0.04f, -0.12f, 0f).head(-0.1f, 0f));
		return a;
	}

	/**
	 * Starts from a slumped pose and returns to the plain guard at time 12.
	 */
	private static KeyframeAnim recovery() {
		KeyframeAnim a = open(guard().sword(-0.25f, 0.15f, 0.3f)
				.body(0.22f, 0.15f, 0.06f));
		frame(a, 4f, guard().sword(-0.8f, -0.3f, 0.2f).body(0.08f, -0.1f, 0f));
		frame(a, 12f, guard());
		return a;
	}

	/**
	 * Opens with shake 0.25. The key at time 8 uses the guard's zero shake, so the shake fades
	 * over those first eight steps, and the stance is back to guard at time 44.
	 */
	private static KeyframeAnim stagger() {
		KeyframeAnim a = open(guard().sword(0.5f, 0.25f, 0.4f).hand(0.4f, -0.2f, -0.4f)
				.legs(-0.9f, 0.5f).body(0.65f, 0.20f, 0.30f)
				.head(0.4f, -0.18f).shake(0.25f));
		frame(a, 8f, guard().sword(0.25f, -0.1f, 0.25f).hand(-0.5f, 0.3f, -0.2f)
				.legs(-0.7f, 0.3f).body(0.48f, -0.2f, 0.22f).head(0.3f, 0.1f));
		frame(a, 32f, guard().sword(-0.65f, -0.3f, 0.2f).body(0.18f, 0f, 0.06f));
		frame(a, 44f, guard());
		return a;
	}

	/**
	 * Runs to guard at time 160 in fixed steps: a crouch, then rising with both arms spreading
	 * wider through 42, 70 and 108. At 124 the sword is raised overhead, and at 145 it settles
	 * into a ready stance.
	 */
	private static KeyframeAnim awakening() {
		KeyframeAnim a = open(guard());
		frame(a, 20f, guard().sword(-1.5f, -0.3f, 0.1f).hand(-1.5f, 0.3f, -0.1f)
				.legs(-0.6f, 0.3f).body(0.25f, 0f, 0.18f).head(0.3f, 0f));
		frame(a, 42f, guard().sword(-1.4f, -0.25f, 0.4f).hand(-1.4f, 0.25f, -0.4f)
				.legs(0.18f, 0.15f).body(-0.05f, 0f, 0f).head(-0.1f, 0f));
		frame(a, 70f, guard().sword(-1.0f, -0.2f, 1.1f).hand(-1.0f, 0.2f, -1.1f)
				.legs(0.30f, 0.18f).body(-0.18f, 0f, 0f).head(-0.30f, 0f));
		frame(a, 108f, guard().sword(-0.7f, -0.1f, 1.35f).hand(-0.7f, 0.1f, -1.35f)
				.legs(0.18f, 0.10f).body(-0.12f, 0f, 0f).head(-0.20f, 0f));
		frame(a, 124f, guard().sword(-2.9f, 0f, 0.18f).hand(-1.3f, 0.2f, -0.55f)
				.legs(0.15f, 0.08f).body(-0.10f, -0.15f, 0f).head(-0.20f, 0f));
		frame(a, 145f, guard().sword(-1.5f, -0.3f, 0.35f).hand(-0.7f, 0.25f, -0.2f)
				.legs(-0.4f, 0.3f).body(0.15f, -0.2f, 0.08f));
		frame(a, 160f, guard());
		return a;
	}
}
