/*
 * Stand-in for com.onegravity.rteditor.api.format.RTFormat of the Android-RTEditor library, which
 * no registry serves (README, "Stand-ins"): the format RTEditText.getText(RTFormat) writes.
 */
package com.onegravity.rteditor.api.format;

public enum RTFormat {
    /**
     * Lines joined by <br>, lists as <ul>/<ol> with <li>, and <b>, <i>, <u>, <strike>,
     * <span style="color:#rrggbb;"> and <a href> for the formatting.
     */
    HTML
}
