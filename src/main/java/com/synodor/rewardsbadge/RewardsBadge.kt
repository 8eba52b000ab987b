/*
 * Holds one reward badge's name, icon URL, description and user id.
 */
package com.synodor.rewardsbadge

class RewardsBadge(
    val badgeName: String,
    val iconUrl: String,
    val badgeDescription: String,
    val user_id: String
)
