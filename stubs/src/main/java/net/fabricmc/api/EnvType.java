// Stand-in for Fabric Loader's EnvType: not Fabric, only what syrevel-relics calls.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
