/*
 * Keeps two shared static maps of users keyed by id and provides two helpers that act on user
 * collections. One helper copies each map key into its user, and the other grades users into
 * activity bands by rank. Both helpers change the User objects they are given rather than
 * returning new ones.
 */
package com.synodor.android.model.share.user;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Users {

    /**
     * Static and final, so one map instance is shared across the process; the reference never
     * changes, but any caller can change its contents.
     */
    public static final Map<String, User> userList = new HashMap<String, User>();
    public static final Map<String, User> userFeedList = new HashMap<String, User>();

    /**
     * Overwrites each user's id with the key it is stored under; for example, the entry "42" makes
     * that user's id "42".
     */
    public static void forceUserIDs(Map<String, User> map) {

        for (Map.Entry<String, User> entry : map.entrySet()) {
            String userId = entry.getKey();
            User user = entry.getValue();
            user.setUserId(userId);
        }

    }

    /**
     * Gives score 1 to ranks above mean plus half a standard deviation, 2 to ranks within half a
     * deviation of the mean, and 3 to everyone else, including ranks of 0 or below. All arithmetic
     * before the square root is integer arithmetic, so the mean and the variance are truncated.
     */
    public static void calculateWeights(List<User> users) {

        // calculate mean over all users, summing only positive ranks
        int sum = 0;

        for (User user : users) {
            if (user.getRank() > 0) {
                sum += user.getRank();
            }
        }

        // The count includes users whose rank was skipped, so non-positive ranks pull the mean
        // down; an empty list makes this division throw ArithmeticException.
        int count = users.size();
        int mean = sum / count;
        sum = 0;

        for (User user : users) {
            if (user.getRank() > 0) {
                int score = user.getRank() - mean;
                sum += score * score;
            }
        }

        sum = sum / count;
        double standardDev = Math.sqrt(sum);
        // Example with ranks 10, 20, 0 and 30: the mean is 60/4 = 15, the variance is
        // (25+25+225)/4 = 68, and the halved deviation is about 4.12. The bounds are then 10.88
        // and 19.12, so 20 and 30 score 1, while 10 and 0 score 3.
        standardDev = standardDev / 2;

        double truncatedUpperBound = mean + standardDev;
        double truncatedLowerBound = mean - standardDev;

        for (User user : users) {
            if (user.getRank() > 0) {
                if (user.getRank() > truncatedUpperBound) {
                    user.setActivityScore(1);
                } else if (user.getRank() >= truncatedLowerBound && user.getRank() <= truncatedUpperBound) {
                    user.setActivityScore(2);
                } else {
                    user.setActivityScore(3);
                }

            } else {
                user.setActivityScore(3);
            }
        }
    }

}
