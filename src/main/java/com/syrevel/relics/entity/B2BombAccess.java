/*
 * Creepers are cast to this type so the phantom can flag them charged.
 */
package com.syrevel.relics.entity;

public interface B2BombAccess {
    String TAG = "syrevel_relics_b2_bomb";
    void divinity$setBombCharged(boolean v);
}
