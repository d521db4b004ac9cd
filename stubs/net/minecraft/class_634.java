package net.minecraft;

import java.util.Collection;
import java.util.List;

/** Stand-in for Minecraft's client network handler: the game itself can't be had here. */
public class class_634 {
    private final Collection<class_640> playerList;

    public class_634(List<class_640> playerList) {
        this.playerList = playerList;
    }

    public Collection<class_640> method_2880() { return playerList; }
}
