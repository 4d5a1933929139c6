// Stand-in for NeoForge 21.1's ModContainer: the loaded mod, known by its id.
package net.neoforged.fml;

public class ModContainer {
    private final String modId;

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }
}
