// Stand-in for the Paper API: the server console as a sender; its lines are printed as "[CONSOLE] text".
package org.bukkit.command;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {
    @Override public String getName() { return "CONSOLE"; }
    @Override public void sendMessage(String message) { Bukkit.getServer().print("[CONSOLE] " + message); }
    @Override public void sendMessage(Component message) { sendMessage(Server.plain(message)); }
}
