// Stand-in for NeoForge 21.1's ModContainer: the loaded mod; the mod reads nothing from it.
package net.neoforged.fml;

public class ModContainer {
    public ModContainer(String modId) {
    }
}
