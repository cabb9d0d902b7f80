/*
 * Keeps IP ranges in a sorted set, merges ranges inserted through add, and converts to and from a
 * whitespace-separated text form. parse builds the set through add. toString writes the ranges in
 * TreeSet order separated by single spaces, so its output can be parsed back.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.vpn.ikev2;

import java.util.Iterator;
import java.util.TreeSet;

public class IpRangeSet implements Iterable<IpRange> {
    public TreeSet<IpRange> items = new TreeSet<>();

    public static IpRangeSet parse(String input) {
        IpRangeSet result = new IpRangeSet();

        if (input != null) {
            // If IpRange rejects any item, the whole parse returns null; null input gives an empty
            // set.
            String[] items = input.split("\\s+");
            for (String item : items) {
                try {
                    IpRange range = new IpRange(item);
                    result.add(range);
                } catch (Exception e) {
                    return null;
                }
            }
        }

        return result;
    }

    public void add(IpRange newRange) {
        // An equal range is already stored, so nothing changes.
        if (items.contains(newRange)) {
            return;
        }

        // Merge with overlapping ranges until no more merges are possible
        restart_add:
        while (true) {
            // After each merge the scan restarts, because the set was just modified and the old
            // iterator can't continue. The merged range may now overlap others: a range bridging
            // two stored ones merges with the first, then with the second on the next pass.
            for (IpRange oldRange : items) {
                IpRange summ = oldRange.merge(newRange);

                if (summ != null) {
                    items.remove(oldRange);
                    newRange = summ;
                    continue restart_add;
                }
            }

            break;
        }

        items.add(newRange);
    }

    @Override
    public Iterator<IpRange> iterator() {
        return items.iterator();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        for (IpRange range : items) {
            if (sb.length() > 0) {
                sb.append(" ");
            }

            sb.append(range.toString());
        }

        return sb.toString();
    }
}
