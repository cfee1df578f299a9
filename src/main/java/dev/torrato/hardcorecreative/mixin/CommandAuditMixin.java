package dev.torrato.hardcorecreative.mixin;

import com.mojang.brigadier.ParseResults;

import dev.torrato.hardcorecreative.log.ActionLog;
import dev.torrato.hardcorecreative.util.LogUtils;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Records every command run against the mod in the action log.
 *
 * <p>The entry keeps what follows the root ("hcc op x" is recorded as "op x"), or the root itself
 * when nothing follows it. Commands with other roots are not recorded.
 */
@Mixin(Commands.class)
public abstract class CommandAuditMixin {

    /** Roots recorded here. Everything else is deliberately not logged. */
    private static final String[] HARDCORECREATIVE_ROOTS = { "hardcorecreative", "hccreative", "hcc" };

    /**
     * Runs at the head, before the command is executed, so a command that later fails is still
     * recorded as typed.
     */
    @Inject(method = "performCommand", at = @At("HEAD"))
    private void hardcorecreative$recordCommand(final ParseResults<CommandSourceStack> parse,
            final String command, final CallbackInfo info) {
        try {
            final String typed = strip(command);
            final String root = root(typed);
            if (root == null) {
                return;
            }
            final CommandSourceStack source = parse.getContext().getSource();
            // getEntity() is null for the server console; getTextName() would be the server's name.
            final String actor = source.getEntity() == null ? "console" : source.getTextName();
            // Drops the root and the space after it: "hcc op x" has root length 3, so substring(4)
            // gives "op x". A bare root is recorded as itself.
            ActionLog.command(actor, typed.length() > root.length() ? typed.substring(root.length() + 1) : root);
        } catch (final RuntimeException exception) {
            LogUtils.logger().warn("Could not record a command in the action log", exception);
        }
    }

    /**
     * A null command becomes empty, which matches no root. One leading slash is removed after
     * trimming.
     */
    private static String strip(final String command) {
        final String trimmed = command == null ? "" : command.trim();
        return trimmed.startsWith("/") ? trimmed.substring(1) : trimmed;
    }

    /** Returns the matching root, or {@code null} when the command is not ours. */
    private static String root(final String typed) {
        // Locale.ROOT keeps matching stable under locales with unusual case rules. Only the
        // comparison is lowercased; the recorded text keeps its case.
        final String lowered = typed.toLowerCase(Locale.ROOT);
        for (final String candidate : HARDCORECREATIVE_ROOTS) {
            // The trailing space stops "hccx" from matching "hcc". Array order matters only when
            // one root prefixes another followed by a space.
            if (lowered.equals(candidate) || lowered.startsWith(candidate + " ")) {
                return candidate;
            }
        }
        return null;
    }
}
