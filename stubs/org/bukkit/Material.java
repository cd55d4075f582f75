// Stand-in for Bukkit's Material: only the block types that ValsaZo and its console use.
package org.bukkit;

public enum Material { ENDER_CHEST, CHEST }
