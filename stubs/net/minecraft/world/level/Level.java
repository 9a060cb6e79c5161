// Stand-in for Minecraft's Level. One world serves both sides, as in single-player: the server's
// level holds the entities, the blocks (a flat stone floor from y -64 to 0, then the changed
// blocks), the block entities and the game rules; the client's level is a view of the same world.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements LevelAccessor {
	protected final World world;
	private final boolean isClientSide;

	protected Level(World world, boolean isClientSide) {
		this.world = world;
		this.isClientSide = isClientSide;
	}

	/** What both sides share. */
	public static class World {
		public final MinecraftServer server;
		public final List<Entity> entities = new ArrayList<>();
		public final Map<BlockPos, BlockState> changedBlocks = new LinkedHashMap<>();
		public final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
		public final GameRules gameRules = new GameRules();
		public final RandomSource random = RandomSource.m_216335_(0L);
		public final DamageSources damageSources = new DamageSources();
		public final List<String> sounds = new ArrayList<>();

		public World(MinecraftServer server) {
			this.server = server;
		}
	}

	public boolean m_5776_() {
		return isClientSide;
	}

	public MinecraftServer m_7654_() {
		return world.server;
	}

	public RandomSource m_213780_() {
		return world.random;
	}

	public GameRules m_46469_() {
		return world.gameRules;
	}

	public DamageSources m_269111_() {
		return world.damageSources;
	}

	public List<Entity> entities() {
		return world.entities;
	}

	public Entity m_6815_(int id) {
		for (Entity e : world.entities)
			if (e.m_19879_() == id)
				return e;
		return null;
	}

	public boolean m_7967_(Entity entity) {
		world.entities.add(entity);
		return true;
	}

	public <T extends Entity> List<T> m_6443_(Class<T> clazz, AABB box, Predicate<? super T> filter) {
		List<T> found = new ArrayList<>();
		for (Entity e : world.entities)
			if (clazz.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(clazz.cast(e)))
				found.add(clazz.cast(e));
		return found;
	}

	public BlockState m_8055_(BlockPos pos) {
		BlockState changed = world.changedBlocks.get(pos);
		if (changed != null)
			return changed;
		return pos.m_123342_() <= 0 && pos.m_123342_() >= -64 ? Blocks.f_50069_.m_49966_() : Blocks.f_50016_.m_49966_();
	}

	public BlockEntity m_7702_(BlockPos pos) {
		return world.blockEntities.get(pos);
	}

	public Map<BlockPos, BlockEntity> blockEntities() {
		return world.blockEntities;
	}

	/**
	 * The flags are ignored in this stub: nothing updates neighbours or syncs to clients, unlike
	 * Minecraft, where the flags choose those steps.
	 */
	public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
		world.changedBlocks.put(pos, state);
		world.blockEntities.remove(pos);
		if (state.m_60734_() instanceof EntityBlock entityBlock) {
			BlockEntity blockEntity = entityBlock.m_142194_(pos, state);
			if (blockEntity != null) {
				blockEntity.m_142339_(this);
				world.blockEntities.put(pos, blockEntity);
			}
		}
		return true;
	}

	/**
	 * This stub only appends a line such as "id at pos" to the shared sounds list; Minecraft plays
	 * the sound to nearby players.
	 */
	public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
		ResourceLocation id = sound == null ? null : sound.m_11660_();
		world.sounds.add(id + " at " + pos);
	}

	/** The boxes of the solid blocks that touch the given box. */
	public List<AABB> solidBoxes(AABB box) {
		List<AABB> boxes = new ArrayList<>();
		for (int x = (int) Math.floor(box.f_82288_); x < Math.ceil(box.f_82291_); x++)
			for (int y = (int) Math.floor(box.f_82289_) - 1; y < Math.ceil(box.f_82292_); y++)
				for (int z = (int) Math.floor(box.f_82290_); z < Math.ceil(box.f_82293_); z++)
					if (!m_8055_(new BlockPos(x, y, z)).m_60795_())
						boxes.add(new AABB(x, y, z, x + 1, y + 1, z + 1));
		return boxes;
	}

	/** Walks the blocks the segment crosses and stops at the first solid one. */
	public BlockHitResult m_45547_(ClipContext context) {
		Vec3 from = context.m_45702_(), to = context.m_45693_();
		double length = from.m_82554_(to);
		// The segment is sampled every 0.05 blocks here, so a ray that only clips a block's edge
		// or corner can pass it; Minecraft walks every block the ray crosses exactly.
		int steps = (int) Math.ceil(length / 0.05D);
		BlockPos last = null;
		for (int i = 0; i <= steps; i++) {
			Vec3 p = steps == 0 ? from : from.m_82549_(to.m_82546_(from).m_82490_((double) i / steps));
			BlockPos pos = BlockPos.m_274446_(p);
			if (pos.equals(last))
				continue;
			last = pos;
			if (!m_8055_(pos).m_60795_()) {
				AABB cube = new AABB(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1);
				Vec3 hit = cube.m_82371_(from, to).orElse(p);
				return new BlockHitResult(hit, faceOf(hit, pos), pos, false);
			}
		}
		Vec3 d = to.m_82546_(from);
		// A miss faces the nearest horizontal direction of the ray's yaw here, whereas Minecraft
		// uses the nearest of all six directions, up and down included.
		return new BlockHitResult(to, Direction.m_122364_(Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_))), BlockPos.m_274446_(to), true);
	}

	private static Direction faceOf(Vec3 hit, BlockPos pos) {
		double[] dist = { hit.f_82480_ - pos.m_123342_(), pos.m_123342_() + 1 - hit.f_82480_, hit.f_82481_ - pos.m_123343_(), pos.m_123343_() + 1 - hit.f_82481_, hit.f_82479_ - pos.m_123341_(), pos.m_123341_() + 1 - hit.f_82479_ };
		Direction[] faces = { Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST };
		int best = 0;
		for (int i = 1; i < 6; i++)
			if (dist[i] < dist[best])
				best = i;
		return faces[best];
	}
}
