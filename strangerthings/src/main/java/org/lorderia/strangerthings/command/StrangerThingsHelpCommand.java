/*
 * Registers /sthelp and its alias /strangerthingshelp, which both run one handler that prints a
 * heading and then one coloured line per known command. The list comes from a fixed, ordered map
 * of root command names to descriptions. At run time each name is looked up in the server's live
 * dispatcher and shown only if that node exists and its requires predicate accepts the caller.
 * Commands missing from the map are never listed, and map entries with no registered command are
 * skipped without a message.
 */
package org.lorderia.strangerthings.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.CommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.minecraft.class_7157;

/**
 * Shows a clean command list and filters commands by permission/command availability.
 */
public class StrangerThingsHelpCommand {

    /**
     * LinkedHashMap keeps insertion order, so the help output follows the order of the puts in
     * createCommandDescriptions rather than hash order.
     */
    private static final LinkedHashMap<String, String> COMMAND_DESCRIPTIONS = createCommandDescriptions();

    public static void register() {
        CommandRegistrationCallback.EVENT.register(StrangerThingsHelpCommand::registerCommands);
    }

    /**
     * Keys must match root literal names exactly, without the slash, because showHelp uses them as
     * dispatcher child names; a misspelled key just never appears.
     */
    private static LinkedHashMap<String, String> createCommandDescriptions() {
        LinkedHashMap<String, String> descriptions = new LinkedHashMap<>();
        descriptions.put("sthelp", "Show this command list.");
        descriptions.put("vecnakill", "Run Vecna death commands.");
        descriptions.put("purge", "Purge nearby mobs and control purge mode.");
        descriptions.put("telekinesis", "Manage telekinesis combat settings.");
        descriptions.put("elevenpowers", "Grant or revoke Eleven's powers.");
        descriptions.put("vecnacurse", "Apply or remove Vecna curse.");
        descriptions.put("stconfig", "View and edit Stranger Things config at runtime.");
        descriptions.put("rift", "Create/remove immersive rift portals.");
        descriptions.put("demogorgon", "Run Demogorgon rift encounter commands.");
        descriptions.put("upsidedown", "Manage Upside Down water and awakening controls.");
        descriptions.put("syncupsidedown", "Bulk sync loaded chunks into Upside Down state.");
        descriptions.put("willspowers", "Grant or revoke Will's powers.");
        return descriptions;
    }

    private static void registerCommands(CommandDispatcher<class_2168> dispatcher,
                                         class_7157 registryAccess,
                                         class_2170.class_5364 environment) {
        // Neither literal has a requires clause, so any caller can run help. The alias is not in
        // the description map, so only /sthelp is listed.
        dispatcher.register(class_2170.method_9247("sthelp")
            .executes(StrangerThingsHelpCommand::showHelp));

        dispatcher.register(class_2170.method_9247("strangerthingshelp")
            .executes(StrangerThingsHelpCommand::showHelp));
    }

    private static int showHelp(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        // Fetches the dispatcher through the running server at execution time, so the lookup sees
        // every root command registered by then, not only this class's.
        CommandDispatcher<class_2168> dispatcher = source.method_9211().method_3734().method_9235();

        source.method_9226(() -> class_2561.method_43470("=== Stranger Things Commands ===")
            .method_27695(class_124.field_1064, class_124.field_1067), false);

        int shown = 0;
        for (Map.Entry<String, String> entry : COMMAND_DESCRIPTIONS.entrySet()) {
            CommandNode<class_2168> node = dispatcher.getRoot().getChild(entry.getKey());
            // canUse applies the node's requires predicate to this source, so commands gated at
            // level 2 are hidden from lower callers; a null node means no command by that name
            // exists.
            if (node == null || !node.canUse(source)) {
                continue;
            }

            // The command name and its description are styled separately and joined, so the name
            // and the text after the dash get different colours.
            class_5250 line = class_2561.method_43470("/" + entry.getKey())
                .method_27692(class_124.field_1075)
                .method_10852(class_2561.method_43470(" - " + entry.getValue()).method_27692(class_124.field_1080));
            source.method_9226(() -> line, false);
            shown++;
        }

        if (shown == 0) {
            source.method_9226(() -> class_2561.method_43470("No Stranger Things commands are available for your current permission level.")
                .method_27692(class_124.field_1061), false);
        }

        // Returns the count of listed commands. Because sthelp is in the map and has no
        // requirement, this is normally at least 1, so the empty message is rarely reached.
        return shown;
    }
}
