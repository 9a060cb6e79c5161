// Stand-in for Minecraft's integrated server: one level, the commands, and the effects log.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class MinecraftServer implements CommandSource {
	private final ServerLevel overworld = new ServerLevel(this);
	private Commands commands;
	public final List<String> fx = new ArrayList<>();

	public ServerLevel m_129783_() {
		return overworld;
	}

	/**
	 * Null until setCommands; Minecraft's server builds its own.
	 */
	public Commands m_129892_() {
		return commands;
	}

	public void setCommands(Commands commands) {
		this.commands = commands;
	}

	public CommandSourceStack m_129893_() {
		return new CommandSourceStack(this, Vec3.f_82478_, new Vec2(0.0F, 0.0F), overworld, 4, "Server", Component.m_237113_("Server"), this, null);
	}

	public void m_213846_(Component message) {
		// Printed to standard output; Minecraft logs it.
		System.out.println("[Server] " + message.getString());
	}

	public boolean m_6999_() {
		return true;
	}

	public boolean m_7028_() {
		return true;
	}

	public boolean m_6102_() {
		return false;
	}
}
