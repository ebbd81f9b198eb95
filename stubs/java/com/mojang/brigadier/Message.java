// Stand-in for Brigadier's Message: text of an error or tooltip (Minecraft's Component implements it).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
