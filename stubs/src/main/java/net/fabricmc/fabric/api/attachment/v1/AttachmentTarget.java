// Stand-in for Fabric API's AttachmentTarget: not Fabric, only what syrevel-relics calls.
// Fabric injects this into Entity (and other holders); values live in the target's own map.
package net.fabricmc.fabric.api.attachment.v1;

import java.util.function.UnaryOperator;

public interface AttachmentTarget {
    <A> A getAttached(AttachmentType<A> type);

    <A> A setAttached(AttachmentType<A> type, A value);

    boolean hasAttached(AttachmentType<?> type);

    default <A> A getAttachedOrThrow(AttachmentType<A> type) {
        A value = getAttached(type);
        if (value == null) throw new NullPointerException("No value attached for " + type.identifier());
        return value;
    }

    default <A> A getAttachedOrElse(AttachmentType<A> type, A defaultValue) {
        A value = getAttached(type);
        return value == null ? defaultValue : value;
    }

    /**
     * When nothing is attached and the type has no initializer, this stub returns null, unlike
     * Fabric, which throws IllegalArgumentException.
     */
    default <A> A getAttachedOrCreate(AttachmentType<A> type) {
        A value = getAttached(type);
        if (value == null && type.initializer() != null) {
            value = type.initializer().get();
            setAttached(type, value);
        }
        return value;
    }

    default <A> A getAttachedOrSet(AttachmentType<A> type, A defaultValue) {
        A value = getAttached(type);
        if (value == null) {
            setAttached(type, defaultValue);
            value = defaultValue;
        }
        return value;
    }

    default <A> A removeAttached(AttachmentType<A> type) { return setAttached(type, null); }

    default <A> A modifyAttached(AttachmentType<A> type, UnaryOperator<A> modifier) {
        return setAttached(type, modifier.apply(getAttached(type)));
    }
}
