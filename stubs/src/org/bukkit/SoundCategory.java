// Stand-in for the Paper API: sound categories.
package org.bukkit;

public enum SoundCategory { MASTER }
