package app.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Number helpers for list rows: score text and random picks of incentive texts.
 */
public class MathUtils {

    /**
     * count random values from min..max (inclusive); each value appears once per pass over the range.
     */
    public static List<Integer> randomUniqueInts(int min, int max, int count) {
        List<Integer> range = new ArrayList<>();
        for (int i = min; i <= max; i++) {
            range.add(i);
        }
        List<Integer> result = new ArrayList<>();
        while (result.size() < count && !range.isEmpty()) {
            Collections.shuffle(range);
            result.addAll(range.subList(0, Math.min(range.size(), count - result.size())));
        }
        return result;
    }
}
