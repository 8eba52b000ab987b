/*
 * Describes one network entry, orders entries by name and then by id, and can label the name when
 * the network is the user's company account.
 */
package com.synodor.android.model;

public class Network implements Comparable<Network> {
    public String id;
    public String name;
    public String image;
    public String role;
    public boolean isCompanyAccount;
    public int notificaionCount;

    private static final String GUEST = "GUEST";

    @Override
    public int compareTo(Network network) {
        // Compares by name first and uses id only to break ties. For example, name "A" with id "2"
        // against name "A" with id "1" gives a positive result. A null name or a null id throws
        // NullPointerException.
        return !name.equals(network.name) ? name.compareTo(network.name) : id.compareTo(network.id);
    }

    public String getNameWithIndicator() {
        return !isCompanyAccount ? name : name + " (my company)";
    }

    public String getName() {
        return name;
    }
}
