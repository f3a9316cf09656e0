// Stand-in for Bukkit's Player: only the name the plug-in reads.
package org.bukkit.entity;

public interface Player {

    String getName();
}
