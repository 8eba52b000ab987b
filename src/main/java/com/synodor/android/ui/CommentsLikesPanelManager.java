/*
 * Holds no code: an empty manager class.
 */
package com.synodor.android.ui;

public class CommentsLikesPanelManager {
}
