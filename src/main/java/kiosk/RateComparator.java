package kiosk;

import java.util.Comparator;

import kotlin.Pair;

/** Orders rate pairs by one component, largest first: 0 picks the first, any other the second. */
public final class RateComparator implements Comparator<Pair<?, ?>> {
    public final int component;

    public RateComparator(int component) {
        this.component = component;
    }

    @Override
    public int compare(Pair<?, ?> a, Pair<?, ?> b) {
        return Double.compare(key(b), key(a));
    }

    private double key(Pair<?, ?> pair) {
        return ((Number) (component == 0 ? pair.getFirst() : pair.getSecond())).doubleValue();
    }
}
