// Stand-in for Minecraft's MinecraftServer (the host, not rebuilt here): one world folder and level,
// the player list, LAN publishing, the command dispatcher and a task queue run on each tick; the
// example host drives its ticks.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.BiConsumer;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.players.ProfileResolver;
import net.minecraft.server.players.ServerOpListEntry;
import net.minecraft.server.players.UserNameToIdResolver;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.SavedDataStorage;
import net.minecraft.world.level.storage.WorldData;

public class MinecraftServer implements CommandSource {
	private final Path worldPath;
	private final boolean dedicated;
	private final GameProfile singleplayerProfile;
	private final WorldData worldData;
	private final ServerLevel overworld;
	private final PlayerList playerList = new PlayerList(this);
	private final Services services = new Services(new UserNameToIdResolver(), new ProfileResolver());
	private final Commands commands = new Commands();
	private final Queue<Runnable> tasks = new ArrayDeque<>();
	private BiConsumer<ServerPlayer, Component> chatListener = (player, message) -> { };
	private BiConsumer<MinecraftServer, Component> consoleListener = (server, message) -> { };
	private int port = -1;
	private int tickCount;

	/** singleplayerProfile is null for a dedicated server. */
	public MinecraftServer(Path worldPath, boolean hardcore, GameProfile singleplayerProfile) {
		this.worldPath = worldPath;
		this.dedicated = singleplayerProfile == null;
		this.singleplayerProfile = singleplayerProfile;
		this.worldData = new WorldData(worldPath.getFileName().toString(), hardcore);
		this.overworld = new ServerLevel(this, new SavedDataStorage(worldPath.resolve("data")));
		if (dedicated) {
			// A fixed port, where Minecraft's dedicated server reads it from its server settings.
			port = 25565;
		}
	}

	/** A player's operator level, read from the operator list. */
	public LevelBasedPermissionSet getProfilePermissions(NameAndId player) {
		ServerOpListEntry op = playerList.getOps().get(player);
		return LevelBasedPermissionSet.forLevel(op == null ? PermissionLevel.ALL : PermissionLevel.byId(op.getLevel()));
	}

	public PlayerList getPlayerList() {
		return playerList;
	}

	public ServerLevel overworld() {
		return overworld;
	}

	public RegistryAccess registryAccess() {
		// A fixed built-in registry set, unlike Minecraft, which returns the registries loaded for
		// this world.
		return RegistryAccess.BUILTIN;
	}

	public Services services() {
		return services;
	}

	public WorldData getWorldData() {
		return worldData;
	}

	public boolean isHardcore() {
		return worldData.isHardcore();
	}

	public boolean isDedicatedServer() {
		return dedicated;
	}

	public boolean isSingleplayerOwner(NameAndId user) {
		return singleplayerProfile != null && singleplayerProfile.id().equals(user.id());
	}

	public boolean isPublished() {
		return !dedicated && port >= 0;
	}

	/** Opens a singleplayer world to LAN on the given port. */
	public boolean publishServer(int lanPort) {
		// Only records the port and always returns true, unlike Minecraft, which opens a LAN
		// listener and returns false when that fails.
		port = lanPort;
		return true;
	}

	public int getPort() {
		return port;
	}

	public Path getWorldPath(LevelResource resource) {
		return worldPath.resolve(resource.id());
	}

	public Commands getCommands() {
		return commands;
	}

	/** The console's source, with every permission. */
	public CommandSourceStack createCommandSourceStack() {
		return new CommandSourceStack(this, this, null, "Server", LevelBasedPermissionSet.OWNER);
	}

	public void execute(Runnable task) {
		tasks.add(task);
	}

	/** Runs the queued tasks; the host fires the tick events around it. */
	public void runTasks() {
		tickCount++;
		for (int count = tasks.size(); count > 0; count--) {
			tasks.poll().run();
		}
	}

	public void setChatListener(BiConsumer<ServerPlayer, Component> listener) {
		chatListener = listener;
	}

	public void setConsoleListener(BiConsumer<MinecraftServer, Component> listener) {
		consoleListener = listener;
	}

	public void onChat(ServerPlayer player, Component message) {
		chatListener.accept(player, message);
	}

	@Override
	public void sendSystemMessage(Component message) {
		consoleListener.accept(this, message);
	}
}
