// Stand-in for Minecraft's Entity: position, rotation, velocity with block collision, persistent
// data, removal and the Forge capability lookup. Entities without no-gravity fall.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public abstract class Entity {
	private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
	private final EntityType<?> type;
	private final int id = NEXT_ID.getAndIncrement();
	private final UUID uuid = UUID.randomUUID();
	private final CompoundTag persistentData = new CompoundTag();
	private final Map<Capability<?>, Object> capabilities = new HashMap<>();
	private Level level;
	private Vec3 position = Vec3.f_82478_;
	private Vec3 deltaMovement = Vec3.f_82478_;
	private float yRot, xRot;
	private boolean noGravity, onGround, removed, shiftKeyDown;
	public float f_19859_, f_19860_, f_19789_;
	public boolean f_19812_, f_19862_, f_19863_, f_19864_;
	protected final SynchedEntityData f_19804_ = new SynchedEntityData();

	protected Entity(EntityType<?> type, Level level) {
		this.type = type;
		this.level = level;
		m_8097_();
	}

	/** Defines the synced values; called once from the constructor. */
	protected void m_8097_() {
	}

	public EntityType<?> m_6095_() {
		return type;
	}

	public int m_19879_() {
		return id;
	}

	public UUID m_20148_() {
		return uuid;
	}

	public Level m_9236_() {
		return level;
	}

	public MinecraftServer m_20194_() {
		return level.m_7654_();
	}

	public CompoundTag getPersistentData() {
		return persistentData;
	}

	@SuppressWarnings("unchecked")
	public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
		return LazyOptional.of((T) capabilities.computeIfAbsent(capability, c -> c.attach(this)));
	}

	public Component m_7755_() {
		return Component.m_237113_(type.m_20675_());
	}

	public Component m_5446_() {
		return m_7755_();
	}

	public double m_20185_() {
		return position.f_82479_;
	}

	public double m_20186_() {
		return position.f_82480_;
	}

	public double m_20189_() {
		return position.f_82481_;
	}

	public Vec3 m_20182_() {
		return position;
	}

	public BlockPos m_20183_() {
		return BlockPos.m_274446_(position);
	}

	public void m_6034_(double x, double y, double z) {
		position = new Vec3(x, y, z);
	}

	public void m_7678_(double x, double y, double z, float yaw, float pitch) {
		m_6034_(x, y, z);
		m_146922_(yaw);
		m_146926_(pitch);
		f_19859_ = yaw;
		f_19860_ = pitch;
	}

	public float m_20206_() {
		return type.m_20680_();
	}

	public float m_20205_() {
		return type.m_20678_();
	}

	public float m_20192_() {
		return m_20206_() * 0.85F;
	}

	public Vec3 m_146892_() {
		return position.m_82520_(0.0D, m_20192_(), 0.0D);
	}

	public AABB m_20191_() {
		double w = m_20205_() / 2.0D;
		return new AABB(position.f_82479_ - w, position.f_82480_, position.f_82481_ - w, position.f_82479_ + w, position.f_82480_ + m_20206_(), position.f_82481_ + w);
	}

	public double m_20238_(Vec3 v) {
		return position.m_82557_(v);
	}

	public float m_146908_() {
		return yRot;
	}

	public float m_146909_() {
		return xRot;
	}

	public void m_146922_(float yaw) {
		yRot = yaw;
	}

	public void m_146926_(float pitch) {
		xRot = pitch;
	}

	public void m_5616_(float yaw) {
	}

	public void m_5618_(float yaw) {
	}

	public Vec2 m_20155_() {
		return new Vec2(xRot, yRot);
	}

	/** The unit vector this entity looks along: yaw 0 faces +Z, positive pitch looks down. */
	public Vec3 m_20154_() {
		double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
		return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
	}

	public Direction m_6350_() {
		return Direction.m_122364_(yRot);
	}

	public Vec3 m_20184_() {
		return deltaMovement;
	}

	public void m_20256_(Vec3 v) {
		deltaMovement = v;
	}

	public void m_20334_(double x, double y, double z) {
		deltaMovement = new Vec3(x, y, z);
	}

	public boolean m_20068_() {
		return noGravity;
	}

	public void m_20242_(boolean value) {
		noGravity = value;
	}

	public boolean m_20096_() {
		return onGround;
	}

	public boolean m_6144_() {
		return shiftKeyDown;
	}

	public void m_20260_(boolean value) {
		shiftKeyDown = value;
	}

	/**
	 * Does nothing here; Minecraft's clearFire sets the remaining fire ticks to 0.
	 */
	public void m_20095_() {
	}

	public boolean m_213877_() {
		return removed;
	}

	public boolean m_6084_() {
		return !removed;
	}

	public void m_146870_() {
		removed = true;
	}

	public void m_6074_() {
		m_146870_();
	}

	public DamageSources m_269291_() {
		return level.m_269111_();
	}

	public boolean m_6469_(DamageSource source, float amount) {
		return false;
	}

	/** One game tick. */
	public void m_8119_() {
		m_6075_();
		// Moves here too; Minecraft's Entity tick only runs the base tick and leaves movement to
		// subclasses.
		m_6478_(deltaMovement);
	}

	/** The base tick, which mod entities extend with their tick procedure. */
	public void m_6075_() {
		// Only stores the previous rotation here; Minecraft's base tick also handles fire, water,
		// portals and falling out of the world.
		f_19859_ = yRot;
		f_19860_ = xRot;
	}

	/** Moves by the given offset, stopping against solid blocks on each axis. */
	public void m_6478_(Vec3 move) {
		AABB box = m_20191_();
		List<AABB> solids = level.solidBoxes(box.m_82369_(move));
		// Axes are always clipped Y, then X, then Z, with no stepping up; Minecraft after Y clips
		// the larger horizontal movement first and lets entities step up low blocks.
		double dy = clip(solids, box, move.f_82480_, 1);
		box = box.m_82386_(0, dy, 0);
		double dx = clip(solids, box, move.f_82479_, 0);
		box = box.m_82386_(dx, 0, 0);
		double dz = clip(solids, box, move.f_82481_, 2);
		f_19862_ = dx != move.f_82479_ || dz != move.f_82481_;
		f_19863_ = dy != move.f_82480_;
		onGround = f_19863_ && move.f_82480_ < 0.0D;
		if (f_19862_ || f_19863_)
			deltaMovement = new Vec3(dx != move.f_82479_ ? 0 : deltaMovement.f_82479_, f_19863_ ? 0 : deltaMovement.f_82480_, dz != move.f_82481_ ? 0 : deltaMovement.f_82481_);
		if (onGround)
			f_19789_ = 0.0F;
		position = position.m_82520_(dx, dy, dz);
	}

	private static double clip(List<AABB> solids, AABB box, double offset, int axis) {
		for (AABB s : solids) {
			double[] lo = { box.f_82288_, box.f_82289_, box.f_82290_ }, hi = { box.f_82291_, box.f_82292_, box.f_82293_ };
			double[] slo = { s.f_82288_, s.f_82289_, s.f_82290_ }, shi = { s.f_82291_, s.f_82292_, s.f_82293_ };
			boolean overlaps = true;
			for (int i = 0; i < 3; i++)
				if (i != axis && (hi[i] <= slo[i] + 1.0E-7D || lo[i] >= shi[i] - 1.0E-7D))
					overlaps = false;
			if (!overlaps)
				continue;
			if (offset > 0 && hi[axis] <= slo[axis] + 1.0E-7D)
				offset = Math.min(offset, slo[axis] - hi[axis]);
			else if (offset < 0 && lo[axis] >= shi[axis] - 1.0E-7D)
				offset = Math.max(offset, shi[axis] - lo[axis]);
		}
		return offset;
	}
}
