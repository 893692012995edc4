// Stand-in for the Paper API: the sides of a sign.
package org.bukkit.block.sign;

public enum Side { FRONT, BACK }
