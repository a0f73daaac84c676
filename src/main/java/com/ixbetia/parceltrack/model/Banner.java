/*
 * Immutable banner description with nine required text fields and one flag, kept through code
 * shrinking by @Keep. The constructor checks every string argument for null in parameter order and
 * stores nothing until all of them pass. The getters return the stored values unchanged. Unlike
 * Address or Location, it is not Serializable.
 */
package com.ixbetia.parceltrack.model;

import androidx.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class Banner {
    private final String action;
    /**
     * Kept as raw text; nothing here parses it or checks its format, so an empty string passes.
     */
    private final String background_color_hex;
    private final String banner_text;
    private final String banner_type;
    private final String header_text;
    /**
     * The only primitive field, so it is the one value the constructor does not null-check.
     */
    private final boolean hide_on_disappear;
    private final String identifier;
    private final String image_url;
    private final String position;
    private final String url;

    /**
     * Arguments are checked in declared order and the first null one is reported. Example: with
     * both image_url and url null, the failure names image_url, because it is checked fourth and
     * url last.
     */
    public Banner(String identifier, String banner_type, String position, String image_url, String header_text, String banner_text, String background_color_hex, String action, boolean hide_on_disappear, String url) {
        if (identifier == null) {
            Intrinsics.checkNotNullParameter(identifier, "identifier");
            throw null;
        } else if (banner_type == null) {
            Intrinsics.checkNotNullParameter(banner_type, "banner_type");
            throw null;
        } else if (position == null) {
            Intrinsics.checkNotNullParameter(position, "position");
            throw null;
        } else if (image_url == null) {
            Intrinsics.checkNotNullParameter(image_url, "image_url");
            throw null;
        } else if (header_text == null) {
            Intrinsics.checkNotNullParameter(header_text, "header_text");
            throw null;
        } else if (banner_text == null) {
            Intrinsics.checkNotNullParameter(banner_text, "banner_text");
            throw null;
        } else if (background_color_hex == null) {
            Intrinsics.checkNotNullParameter(background_color_hex, "background_color_hex");
            throw null;
        } else if (action == null) {
            Intrinsics.checkNotNullParameter(action, "action");
            throw null;
        } else if (url != null) {
            // Assignments happen only in this branch, so a rejected call never leaves a partly
            // built Banner.
            this.identifier = identifier;
            this.banner_type = banner_type;
            this.position = position;
            this.image_url = image_url;
            this.header_text = header_text;
            this.banner_text = banner_text;
            this.background_color_hex = background_color_hex;
            this.action = action;
            this.hide_on_disappear = hide_on_disappear;
            this.url = url;
        } else {
            Intrinsics.checkNotNullParameter(url, "url");
            throw null;
        }
    }

    public final String getIdentifier() {
        return this.identifier;
    }

    public final String getAction() {
        return this.action;
    }

    public final String getBackground_color_hex() {
        return this.background_color_hex;
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getBanner_text() {
        return this.banner_text;
    }

    /**
     * Returns the flag exactly as the caller passed it, since the constructor applies no default.
     */
    public final boolean getHide_on_disappear() {
        return this.hide_on_disappear;
    }

    public final String getHeader_text() {
        return this.header_text;
    }

    public final String getPosition() {
        return this.position;
    }

    public final String getImage_url() {
        return this.image_url;
    }

    public final String getBanner_type() {
        return this.banner_type;
    }
}
