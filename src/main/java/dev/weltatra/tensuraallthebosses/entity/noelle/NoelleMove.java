/*
 * Noelle's moves with their durations in ticks. id and byId convert to and from the ordinal, and
 * any out-of-range id maps to NONE.
 */
package dev.weltatra.tensuraallthebosses.entity.noelle;

public enum NoelleMove {
	NONE(0),
	/**
	 * CAST, HEAL and RECOVER carry -1 instead of a tick count.
	 */
	CAST(-1),
	HEAL(-1),
	ICE_SHOCK(24),
	FROST_SPIKES(26),
	GLACIAL_RING(34),
	FROST_STEP(8),
	PILLAR(30),
	RECOVER(-1),
	STAGGER(60),
	PHASE_SHIFT(36),
	AWAKEN(70),
	HAIL(36);

	/**
	 * values() returns a new array on every call, so it is cached once for byId.
	 */
	private static final NoelleMove[] BY_ID = values();
	private final int duration;

	NoelleMove(int duration) {
		this.duration = duration;
	}

	public int duration() {
		return this.duration;
	}

	public int id() {
		return this.ordinal();
	}

	public static NoelleMove byId(int id) {
		return id >= 0 && id < BY_ID.length ? BY_ID[id] : NONE;
	}
}
