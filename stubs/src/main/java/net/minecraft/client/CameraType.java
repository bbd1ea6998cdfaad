// Stand-in for Minecraft's CameraType: not the game, only what syrevel-relics calls.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON(true, false),
    THIRD_PERSON_BACK(false, false),
    THIRD_PERSON_FRONT(false, true);

    private final boolean firstPerson;
    private final boolean mirrored;

    CameraType(boolean firstPerson, boolean mirrored) {
        this.firstPerson = firstPerson;
        this.mirrored = mirrored;
    }

    public boolean isFirstPerson() { return firstPerson; }
    public boolean isMirrored() { return mirrored; }

    /** The next type the perspective key switches to, back to first person after the last. */
    public CameraType cycle() { return values()[(ordinal() + 1) % values().length]; }
}
