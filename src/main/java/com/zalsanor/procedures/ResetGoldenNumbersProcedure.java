package com.zalsanor.procedures;

import java.util.ArrayList;

import net.minecraft.world.entity.Entity;

public class ResetGoldenNumbersProcedure {
	/**
	 * Clears every golden number the domain stored on its user (the persistent keys starting with
	 * "MeiMeiGoldenNumber").
	 */
	public static void execute(Entity entity) {
		if (entity == null)
			return;
		for (String key : new ArrayList<>(entity.getPersistentData().m_128431_()))
			if (key.startsWith("MeiMeiGoldenNumber"))
				entity.getPersistentData().m_128473_(key);
	}
}
