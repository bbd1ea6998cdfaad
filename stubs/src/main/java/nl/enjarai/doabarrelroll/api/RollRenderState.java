// Stand-in for Do a Barrel Roll's RollRenderState: not the mod, only what syrevel-relics calls.
// The mod adds it to entity render states; a state that carries a roll implements it.
package nl.enjarai.doabarrelroll.api;

public interface RollRenderState {
    boolean doABarrelRoll$isRolling();

    float doABarrelRoll$getRoll();
}
