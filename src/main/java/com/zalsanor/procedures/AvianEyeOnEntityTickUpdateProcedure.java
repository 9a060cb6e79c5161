/*
 * Per-tick update that pins an entity at the spot where it was first ticked. On the server it
 * removes the entity either after a lifetime in ticks or after a delay once a die flag is set. All
 * state lives in the entity's persistent data under the keys below: an anchor set once, a life
 * counter, and a die timer that restarts whenever the flag is off.
 */
package com.zalsanor.procedures;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class AvianEyeOnEntityTickUpdateProcedure {
	private static final String KEY_DIE_FLAG = "meimeidomainavianeyedie";
	private static final String KEY_DIE_DELAY_TICKS = "meimeidomainavianeyedieDelayTicks";
	private static final String KEY_DIE_TIMER = "meimeidomainavianeyedieTimer";

	private static final String KEY_ANCHOR_SET = "meimeidomainavianeyeAnchorSet";
	private static final String KEY_ANCHOR_X = "meimeidomainavianeyeAnchorX";
	private static final String KEY_ANCHOR_Y = "meimeidomainavianeyeAnchorY";
	private static final String KEY_ANCHOR_Z = "meimeidomainavianeyeAnchorZ";

	private static final String KEY_LIFE_TICKS = "meimeidomainavianeyeLifeTicks";
	private static final String KEY_MAX_LIFE_TICKS = "meimeidomainavianeyeMaxLifeTicks";

	private static final int DEFAULT_DIE_DELAY_TICKS = 40;
	private static final int DEFAULT_MAX_LIFE_TICKS = 20 * 150; // 150 seconds default

	public static void execute(Entity entity) {
		if (entity == null)
			return;

		// Initialize anchor once (stationary mode)
		if (!entity.getPersistentData().m_128471_(KEY_ANCHOR_SET)) {
			entity.getPersistentData().m_128379_(KEY_ANCHOR_SET, true);
			entity.getPersistentData().m_128347_(KEY_ANCHOR_X, entity.m_20185_());
			entity.getPersistentData().m_128347_(KEY_ANCHOR_Y, entity.m_20186_());
			entity.getPersistentData().m_128347_(KEY_ANCHOR_Z, entity.m_20189_());
		}

		double ax = entity.getPersistentData().m_128459_(KEY_ANCHOR_X);
		double ay = entity.getPersistentData().m_128459_(KEY_ANCHOR_Y);
		double az = entity.getPersistentData().m_128459_(KEY_ANCHOR_Z);

		// Keep it completely still
		entity.m_20242_(true);
		entity.m_20256_(Vec3.f_82478_);
		entity.f_19812_ = true;
		entity.f_19864_ = true;
		// Resetting to the stored anchor every tick undoes any movement since the last tick,
		// together with the zeroed velocity above.
		entity.m_6034_(ax, ay, az);

		// Logic below is server-side only
		if (entity.m_9236_().m_5776_())
			return;
		if (!(entity.m_9236_() instanceof ServerLevel _level))
			return;

		// Life timer
		int life = entity.getPersistentData().m_128441_(KEY_LIFE_TICKS)
				? entity.getPersistentData().m_128451_(KEY_LIFE_TICKS)
				: 0;
		life++;
		entity.getPersistentData().m_128405_(KEY_LIFE_TICKS, life);

		int maxLife = entity.getPersistentData().m_128441_(KEY_MAX_LIFE_TICKS)
				? entity.getPersistentData().m_128451_(KEY_MAX_LIFE_TICKS)
				: DEFAULT_MAX_LIFE_TICKS;

		// Math.max keeps the limit at least 1. With the default 3000, removal comes on the 3000th
		// server tick, and a stored max of 0 or less removes the entity on the first tick, when
		// life becomes 1.
		if (life >= Math.max(1, maxLife)) {
			entity.m_146870_();
			return;
		}

		// Delay-kill logic (only used when NBT flag is set)
		boolean dieFlag = entity.getPersistentData().m_128471_(KEY_DIE_FLAG);
		int delay = entity.getPersistentData().m_128441_(KEY_DIE_DELAY_TICKS)
				? entity.getPersistentData().m_128451_(KEY_DIE_DELAY_TICKS)
				: DEFAULT_DIE_DELAY_TICKS;

		if (!entity.getPersistentData().m_128441_(KEY_DIE_TIMER)) {
			entity.getPersistentData().m_128405_(KEY_DIE_TIMER, 0);
		}

		// Example: a delay of 40 with the flag held on removes the entity on the 40th flagged
		// tick. Clearing the flag earlier sends the count back to 0.
		if (dieFlag) {
			int t = entity.getPersistentData().m_128451_(KEY_DIE_TIMER) + 1;
			entity.getPersistentData().m_128405_(KEY_DIE_TIMER, t);

			if (t >= Math.max(1, delay)) {
				entity.m_146870_();
			}
		} else {
			// If not flagged, reset the timer
			entity.getPersistentData().m_128405_(KEY_DIE_TIMER, 0);
		}
	}
}
