/*
 * Groups eight push-notification settings, each a PushSetting object, and Device requires one of
 * these in its constructor. The constructor checks all eight for null in parameter order and
 * stores them only when every one is present. Each getter returns its stored PushSetting.
 */
package com.ixbetia.parceltrack.model;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class DevicePushSettings {
    /**
     * The fields are listed alphabetically, but the constructor takes them in another order:
     * send_push, send_sound and send_badge first, then the four send_status values, with
     * send_inbox_newparcel last.
     */
    private final PushSetting send_badge;
    private final PushSetting send_inbox_newparcel;
    private final PushSetting send_push;
    private final PushSetting send_sound;
    private final PushSetting send_status_delivered;
    private final PushSetting send_status_delivery;
    private final PushSetting send_status_exception;
    private final PushSetting send_status_transit;

    /**
     * All eight arguments share one type, so swapping two still compiles: passing the badge
     * setting second would store it as send_sound.
     */
    public DevicePushSettings(PushSetting send_push, PushSetting send_sound, PushSetting send_badge, PushSetting send_status_delivered, PushSetting send_status_delivery, PushSetting send_status_exception, PushSetting send_status_transit, PushSetting send_inbox_newparcel) {
        // Example: with send_push present and both send_badge and send_inbox_newparcel null, the
        // failure names send_badge, because it is checked third and send_inbox_newparcel eighth.
        if (send_push == null) {
            Intrinsics.checkNotNullParameter(send_push, "send_push");
            throw null;
        } else if (send_sound == null) {
            Intrinsics.checkNotNullParameter(send_sound, "send_sound");
            throw null;
        } else if (send_badge == null) {
            Intrinsics.checkNotNullParameter(send_badge, "send_badge");
            throw null;
        } else if (send_status_delivered == null) {
            Intrinsics.checkNotNullParameter(send_status_delivered, "send_status_delivered");
            throw null;
        } else if (send_status_delivery == null) {
            Intrinsics.checkNotNullParameter(send_status_delivery, "send_status_delivery");
            throw null;
        } else if (send_status_exception == null) {
            Intrinsics.checkNotNullParameter(send_status_exception, "send_status_exception");
            throw null;
        } else if (send_status_transit == null) {
            Intrinsics.checkNotNullParameter(send_status_transit, "send_status_transit");
            throw null;
        } else if (send_inbox_newparcel != null) {
            // Reached only after all eight checks pass, so no instance ever holds a null setting.
            this.send_push = send_push;
            this.send_sound = send_sound;
            this.send_badge = send_badge;
            this.send_status_delivered = send_status_delivered;
            this.send_status_delivery = send_status_delivery;
            this.send_status_exception = send_status_exception;
            this.send_status_transit = send_status_transit;
            this.send_inbox_newparcel = send_inbox_newparcel;
        } else {
            Intrinsics.checkNotNullParameter(send_inbox_newparcel, "send_inbox_newparcel");
            throw null;
        }
    }

    public final PushSetting getSend_push() {
        return this.send_push;
    }

    public final PushSetting getSend_sound() {
        return this.send_sound;
    }

    public final PushSetting getSend_badge() {
        return this.send_badge;
    }

    public final PushSetting getSend_status_delivered() {
        return this.send_status_delivered;
    }

    public final PushSetting getSend_status_delivery() {
        return this.send_status_delivery;
    }

    public final PushSetting getSend_status_exception() {
        return this.send_status_exception;
    }

    public final PushSetting getSend_status_transit() {
        return this.send_status_transit;
    }

    public final PushSetting getSend_inbox_newparcel() {
        return this.send_inbox_newparcel;
    }
}
