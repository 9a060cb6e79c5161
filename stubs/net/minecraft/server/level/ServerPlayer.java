// Stand-in for Minecraft's ServerPlayer: a player whose chat is printed, at permission level 4 (an op).
package net.minecraft.server.level;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player implements CommandSource {
	public final java.util.List<String> chat = new java.util.ArrayList<>();

	public ServerPlayer(ServerLevel level, String name) {
		super(level, name);
	}

	@Override
	public ServerLevel m_9236_() {
		return (ServerLevel) super.m_9236_();
	}

	public CommandSourceStack m_20203_() {
		// Permission level is fixed at 4 here; Minecraft reads it from the server's op list.
		return new CommandSourceStack(this, m_20182_(), m_20155_(), m_9236_(), 4, m_7755_().getString(), m_5446_(), m_20194_(), this);
	}

	@Override
	public void m_213846_(Component message) {
		chat.add(message.getString());
		System.out.println("[" + m_7755_().getString() + " chat] " + message.getString());
	}

	public boolean m_6999_() {
		return true;
	}

	public boolean m_7028_() {
		return true;
	}

	public boolean m_6102_() {
		return true;
	}
}
