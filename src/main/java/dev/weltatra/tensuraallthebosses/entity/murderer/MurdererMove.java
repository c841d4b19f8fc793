/*
 * Murderer moves with their durations in ticks. byId turns an ordinal back into a move and returns
 * NONE for any id outside 0 to 13.
 */
package dev.weltatra.tensuraallthebosses.entity.murderer;

public enum MurdererMove {
	NONE(0), COMBO(16), VANISH(8), STALK(60), BACKSTAB(10), LUNGE(18), KNIFE_FAN(14), MASQUERADE(16),
	FEINT(12), REQUIEM(44), RECOVER(6), STAGGER(22), PHASE_SHIFT(12), AWAKEN(90);

	private final int duration;

	MurdererMove(int duration) {
		this.duration = duration;
	}

	public int duration() {
		return duration;
	}

	public static MurdererMove byId(int id) {
		return id >= 0 && id < values().length ? values()[id] : NONE;
	}
}
