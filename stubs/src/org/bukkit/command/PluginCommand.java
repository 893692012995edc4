// Stand-in for the Paper API: a command a plug-in declares in its plugin.yml.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private CommandExecutor executor;

    /** The executor is the plug-in until one is set. */
    public PluginCommand(String name, String usage, Plugin owner) {
        super(name, usage);
        executor = (CommandExecutor) owner;
    }

    public CommandExecutor getExecutor() { return executor; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
}
