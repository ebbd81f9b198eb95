// Stand-in for ManasCore's KeybindingCategory: the category a keybinding is listed under.
package io.github.manasmods.manascore.keybind.api;

public record KeybindingCategory(String name) {
    public static KeybindingCategory of(String name) {
        return new KeybindingCategory(name);
    }

    public String getCategoryName() {
        return "category." + name;
    }
}
