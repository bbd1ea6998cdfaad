/*
 * An immutable state of star slots hidden after firing, so fire returns a new value. A fired slot
 * stays hidden for HIDDEN_TICKS and then fades back in over REFORM_TICKS. Slots without an entry
 * count as ready.
 */
package com.syrevel.relics.skill;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-slot recovery state for the main star orbit; several slots may be
 * recovering at once.
 */
public record SanaeStarRecovery(int lastSlot, List<Entry> entries) {
	public static final int SLOT_LIMIT = 32;
	public static final int HIDDEN_TICKS = 40;
	public static final int REFORM_TICKS = 6;
	public static final SanaeStarRecovery EMPTY =
		new SanaeStarRecovery(-1, List.of());

	public record Entry(int slot, long readyAt) {
	}

	public SanaeStarRecovery {
		// Copies the list so that changing the caller's list cannot alter this state.
		entries = List.copyOf(entries);
	}

	public boolean ready(final int slot, final long tick) {
		return readyAt(slot) <= tick;
	}

	/** Smoothstep fade-in over the last REFORM_TICKS before the slot is ready. */
	public double visibility(final int slot, final double tick) {
		// Example: a slot due at tick 146 reads 0 at tick 140, 0.5 at tick 143 and 1 from tick
		// 146; a slot with no entry reads 1.
		final long deadline = readyAt(slot);
		final double progress = Math.clamp(
			(tick - deadline + REFORM_TICKS) / (double) REFORM_TICKS,
			0.0D, 1.0D);
		return progress * progress * (3.0D - 2.0D * progress);
	}

	/**
	 * Returns this unchanged for slots out of range or still hidden. Entries already ready are
	 * dropped, and the fired slot's old entry is one of them, so each slot keeps at most one
	 * entry. Firing at tick 100 makes the slot ready at 146.
	 */
	public SanaeStarRecovery fire(final int slot, final long tick) {
		if (slot < 0 || slot >= SLOT_LIMIT || !ready(slot, tick)) {
			return this;
		}
		final ArrayList<Entry> pending = new ArrayList<>(this.entries.size() + 1);
		for (final Entry entry : this.entries) {
			if (entry.readyAt() > tick) {
				pending.add(entry);
			}
		}
		pending.add(new Entry(slot, tick + HIDDEN_TICKS + REFORM_TICKS));
		return new SanaeStarRecovery(slot, pending);
	}

	/**
	 * Gives Long.MIN_VALUE when the slot has no entry, so it counts as ready at any tick.
	 */
	private long readyAt(final int slot) {
		for (final Entry entry : this.entries) {
			if (entry.slot() == slot) {
				return entry.readyAt();
			}
		}
		return Long.MIN_VALUE;
	}
}
