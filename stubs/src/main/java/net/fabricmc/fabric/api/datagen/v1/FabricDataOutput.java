// Stand-in for Fabric API's FabricDataOutput: not Fabric, only what syrevel-relics calls.
package net.fabricmc.fabric.api.datagen.v1;

import java.nio.file.Path;
import net.minecraft.data.PackOutput;

public class FabricDataOutput extends PackOutput {
    private final String modId;

    public FabricDataOutput(String modId, Path outputFolder) {
        super(outputFolder);
        this.modId = modId;
    }

    public String getModId() { return modId; }
}
