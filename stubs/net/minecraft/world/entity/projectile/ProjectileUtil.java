// Stand-in for Minecraft's ProjectileUtil: the nearest entity a segment meets.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ProjectileUtil {
	public static EntityHitResult m_37304_(Level level, Entity shooter, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter) {
		double best = Double.MAX_VALUE;
		EntityHitResult result = null;
		for (Entity e : level.m_6443_(Entity.class, box, e -> e != shooter && filter.test(e))) {
			Optional<Vec3> hit = e.m_20191_().m_82400_(0.3D).m_82371_(start, end);
			if (hit.isPresent() && start.m_82557_(hit.get()) < best) {
				best = start.m_82557_(hit.get());
				result = new EntityHitResult(e, hit.get());
			}
		}
		return result;
	}
}
